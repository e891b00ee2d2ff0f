/*
 * Shows the shared cart's products with subtotal, tax and total rows in a list, and sends the user
 * on to login, delivery area or payment. The cart, the customer and the restaurant ids live on
 * MyApplication. onCreate and onResume read them into fields, so edits made here, such as a
 * confirmed phone or address, land on those shared objects. The checkout listener checks login
 * first, then the pickup/delivery slider, then a 250 minimum for delivery. A separate dialog chain
 * runs confirmPhone, then confirmAddress for delivery, then lastConfirmationBeforeSubmit, and ends
 * in submitOrder, which serialises the cart with prepareOrderData, sends it through the Send task
 * and shows the answer as a toast.
 */
package com.fenbebex.cinqcoins;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutActivity extends AppCompatActivity {
    /**
     * Same object as MyApplication.theCart, read again on every onResume.
     */
    Cart theCart;
    Customer customer;
    String restoId;
    String storeId;
    ListView checkoutListView;
    String restoName;
    /**
     * The three total rows, built once in onCreate; onResume does not rebuild them.
     */
    ArrayList<Total> data;
    /**
     * The cart's own list, not a copy, so the adapter shows the cart's current products.
     */
    ArrayList<Product> cartProducts;
    View.OnClickListener listener;
    CustomListAdapter3 customListAdapter;
    /**
     * Taken from the "products" extra and handed on unchanged to CategoryViewActivity or
     * MainActivity when leaving.
     */
    public ArrayList<ArrayList<Product>> productsArr;
    /**
     * Both flags come from intent extras and default to false when absent.
     */
    Boolean incrementEntree;
    Boolean fromMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        incrementEntree = getIntent().getBooleanExtra("incrementEntree", false);
        fromMenu = getIntent().getBooleanExtra("fromMenu", false);

        theCart = ((MyApplication) this.getApplication()).theCart;
        // Runs on every onCreate whose intent carries the flag, raising the cart's entree count
        // once per creation.
        if (incrementEntree) {
            theCart.incrementEntreeCount();
        }

        if (!fromMenu) {
            // The dialog's button uses restoId, restoName and productsArr, which are assigned
            // further down. A tap can only be handled after onCreate returns, so they are set by
            // then.
            continueOrCheckout();
        }

        // Keeps the screen on while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(Language.s11Text);
        customer = ((MyApplication)this.getApplication()).theCustomer;
        restoId = ((MyApplication)this.getApplication()).restoId;
        storeId = ((MyApplication)this.getApplication()).storeId;
        restoName = ((MyApplication)this.getApplication()).restoName;
        data = new ArrayList<Total>();

        data.add(new Total("Subtotal", ((MyApplication) this.getApplication()).theCart.getSubtotalString()));
        data.add(new Total("Tax", ((MyApplication) this.getApplication()).theCart.getTaxString()));
        data.add(new Total("Total", ((MyApplication) this.getApplication()).theCart.getTotalString()));

        cartProducts = ((MyApplication) this.getApplication()).theCart.products;
        checkoutListView = (ListView) findViewById(R.id.checkoutListView);

        // Unchecked cast; it is null when the intent has no "products" extra, and that null is
        // passed on as it is.
        productsArr = (ArrayList<ArrayList<Product>>) getIntent().getSerializableExtra("products");

        listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order of checks: a logged-out user goes to LoginActivity whatever the slider
                // says, while a logged-in one needs the slider at 0 or 100.
                if (customer.isLoggin()) {
                    if (pickupOrDelivery()) {
                        // pickupOrDelivery has already limited progress to 0 or 100, so exactly
                        // one of these two branches runs; 100 means delivery and stores
                        // deliveryMethods[1].
                        if (customListAdapter.seekBar.getProgress() == 100) {
                            theCart.pickupDelivery = Settings.deliveryMethods[1];
                            Intent intent;
                            // With delivery areas enabled, the subtotal goes along as
                            // "orderTotal". Otherwise the area step is skipped and the area, fresh
                            // from onResume, is named "Curbside".
                            if (Settings.deliveryEnabled) {
                                intent = new Intent(CheckoutActivity.this, DeliveryAreaActivity.class);
                                intent.putExtra("orderTotal", theCart.getSubtotal());
                            } else {
                                intent = new Intent(CheckoutActivity.this, PaymentActivity.class);
                                theCart.deliveryArea.areaName = "Curbside";
                            }
                            // The 250 minimum gates only the delivery branch. The area name above
                            // is already set even when the minimum refuses, and pickup below has
                            // no minimum.
                            if (minimumDeliveryReq()) {
                                startActivity(intent);
                            } else {
                                minimumDeliveryMessage();
                            }
                        } else if (customListAdapter.seekBar.getProgress() == 0) {
                            // Pickup stores deliveryMethods[0] and goes straight to payment.
                            theCart.pickupDelivery = Settings.deliveryMethods[0];

                            Intent intent = new Intent(CheckoutActivity.this, PaymentActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        // Reached when the slider rests between the ends, for example at 50.
                        Toast.makeText(getApplicationContext(), Language.s13Text, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The cart stays in MyApplication, so it is still there when the user comes
                    // back after logging in.
                    Intent intent = new Intent(CheckoutActivity.this, LoginActivity.class);
                    intent.putExtra("restoId", restoId);
                    intent.putExtra("storeId", storeId);
                    startActivity(intent);
                }
            }
        };
        customListAdapter = new CustomListAdapter3(this, cartProducts, data, listener);
        checkoutListView.setAdapter(customListAdapter);
    }

    /**
     * Runs after onCreate too, and again whenever the user returns, for example from
     * LoginActivity, so customer reflects a fresh login.
     */
    @Override
    public void onResume() {
        super.onResume();
        theCart = ((MyApplication) this.getApplication()).theCart;
        customer = ((MyApplication)this.getApplication()).theCustomer;
        restoId = ((MyApplication)this.getApplication()).restoId;
        storeId = ((MyApplication)this.getApplication()).storeId;
        // Discards any area chosen on an earlier pass; DeliveryAreaActivity or the Curbside branch
        // sets it again.
        theCart.deliveryArea = new DeliveryArea("", 0);
    }

    /**
     * Builds the order by string concatenation. Example: product A with options o1=c1 and o2=c2,
     * then product B with none, gives ["A": [ "o1": "c1", "o2": "c2"], "B": [ ] ]; an empty cart
     * gives "[ ]".
     */
    public String prepareOrderDataOld() {
        ArrayList<Product> products = ((MyApplication) this.getApplication()).theCart.products;
        String orderData = "[";
        String option;

        for (int i = 0; i < products.size(); i++) {
            option = "";
            Product product = products.get(i);
            option += "\"" + product.id + "\": [ ";
            for (int j = 0; j < product.optionsWithChoices.size(); j++) {
                // The last option of a product and the last product get no trailing comma.
                if (j != (product.optionsWithChoices.size()) - 1) {
                    option += "\"" + product.optionsWithChoices.get(j).id + "\": \"" + product.optionsWithChoices.get(j).getUserChoiceId() + "\", ";
                } else {
                    option += "\"" + product.optionsWithChoices.get(j).id + "\": \"" + product.optionsWithChoices.get(j).getUserChoiceId() + "\"";
                }
            }
            if (i != (products.size() - 1)) {
                orderData += option  + "], ";
            } else {
                orderData += option + "]";
            }
        }
        orderData += " ]";
        return orderData;
    }

    /**
     * Keys are a product's id and its line, as in PreviewOrder, so two cart lines of one product
     * are both sent. An empty cart gives no "customer" key, only "delivery".
     */
    public JSONObject prepareOrderData() {
        // One object holds every cart line plus the "customer" and "delivery" keys.
        JSONObject obj = new JSONObject();
        ArrayList<Product> products = ((MyApplication) this.getApplication()).theCart.products;

        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            // A product with no options still gets an empty object under its key.
            JSONObject choices = new JSONObject();
            for (int j = 0; j<product.optionsWithChoices.size(); j++) {
                try {
                    // A failed put is swallowed, so that option is simply left out; a repeated
                    // option id keeps the last choice.
                    choices.put(product.optionsWithChoices.get(j).id, product.optionsWithChoices.get(j).getUserChoiceId());
                } catch (JSONException ex) {
                }
            }
            try {
                // Rebuilt for every line and put under the same key, so the last copy stays, and
                // all copies hold the same values. Each field is URL-encoded, so a street "12 Rue
                // A" is sent as "12+Rue+A".
                JSONObject customerObj = new JSONObject();
                customerObj.put("fname", URLEncoder.encode(customer.fname, "utf-8"));
                customerObj.put("lname", URLEncoder.encode(customer.lname, "utf-8"));
                customerObj.put("telephone", URLEncoder.encode(customer.tel, "utf-8"));
                customerObj.put("street", URLEncoder.encode(customer.address, "utf-8"));
                customerObj.put("customer_id", URLEncoder.encode(customer.customerId, "utf-8"));

                // The line's key is put only after all five encodings succeed; if one throws, that
                // line's choices are left out too. Example key: product "12" at index 0 gives
                // "12,0".
                obj.put(product.id + "," + i, choices);
                obj.put("customer", customerObj);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        JSONObject deliveryObj = new JSONObject();
        try {
            // Any progress other than 100, mid positions included, sends "0".
            if (customListAdapter.seekBar.getProgress() == 100) {
                deliveryObj.put("isDelivery", "1");
            } else {
                deliveryObj.put("isDelivery", "0");
            }
            obj.put("delivery", deliveryObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * True only at the two ends of the slider, 0 for pickup or 100 for delivery; any value between
     * returns false.
     */
    public boolean pickupOrDelivery () {
        if (customListAdapter.seekBar.getProgress() == 0 ) {
            return true;
        } else {
            return customListAdapter.seekBar.getProgress() == 100;

        }
    }

    /**
     * Uses a Material alert style on Lollipop and later and the default theme below. CONFIRM
     * writes the edited number onto the shared customer, then moves to the address step for
     * delivery or straight to the final confirmation for pickup; cancel leaves tel unchanged.
     */
    public void confirmPhone() {
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(this);
        }
        alertDialogBuilder.setTitle("Confirm phone number");
        final EditText input = new EditText(this);
        input.setTextColor(Color.WHITE);
        input.setText(customer.tel);
        // Opens a numeric keyboard for the phone field.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        alertDialogBuilder.setView(input);


        alertDialogBuilder.setPositiveButton("CONFIRM",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
                customer.tel = input.getText().toString();
                if (customListAdapter.seekBar.getProgress() == 100) {
                    confirmAddress();
                } else {
                    lastConfirmationBeforeSubmit();
                }
            }
        });

        alertDialogBuilder.setNegativeButton(Language.s56Text,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    public void confirmAddress() {
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(this);
        }
        alertDialogBuilder.setTitle("Confirm delivery address");
        final EditText input = new EditText(this);
        input.setTextColor(Color.WHITE);
        // The placeholder "no street", in any letter case, is shown as an empty field so the user
        // types a real address.
        if (customer.address.equalsIgnoreCase("no street")) {
            input.setText("");
        } else {
            input.setText(customer.address);
        }
        input.setInputType(InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS|InputType.TYPE_CLASS_TEXT);
        alertDialogBuilder.setView(input);


        alertDialogBuilder.setPositiveButton("CONFIRM",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {

                // Only an exactly empty entry is refused, so spaces alone pass. On refusal the
                // dialog still closes, the address is unchanged and the chain stops at the toast.
                if (!input.getText().toString().equalsIgnoreCase("")) {
                    customer.address = input.getText().toString();
                    lastConfirmationBeforeSubmit();
                } else {
                    Toast.makeText(getApplicationContext(), "Please enter a delivery address", Toast.LENGTH_LONG).show();
                }
            }
        });

        alertDialogBuilder.setNegativeButton(Language.s56Text,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Last step before sending: SUBMIT ORDER calls submitOrder, and cancel drops out without
     * sending.
     */
    public void lastConfirmationBeforeSubmit() {
        final AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(this);
        }
        alertDialogBuilder
                .setTitle("Ready to Submit")
                .setMessage("Submit order to restaurant?");

        alertDialogBuilder.setPositiveButton("SUBMIT ORDER",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
                submitOrder();
            }
        });

        alertDialogBuilder.setNegativeButton(Language.s56Text,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    public void submitOrder() {
        // The JSONObject's toString text follows "json=" in the query, and Send makes the request
        // on a worker thread.
        String orderScript = "https://orders.example/mobile-app/v1/create-order-android.php?json=" + prepareOrderData();

        new Send().execute(orderScript);
    }

    /**
     * Compares getSubtotal, the same value DeliveryAreaActivity receives as "orderTotal".
     */
    public boolean minimumDeliveryReq() {
        // 250 is the minimum: a subtotal of exactly 250 passes, while 249.99 is refused.
        if (theCart.getSubtotal() >= 250) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * OK only closes the dialog, leaving the user on this screen with the cart unchanged.
     */
    public void minimumDeliveryMessage() {
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(this);
        }
        alertDialogBuilder
                .setTitle("")
                .setMessage("Minimum HTG 250 pour livraison");

        alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {

            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Shown at open unless coming from the menu. The negative button only closes the dialog,
     * leaving the user here to check out; the positive one goes back to CategoryViewActivity with
     * the restaurant data and productsArr.
     */
    public void continueOrCheckout() {
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(this);
        }
        alertDialogBuilder
                .setTitle("")
                .setMessage("Prochaine Etape?");

        alertDialogBuilder.setNegativeButton("Passer a la Caisse",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {

            }
        });

        alertDialogBuilder.setPositiveButton("Continuer a commander",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                Intent intent = new Intent(CheckoutActivity.this, CategoryViewActivity.class);
                intent.putExtra("restoId", restoId);
                intent.putExtra("storeId", storeId);
                intent.putExtra("restoName", restoName);
                intent.putExtra("products", productsArr);
                // If CategoryViewActivity is already in the task, the activities above it, this
                // one included, are closed rather than a new copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        alertDialogBuilder.show();
    }

    /**
     * super.onBackPressed is not called. Leaving relies on CLEAR_TOP closing this activity when
     * MainActivity is lower in the task.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(CheckoutActivity.this, MainActivity.class);
        intent.putExtra("restoId", restoId);
        intent.putExtra("storeId", storeId);
        intent.putExtra("restoName", restoName);
        intent.putExtra("products", productsArr);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Sends the order URL as a plain GET from doInBackground on a worker thread; onPostExecute
     * then shows the result on the main thread.
     */
    private class Send extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... strings) {
            return sendData(strings[0]);
        }

        // The server answers the new order's number, or an error's text.
        protected void onPostExecute(String result) {
            // An all-digit answer, for example "1042", counts as success. An empty answer fails
            // the pattern and shows the error toast with nothing after the prefix.
            if (result.matches("[0-9]+")) {
                Toast.makeText(getApplicationContext(), "Order Submited", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), Language.s48Text + " " + result, Toast.LENGTH_LONG).show();
            }
        }

        // The server's answer, or the error's text when the request fails.
        String sendData(String surl) {

            // Replaced in both outcomes: by the body on success, or by the exception's text on an
            // IOException.
            String result = "UNDEFINED";
            HttpURLConnection con = null;

            try {
                URL url = new URL(surl);
                con = (HttpURLConnection) url.openConnection();

                // HttpURLConnection throws IOException here for HTTP error statuses, so a 404 or
                // 500 ends up as exception text.
                BufferedInputStream  buffReader = new BufferedInputStream (con.getInputStream());
                BufferedReader r = new BufferedReader(new InputStreamReader(buffReader));

                StringBuilder total = new StringBuilder();
                String line;

                while ((line = r.readLine()) != null) {
                    // readLine drops line breaks, so lines are joined without separators: "12" and
                    // "34" become "1234", which still matches the digit pattern.
                    total.append(line);
                }

                result = total.toString();
                r.close();
            } catch (IOException e) {
                result = e.toString();
                e.printStackTrace();
            } finally {
                // Runs on success and failure alike.
                if (con != null) con.disconnect();
            }
            return result;
        }
    }

    /**
     * Posts the JSON passed as its argument to the order script in the request body and only logs
     * the answer. Every path of doInBackground returns null, so onPostExecute receives null and
     * does nothing.
     */
    private class SendOrder extends AsyncTask<String, Void, String> {
        private static final String TAG = "";

        protected String doInBackground(String... strings) {
            String json = strings[0];
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL("https://orders.example/mobile-app/v1/create-order-android.php");
                urlConnection = (HttpURLConnection) url.openConnection();
                // Must be set before getOutputStream so the connection can carry a body.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                Writer writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
                writer.write(json);
                // Closing the writer flushes the body before the response is read.
                writer.close();

                // Get Response
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    // Unlike Send, keeps a newline after each line.
                    buffer.append(line + "\n");
                }

                // An empty answer returns null without logging.
                if (buffer.length() == 0) {
                    return null;
                }
                Log.i(TAG, buffer.toString());
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs on every exit, including the early returns.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e(TAG, "Error closing stream", e);
                    }
                }
            }
        }

        protected void onPostExecute(String result) {
        }
    }

}
