// Stand-in for the AT Internet tracker: base of the helpers that work on a tracker.
package com.atinternet.tracker;

public class Helper {

    Tracker tracker;

    Helper(Tracker tracker) {
        this.tracker = tracker;
    }
}
