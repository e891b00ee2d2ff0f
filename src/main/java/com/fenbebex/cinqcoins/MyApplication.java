/*
 * Keeps state shared across activities for the life of the process: the cart, the customer, a
 * customer list, and the current restaurant's ids, name and colors, which MainActivity writes and
 * MenuActivity reads.
 */
package com.fenbebex.cinqcoins;

import android.app.Application;

import java.util.ArrayList;

public class MyApplication extends Application {
    Cart  theCart;
    Customer theCustomer;
    ArrayList<Customer> custArray;
    String restoId="";
    String storeId="";
    String restoName="";
    String dominantColor="";
    String textColor="";
    String refId="";

    public MyApplication(){
        theCart = new Cart();
        theCustomer = new Customer();
        custArray = new ArrayList<Customer>();

    }



}
