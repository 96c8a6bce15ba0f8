/*
 * Stand-in for the engine's filter description: its name resource key and its constraints, in
 * order.
 */
package com.syrerio.twg.engine;

import java.util.ArrayList;
import java.util.List;

public class TWGFilterParms {

    private final String nameKey;
    private final List<TWGFilterConstraint> constraints = new ArrayList<TWGFilterConstraint>();

    public TWGFilterParms(String nameKey) {
        this.nameKey = nameKey;
    }

    public void addConstraint(TWGFilterConstraint constraint) {
        constraints.add(constraint);
    }

    List<TWGFilterConstraint> getConstraints() {
        return constraints;
    }

    @Override
    public String toString() {
        return nameKey + " " + constraints;
    }
}
