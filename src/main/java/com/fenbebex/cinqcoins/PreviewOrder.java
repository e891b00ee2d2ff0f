/*
 * Shows the cart for review and walks the customer through confirmation before the order is sent.
 * onCreate starts a background balance fetch and gives PreviewOrderAdapter the cart rows, the
 * three totals and a click listener, which the adapter's last-row button fires. The listener
 * checks the fetched balance for "granGoud" payments, then chains dialogs: phone, address
 * (delivery only), final confirmation, then submitOrder. The order goes out as JSON in a query
 * string through the Send task, and an integer reply is taken as the order number that opens the
 * tracker. The tasks report back on the main thread and share balance, waitingForBalance and pd.
 */
package com.fenbebex.cinqcoins;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewOrder extends Activity {

    ListView checkoutListView;
    PreviewOrderAdapter previewOrderAdapter;
    ArrayList<Product> cartProducts;
    Cart theCart;
    String restoId;
    String storeId;
    Customer customer;
    /**
     * Exactly three rows in the order subtotal, tax, total; PreviewOrderAdapter reads them by
     * index 0, 1 and 2.
     */
    ArrayList<Total> data;
    View.OnClickListener listener;
    /**
     * Shared by checkBalance, submitOrder and the Send, GetBalance and Status tasks, which show
     * and dismiss it between them.
     */
    ProgressDialog pd;
    Context context;
    Handler handler;
    Runnable myRunnable;
    String customerId;
    /**
     * -1 means no balance has been read yet; a balance the server reports as exactly -1 is treated
     * the same way.
     */
    double balance;
    /**
     * True while a tap on the continue button is held back until GetBalance answers.
     */
    boolean waitingForBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_order);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = this;
        customerId =  ((MyApplication) this.getApplication()).theCustomer.customerId;

        // Set before the fetch so checkBalance and GetBalance can tell a missing balance from a
        // real one.
        this.balance = -1;
        // Started at once so the balance is usually in before the customer taps continue; if it
        // returns before any tap, it only stores the balance.
        new GetBalance().execute("https://shop.example/custom/admin-pad/checkBalance.php?meId=" + customerId);

        pd = new ProgressDialog(this);
        this.setTitle(Language.s36Text);

        theCart = ((MyApplication) this.getApplication()).theCart;
        restoId = ((MyApplication) this.getApplication()).restoId;
        storeId = ((MyApplication) this.getApplication()).storeId;
        customer = ((MyApplication) this.getApplication()).theCustomer;

        data = new ArrayList<Total>();

        // Stored as formatted strings taken from the shared Cart at this moment.
        data.add(new Total("Subtotal", ((MyApplication) this.getApplication()).theCart.getSubtotalString()));
        data.add(new Total("Tax", ((MyApplication) this.getApplication()).theCart.getTaxString()));
        data.add(new Total("Total", ((MyApplication) this.getApplication()).theCart.getTotalString()));



        // Holds the cart's own list object; Send later points theCart.products at a new list,
        // which leaves this reference and the adapter's list as they were.
        cartProducts = ((MyApplication) this.getApplication()).theCart.products;

        checkoutListView = (ListView) findViewById(R.id.previewListView);

        // Run by the adapter's continue button, and again by GetBalance with a null view once an
        // awaited balance arrives; the body never uses its view argument.
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this payment method needs funds checked; every other method goes straight
                // to the phone dialog.
                if (theCart.paymentMethod.equals("granGoud")) {
                    checkBalance();
                    if (waitingForBalance) {
                        // GetBalance runs this click again once the balance is in.
                        return;
                    }
                    // Example: balance 150.0 and cart total 200.0 give 150 < 200, so the s37
                    // message is shown and nothing is submitted; a balance equal to the total
                    // passes.
                    if(balance <  theCart.getTotal()){
                        showMessage(Language.s37Text);
                    }else{
                        confirmPhone();
                    }
                }else{
                    confirmPhone();
                }
            }
        };



        previewOrderAdapter = new PreviewOrderAdapter(this, cartProducts, data, listener, theCart);
        checkoutListView.setAdapter(previewOrderAdapter);
    }


    /**
     * Builds the order payload: one entry per cart product, then a "customer" object and a
     * "delivery" object, each added in its own try block.
     */
    public JSONObject prepareOrderData() {

        JSONObject jsonObj = new JSONObject();

        ArrayList<Product> products = ((MyApplication) this.getApplication()).theCart.products;
        // Keys are "productId,index", e.g. product "12" at positions 0 and 2 gives "12,0" and
        // "12,2", so repeated products don't overwrite each other.
        for (int i = 0; i < products.size(); i++) {

            Product p = products.get(i);
            JSONObject item = new JSONObject();
            // Each option maps its id to its picked choice ids, comma-joined and URL-encoded, e.g.
            // choices 3 and 7 become "3%2C7"; an option whose put fails is left out and the loop
            // goes on.
            for (int j = 0; j < p.optionsWithChoices.size(); j++) {
                try {
                    item.put(p.optionsWithChoices.get(j).id, URLEncoder.encode(p.optionsWithChoices.get(j).getUserChoiceId(), "utf-8"));
                } catch (JSONException e) {

                } catch (UnsupportedEncodingException e) {

                }
            }
            try {

                jsonObj.put(p.id + "," + i, item);
            } catch (Exception e) {

            }
        }

        // Text fields are URL-encoded one by one while total stays a number; if any step throws,
        // the fields after it are skipped and "customer" is not added at all.
        JSONObject customerJson = null;

        try {
            customerJson = new JSONObject();
            customerJson.put("email", URLEncoder.encode(customer.email, "utf-8"));
            customerJson.put("fname", URLEncoder.encode(customer.fname, "utf-8"));
            customerJson.put("lname", URLEncoder.encode(customer.lname, "utf-8"));
            customerJson.put("telephone", URLEncoder.encode(customer.tel, "utf-8"));
            customerJson.put("street", URLEncoder.encode(customer.address, "utf-8"));
            customerJson.put("customer_id", URLEncoder.encode(customer.customerId, "utf-8"));
            customerJson.put("storeId", URLEncoder.encode(storeId, "utf-8"));
            customerJson.put("payment", URLEncoder.encode(theCart.paymentMethod, "utf-8"));
            customerJson.put("total", theCart.getTotal());
            jsonObj.put("customer", customerJson);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        JSONObject deliveryJson = new JSONObject();

        try {
            // An empty area name means pickup, so "isDelivery" is "0"; any other name marks a
            // delivery and is also sent as "city".
            if(!theCart.deliveryArea.areaName.equals("")){
                deliveryJson.put("isDelivery", "1");
            }else{
                deliveryJson.put("isDelivery", "0");
            }
            try {
                deliveryJson.put("city", URLEncoder.encode(theCart.deliveryArea.areaName, "utf-8"));
            } catch (Exception e) {

            }
            jsonObj.put("delivery", deliveryJson);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


        return jsonObj;
    }


    /**
     * Asks for the phone number, prefilled from the customer; OK stores whatever is typed into
     * customer.tel, even an empty entry, then opens the address dialog for delivery orders or goes
     * straight to the final confirmation. Cancel ends the chain.
     */
    public void confirmPhone() {
        AlertDialog.Builder builder;
        // Theme_Material_Dialog_Alert exists only from API 21 (Lollipop), so older devices get the
        // default dialog theme; every dialog here repeats this choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(PreviewOrder.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(PreviewOrder.this);
        }
        builder.setTitle(Language.s39Text);

// Set up the input
        final EditText input = new EditText(this);
        input.setTextColor(Color.WHITE);
// Prefill with the customer's phone number and accept digits only
        input.setText(customer.tel);
        input.setInputType(InputType.TYPE_CLASS_NUMBER );
        builder.setView(input);

// Set up the buttons
        builder.setPositiveButton(Language.s40Text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customer.tel = input.getText().toString();

                if (!theCart.deliveryArea.areaName.equals("")) {
                    confirmAddress();

                } else {
                    lastConfirmationBeforeSubmit();
                }

            }
        });
        builder.setNegativeButton(Language.s56Text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }


    /**
     * Reached only for delivery orders; the typed address replaces customer.address, which
     * prepareOrderData later sends as "street".
     */
    public void confirmAddress() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(PreviewOrder.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(PreviewOrder.this);
        }
        builder.setTitle(Language.s41Text);

