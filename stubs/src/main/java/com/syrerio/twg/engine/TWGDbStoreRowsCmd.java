/*
 * Stand-in for the engine's request to store database rows: the rows are put into a command as
 * its input, for the database's update service node.
 */
package com.syrerio.twg.engine;

import java.io.NotSerializableException;
import java.util.ArrayList;

import com.syrerio.twg.libs.Command;

public class TWGDbStoreRowsCmd {

    private final String version;
    private final String owner;
    private final ArrayList<TWGDbStoreRow> rows = new ArrayList<TWGDbStoreRow>();
    private boolean inventoryUpdateSignal;

    public TWGDbStoreRowsCmd(String version, String owner) {
        this.version = version;
        this.owner = owner;
    }

    public void setAutoInventoryUpdateSignal(boolean inventoryUpdateSignal) {
        this.inventoryUpdateSignal = inventoryUpdateSignal;
    }

    public void addRow(TWGDbStoreRow row) {
        rows.add(row);
    }

    public void setIntelByteBufferParms(Command command) throws TWGDbException {
        try {
            command.AddObjectAsInputParm(rows);
        } catch (NotSerializableException e) {
            throw new TWGDbException("Rows of " + owner + " " + version + " cannot be sent: " + e.getMessage());
        }
    }

    @Override
    public String toString() {
        return "Store " + rows + " for " + owner + " " + version + (inventoryUpdateSignal ? ", signalling inventory" : "");
    }
}
