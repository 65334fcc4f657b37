// Stand-in for the AT Internet tracker: a screen view (name, chapters, level 2).
package com.atinternet.tracker;

public class Screen extends BusinessObject {

    final String name;
    final String chapter1;
    final String chapter2;
    /** Niveau 2 ; -1 tant qu'il n'est pas donné. */
    int level2 = -1;

    Screen(Tracker tracker, String name, String chapter1, String chapter2) {
        super(tracker);
        this.name = name;
        this.chapter1 = chapter1;
        this.chapter2 = chapter2;
    }

    public Screen setLevel2(int level2) {
        this.level2 = level2;
        return this;
    }

    public void sendView() {
        tracker.getDispatcher().dispatch(this);
    }
}
