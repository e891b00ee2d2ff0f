/*
 * Pairs a delivery area's name with its computed delivery price.
 */
package com.fenbebex.cinqcoins;

public class DeliveryArea {
    public String areaName;
    public double price;


    public DeliveryArea(String areaName, double price) {
        this.areaName = areaName;
        this.price = price;
    }
}
