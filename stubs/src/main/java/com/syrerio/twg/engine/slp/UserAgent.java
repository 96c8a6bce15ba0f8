/*
 * Stand-in for the SLP user agent: real SLP finds services through a directory agent or by
 * multicast on the network; this one keeps, for the JVM, the services registered with it (a
 * service URL "service:<type>://<host>[:<port>]..." and its attribute list in SLP form,
 * "(tag=value),..."), and reads the services that the common agent installed on this machine
 * advertises: the lines "<service URL> <attribute list>" of runtime/agent/config/slp.reg under the
 * folder that the setting agent.directory.root names.
 */
package com.syrerio.twg.engine.slp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserAgent {

    private static final Map<String, List<Attribute>> REGISTERED = new LinkedHashMap<String, List<Attribute>>();

    /** Registers the service URL with its attribute list, in place of an earlier registration of it. */
    public void register(String serviceUrl, String attributeList) throws ServiceLocationException {
        List<Attribute> attributes = parse(attributeList);
        synchronized (REGISTERED) {
            REGISTERED.put(serviceUrl, attributes);
        }
    }

    /** The URLs of the services of the type ("service:<type>"). */
    public List<String> findServices(String serviceType) throws ServiceLocationException {
        List<String> found = new ArrayList<String>();
        for (String url : services().keySet()) {
            // Only a URL that begins with the type and "://" matches, so asking for an abstract
            // type finds none of its concrete types here, unlike SLP, which returns them too.
            if (url.regionMatches(true, 0, serviceType + "://", 0, serviceType.length() + 3)) {
                found.add(url);
            }
        }
        return found;
    }

    /** The attributes of the service, none when it is not known. */
    public List<Attribute> findAttributes(String serviceUrl) throws ServiceLocationException {
        List<Attribute> attributes = services().get(serviceUrl);
        return attributes == null ? new ArrayList<Attribute>() : attributes;
    }

    private static Map<String, List<Attribute>> services() throws ServiceLocationException {
        Map<String, List<Attribute>> services;
        synchronized (REGISTERED) {
            services = new LinkedHashMap<String, List<Attribute>>(REGISTERED);
        }
        String agentRoot = System.getProperty("agent.directory.root");
        File advertised = new File(agentRoot + "/runtime/agent/config/slp.reg");
        if (agentRoot != null && advertised.isFile()) {
            try {
                for (String line : Files.readAllLines(advertised.toPath())) {
                    String[] urlAndAttributes = line.trim().split("\\s+", 2);
                    if (!urlAndAttributes[0].isEmpty()) {
                        services.put(urlAndAttributes[0], parse(urlAndAttributes.length > 1 ? urlAndAttributes[1] : ""));
                    }
                }
            } catch (IOException e) {
                throw new ServiceLocationException("Cannot read " + advertised, e);
            }
        }
        return services;
    }

    @SuppressWarnings("unchecked")
    private static List<Attribute> parse(String attributeList) throws ServiceLocationException {
        try {
            return Attribute.parse(attributeList);
        } catch (AttributeFormatException | MessageFormatException e) {
            throw new ServiceLocationException("Bad attribute list: " + attributeList, e);
        }
    }
}
