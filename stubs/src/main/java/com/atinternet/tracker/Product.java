// Stand-in for the AT Internet tracker: a product (product id, categories 1 to 6).
package com.atinternet.tracker;

public class Product extends BusinessObject {

    private String productId;
    final String[] categories = new String[6];

    public Product(Tracker tracker) {
        super(tracker);
    }

    public String getProductId() {
        return productId;
    }

    public Product setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public Product setCategory1(String category) {
        return setCategory(0, category);
    }

    public Product setCategory2(String category) {
        return setCategory(1, category);
    }

    public Product setCategory3(String category) {
        return setCategory(2, category);
    }

    public Product setCategory4(String category) {
        return setCategory(3, category);
    }

    public Product setCategory5(String category) {
        return setCategory(4, category);
    }

    public Product setCategory6(String category) {
        return setCategory(5, category);
    }

    private Product setCategory(int index, String category) {
        categories[index] = category;
        return this;
    }
}
