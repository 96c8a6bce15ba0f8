package com.ibm.usmi.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javax.wbem.listener.IndicationListener;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.util.tracker.ServiceTracker;


import com.ibm.director.ffdc.events.FfdcEventsActivator;
import com.ibm.director.ffdc.events.endpoint.EndpointConstants;
import com.ibm.pvc.webcontainer.service.BaseSocketConfigService;
import com.ibm.pvc.webcontainer.service.SocketConfigService;
import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.metadata.ResourceMetaDataService;
import com.ibm.sysmgt.nwswitch.snmpaccesspoint.SNMPAccessPointPlugin;
import com.ibm.sysmgt.powermgt.powermodule.platformmodule.PowerModulePlugin;
import com.ibm.sysmgt.powermgt.powerservice.PowerMgmtService;
import com.ibm.usmi.client.cas.asynch.ipc.ICasCommandClient;
import com.ibm.usmi.client.cas.remoteaccess.remoteaccessimpl.RemoteSessionPlugin;
import com.ibm.usmi.client.cas.test.TestCasClientPlugin;
import com.ibm.usmi.client.cas.usmiimpl.CasClientPlugin;
import com.ibm.usmi.client.cim.IUsmiCimClientFactory;
import com.ibm.usmi.client.cim.UsmiCimClientFactory;
import com.ibm.usmi.client.cim.listener.CimListenerPlugin;
import com.ibm.usmi.client.cim.listener.system.CimListenerSystemPlugin;
import com.ibm.usmi.client.remotesession.IRemoteSessionService;
import com.ibm.usmi.client.remotesession.rxaimpl.RemoteSessionService;
import com.ibm.usmi.client.services.IUsmiClientService;
import com.ibm.usmi.kernel.cm.ConfigurationAdminService;
import com.ibm.usmi.kernel.discovery.DiscoveryService;
import com.ibm.usmi.kernel.events.EventRouterService;
import com.ibm.usmi.kernel.persistence.PersistenceService;
import com.ibm.usmi.kernel.plugin.USMIKernelPlugin;
import com.ibm.usmi.kernel.services.LocalSystemService;
import com.ibm.usmi.kernel.services.ManageableElementService;
import com.ibm.usmi.kernel.services.ManageableEndpointService;
import com.ibm.usmi.kernel.services.UsmiClientService;
import com.ibm.usmi.kernel.slp.UserAgentService;
import com.ibm.usmi.services.auditing.BaseAuditService;
import com.ibm.usmi.services.auditing.IAuditService;
import com.ibm.usmi.services.cli.ICLI;
import com.ibm.usmi.services.discovery.IDiscoveryService;
import com.ibm.usmi.services.events.IEventRouterService;
import com.ibm.usmi.services.localsystem.ILocalSystemService;
import com.ibm.usmi.services.localsystem.ServerState;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointService;
import com.ibm.usmi.services.monitor.MonitorServicePlugin;
import com.ibm.usmi.services.persistence.IPersistenceService;
import com.ibm.usmi.services.slp.service.IUserAgent;
import com.ibm.usmi.snmp.client.SNMPPlugin;
import com.ibm.usmi.systems.accesspoint.cim.CIMAccessPointPlugin;
import com.ibm.usmi.systems.accesspoint.ssh.SSHAccessPointPlugin;
import com.syrerio.twg.engine.TWGExtension;
import com.syrerio.twg.engine.TWGQueueTimer;
import com.syrerio.twg.netipc.SystemNode;
import com.syrerio.twg.netipc.TWGIPCTransport;
import com.syrerio.twg.netipc.TWGIPCTransportProtocol;
import com.syrerio.twg.netipc.TWGNetMgrServiceNode;
import com.syrerio.twg.tier.Tier1ManagedObjectFactory;
import com.syrerio.twg.tier.Tier2ManagedObjectFactory;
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

    /** The host's extension point of CLI extensions; each "cli" element's class is an ICLI. */
    private static final String CLI_POINT = "com.ibm.usmi.services.cli.extension";

    /** The registry that the default registry provider hands out; it can be set once a JVM. */
    private static volatile IExtensionRegistry currentRegistry;

    /**
     * The master token given to createRegistry. The same object must be passed to addContribution
     * and to stop, or the registry refuses them.
     */
    private final Object registryToken = new Object();
    private final List<Part> started = new ArrayList<>();
    private Framework framework;
    private IExtensionRegistry registry;
    private final List<ICLI> clis = new ArrayList<>();
    private TWGExtension extension;
    private TWGIPCTransport ipcTransport;
    private Path storage;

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
        storage = Files.createTempDirectory("osgi");
        config.put(Constants.FRAMEWORK_STORAGE, storage.toString());
        // The storage is a fresh temporary directory each run, cleaned on first init and deleted
        // by stop.
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        // The first FrameworkFactory found on the class path is used. With none, next() throws
        // NoSuchElementException.
        framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();
        BundleContext context = framework.getBundleContext();

        registry = RegistryFactory.createRegistry(null, registryToken, null);
        Enumeration<URL> roots = getClass().getClassLoader().getResources(PLUGINS);
        while (roots.hasMoreElements()) {
            File[] dirs = new File(roots.nextElement().toURI()).listFiles(File::isDirectory);
            // listFiles returns null when the path is not a readable directory; such a root adds
            // nothing.
            for (File dir : dirs == null ? new File[0] : dirs) {
                String name = dir.getName();
                try (InputStream xml = Files.newInputStream(new File(dir, "plugin.xml").toPath())) {
                    // Each directory name serves as both contributor and contribution id. The
                    // false flag keeps the contribution out of the registry's persisted state.
                    registry.addContribution(xml, ContributorFactorySimple.createContributor(name), false, name, null, registryToken);
                }
            }
        }
        // The default registry provider can be set only once a JVM, so it is set by the first
        // Server only, and it reads the volatile field rather than this registry. A later Server
        // then changes what it hands out just by replacing currentRegistry.
        if (currentRegistry == null) {
            RegistryFactory.setDefaultRegistryProvider(() -> currentRegistry);
        }
        currentRegistry = registry;

        context.registerService(ResourceCachingService.class, BaseResourceCachingService.getInstance(), null);
        context.registerService(ResourceMetaDataService.class, new ResourceMetaDataService(), null);
        LocalSystemService localSystem = new LocalSystemService();
        context.registerService(ILocalSystemService.class, localSystem, null);
        if (localSystem.getEndpoint() == null) {
            storeOwnSystem();
        }
        context.registerService(IManageableElementService.class, new ManageableElementService(), null);
        context.registerService(IManageableEndpointService.class, new ManageableEndpointService(), null);
        context.registerService(IEventRouterService.class, new EventRouterService(), null);
        context.registerService(IUsmiCimClientFactory.class, UsmiCimClientFactory.getInstance(), null);
        context.registerService(PowerMgmtService.class, PowerMgmtService.getInstance(), null);
        context.registerService(IAuditService.class, new BaseAuditService(), null);
        context.registerService(IPersistenceService.class, new PersistenceService(), null);
        context.registerService(SocketConfigService.class, new BaseSocketConfigService(), null);
        context.registerService(IDiscoveryService.class, new DiscoveryService(), null);
        context.registerService(ConfigurationAdmin.class, new ConfigurationAdminService(), null);
        context.registerService(IUserAgent.class, new UserAgentService(), null);
        context.registerService(IRemoteSessionService.class, new RemoteSessionService(), null);
        context.registerService(IUsmiClientService.class, new UsmiClientService(), null);
        // The engine's network manager: the native agents' transport, over UDP from a free port, and its node NetMgr.
        ipcTransport = new TWGIPCTransport(new TWGIPCTransportProtocol("TCPIP", new DatagramSocket()));
        SystemNode.Initialize(ipcTransport);
        TWGNetMgrServiceNode.my_svcnode.Create();
        SystemNode.StartPingProcessing();
        startPart(new USMIKernelPlugin(), context);
        CimListenerPlugin cimListener = new CimListenerPlugin();
        startPart(cimListener, context);
        // This is registered on the framework's context, not through the part, so it stays
        // registered when the CIM listener part is stopped or restarted.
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
        startPart(new CasClientPlugin(), context);
        startPart(new RemoteSessionPlugin(), context);
        startPart(new TestCasClientPlugin(), context);
        // The CAS client registers its services from a thread of its own once the services it tracks
        // are there; its command client is the last. The server is up when they are registered.
        ServiceTracker<?, ?> casServices = new ServiceTracker<>(context, ICasCommandClient.class.getName(), null);
        casServices.open();
        // waitForService returns null after 60000 ms without throwing, so start goes on even when
        // the command client never appears.
        casServices.waitForService(60000);
        casServices.close();
        // The CLI extensions are created only after the CAS services are up. Their order here
        // decides which one command() picks when two have a method of the same name.
        for (IConfigurationElement element : registry.getConfigurationElementsFor(CLI_POINT)) {
            clis.add((ICLI) element.createExecutableExtension("class"));
        }

        extension = new TieredManagedObjectExtension();
        extension.InitClassRegistration();
        // The engine extensions that register the tier 1 and tier 2 factories are not here: the engine makes them as it makes Tier0's.
        extension.RegisterClass(Tier1ManagedObjectFactory.class.getName());
        extension.RegisterClass(Tier2ManagedObjectFactory.class.getName());
        extension.InitClassInstances();
        extension.InitCompletion();
        System.out.println(extension.getClass().getName() + " loaded");
        localSystem.notifyStartupListener(ServerState.STATE_ACTIVE);
        return context;
    }

    private void startPart(BundleActivator activator, BundleContext context) throws Exception {
        Part part = new Part(activator, context);
        part.start();
        // A part is listed only after its start returns. One whose start throws is never stopped,
        // and what it registered stays registered.
        started.add(part);
        System.out.println(activator.getClass().getName() + " started");
    }

    /** Stops the started part of this class and starts a new one with the same context, as the framework restarts a bundle. */
    public void restart(Class<? extends BundleActivator> type) throws Exception {
        BundleContext context = framework.getBundleContext();
        for (int i = 0; i < started.size(); i++) {
            // Only the exact class matches, not a subclass. The replacement keeps its index, so
            // stop() still stops it in its place in the order.
            if (started.get(i).activator.getClass() == type) {
                // If stop throws, the old part stays in the list and no new one is made.
                started.get(i).stop();
                Part part = new Part(type.getDeclaredConstructor().newInstance(), context);
                part.start();
                started.set(i, part);
            }
        }
    }

    /**
     * Hands one typed command, "&lt;command&gt; &lt;args...&gt;", to the CLI extension that owns it:
     * the one with a public method of the command's name that takes (Locale, String[] args,
     * String[] fileBuffers, Writer out, Writer err, Reader stdin). The arguments are separated by
     * blanks, a comma ending one or standing alone also separates them ("a, b" and "a , b" are two);
     * a comma inside one stays ("a,b" is one). Returns what the command wrote, then its exit code
     * if that is not 0.
     */
    public String command(String line) {
        // words[0] is the command name; a blank line gives "" and so "Unknown command: ".
        String[] words = line.trim().split("\\s+");
        List<String> args = new ArrayList<>();
        for (int i = 1; i < words.length; i++) {
            // Only one trailing comma is cut: "a,," gives "a,". A lone "," becomes empty and is
            // dropped.
            String arg = words[i].endsWith(",") ? words[i].substring(0, words[i].length() - 1) : words[i];
            if (!arg.isEmpty()) {
                args.add(arg);
            }
        }
        for (ICLI cli : clis) {
            Method method;
            try {
                // getMethod finds only public methods, inherited ones too. The first CLI in the
                // list that has one wins.
                method = cli.getClass().getMethod(words[0], Locale.class, String[].class, String[].class, Writer.class,
                    Writer.class, Reader.class);
            } catch (NoSuchMethodException e) {
                continue;
            }
            StringWriter out = new StringWriter();
            StringWriter err = new StringWriter();
            try {
                // The command gets no file buffers and an empty stdin, so one that reads input
                // sees its end at once.
                Object code = method.invoke(cli, Locale.getDefault(), args.toArray(new String[0]), new String[0], out, err,
                    new StringReader(""));
                // Only an Integer 0 counts as success. A void method's null, or a 0 of another
                // type, is shown as an exit code.
                return out.toString() + err + (Integer.valueOf(0).equals(code) ? "" : "\n(exit code " + code + ")");
            } catch (InvocationTargetException e) {
                // Output written before the failure is kept ahead of the cause.
                return out.toString() + err + "\n" + words[0] + " failed: " + e.getCause();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return "Unknown command: " + words[0];
    }

    /** Ends the engine extension and its timer, stops the parts in reverse order, then the IPC transport, the registry and the framework. */
    public void stop() throws Exception {
        // The engine extension is ended first, the reverse of start, and only once even if stop is
        // called again.
        if (extension != null) {
            extension.TermBegin();
            extension.TermComplete();
            extension = null;
            TWGQueueTimer.stop();
        }
        // Reverse order stops a part before the parts started ahead of it that it may rely on.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).stop();
        }
        started.clear();
        // Closed only after the parts, which may still send over it while stopping.
        ipcTransport.close();
        registry.stop(registryToken);
        framework.stop();
        // waitForStop's result is not checked; after 30000 ms the storage is deleted regardless.
        framework.waitForStop(30000);
        try (Stream<Path> files = Files.walk(storage)) {
            // Reverse order deletes a directory's entries before the directory itself. A failed
            // delete is ignored.
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    /** Stores this server's own system as the server's database holds it: its OperatingSystem, named by the host name, runs on its ComputerSystem. */
    private static void storeOwnSystem() throws Exception {
        ResourceInstance os = new ResourceInstance(null, null, EndpointConstants.RESOURCE_TYPE_OPERATING_SYSTEM);
        os.setProperty(new Property(EndpointConstants.PROPID_NAME, InetAddress.getLocalHost().getHostName(), 1));
        ResourceInstance computer = new ResourceInstance(null, null, EndpointConstants.RESOURCE_TYPE_COMPUTER_SYSTEM);
        ResourceCollection resources = new ResourceCollection();
        resources.addResourceInstance(os.getResourceType(), os);
        resources.addResourceInstance(computer.getResourceType(), computer);
        BaseResourceCachingService.getInstance().updateResourceCollection(resources);
        // Built after both instances are stored, with the references they carry, and stored in a
        // collection of its own.
        RelationshipInstance runsOn = new RelationshipInstance(null, EndpointConstants.RELATIONSHIP_TYPE_RUNS_ON);
        runsOn.setSourceReference(os.getResourceReference());
        runsOn.setTargetReference(computer.getResourceReference());
        ResourceCollection relationships = new ResourceCollection();
        relationships.addRelationshipInstance(runsOn.getRelationshipType(), runsOn);
        BaseResourceCachingService.getInstance().updateResourceCollection(relationships);
    }

    /**
     * A started part: its activator, with a context that keeps the services the part registers, so
     * that they are unregistered when it stops, as the framework does for a bundle.
     */
    private static final class Part {

        final BundleActivator activator;
        final BundleContext context;
        // A part may register services from threads of its own while it is being stopped.
        final List<ServiceRegistration<?>> registrations = new CopyOnWriteArrayList<>();

        Part(BundleActivator activator, BundleContext framework) {
            this.activator = activator;
            // Every BundleContext call is passed to the framework's context, and any
            // ServiceRegistration it returns is recorded. What a part registers therefore belongs
            // to the framework's own bundle, and only this list ties it to the part.
            this.context = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
                new Class<?>[] {BundleContext.class}, (proxy, method, args) -> {
                    try {
                        Object result = method.invoke(framework, args);
                        if (result instanceof ServiceRegistration) {
                            registrations.add((ServiceRegistration<?>) result);
                        }
                        return result;
                    } catch (InvocationTargetException e) {
                        // Rethrowing the cause gives the part the framework's own exception rather
                        // than an InvocationTargetException.
                        throw e.getCause();
                    }
                });
        }

        void start() throws Exception {
            activator.start(context);
        }

        void stop() throws Exception {
            // If the activator's stop throws, the recorded services are left registered.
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
