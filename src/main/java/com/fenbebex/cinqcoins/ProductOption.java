/*
 * One option of a product, with all the choices it offers and, in userChoices, the ones the
 * customer picked; the picks produce the joined id and name strings and the required check.
 */
package com.fenbebex.cinqcoins;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductOption implements Serializable {

    public String type;
    public String price;
    public String name;
    public String id;
    public boolean required;
    public ArrayList<Choice> userChoices ;
    public ArrayList<Choice> choices;



    public ProductOption() {
        type = "";
        price = "";
        name = "";
        id = "";
        required = false;
        userChoices = new ArrayList<Choice>();
        choices = new ArrayList<Choice>();
    }


    /**
     * Joins picked ids with commas and no spaces, e.g. ids "3" and "7" give "3,7"; no picks give
     * "".
     */
    public String getUserChoiceId(){
        String result = "";
        for(int i = 0; i < userChoices.size(); i++){
            if (i==0) {
                result = userChoices.get(i).id;
            }else{
                result += "," + userChoices.get(i).id;
            }
        }

        return result;
    }




    public String getUserChoiceText(){
        String result = "";
        for(int i = 0; i < userChoices.size(); i++){
            if (i==0) {
                result = userChoices.get(i).name;
            }else{
                result += "," + userChoices.get(i).name;
            }
        }

        return result;
    }



    /**
     * A required option passes once at least one choice is picked; an optional one always passes.
     */
    public boolean isRequiredCheckOk(){
        if(!this.required) return true;
        if(userChoices.size() == 0) return false;
        return true;
    }





}
