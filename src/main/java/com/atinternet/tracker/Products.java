package com.atinternet.tracker;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Products view, Add a new product or remove quickly product(s) from a view or cart
 */
public class Products extends Helper {

    /**
     * When null, this helper works on the tracker's business objects (a product view); when set,
     * it works on the cart's product list.
     */
    private Cart cart;

    /**
     * Products helper constructor
     *
     * @param t Tracker instance
     */
    Products(Tracker t) {
        super(t);
        // The cart is null here, so every method takes the tracker branch.
        cart = null;
    }

    /**
     * Products helper constructor,  for a cart product
     *
     * @param c Cart instance
     */
    Products(Cart c) {
        // The cart's tracker is this helper's tracker too, for the product views.
        super(c.getTracker());
        cart = c;
    }

    /**
     * Add a product to a cart or only for a product view
     *
     * @param product Product added
     * @return The product added
     */
    public Product add(Product product) {
        if (cart != null) {
            cart.getProductsList().add(product);
        } else {
            // Keyed by getId(), so putting a product whose id is already present replaces the
            // earlier entry instead of adding a second one.
            tracker.getBusinessObjects().put(product.getId(), product);
        }
        return product;
    }

    /**
     * Add a product with only her ID to a cart or only for a product view
     *
     * @param id Product ID
     * @return The product added
     */
    public Product add(String id) {
        Product product = new Product(tracker).setProductId(id);
        if (cart != null) {
            cart.getProductsList().add(product);
        } else {
            tracker.getBusinessObjects().put(product.getId(), product);
        }
        return product;
    }

    /**
     * Add a product to a cart or only for a product view
     *
     * @param id        Product ID
     * @param category1 Product category level 1
     * @return The product added
     */
    public Product add(String id, String category1) {
        // Each overload builds on the one with one fewer category, so a product made with N
        // categories has levels 1 to N set in order.
        return add(id).setCategory1(category1);
    }

    /**
     * Add a product to a cart or only for a product view
     *
     * @param id        Product ID
     * @param category1 Product category level 1
     * @param category2 Product category level 2
     * @return The product added
     */
    public Product add(String id, String category1, String category2) {
        return add(id, category1).setCategory2(category2);
    }

    /**
     * Add a product to a cart or only for a product view
     *
     * @param id        Product ID
     * @param category1 Product category level 1
     * @param category2 Product category level 2
     * @param category3 Product category level 3
     * @return The product added
     */
    public Product add(String id, String category1, String category2, String category3) {
        return add(id, category1, category2).setCategory3(category3);
    }

    /**
     * Add a product to a cart or only for a product view
     *
     * @param id        Product ID
     * @param category1 Product category level 1
     * @param category2 Product category level 2
     * @param category3 Product category level 3
     * @param category4 Product category level 4
     * @return The product added
     */
    public Product add(String id, String category1, String category2, String category3,
                       String category4) {
        return add(id, category1, category2, category3).setCategory4(category4);
    }

    /**
     * Add a product to a cart or only for a product view
     *
     * @param id        Product ID
     * @param category1 Product category level 1
     * @param category2 Product category level 2
     * @param category3 Product category level 3
     * @param category4 Product category level 4
     * @param category5 Product category level 5
     * @return The product added
     */
    public Product add(String id, String category1, String category2, String category3,
                       String category4, String category5) {
        return add(id, category1, category2, category3, category4).setCategory5(category5);
    }

    /**
     * Add a product to a cart or only for a product view
     *
     * @param id        Product ID
     * @param category1 Product category level 1
     * @param category2 Product category level 2
     * @param category3 Product category level 3
     * @param category4 Product category level 4
     * @param category5 Product category level 5
     * @param category6 Product category level 6
     * @return The product added
     */
    public Product add(String id, String category1, String category2, String category3,
                       String category4, String category5, String category6) {
        return add(id, category1, category2, category3, category4, category5).setCategory6(
                category6);
    }

    /**
     * Remove a product from a view or a cart
     *
     * @param id Product ID
     */
    public void remove(String id) {
        // Only the first product whose product ID matches is removed, from both the cart and the
        // view; duplicates stay.
        if (cart != null) {
            ArrayList<Product> list = cart.getProductsList();
            int removeIndex = -1;
            for (int i = 0, s = list.size(); i < s; i++) {
                // getProductId() must not return null here, or equals throws; a null id argument
                // matches nothing.
                if (list.get(i).getProductId().equals(id)) {
                    removeIndex = i;
                    break;
                }
            }
            if (removeIndex > -1) {
                cart.getProductsList().remove(removeIndex);
            }
        } else {
            // The values are copied first so the map can be changed during the search without
            // disturbing the list being scanned.
            ArrayList<BusinessObject> list = new ArrayList<BusinessObject>() {{
                this.addAll(tracker.getBusinessObjects().values());
            }};
            for (int i = 0, s = list.size(); i < s; i++) {
                if (list.get(i) instanceof Product && ((Product) list.get(i)).getProductId().equals(
                        id)) {
                    tracker.getBusinessObjects().remove(list.get(i).getId());
                    break;
                }
            }
        }
    }

    /**
     * Remove all products from a cart or view
     */
    public void removeAll() {
        if (cart != null) {
            cart.getProductsList().clear();
        } else {
            // Iterating a copy keeps removal from the tracker's map from breaking the loop;
            // objects that are not Products are left in place.
            for (BusinessObject bo : new ArrayList<BusinessObject>() {{
                this.addAll(tracker.getBusinessObjects().values());
            }}) {
                if (bo instanceof Product) {
                    tracker.getBusinessObjects().remove(bo.getId());
                }
            }
        }
    }

    /**
     * Send only products views
     */
    public void sendViews() {
        // Products are taken in the map's insertion order, so they are sent in the order they were
        // added; an empty array is dispatched if there are none.
        ArrayList<BusinessObject> products = new ArrayList<>();
        LinkedHashMap<String, BusinessObject> bos = tracker.getBusinessObjects();
        for (String key : bos.keySet()) {
            BusinessObject bo = bos.get(key);
            if (bo instanceof Product)
                products.add(bo);
        }
        tracker.getDispatcher()
               .dispatch(products.toArray(new BusinessObject[products.size()]));
    }
}
