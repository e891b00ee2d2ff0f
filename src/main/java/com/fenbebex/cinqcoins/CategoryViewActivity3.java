/*
 * Reuses the inherited sides screen (its gridView, restoId, productsArr, findProduct and
 * showMessage) for the drink step. It replaces the grid's adapter and click listener with three
 * drink cells plus a "Suivant" cell, and picks the drink ids by branch. A drink first opens
 * ItemActivity, which goes on to checkout; the extra cell opens checkout directly. Both paths pass
 * productsArr and incrementEntree=true.
 */
package com.fenbebex.cinqcoins;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

/**
 * Third step of the guided order: the drink. Built on the sides screen, with each branch's drink
 * ids; a drink opens ItemActivity and then checkout, and the last cell goes straight to checkout.
 * Both count the entree as done.
 */
public class CategoryViewActivity3 extends CategoryViewActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's setup runs first. The adapter and click listener set below then replace the
        // ones it installed on gridView.
        super.onCreate(savedInstanceState);
        setTitle("Choisissez votre Boisson");

        final ProductHolder[] pArr = {
                new ProductHolder("Jus", R.drawable.boisson, ""),
                new ProductHolder("Cola", R.drawable.boisson, ""),
                new ProductHolder("Eau", R.drawable.boisson, "")
        };
        // The ids line up with pArr by index: position 0 "Jus" is 19250, or 19660 at branch 796.
        productIdArr = new String[]{"19250", "19251", "19252"};
        // Any restoId other than "796", in any letter case, keeps the first set.
        if (restoId.equalsIgnoreCase("796")) {
            productIdArr = new String[]{"19660", "19661", "19662"};
        }
        gridView.setAdapter(new CategoryViewAdapter(this, pArr));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent;
                // CategoryViewAdapter adds one cell after the holders. With three drinks,
                // positions 0 to 2 are drinks and position 3 is "Suivant".
                if (position == productIdArr.length) {
                    intent = new Intent(CategoryViewActivity3.this, CheckoutActivity.class);
                } else {
                    Product p = findProduct(productIdArr[position], productsArr);
                    // A product with an empty name counts as unavailable: the message is shown and
                    // nothing opens.
                    if (p.name.equalsIgnoreCase("")) {
                        showMessage("Ce produit n'est pas disponible pour le moment.");
                        return;
                    }
                    intent = new Intent(CategoryViewActivity3.this, ItemActivity.class);
                    intent.putExtra("product", p);
                    // ItemActivity passes this on to CustomListAdapter as the screen that follows
                    // the item.
                    intent.putExtra("next", CheckoutActivity.class);
                }
                intent.putExtra("products", productsArr);
                intent.putExtra("incrementEntree", true);
                startActivity(intent);
            }
        });
    }
}
