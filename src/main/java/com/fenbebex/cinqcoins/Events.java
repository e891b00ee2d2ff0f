/*
 * Holds one event's name, description and flyer image URL, all empty at creation.
 */
package com.fenbebex.cinqcoins;

public class Events {

    public Events() {
        imgUrl = "";
        description = "";
        name = "";

    }

    public String imgUrl;
    public String description;
    public String name;

}
