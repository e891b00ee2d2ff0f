/*
 * Holds the products chosen for an order and derives money totals from their price strings plus
 * the delivery area's price. tagProduct adds a product after relabeling its
 * additional-instructions option with the current entree number, which incrementEntreeCount
 * advances. Totals are recomputed on each call; nothing is cached.
 */
package com.fenbebex.cinqcoins;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Cart {

    public int entreeCount;
    public ArrayList<Product> products = new ArrayList<>();
    public String paymentMethod = "";
    public String pickupDelivery = "";
    public DeliveryArea deliveryArea = new DeliveryArea("", 0.0);

    public Cart() {
        // Numbering starts at 1, so the first tagged entree is labeled "(commande #1)".
        this.entreeCount = 1;
    }

    public double getSubtotal() {
        double subtotalValue = 0.0;

        for (int i = 0; i < products.size(); i ++ ) {
            // Prices are text; one that is not a number throws NumberFormatException out of this
            // method.
            subtotalValue += Double.parseDouble(products.get(i).getPrice());
        }

        return subtotalValue;
    }

    public String getSubtotalString() {
        double subtotalValue = getSubtotal();

        // "#.##" keeps at most two decimals and drops trailing zeros: 12.0 becomes "12" and 7.456
        // becomes "7.46".
        DecimalFormat df = new DecimalFormat("#.##");

        return df.format(subtotalValue);
    }

    public double getTax() {
        return 0.0;
    }

    public String getTaxString() {
        DecimalFormat df = new DecimalFormat("#.##");

        return df.format(this.getTax());
    }

    public double getTotal() {
        // Example: items priced 5.50 and 4.25 with a delivery price of 3.0 give 12.75; tax adds
        // nothing.
        return this.getSubtotal() + this.getTax() + this.deliveryArea.price;
    }

    public String getTotalString() {
        DecimalFormat df = new DecimalFormat("#.##");

        return df.format(this.getTotal());
    }

    public void tagProduct(Product product) {
        for (ProductOption po : product.optionsWithChoices) {
            // Both spellings, with or without the question mark, match in any letter case.
            if (po.name.equalsIgnoreCase("instructions additionnelles?") || po.name.equalsIgnoreCase("instructions additionnelles")) {
                Choice c = new Choice();
                c.id = "1";
                c.name = po.getUserChoiceText() + " (commande #" + this.entreeCount + ")";
                // This second assignment leaves the id equal to the name.
                c.id = po.getUserChoiceText() + " (commande #" + this.entreeCount + ")";

                // Earlier choices are discarded so the option holds only this entry, for example
                // "Sans sel (commande #2)".
                po.userChoices = new ArrayList<>();
                po.choices = new ArrayList<>();

                po.userChoices.add(c);
                po.choices.add(c);
            }
        }

        this.products.add(product);
    }

    public void incrementEntreeCount() {
        this.entreeCount++;
    }

    public boolean isEmpty() {
        return this.products.size() < 1;
    }
}
