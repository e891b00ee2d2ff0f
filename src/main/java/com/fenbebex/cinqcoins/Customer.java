/*
 * Holds a customer's profile fields, all empty at creation except email; the customer counts as
 * logged in once both first and last names are non-empty.
 */
package com.fenbebex.cinqcoins;

public class Customer {

    public Customer() {
        storeId = "";
        customerId = "";
        address="";
        tel="";
        lname="";
        fname="";
    }

    public String customerId;
    public String address;
    public String tel;
    public String lname;
    public String fname;
    public String storeId;
    public String email;

    public boolean isLoggin(){
        return !fname.equalsIgnoreCase("") && !lname.equalsIgnoreCase("");
    }

}
