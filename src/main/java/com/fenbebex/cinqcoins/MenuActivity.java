/*
 * Shows one restaurant's menu as an expandable list of categories and their products. onResume
 * starts GetMenu, which downloads the JSON and appends category names and product lists side by
 * side. Its onPostExecute builds the header-to-children map through prepareListData, creates the
 * adapter with the colors stored in MyApplication and hides the loading image. Tapping a product
 * opens ItemActivity with that Product, and the checkout item opens CheckoutActivity unless the
 * shared cart is empty.
 */
package com.fenbebex.cinqcoins;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends AppCompatActivity {
    public ArrayList<ArrayList<Product>> productsArr;
    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    /**
     * The headers are the category names in download order, and listDataChild maps each name to
     * its products.
     */
    List<String> listDataHeader;
    HashMap<String, List<Product>> listDataChild;
    ImageView loadingFood;
    String restoName="";
    public ArrayList<String> category;
    public Context context;
    Cart cart;
    String restoId = "";
    /**
     * The running task is kept so onResume can tell whether a download is still in progress.
     */
    GetMenu getMenu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        restoName = ((MyApplication) this.getApplication()).restoName;
        cart = ((MyApplication) this.getApplication()).theCart;
        setTitle(restoName+" Menu");
        loadingFood = (ImageView)findViewById(R.id.loadingFood);
        context = this;
        Intent intent = getIntent();
        restoId = intent.getStringExtra("restoId");
        category = new ArrayList<>();
        productsArr = new ArrayList<>();
        expListView = (ExpandableListView) findViewById(R.id.lvExp);

        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {

                // Returning false leaves expanding and collapsing to the list itself.
                return false;
            }
        });

        // Listview Group expanded listener
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        // Listview Group collasped listener
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        // Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {


                Intent itemIntent = new Intent(MenuActivity.this, ItemActivity.class);
                // The group and child positions index productsArr directly, because its order
                // matches the headers.
                itemIntent.putExtra("product", productsArr.get(groupPosition).get(childPosition));
                itemIntent.putExtra("fromMenu",true);
                startActivity(itemIntent);
                return false;
            }
        });

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Downloads only while the list is empty and no download is under way. Returning from
        // ItemActivity keeps the loaded menu, but after a failed download every resume tries again.
        if(productsArr.size()==0 && (getMenu == null || getMenu.getStatus() == AsyncTask.Status.FINISHED)) {
            // Ids "739" and "796" each pick their own menu file.
            String menuURl = "";
            if (restoId.equals("739")) {
                menuURl = "https://menus.example/mobile-app/v1/shop/pv_menu.txt";

            } else if (restoId.equals("796")) {
                menuURl = "https://menus.example/mobile-app/v1/shop/delmas_menu.txt";
            }
            getMenu = new GetMenu();
            getMenu.execute(menuURl);
        }
    }
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<Product>>();

        // listDataHeader becomes the category list itself, so the new list created just above is
        // dropped.
        listDataHeader = category;

        // category and productsArr grow together, a name with its parsed products.
        for(int i=0;i<productsArr.size();i++)
        {

            // Two categories with the same name share one key, so the later product list replaces
            // the earlier one in the map while the header still appears twice.
            listDataChild.put(listDataHeader.get(i), productsArr.get(i)); // Header, Child data
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_checkout) {
            // An empty shared cart shows Language.s10Text in an alert instead of opening checkout.
            if(cart.products.size()==0) {

                showMessage(Language.s10Text);
            }
            else {
                Intent intent = new Intent(MenuActivity.this, CheckoutActivity.class);
                intent.putExtra("fromMenu", true);
                startActivity(intent);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows the message in an alert that uses the Material alert theme on Lollipop and later; its
     * OK button only closes the dialog.
     */
    public void showMessage(String message)
    {
        // Initialize a new instance of AlertDialog.Builder
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle("Alert")
                .setMessage(message)
        ;

        // Set a positive button and its click listener on alert dialog
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });


        // Finally, make the alert dialog using builder
        AlertDialog dialog = builder.create();

        // Display the alert dialog on app interface
        dialog.show();
    }



    /**
     * Parses a top-level JSON array of category objects, each with a "catName" and a "products"
     * array whose entries need id, name, imgUrl, price and description. The first exception ends
     * parsing and its text is returned, and the categories parsed before it are kept.
     */
    private class GetMenu extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            HttpURLConnection urlConnection = null;
            try {
                // receive data from url
                URL u = new URL(url[0]);
                urlConnection = (HttpURLConnection) u.openConnection();
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                JSONArray jsObj = new JSONArray(sb.toString());

                for(int i=0;i<jsObj.length();i++)
                {
                    JSONObject catObj = jsObj.getJSONObject(i);
                    String catName = catObj.getString("catName");
                    JSONArray arr = catObj.getJSONArray("products");
                    ArrayList<Product> products = new ArrayList<>();
                    for(int j=0;j<arr.length();j++)
                    {
                        JSONObject productJSON = arr.getJSONObject(j);
                        Product newProd = new Product();
                        newProd.id = productJSON.getString("id");
                        newProd.name = productJSON.getString("name");
                        newProd.imgUrl = productJSON.getString("imgUrl");
                        newProd.price = productJSON.getString("price");
                        newProd.description = productJSON.getString("description");
                        products.add(newProd);
                    }
                    // The name is added once its products have parsed, so category stays as
                    // long as productsArr.
                    category.add(catName);
                    productsArr.add(products);
                }

                reader.close();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return e.toString();
            } finally {
                // close connection
                if (urlConnection != null) urlConnection.disconnect();
            }
            return "UNDEFINED";
        }
        @Override
        protected void onPostExecute(String string) {
            // Runs on the main thread after success or failure and builds the list from whatever
            // was parsed; a failure's text is shown.
            if (!string.equals("UNDEFINED")) {
                showMessage(string);
            }
            // The list is built even after a failure, so it shows the categories parsed up to that
            // point, or nothing.
            prepareListData();
            String dominantColor = ((MyApplication) MenuActivity.this.getApplication()).dominantColor;
            String textColor = ((MyApplication) MenuActivity.this.getApplication()).textColor;
            listAdapter = new ExpandableListAdapter(context,listDataHeader, listDataChild,dominantColor,textColor);



            // setting list adapter
            expListView.setAdapter(listAdapter);

            // INVISIBLE hides the loading image but keeps the space it takes in the layout.
            loadingFood.setVisibility(View.INVISIBLE);

        }

    }
}
