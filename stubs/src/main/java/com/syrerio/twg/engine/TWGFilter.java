/*
 * Stand-in for the engine's managed object filter: it keeps its description, id string, name
 * resource and console flags; once saved it is found by its id string.
 */
package com.syrerio.twg.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TWGFilter extends TWGPersistentObject {

    private static final Map<String, TWGFilter> saved = new ConcurrentHashMap<String, TWGFilter>();

    private final TWGFilterParms parms;
    private volatile String idString;
    private volatile String nameKey;
    private volatile String nameBundle;
    private volatile boolean consoleDeletable = true;
    private volatile boolean readOnly;
    private volatile boolean consoleHidden;

    public TWGFilter(TWGFilterParms parms) throws TWGFilterInitException {
        if (parms == null) {
            throw new TWGFilterInitException("A filter needs its description");
        }
        this.parms = parms;
    }

    public static TWGFilter findByIDString(String idString) throws TWGDbException {
        return saved.get(idString);
    }

    public void setIDString(String idString) throws TWGFilterException {
        if (idString == null || idString.isEmpty()) {
            throw new TWGFilterException("A filter's id string cannot be empty");
        }
        this.idString = idString;
    }

    public void setName(String nameKey, String nameBundle) {
        this.nameKey = nameKey;
        this.nameBundle = nameBundle;
    }

    public void setConsoleDeletable(boolean consoleDeletable) {
        this.consoleDeletable = consoleDeletable;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setConsoleHidden(boolean consoleHidden) {
        this.consoleHidden = consoleHidden;
    }

    public boolean isConsoleHidden() {
        return consoleHidden;
    }

    /** The constraints, as text, in order. */
    public List<String> getConstraints() {
        List<String> constraints = new ArrayList<String>();
        for (TWGFilterConstraint constraint : parms.getConstraints()) {
            constraints.add(constraint.toString());
        }
        return constraints;
    }

    @Override
    public void save() throws TWGPersistentObjectSaveException {
        super.save();
        if (idString != null) {
            saved.put(idString, this);
        }
    }

    @Override
    public String toString() {
        return "Filter " + idString + " (" + nameKey + " in " + nameBundle + ", deletable " + consoleDeletable + ", read-only "
            + readOnly + ", hidden " + consoleHidden + "): " + parms;
    }
}
