package com.ibm.usmi.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import javax.wbem.listener.IndicationListener;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;


import com.ibm.director.ffdc.events.FfdcEventsActivator;
import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.metadata.ResourceMetaDataService;
import com.ibm.sysmgt.nwswitch.snmpaccesspoint.SNMPAccessPointPlugin;
import com.ibm.sysmgt.powermgt.powermodule.platformmodule.PowerModulePlugin;
import com.ibm.sysmgt.powermgt.powerservice.PowerMgmtService;
import com.ibm.usmi.client.cim.IUsmiCimClientFactory;
import com.ibm.usmi.client.cim.UsmiCimClientFactory;
import com.ibm.usmi.client.cim.listener.CimListenerPlugin;
import com.ibm.usmi.client.cim.listener.system.CimListenerSystemPlugin;
import com.ibm.usmi.client.remotesession.IRemoteSessionService;
import com.ibm.usmi.client.remotesession.rxaimpl.RemoteSessionService;
import com.ibm.usmi.client.services.IUsmiClientService;
import com.ibm.usmi.kernel.events.EventRouterService;
import com.ibm.usmi.kernel.plugin.USMIKernelPlugin;
import com.ibm.usmi.kernel.services.LocalSystemService;
import com.ibm.usmi.kernel.services.ManageableElementService;
import com.ibm.usmi.kernel.services.ManageableEndpointService;
import com.ibm.usmi.kernel.services.PersistenceService;
import com.ibm.usmi.kernel.services.UsmiClientService;
import com.ibm.usmi.services.auditing.BaseAuditService;
import com.ibm.usmi.services.auditing.IAuditService;
import com.ibm.usmi.services.events.IEventRouterService;
import com.ibm.usmi.services.localsystem.ILocalSystemService;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointService;
import com.ibm.usmi.services.monitor.MonitorServicePlugin;
import com.ibm.usmi.services.persistence.IPersistenceService;
import com.ibm.usmi.snmp.client.SNMPPlugin;
import com.ibm.usmi.systems.accesspoint.cim.CIMAccessPointPlugin;
import com.ibm.usmi.systems.accesspoint.ssh.SSHAccessPointPlugin;
import com.syrerio.twg.engine.TWGExtension;
import com.syrerio.twg.tier.TieredManagedObjectExtension;

/**
 * Starts the parts in place of the absent management server: the OSGi framework, the extension
 * registry built from the parts' plugin.xml files, the host services the parts track, then each
 * part's activator in dependency order. Typed commands are read from standard input until its end,
 * when everything stops in reverse order.
 */
public class Server {

    /** Each part's plugin.xml lies at plugins/&lt;contributor&gt;/plugin.xml on the class path. */
    private static final String PLUGINS = "plugins";

    /** The registry that the default registry provider hands out; it can be set once a JVM. */
    private static volatile IExtensionRegistry currentRegistry;

