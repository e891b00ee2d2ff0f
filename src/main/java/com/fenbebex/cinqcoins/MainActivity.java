/*
 * Shows one restaurant's home screen for the ids passed in the Intent, styles it with Settings
 * colors and downloads that restaurant's menu in the background. onCreate copies restoId, storeId
 * and restoName into the shared MyApplication and starts GetMenu, which fills productsArr. It then
 * wires the buttons and the bottom navigation. The view-menu button hands productsArr to
 * CategoryViewActivity, and the navigation opens MenuActivity, the account or login screen, or
 * WhatsApp. A progress dialog that cannot be cancelled stays up until GetMenu.onPostExecute
 * dismisses it, so the menu is never opened half-loaded.
 */
package com.fenbebex.cinqcoins;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    Button viewMenuButton;
    Button goToAbout;
    /**
     * These three start empty and are replaced by the Intent extras in onCreate; they are then
     * passed to the About, Menu, Account and Login screens.
     */
    public String restoId="";
    public String storeId="";
    public String restoName="";
    Cart theCart;
    ConstraintLayout layout;
    ActionBar bar;
    private String mActivityTitle;
    TextView tv;
    TextView restoNameText;
    TextView restoAddressText;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private ArrayAdapter<String> mAdapter;
    ProgressDialog pd;
    Customer customer;
    /**
     * Holds one product list per menu category, in the order the JSON lists them. GetMenu appends
     * to it off the main thread, and the view-menu button sends the whole structure to
     * CategoryViewActivity.
     */
    public ArrayList<ArrayList<Product>> productsArr ;
    ImageView mapImage;
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is shown before the layout is set and is dismissed only in
        // GetMenu.onPostExecute. Neither back nor touching outside can close it, so the menu button
        // cannot be pressed before the download has ended.
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("");
        pd.show();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTheme(R.style.Theme_AppCompat);
        setContentView(R.layout.activity_main);
        // The Customer is read from the application object; onResume reads it again so a Customer
        // replaced there while this screen was hidden is picked up.
        customer = ((MyApplication) this.getApplication()).theCustomer;
        bar = getSupportActionBar();
        layout = (ConstraintLayout)findViewById(R.id.mainActivity);
        productsArr = new ArrayList<>();

        Intent intent = getIntent();
        restoId = intent.getStringExtra("restoId");
        storeId = intent.getStringExtra("storeId");
        restoName = intent.getStringExtra("restoName");
        ((MyApplication) MainActivity.this.getApplication()).restoId = restoId;
        ((MyApplication) MainActivity.this.getApplication()).storeId = storeId;
        ((MyApplication) MainActivity.this.getApplication()).restoName = restoName;

        mapImage = findViewById(R.id.mapImage);
        // Only id "739" selects the first menu file; every other id, including an unknown one,
        // falls through to the second.
        String menuURl = "";
        if (restoId.equals("739")){
            menuURl = "https://menus.example/mobile-app/v1/shop/pv_menu.txt";
        }else{
            menuURl = "https://menus.example/mobile-app/v1/shop/delmas_menu.txt";
        }
        // execute returns at once, so the view lookups below run while the download is still going
        // on.
        new GetMenu().execute(menuURl);

        viewMenuButton = (Button)findViewById(R.id.viewMenuButton);
        goToAbout = (Button)findViewById(R.id.goToAbout);
        restoNameText = (TextView)findViewById(R.id.restoName);
        restoAddressText = (TextView)findViewById(R.id.address);
        viewMenuButton.setText(Language.sText);
        theCart = ((MyApplication) this.getApplication()).theCart;
        // With items already in the shared cart, the button's Language.sText label is replaced by
        // a continue-order label.
        if (!theCart.isEmpty()) viewMenuButton.setText("Continuer avec La Commande");

        mActivityTitle = restoName;
        restoNameText.setText(mActivityTitle);

        // This repeats the id test, ignoring case this time. Only the other branch swaps the map
        // image, so id "739" keeps the image set in the layout.
        if(restoId.equalsIgnoreCase("739")) {
            restoAddressText.setText(Settings.address);
        }
        else
        {
            restoAddressText.setText(Settings.address2);
            mapImage.setImageResource(R.drawable.coins_delmas_map);
        }

       // This must follow the assignments of layout and bar above, because setResto paints both.
       setResto(viewMenuButton);

        goToAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                intent.putExtra("restoId", restoId);
                intent.putExtra("restoName", restoName);
                startActivity(intent);
            }
        });

        viewMenuButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent intent = new Intent(MainActivity.this, CategoryViewActivity.class);
                // Passing the nested ArrayList picks the Serializable overload, so every Product
                // in it must be serializable when the next screen starts.
                intent.putExtra("products", productsArr);
                startActivity(intent);
            }
        });




        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);

        // Every branch returns true, including ids not handled, so any tapped item is shown as
        // selected.
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Handle item selection
                switch (item.getItemId()) {
                    case R.id.action_nearby:
                        // Only restoId goes along; MenuActivity reads restoName from
                        // MyApplication, which onCreate has already set.
                        Intent menuIntent = new Intent(MainActivity.this, MenuActivity.class);
                        menuIntent.putExtra("restoId", restoId);
                        startActivity(menuIntent);
                        return true;
                    case R.id.action_recents:
                        goToAccount();
                        //go to account
                        return true;
                    case R.id.action_favorites:
                        openWhatsApp();
                        return true;
                }
                return true;
            }
        });
    }

    /**
     * Builds four drawer rows from Language strings. getView recolors each row's text with
     * Settings.textColor, and tv ends up pointing at the last row drawn. mDrawerList must be
     * assigned before this runs.
     */
    private void addDrawerItems() {
        String[] drawerItems = {Language.s1Text,Language.s2Text,Language.s3Text,Language.s4Text};
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, drawerItems){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view =super.getView(position, convertView, parent);
                tv =(TextView) view.findViewById(android.R.id.text1);
                tv.setTextColor(Color.parseColor(Settings.textColor));
                return view;
            }
        };
        mDrawerList.setAdapter(mAdapter);
    }

    /**
     * Creates the drawer toggle and registers it on mDrawerLayout, which must already be set.
     * Opening or closing the drawer invalidates the options menu so it is prepared again.
     */
    private void setupDrawer() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        customer = ((MyApplication) this.getApplication()).theCustomer;
    }
    /**
     * Copies the Settings colors into MyApplication, where MenuActivity later reads them for its
     * list adapter, then paints the given button and the action bar. Both color strings must be
     * formats that Color.parseColor accepts, such as "#RRGGBB"; otherwise parseColor throws.
     */
    public void setResto(Button b)
    {
        ((MyApplication) MainActivity.this.getApplication()).restoId = this.restoId;
        ((MyApplication) MainActivity.this.getApplication()).dominantColor = Settings.dominantColor;
        ((MyApplication) MainActivity.this.getApplication()).textColor = Settings.textColor;
        String dominantColor = ((MyApplication) MainActivity.this.getApplication()).dominantColor;
        String textColor = ((MyApplication) MainActivity.this.getApplication()).textColor;
        b.setTextColor(Color.parseColor(textColor));
        b.setBackgroundColor(Color.parseColor(dominantColor));

        // Id "796" gets the second home background; every other id gets the first.
        if(restoId.equals("796"))
            layout.setBackground(ContextCompat.getDrawable(this,Settings.homeImgId2));
        else
            layout.setBackground(ContextCompat.getDrawable(this,Settings.homeImgId));
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(dominantColor)));
        mActivityTitle = this.restoName;
        // The title is wrapped in a font tag. For example, textColor "#FFFFFF" and name "Coins"
        // give <font color="#FFFFFF">Coins</font> in that color.
        bar.setTitle(Html.fromHtml("<font color=\"" + Settings.textColor + "\">" + mActivityTitle + "</font>"));
    }

    /**
     * A logged-in customer goes to AccountActivity and anyone else goes to LoginActivity. Both
     * screens receive the same restoId and storeId.
     */
    public void goToAccount(){
        if(((MyApplication) this.getApplication()).theCustomer.isLoggin()) {
            Intent intent = new Intent(this, AccountActivity.class);
            intent.putExtra("restoId", this.restoId);
            intent.putExtra("storeId", this.storeId);
            startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("restoId",this.restoId);
            intent.putExtra("storeId",this.storeId);
            startActivity(intent);
        }
    }

    @Override
   public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.go_back, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        // The back item closes this screen and returns to whatever started it.
        if ( item.getItemId() == R.id.action_back) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Expects a top-level JSON array whose objects each hold a "products" array. Every product
     * needs id, name, imgUrl, price and description, or getString throws. On the first exception
     * parsing stops, and categories already added stay in productsArr. The returned string is
     * "UNDEFINED", or the error's text, which is shown.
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
                // readLine drops the line breaks, so the lines are joined directly before they are
                // parsed as JSON.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                JSONArray jsObj = new JSONArray(sb.toString());

                for(int i=0;i<jsObj.length();i++)
                {
                    JSONObject obj = jsObj.getJSONObject(i);
                    JSONArray arr = obj.getJSONArray("products");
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
                    // A category is appended only after all its products have parsed, so a failing
                    // product never leaves a partial list here.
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
            // "UNDEFINED" is the success marker that onPostExecute tests for; any other string is
            // an error text.
            return "UNDEFINED";
        }
        @Override
        protected void onPostExecute(String string) {

            // The dialog is dismissed before the result is checked, so the screen is unblocked
            // after a failure too.
            pd.dismiss();
            if (!string.equals("UNDEFINED")) {
                Toast.makeText(MainActivity.this, string, Toast.LENGTH_LONG).show();
            }
        }

    }
    /**
     * Checks that WhatsApp is installed, because getPackageInfo throws NameNotFoundException when
     * it is missing. It then opens the send link with ACTION_VIEW, with the fixed number and
     * message joined into the query as they are. A missing app produces only a short toast.
     */
    public void openWhatsApp(){
        String smsNumber = "+50900000000";
        String message = "Je vous contacte aujourd'hui à propos de mon application Resto... ";
        String url = "https://api.whatsapp.com/send?phone=" + smsNumber + "&text=" + message;
        try {
            PackageManager pm = getPackageManager();
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse(url));
            startActivity(sendIntent);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "Whatsapp n'est pas installé sur votre téléphone", Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }
    }



}
