/*
 * A cart item holding its base price and details as strings, the options it offers, and in
 * optionsWithChoices the options carrying the customer's picked choices. getPrice, the choice text
 * and the required-option check are all derived from those picks.
 */
package com.fenbebex.cinqcoins;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class Product implements Serializable {

    public String description;
    public String price;
    public String imgUrl;
    public String name;
    public String id;
    public ArrayList<ProductOption> optionsWithChoices;
    public ArrayList<ProductOption> options;
    public Bitmap img;




    public Product() {
        description = "";
        price = "";
        imgUrl = "";
        name = "";
        id = "";
        optionsWithChoices = new ArrayList<ProductOption>();
        options = new ArrayList<ProductOption>();
    }


    /**
     * Adds every picked choice's price to the base price, skipping empty prices, e.g. base "10"
     * with choices "2.5" and "" gives "12.5"; "#.##" drops trailing zeros and keeps at most two
     * decimals, so 10 gives "10". The base price must parse as a number.
     */
    public String getPrice(){
        double finalPrice = 0;
        for(int i = 0; i < optionsWithChoices.size(); i++){
            for(int j = 0; j < optionsWithChoices.get(i).userChoices.size(); j++){
                if (!optionsWithChoices.get(i).userChoices.get(j).price.equalsIgnoreCase("")) {
                    finalPrice += Double.parseDouble(optionsWithChoices.get(i).userChoices.get(j).price) ;
                }
            }
        }

        finalPrice = Double.parseDouble(this.price) + finalPrice;

        // A point whatever the device's language, since callers parse the text back.
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return df.format(finalPrice);

    }


    public String getOptionChoiceText() {

        String optionChoiceText = "";

        // Options are joined with ", " while choices within one option use "," from
        // getUserChoiceText, e.g. "Large, Cheese,Bacon"; options with no picks are skipped.
        for(int i = 0; i < optionsWithChoices.size(); i++){
            if (!optionsWithChoices.get(i).getUserChoiceText().equalsIgnoreCase("")){
                if(optionChoiceText.equals("")){
                    optionChoiceText += optionsWithChoices.get(i).getUserChoiceText();
                }else{
                    optionChoiceText += ", " + optionsWithChoices.get(i).getUserChoiceText();
                }
            }
        }

        return optionChoiceText;
    }


    /**
     * True when nothing is picked, even if the product offers options.
     */
    public boolean isNoOptions() {
        return getOptionChoiceText().equalsIgnoreCase("");

    }




    /**
     * Stops at the first option failing its required check; a product with no options passes.
     */
    public boolean isRequiredCheckOk(){
        boolean requiredChecksAreGood = true;
        for(int i = 0; i < optionsWithChoices.size(); i++){
            if(!optionsWithChoices.get(i).isRequiredCheckOk()){
                requiredChecksAreGood = false;
                break;
            }
        }
        return requiredChecksAreGood;
    }


}
