// Stand-in for the AT Internet tracker: an object sent with a hit, with its own unique id.
package com.atinternet.tracker;

import java.util.concurrent.atomic.AtomicLong;

public abstract class BusinessObject {

    private static final AtomicLong COUNTER = new AtomicLong();

    final Tracker tracker;
    private final String id = String.valueOf(COUNTER.incrementAndGet());

    BusinessObject(Tracker tracker) {
        this.tracker = tracker;
    }

    public String getId() {
        return id;
    }
}
