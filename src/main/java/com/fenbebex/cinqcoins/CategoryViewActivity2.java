/*
 * Second step of the menu, where a side dish is picked from a grid. Six ids, with a separate set
 * for restaurant 796, are indexed by the tapped position. A found product opens ItemActivity
 * flagged as an accompaniment with CategoryViewActivity3 as the next screen, and the product lists
 * received under "products" are passed on unchanged.
 */
package com.fenbebex.cinqcoins;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public class CategoryViewActivity2 extends Activity {

    GridView gridView;
    CategoryViewAdapter2 adapter;

    String [] productIdArr;
    public ArrayList<ArrayList<Product>> productsArr;

    String restoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_view2);

        setTitle("Choisissez votre Accompagnement");

        gridView = (GridView) findViewById(R.id.categoryGrid);

        // The adapter is built without holders, so the six ids below must follow its cells' order.
        adapter = new CategoryViewAdapter2(this);

        gridView.setAdapter(adapter);

        restoId = ((MyApplication) getApplication()).restoId;

        // Passed arrays
        productsArr = (ArrayList<ArrayList<Product>>) getIntent().getSerializableExtra("products");
        // Six ids, so a seventh cell at position 6 would take the skip branch below.
        productIdArr = new String[]{"19245", "22740", "19244", "19243", "19246", "19248"};

        if (restoId.equalsIgnoreCase("796")) {
            productIdArr = new String[]{"19655", "22741", "19654", "19653", "19656", "19658"};
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                LayoutInflater li = adapter.layoutInflater;
                View grid = li.inflate(R.layout.category_grid_button_acra, null);
                RelativeLayout relativeLayout = grid.findViewById(R.id.relativeLayout);
                relativeLayout.setBackground(null);
                // The cell after the last of the six ids skips straight to the next screen.
                if (position == productIdArr.length) {
                    Intent intent = new Intent(CategoryViewActivity2.this, CategoryViewActivity3.class);
                    intent.putExtra("products", productsArr);
                    startActivity(intent);
                } else {
                    Product p = findProduct(productIdArr[position], productsArr);
                    // An unmatched id gives a fresh Product from findProduct; an empty name shows
                    // the unavailable message and keeps the user on this screen.
                    if (p.name.equalsIgnoreCase("")) {
                        showMessage("Ce produit n'est pas disponible pour le moment.");
                    } else {
                        Intent intent = new Intent(CategoryViewActivity2.this, ItemActivity.class);
                        intent.putExtra("product", p);
                        intent.putExtra("next", CategoryViewActivity3.class);
                        intent.putExtra("products", productsArr);
                        // Marks the item as a side dish for ItemActivity; the first screen does
                        // not send this extra.
                        intent.putExtra("accompagnement", true);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Same lookup as on the first screen: the last case-insensitive id match across all lists, or
     * a new Product when none matches.
     */
    public Product findProduct(String productId, ArrayList<ArrayList<Product>> pArr) {
        Product p = new Product();

        for (ArrayList<Product> list : pArr) {
            for (Product temp : list) {
                if (productId.equalsIgnoreCase(temp.id)) p = temp;
            }
        }

        return p;
    }

    public void showMessage(String str) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Message")
                .setMessage(str);

        // The listener does nothing, so OK only closes the dialog.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }
}
