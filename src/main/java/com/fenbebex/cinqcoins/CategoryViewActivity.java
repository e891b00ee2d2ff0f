/*
 * First step of a guided menu: shows a grid of meat, breakfast or sandwich dishes and maps a
 * tapped cell to a Product from the serialized product lists it received. Three radio buttons swap
 * the grid's holders and productIdArr together. The tapped position indexes productIdArr, so each
 * id array must match its holder array in length and order. A found product opens ItemActivity
 * with CategoryViewActivity2 as the next screen and the product lists passed along; restaurant
 * "796" uses its own id sets.
 */
package com.fenbebex.cinqcoins;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public class CategoryViewActivity extends Activity {

    GridView gridView;
    CategoryViewAdapter adapter;

    RadioButton viandeRadioButton;
    RadioButton dejeunerRadioButton;
    RadioButton sandwichRadioButton;

    Context context;
    Activity activity;

    String[] productIdArr;
    public ArrayList<ArrayList<Product>> productsArr;

    String restoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_view);

        context = this;
        activity = this;

        // The starting title and grid match the meat radio, and the meat ids set below make taps
        // resolve before any radio changes.
        setTitle("Choisissez une Viande");

        ProductHolder[] pArr = generateViande();

        gridView = (GridView) findViewById(R.id.categoryGrid);

        adapter = new CategoryViewAdapter(this, pArr);

        gridView.setAdapter(adapter);

        restoId = ((MyApplication) getApplication()).restoId;

        // Passed arrays
        productsArr = (ArrayList<ArrayList<Product>>) getIntent().getSerializableExtra("products");
        // Index-aligned with generateViande: position 0, "Griot", maps to 19233 and position 10,
        // "Bouillon", to 19249.
        productIdArr = new String[]{"19233", "19237", "19239", "19241", "19235", "19234", "19238", "19240", "19242", "19236", "19249"};


        // Restaurant 796 uses a parallel id set in the same order.
        if (restoId.equalsIgnoreCase("796")) {
            productIdArr = new String[]{"19636", "19640", "19642", "19644", "19638", "19637", "19641", "19643", "19645", "19639", "19659"};
        }

        setRadios();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                LayoutInflater li = adapter.layoutInflater;
                View grid = li.inflate(R.layout.category_grid_button, null);
                RelativeLayout relativeLayout = grid.findViewById(R.id.relativeLayout);
                relativeLayout.setBackground(null);
                // A position equal to the id count is one past the last dish; if the adapter shows
                // such a cell, tapping it skips the dish and goes straight to the side-dish
                // screen.
                if (position == productIdArr.length) {
                    Intent intent = new Intent(CategoryViewActivity.this, CategoryViewActivity2.class);
                    intent.putExtra("products", productsArr);
                    startActivity(intent);
                } else {
                    Product p = findProduct(productIdArr[position], productsArr);
                    // findProduct never returns null; an unmatched id yields a fresh Product, and
                    // an empty name is taken as not available.
                    if (p.name.equalsIgnoreCase("")) {
                        showMessage("Ce produit n'est pas disponible pour le moment.");
                    } else {
                        Intent intent = new Intent(CategoryViewActivity.this, ItemActivity.class);
                        intent.putExtra("product", p);
                        // ItemActivity is told which screen to open after this item, keeping the
                        // flow from meat to sides.
                        intent.putExtra("next", CategoryViewActivity2.class);
                        intent.putExtra("products", productsArr);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Scans every product of every list and keeps the last case-insensitive id match, so each tap
     * walks all products.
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
        // The OK button only closes the dialog.
        builder.setTitle("Message")
                .setMessage(str);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    /**
     * Each listener acts only on becoming checked, so unchecking the previous radio does nothing.
     * It resets productIdArr and replaces the adapter with one built from the matching holders,
     * passing activity because this inside the listener is the listener.
     */
    public void setRadios() {

        // viande
        viandeRadioButton = (RadioButton)  findViewById(R.id.viandeRadioButton);
        viandeRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if(isChecked) {
                    setTitle("Choisissez une Viande");

                    productIdArr = new String[]{"19233", "19237", "19239", "19241", "19235", "19234", "19238", "19240", "19242", "19236", "19249"};

                    if (restoId.equalsIgnoreCase("796")) {
                        productIdArr = new String[]{"19636", "19640", "19642", "19644", "19638", "19637", "19641", "19643", "19645", "19639", "19659"};
                    }

                    ProductHolder[] pArr = generateViande();

                    adapter = new CategoryViewAdapter(activity, pArr);

                    gridView.setAdapter(adapter);

                    adapter.notifyDataSetChanged();
                }
            }
        });

        // dejeuner
        dejeunerRadioButton = (RadioButton)  findViewById(R.id.dejeunerRadioButton);
        dejeunerRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if(isChecked) {
                    setTitle("D\u00e9jeuner");

                    // Order matches generateDejeuner: 19226 is "Spaghetti avec Hotdog" and 19228
                    // is "Banane Bouillie avec Foie".
                    productIdArr = new String[]{"19226", "19227", "19229", "19228"};

                    if (restoId.equalsIgnoreCase("796")) {
                        productIdArr = new String[]{"19647", "19646", "19649", "19648"};
                    }

                    ProductHolder[] pArr = generateDejeuner();

                    adapter = new CategoryViewAdapter(activity, pArr);

                    gridView.setAdapter(adapter);

                    adapter.notifyDataSetChanged();
                }
            }
        });

        // sandwich
        sandwichRadioButton = (RadioButton)  findViewById(R.id.sandwichRadioButton);
        sandwichRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if(isChecked) {
                    setTitle("Sandwich");

                    // 19230, 19231 and 19232 line up with the Griot, Tassot and Poulet sandwiches.
                    productIdArr = new String[]{"19230","19231","19232"};

                    if (restoId.equalsIgnoreCase("796")) {
                        productIdArr = new String[]{"19650","19651","19652"};
                    }

                    ProductHolder[] pArr = generateSandwich();

                    adapter = new CategoryViewAdapter(activity, pArr);

                    gridView.setAdapter(adapter);

                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Labels and images for the meat grid; order and length, 11 entries, must match the meat id
     * arrays.
     */
    public ProductHolder[] generateViande() {
        ProductHolder[] pArr = {
                new ProductHolder("Griot", R.drawable.griot, ""),
                new ProductHolder("Poisson", R.drawable.poisson, ""),
                new ProductHolder("Tassot", R.drawable.tasso, ""),
                new ProductHolder("Poulet", R.drawable.poulet, ""),
                new ProductHolder("Cabri", R.drawable.cabri, ""),
                new ProductHolder("Griot (Complet)",R.drawable.griot,""),
                new ProductHolder("Poisson (Complet)",R.drawable.poisson,""),
                new ProductHolder("Tassot (Complet)",R.drawable.tasso,""),
                new ProductHolder("Poulet (Complet)",R.drawable.poulet,""),
                new ProductHolder("Cabri (Complet)",R.drawable.cabri,""),
                new ProductHolder("Bouillon",R.drawable.coming_soon,"")
        };
        return pArr;
    }

    /**
     * Four entries, matching the breakfast id arrays.
     */
    public ProductHolder[] generateDejeuner() {
        ProductHolder[] pArr = {
                new ProductHolder("Spaghetti avec Hotdog",R.drawable.spaghetti,""),
                new ProductHolder("Spaghetti avec Poulet",R.drawable.spaghetti,""),
                new ProductHolder("Banane Bouillie avec Oeufs",R.drawable.banane_oeuf,""),
                new ProductHolder("Banane Bouillie avec Foie",R.drawable.banane_foie,"")
        };
        return pArr;
    }

    /**
     * Three entries, matching the sandwich id arrays.
     */
    public ProductHolder[] generateSandwich() {
        ProductHolder[] pArr = {
                new ProductHolder("Sandwich Griot",R.drawable.sandwich,""),
                new ProductHolder("Sandwich Tassot",R.drawable.sandwich,""),
                new ProductHolder("Sandwich Poulet",R.drawable.sandwich,"")
        };
        return pArr;
    }
}
