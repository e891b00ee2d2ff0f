package com.fenbebex.cinqcoins;

/**
 * One line of the totals, such as ("Subtotal", "250").
 */
public class Total {
    public String name;
    public String totalPrice;

    public Total(String name, String totalPrice) {
        this.name = name;
        this.totalPrice = totalPrice;
    }
}
