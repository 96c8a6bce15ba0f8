/*
 * Stand-in for the alert manager's published event detail: its id, label, keyword and data type,
 * kept as given.
 */
package com.syrerio.twg.alertmgr;

public class TWGDetail {

    private final String id;
    private final String label;
    private final String keyword;
    private final int type;

    public TWGDetail(String id, String label, String keyword, int type) {
        this.id = id;
        this.label = label;
        this.keyword = keyword;
        this.type = type;
    }

    @Override
    public String toString() {
        return id + " (" + label + ", " + keyword + ", type " + type + ")";
    }
}
