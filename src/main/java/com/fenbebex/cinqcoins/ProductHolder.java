/*
 * Plain value holder for a product's name, id and an int image value, with no behaviour of its
 * own.
 */
package com.fenbebex.cinqcoins;

public class ProductHolder {

    String productName;
    int productImage;
    String productId;

    public ProductHolder() {}

    public ProductHolder(String productName, int productImage, String productId) {
        this.productName = productName;
        this.productImage = productImage;
        this.productId = productId;
    }

}
