/*
 * Stand-in for the engine's partial event: an event whose text is looked up by keyword in a
 * resource bundle; it keeps the keyword and bundle name it is given.
 */
package com.syrerio.twg.alertmgr;

public abstract class TWGPartialEvent extends TWGBaseEvent {

    private String textKeyword;
    private String textBundleName;

    public String getTextKeyword() {
        return textKeyword;
    }

    public String getTextBundleName() {
        return textBundleName;
    }

    public void setTextKeywordAndBundleName(String textKeyword, String textBundleName) {
        this.textKeyword = textKeyword;
        this.textBundleName = textBundleName;
    }
}
