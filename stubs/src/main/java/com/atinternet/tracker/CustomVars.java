// Stand-in for the AT Internet tracker: adds custom variables, sent with the next hit.
package com.atinternet.tracker;

public class CustomVars extends Helper {

    CustomVars(Tracker tracker) {
        super(tracker);
    }

    public CustomVar add(int varId, String value, CustomVar.CustomVarType type) {
        CustomVar customVar = new CustomVar(tracker, varId, value, type);
        tracker.getBusinessObjects().put(customVar.getId(), customVar);
        return customVar;
    }
}
