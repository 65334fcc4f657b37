/*
 * Exercises the Products helper under Robolectric. Each test builds a tracker configured with site
 * and log, adds or removes products, calls sendViews, and compares the last message logged under
 * the tracker's tag with the expected hit parameters. Products built over a Cart are checked
 * through the cart's own product list.
 */
package com.atinternet.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Règles propres à Products : remplacement par id, retrait du premier seul, removeAll limité aux
 * produits, envoi dans l'ordre d'ajout. Les hits sont lus dans le journal (tag "ATInternet").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProductsTest {

    private Tracker tracker;
    private Products products;

    @Before
    public void setUp() {
        tracker = new Tracker(RuntimeEnvironment.getApplication());
        // Only site and log are configured, which is why every expected hit starts with exactly
        // those two parameters.
        tracker.setConfig(new HashMap<String, Object>() {{
            put("site", "123");
            put("log", "logx");
        }}, false, null);
        products = new Products(tracker);
    }

    @Test
    public void aProductAddedAgainReplacesItsEntry() {
        Product a = products.add("A");
        products.add("B");
        // a is the object added first; adding it again after setting its category replaces its
        // entry in place, so A stays ahead of B and carries promo.
        products.add(a.setCategory1("promo"));

        products.sendViews();
        assertEquals("site=123 log=logx products=A/promo,B", lastHit());
    }

    @Test
    public void removeDropsOnlyTheFirstMatch() {
        products.add("A", "first");
        products.add("B");
        products.add("A", "second");
        products.remove("A");
        products.sendViews();
        // Of the two A entries, remove dropped the earlier one, so the later A and its category
        // follow B.
        assertEquals("site=123 log=logx products=B,A/second", lastHit());

        Cart cart = new Cart(tracker);
        // Products over a Cart stores into cart.getProductsList(), where the duplicate A stays
        // until remove drops the first one.
        Products cartProducts = new Products(cart);
        cartProducts.add("A");
        cartProducts.add("B");
        cartProducts.add("A");
        cartProducts.remove("A");
        List<String> ids = new ArrayList<>();
        for (Product product : cart.getProductsList()) {
            ids.add(product.getProductId());
        }
        assertEquals(List.of("B", "A"), ids);
    }

    @Test
    public void removeAllLeavesOtherObjects() {
        tracker.CustomVars().add(1, "42", CustomVar.CustomVarType.App);
        products.add("A");
        products.add("B");
        products.removeAll();

        products.sendViews();
        String hit = lastHit();
        assertTrue(hit, hit.contains("var1=42"));
        assertFalse(hit, hit.contains("products="));
    }

    @Test
    public void sendViewsSendsProductsInTheOrderAdded() {
        products.add("C", "cat1", "cat2");
        products.add("A");
        products.add("B");

        products.sendViews();
        assertEquals("site=123 log=logx products=C/cat1/cat2,A,B", lastHit());
    }

    @Test
    public void aCartsHelperSendsTheViews() {
        products.add("A");
        // The cart's helper added nothing, yet the expected hit lists A: the views go out with the
        // products held by the shared tracker.
        new Products(new Cart(tracker)).sendViews();
        assertEquals("site=123 log=logx products=A", lastHit());
    }

    private static String lastHit() {
        // ShadowLog keeps every message logged during the test, so the last one under this tag is
        // the hit just sent; an empty list makes get(-1) throw.
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("ATInternet");
        return hits.get(hits.size() - 1).msg;
    }
}