    private final Object registryToken = new Object();
    private final List<Part> started = new ArrayList<>();
    private Framework framework;
    private IExtensionRegistry registry;
    private TWGExtension extension;

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null;) {
            if (!line.isBlank()) {
                System.out.println(server.command(line.trim()));
            }
        }
        server.stop();
    }

    /** Starts the framework, the registry and the parts; returns the framework's context. */
    public BundleContext start() throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();
        BundleContext context = framework.getBundleContext();

        registry = RegistryFactory.createRegistry(null, registryToken, null);
        Enumeration<URL> roots = getClass().getClassLoader().getResources(PLUGINS);
        while (roots.hasMoreElements()) {
            File[] dirs = new File(roots.nextElement().toURI()).listFiles(File::isDirectory);
            for (File dir : dirs == null ? new File[0] : dirs) {
                String name = dir.getName();
                try (InputStream xml = Files.newInputStream(new File(dir, "plugin.xml").toPath())) {
                    registry.addContribution(xml, ContributorFactorySimple.createContributor(name), false, name, null, registryToken);
                }
            }
        }
        if (currentRegistry == null) {
            RegistryFactory.setDefaultRegistryProvider(() -> currentRegistry);
        }
        currentRegistry = registry;

        context.registerService(ResourceCachingService.class, BaseResourceCachingService.getInstance(), null);
        context.registerService(ResourceMetaDataService.class, new ResourceMetaDataService(), null);
        context.registerService(ILocalSystemService.class, new LocalSystemService(), null);
        context.registerService(IManageableElementService.class, new ManageableElementService(), null);
        context.registerService(IManageableEndpointService.class, new ManageableEndpointService(), null);
        context.registerService(IEventRouterService.class, new EventRouterService(), null);
        context.registerService(IUsmiCimClientFactory.class, UsmiCimClientFactory.getInstance(), null);
        context.registerService(PowerMgmtService.class, PowerMgmtService.getInstance(), null);
        context.registerService(IAuditService.class, new BaseAuditService(), null);
        context.registerService(IRemoteSessionService.class, new RemoteSessionService(), null);
        context.registerService(IPersistenceService.class, new PersistenceService(), null);
        context.registerService(IUsmiClientService.class, new UsmiClientService(), null);
        startPart(new USMIKernelPlugin(), context);
        CimListenerPlugin cimListener = new CimListenerPlugin();
        startPart(cimListener, context);
        context.registerService(IndicationListener.class, cimListener, null);

        startPart(new MonitorServicePlugin(), context);
        startPart(new FfdcEventsActivator(), context);
        startPart(new com.ibm.usmi.security.cts.Activator(), context);
        startPart(new com.ibm.usmi.server.security.cts.impl.credential.snmpv3.Activator(), context);
        startPart(new com.ibm.usmi.server.security.cts.persistence.dcm.Activator(), context);
        startPart(new SNMPPlugin(), context);
        startPart(new SNMPAccessPointPlugin(), context);
        startPart(new CIMAccessPointPlugin(), context);
        startPart(new PowerModulePlugin(), context);
        startPart(new CimListenerSystemPlugin(), context);
        startPart(new SSHAccessPointPlugin(), context);

        extension = new TieredManagedObjectExtension();
        extension.InitClassRegistration();
        extension.InitClassInstances();
        extension.InitCompletion();
        System.out.println(extension.getClass().getName() + " loaded");
        return context;
    }

    private void startPart(BundleActivator activator, BundleContext context) throws Exception {
        Part part = new Part(activator, context);
        part.start();
        started.add(part);
        System.out.println(activator.getClass().getName() + " started");
    }

    /** Stops the started part of this class and starts a new one with the same context, as the framework restarts a bundle. */
    public void restart(Class<? extends BundleActivator> type) throws Exception {
        BundleContext context = framework.getBundleContext();
        for (int i = 0; i < started.size(); i++) {
            if (started.get(i).activator.getClass() == type) {
                started.get(i).stop();
                Part part = new Part(type.getDeclaredConstructor().newInstance(), context);
                part.start();
                started.set(i, part);
            }
        }
    }

    /** Hands one typed command, "&lt;command&gt; &lt;args...&gt;", to the CLI extension that owns it. */
    public String command(String line) {
        return "Unknown command: " + line.split("\\s+")[0];
    }

    /** Ends the engine extension, stops the parts in reverse order, then the registry and the framework. */
    public void stop() throws Exception {
        if (extension != null) {
            extension.TermBegin();
            extension.TermComplete();
            extension = null;
        }
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).stop();
        }
        started.clear();
        registry.stop(registryToken);
        framework.stop();
        framework.waitForStop(30000);
    }

    /**
     * A started part: its activator, with a context that keeps the services the part registers, so
     * that they are unregistered when it stops, as the framework does for a bundle.
     */
    private static final class Part {

        final BundleActivator activator;
        final BundleContext context;
        final List<ServiceRegistration<?>> registrations = new ArrayList<>();

        Part(BundleActivator activator, BundleContext framework) {
            this.activator = activator;
            this.context = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
                new Class<?>[] {BundleContext.class}, (proxy, method, args) -> {
                    try {
                        Object result = method.invoke(framework, args);
                        if (result instanceof ServiceRegistration) {
                            registrations.add((ServiceRegistration<?>) result);
                        }
                        return result;
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        }

        void start() throws Exception {
            activator.start(context);
        }

        void stop() throws Exception {
            activator.stop(context);
            for (ServiceRegistration<?> registration : registrations) {
                try {
                    registration.unregister();
                } catch (IllegalStateException alreadyUnregistered) {
                    // the part unregistered it itself
                }
            }
            registrations.clear();
        }
    }
}