// Set up the input
        final EditText input = new EditText(this);
        input.setTextColor(Color.WHITE);
// Prefill with the customer's address unless it is the "no street" placeholder
        if (customer.address.equalsIgnoreCase("no street")) {
            input.setText("");
        } else {
            input.setText(customer.address);
        }
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        builder.setView(input);

// Set up the buttons
        builder.setPositiveButton(Language.s40Text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty entry only shows the s42 toast; the dialog still closes, as AlertDialog
                // buttons do, so the customer starts again from the continue button.
                if (!input.getText().toString().equalsIgnoreCase("")) {
                    customer.address = input.getText().toString();
                    lastConfirmationBeforeSubmit();

                } else {
                    Toast.makeText(getApplicationContext(), Language.s42Text,
                            Toast.LENGTH_LONG).show();
                }

            }
        });
        builder.setNegativeButton(Language.s56Text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }


    /**
     * Last chance to back out; only its positive button calls submitOrder.
     */
    public void lastConfirmationBeforeSubmit() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(PreviewOrder.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(PreviewOrder.this);
        }
        builder.setTitle(Language.s43Text)
                .setMessage(Language.s44Text);

        builder.setPositiveButton(Language.s45Text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                submitOrder();
            }
        });

        builder.setNegativeButton(Language.s56Text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }


    public void submitOrder() {
        // The dialog can't be dismissed by a tap outside while the order is in flight;
        // Send.onPostExecute dismisses it.
        pd.setMessage(Language.s46Text);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // The payload's JSON text goes into the "json" query parameter; its values were already
        // URL-encoded one by one in prepareOrderData.
        String link = "https://shop.example/mobile-app/v1/create-order-android.php" + "?json=" + prepareOrderData();
        new Send().execute(link);

    }

    public void checkBalance() {
        // Shown even when the balance is already known, then dismissed again at once below.
        pd.setMessage("Checking Balance...");
        pd.show();
        // Until GetBalance has stored the balance, it is asked for again, and the dialog stays
        // up until it is in.
        waitingForBalance = this.balance == -1;
        if (waitingForBalance) {
            new GetBalance().execute("https://shop.example/custom/admin-pad/checkBalance.php?meId=" + customerId);
        } else {
            pd.dismiss();
        }
    }

    public void showMessage(String message) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(PreviewOrder.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(PreviewOrder.this);
        }
        builder.setTitle("Message")
                .setMessage(message);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }


    /**
     * Success means the reply parses as an int, e.g. "1042" gives true; Send's fallback
     * "UNDEFINED" or any error text gives false and is itself shown to the customer in the
     * message.
     */
    public boolean wasOrderSuccessful(String orderNumber) {
        boolean isSuccessful = true;
        try {
            Integer.parseInt(orderNumber);
        } catch (Exception e) {
            isSuccessful = false;
            showMessage("Errror while submiting the order. " + orderNumber);
        }
        return isSuccessful;
    }


    /**
     * Asks the server for the status of the given order; the Status task acts only on the reply
     * "complete".
     */
    public void checkOrderStatus(String orderNumber) {
        String link = "https://shop.example/mobile-app/v1/getOrderStatus.php" + "?inc=" + orderNumber;
        new Status().execute(link);
    }


    /**
     * Tells the customer the order is placed; its only button, OK, opens TrackOrderActivity with
     * the order number as the "orderNumber" extra.
     */
    public void goToTracker(final String orderNumber) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(PreviewOrder.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(PreviewOrder.this);
        }
        builder.setTitle(Language.s71Text)
                .setMessage(Language.s70Text);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(PreviewOrder.this, TrackOrderActivity.class);
                intent.putExtra("orderNumber", orderNumber);
                startActivity(intent);

            }
        });


        builder.show();
    }

    /**
     * Sends the order, then judges the reply on the main thread.
     */
    private class Send extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... urls) {
            // Returned unchanged when the request throws an IOException, which wasOrderSuccessful
            // then rejects.
            String response = "UNDEFINED";
            HttpURLConnection urlConn = null;
            try {
                URL url = new URL(urls[0]);
                urlConn = (HttpURLConnection)url.openConnection();
                InputStream in = new BufferedInputStream(urlConn.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String line;
                StringBuilder sb = new StringBuilder();
                // Lines are joined with no separator, so a multi-line reply reaches the caller as
                // one string.
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }
                response = sb.toString();
                reader.close();
            }
            catch(IOException ex) {
                ex.printStackTrace();
            }
            finally {
                if (urlConn != null) urlConn.disconnect();
            }
            return response;
        }

        /**
         * pd is dismissed whatever the reply; on success the shared cart's product list is
         * replaced with an empty one before the tracker dialog opens.
         */
        protected void onPostExecute(String result) {
            pd.dismiss();

            if (wasOrderSuccessful(result) ) {
                // Said once the restaurant has the order, not before.
                Toast.makeText(getApplicationContext(),
                        "Order Submited", Toast.LENGTH_SHORT).show();
                ((MyApplication) getApplication()).theCart.products = new ArrayList<Product>();
                goToTracker(result);
            }
        }

    }


    /**
     * Handles one status request; only the reply "complete" does anything: it dismisses pd,
     * removes myRunnable from handler and offers a way back to MainActivity.
     */
    private class Status extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... urls) {
            String response = "UNDEFINED";
            HttpURLConnection urlConn = null;
            try {
                URL url = new URL(urls[0]);
                urlConn = (HttpURLConnection)url.openConnection();
                InputStream in = new BufferedInputStream(urlConn.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }
                response = sb.toString();
                reader.close();
            }
            catch(IOException ex) {
                ex.printStackTrace();
            }
            finally {
                if (urlConn != null) urlConn.disconnect();
            }
            return response;
        }

        protected void onPostExecute(String result) {

            if (result.equals("complete") ) {
                pd.dismiss();
                handler.removeCallbacks(myRunnable);

                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(context);
                }
                builder.setTitle("Message")
                        .setMessage(Language.s47Text);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(PreviewOrder.this, MainActivity.class);
                        // CLEAR_TOP returns to an existing MainActivity in the back stack and
                        // removes the activities above it, this one included.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });

                builder.show();
            }
        }

    }


    /**
     * Reads the customer's balance from a reply expected to be a JSON array.
     */
    private class GetBalance extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... urls) {
            String response = "UNDEFINED";
            HttpURLConnection urlConn = null;
            try {
                URL url = new URL(urls[0]);
                urlConn = (HttpURLConnection)url.openConnection();
                InputStream in = new BufferedInputStream(urlConn.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }
                response = sb.toString();
                reader.close();
            }
            catch(IOException ex) {
                // Unlike Send and Status, a failure returns the exception text, which
                // onPostExecute shows to the customer when a tap is waiting.
                response = ex.toString();
                ex.printStackTrace();
            }
            finally {
                if (urlConn != null) urlConn.disconnect();
            }
            return response;
        }

        protected void onPostExecute(String result) {

            try {
                JSONArray jArray = new JSONArray(result);
                // Each element is parsed as a number and overwrites balance, so the last one wins,
                // e.g. ["20","75.5"] leaves 75.5; an empty array or a reply that is not a JSON
                // array leaves balance as it was.
                for (int i = 0; i < jArray.length(); i++) {
                    balance = Double.parseDouble(jArray.getString(i));
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A balance check that waited for this answer goes on, or says why it can't.
            if (waitingForBalance) {
                waitingForBalance = false;
                pd.dismiss();
                // The replayed listener.onClick runs checkBalance again, which now finds the
                // balance set, clears waitingForBalance and dismisses pd at once before the funds
                // comparison.
                if (balance == -1) {
                    showMessage(Language.s31Text + ": " + result);
                } else {
                    listener.onClick(null);
                }
            }

        }

    }


}
