// Stand-in for the AT Internet tracker: a custom variable (slot, value, type).
package com.atinternet.tracker;

public class CustomVar extends BusinessObject {

    public enum CustomVarType {
        App
    }

    final int varId;
    final String value;
    final CustomVarType type;

    CustomVar(Tracker tracker, int varId, String value, CustomVarType type) {
        super(tracker);
        this.varId = varId;
        this.value = value;
        this.type = type;
    }
}
