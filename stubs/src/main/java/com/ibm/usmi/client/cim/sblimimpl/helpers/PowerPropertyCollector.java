/*
 * Stand-in for the server's collector of platform properties over CIM: reads the manufacturer and
 * the number of computer systems from the managed system's CIM server through the client; it
 * leaves a property list as it is where it has no rule of its own (the i5 MTMS, adjustments).
 */
package com.ibm.usmi.client.cim.sblimimpl.helpers;

import java.util.ArrayList;
import java.util.List;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.client.cim.IUsmiCimClient;

public class PowerPropertyCollector {

    private static final String NAMESPACE = "root/ibmsd";
    private static final String COMPUTER_SYSTEM = "IBMPSG_ComputerSystem";

    private static List<CIMInstance> computerSystems(IUsmiCimClient client) {
        List<CIMInstance> found = new ArrayList<CIMInstance>();
        if (client != null) {
            try {
                CloseableIterator<CIMInstance> it = client.enumerateInstances(new CIMObjectPath(COMPUTER_SYSTEM, NAMESPACE),
                    true, false, false, null);
                while (it.hasNext()) {
                    found.add(it.next());
                }
                it.close();
            } catch (WBEMException e) {
                // no computer system can be read
            }
        }
        return found;
    }

    /** The Manufacturer of the first computer system that gives one, or null. */
    public static String getManufacturer(IUsmiCimClient client, String archType, int osType) {
        for (CIMInstance system : computerSystems(client)) {
            Object manufacturer = system.getPropertyValue("Manufacturer");
            if (manufacturer != null) {
                return manufacturer.toString();
            }
        }
        return null;
    }

    /** Whether the CIM server reports more than one computer system. */
    public static boolean isMultiNode(IUsmiCimClient client) {
        return computerSystems(client).size() > 1;
    }

    public static void getMTMSByAccessInfo(String accessInfo, int osType, String archType, PropertyHintList propertyList) {
    }

    public static void adjustProperties(PropertyHintList propertyList) {
    }
}
