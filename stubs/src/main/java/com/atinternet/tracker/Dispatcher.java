// Stand-in for the AT Internet tracker: builds each hit and writes it to the log (tag "ATInternet").
package com.atinternet.tracker;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Construit un hit à partir de la configuration (site, log) et des objets envoyés, plus les
 * variables personnalisées en attente ; les objets envoyés quittent ensuite le marqueur.
 * Exemple : "site=123 log=logx screen=c1::c2::Nom level2=4 var1=42 products=A/cat1,B".
 */
class Dispatcher {

    static final String TAG = "ATInternet";

    private final Tracker tracker;

    Dispatcher(Tracker tracker) {
        this.tracker = tracker;
    }

    void dispatch(BusinessObject... objects) {
        List<BusinessObject> sent = new ArrayList<>(Arrays.asList(objects));
        for (BusinessObject bo : tracker.getBusinessObjects().values()) {
            if (bo instanceof CustomVar && !sent.contains(bo)) {
                sent.add(bo);
            }
        }

        StringBuilder hit = new StringBuilder("site=").append(tracker.configuration.get("site"))
                .append(" log=").append(tracker.configuration.get("log"));
        List<String> products = new ArrayList<>();
        for (BusinessObject bo : sent) {
            if (bo instanceof Screen) {
                Screen screen = (Screen) bo;
                hit.append(" screen=").append(join("::", screen.chapter1, screen.chapter2, screen.name));
                if (screen.level2 >= 0) {
                    hit.append(" level2=").append(screen.level2);
                }
            } else if (bo instanceof CustomVar) {
                CustomVar customVar = (CustomVar) bo;
                hit.append(" var").append(customVar.varId).append('=').append(customVar.value);
            } else if (bo instanceof Product) {
                Product product = (Product) bo;
                String[] parts = new String[7];
                parts[0] = product.getProductId();
                System.arraycopy(product.categories, 0, parts, 1, 6);
                products.add(join("/", parts));
            }
        }
        if (!products.isEmpty()) {
            hit.append(" products=").append(join(",", products.toArray(new String[0])));
        }

        for (BusinessObject bo : sent) {
            tracker.getBusinessObjects().remove(bo.getId());
        }
        Log.i(TAG, hit.toString());
    }

    /** Joint les parties non nulles. */
    private static String join(String separator, String... parts) {
        StringBuilder s = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                if (s.length() > 0) {
                    s.append(separator);
                }
                s.append(part);
            }
        }
        return s.toString();
    }
}
