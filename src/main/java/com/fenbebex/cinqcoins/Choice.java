/*
 * A selectable choice's price, name and id, all strings, empty by default.
 */
package com.fenbebex.cinqcoins;

import java.io.Serializable;

public class Choice implements Serializable {
    public String price = "";
    public String name = "";
    public String id = "";
}
