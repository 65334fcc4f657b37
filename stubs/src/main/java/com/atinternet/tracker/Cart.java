// Stand-in for the AT Internet tracker: a cart, i.e. a tracker and its list of products.
package com.atinternet.tracker;

import java.util.ArrayList;

class Cart {

    private final Tracker tracker;
    private final ArrayList<Product> products = new ArrayList<>();

    Cart(Tracker tracker) {
        this.tracker = tracker;
    }

    Tracker getTracker() {
        return tracker;
    }

    ArrayList<Product> getProductsList() {
        return products;
    }
}
