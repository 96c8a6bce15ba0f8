/*
 * Stand-in for the engine server's service node, through which the engine's parts send commands.
 * The engine's own services answer at once on nodes of their own: database updates
 * ("TWGDbUpdate") store the rows they carry in TWGDatabase; the alert manager ("AlertMgr") takes
 * the published event types and hands each event to the server's event router; the native managed
 * object factory answers an add command with 0 when the network manager's table holds a system at
 * the command's protocol address and the engine made its native managed object, else 3.
 */
package com.syrerio.twg.engine;

import java.io.ObjectStreamException;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import com.ibm.usmi.kernel.plugin.USMIKernelPlugin;
import com.ibm.usmi.services.events.IEventRouterService;
import com.syrerio.twg.alertmgr.TWGEventCommand;
import com.syrerio.twg.libs.ServiceNode;
import com.syrerio.twg.netipc.SystemNode;

public class TWGServerServiceNode extends ServiceNode {

    private static final TWGServerServiceNode server = new TWGServerServiceNode();

    static {
        new ServiceNode(TWGDatabase.UPDATE_NODE, (node, cmd) -> {
            try {
                for (Object row : (List<?>) cmd.GetObjectFromInputParm(0)) {
                    TWGDatabase.store((TWGDbStoreRow) row);
                }
            } catch (ObjectStreamException | ClassNotFoundException e) {
                cmd.SetReturnCode(1);
            }
            return true;
        }) {
        };
        new ServiceNode(TWGEventCommand.ALERT_MANAGER, (node, cmd) -> {
            if (cmd instanceof TWGEventCommand) {
                BundleContext context = USMIKernelPlugin.getBundleContext();
                ServiceReference<IEventRouterService> router = context == null ? null
                    : context.getServiceReference(IEventRouterService.class);
                if (router == null) {
                    cmd.SetReturnCode(1);
                } else {
                    context.getService(router).queueEvent(((TWGEventCommand) cmd).getEvent());
                    context.ungetService(router);
                }
            }
            return true;
        }) {
        };
        new ServiceNode(NativeManagedObjectAddObject.FACTORY, (node, cmd) -> {
            NativeManagedObjectAddObject add = (NativeManagedObjectAddObject) cmd;
            long uid = SystemNode.GetUIDByAddress(add.protocol + "::" + add.address);
            cmd.SetReturnCode(uid != 0 && TWGNativeManagedObject.FindByUniqueID(uid) != null ? 0 : 3);
            return true;
        }) {
        };
    }

    public static ServiceNode GetServiceNode() {
        return server;
    }
}
