// Stand-in for the AT Internet tracker: creates screens and adds them to the tracker's objects.
package com.atinternet.tracker;

public class Screens extends Helper {

    Screens(Tracker tracker) {
        super(tracker);
    }

    public Screen add(String name, String chapter1) {
        return add(name, chapter1, null);
    }

    public Screen add(String name, String chapter1, String chapter2) {
        Screen screen = new Screen(tracker, name, chapter1, chapter2);
        tracker.getBusinessObjects().put(screen.getId(), screen);
        return screen;
    }
}
