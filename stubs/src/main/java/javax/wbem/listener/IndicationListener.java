/*
 * Stand-in for the JSR-48 CIM client's indication listener: told of each indication that arrives
 * at a listener URL.
 */
package javax.wbem.listener;

import java.util.EventListener;

import javax.cim.CIMInstance;

public interface IndicationListener extends EventListener {

    void indicationOccured(String url, CIMInstance indication);
}
