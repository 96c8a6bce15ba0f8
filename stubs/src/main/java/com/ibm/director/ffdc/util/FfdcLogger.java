/*
 * Stand-in for the incident (FFDC) engine's logger: it logs the failure, its source, probe id and
 * data to java.util.logging at WARNING, writes them as an incident file under the data directory's
 * ffdc folder, and hands the incident (source = the class name) to each IncidentForwarder service
 * registered with the server.
 */
package com.ibm.director.ffdc.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

import com.ibm.ffdc.config.IncidentForwarder;
import com.ibm.ffdc.util.provider.Incident;
import com.ibm.usmi.kernel.plugin.USMIKernelPlugin;
import com.syrerio.twg.libs.TWGEnvironment;

public final class FfdcLogger {

    private FfdcLogger() {
    }

    public static void logp(Throwable failure, Object source, String className, String method, int probeId, Object[] data) {
        String text = "Incident at probe " + probeId + " in " + source + ": " + Arrays.toString(data);
        Logger.getLogger(className).logp(Level.WARNING, className, method, text, failure);
        BundleContext context = USMIKernelPlugin.getBundleContext();
        if (context == null) {
            return;
        }
        try {
            File folder = new File(TWGEnvironment.getDataDirectory(), "ffdc");
            folder.mkdirs();
            File file = File.createTempFile("incident", ".txt", folder);
            StringWriter trace = new StringWriter();
            failure.printStackTrace(new PrintWriter(trace));
            Files.writeString(file.toPath(), className + "." + method + "\n" + text + "\n" + trace);
            Date now = new Date();
            Incident incident = new Incident() {
                public int getCount() { return 1; }
                public Date getDateOfFirstOccurrence() { return now; }
                public String getExceptionName() { return failure.getClass().getName(); }
                public String getLabel() { return file.getPath(); }
                public String getProbeId() { return Integer.toString(probeId); }
                public String getSourceId() { return className; }
                public long getTimeStamp() { return now.getTime(); }
            };
            for (ServiceReference<IncidentForwarder> forwarder : context.getServiceReferences(IncidentForwarder.class, null)) {
                context.getService(forwarder).process(incident, failure);
                context.ungetService(forwarder);
            }
        } catch (IOException | InvalidSyntaxException e) {
            Logger.getLogger(className).log(Level.WARNING, "The incident could not be recorded", e);
        }
    }
}
