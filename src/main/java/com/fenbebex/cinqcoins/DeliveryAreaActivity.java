/*
 * Lets the user pick a delivery area from a grid. onCreate shows a progress dialog and downloads
 * the fee list for the application's restaurant id on a background thread. When the download
 * finishes, each JSON entry becomes a DeliveryArea whose fee is scaled by the order total passed
 * in the intent. Tapping an area stores it on the shared cart and opens the payment screen.
 */
package com.fenbebex.cinqcoins;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryAreaActivity extends AppCompatActivity {

    ArrayList<DeliveryArea> areas;
    GridView gridView;
    DeliveryAreaAdapter adapter;
    Cart theCart;
    ProgressDialog pd;
    String restoId;
    /**
     * Boxed Double; it is unboxed in the fee comparison and multiplications.
     */
    Double orderTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_area);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        pd =new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(Language.s72Text);
        pd.show();

         gridView = (GridView)findViewById(R.id.deliveryGridView);
         theCart = ((MyApplication)getApplication()).theCart;
         restoId = ((MyApplication)getApplication()).restoId;

        this.setTitle(Language.s35Text);
        areas = new ArrayList<>();

        //Load fees
        new GetArea().execute("https://orders.example/mobile-app/v1/getDeliveryFee.php?restoId="+restoId);
        // Reading this after starting the task is fine: onPostExecute runs on the main thread only
        // after onCreate returns, so orderTotal is already set when it is used. A missing extra
        // defaults to 0.
        orderTotal = getIntent().getDoubleExtra("orderTotal",0);


       gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
               // i indexes the same list the adapter was built from, so the tapped cell and the
               // stored area match.
               theCart.deliveryArea =areas.get(i);
               Intent intent = new Intent(DeliveryAreaActivity.this, PaymentActivity.class);
               startActivity(intent);
           }
       });
    }



    private class GetArea extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // The error's text when the download fails; parsing it then throws, the grid stays
            // empty and the text is shown.
            String result = "UNDEFINED";
            HttpURLConnection urlConnection = null;
            try {


                URL url = new URL(strings[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader r = new BufferedReader(new InputStreamReader(in));
                StringBuilder total = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    total.append(line);
                }
                result = total.toString();
                r.close();


            } catch (IOException exception) {
                result = exception.toString();
                exception.printStackTrace();
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
           // The dialog is closed before parsing, so it closes on both success and failure.
           pd.dismiss();
            try {
                final JSONArray Jarray = new JSONArray(result);
for(int i = 0; i < Jarray.length(); i++)
{
    // A missing "area" or "fee" key throws JSONException and stops the loop. areas keeps the
    // entries added so far, but the grid gets no adapter.
    JSONObject object = Jarray.getJSONObject(i);
    DeliveryArea area = new DeliveryArea("",0.00);
    area.areaName = object.getString("area");
    area.price = object.getDouble("fee");
    // The server fee is a multiplier on the order total: 20% of the total below 1000, otherwise
    // 10%. For a fee of 1, a total of 500 gives 100 and a total of 2000 gives 200.
    if(orderTotal< 1000)
    {
        area.price = orderTotal*.2*area.price;
    }
    else
    {
        area.price = orderTotal*.1*area.price;

    }
    areas.add(area);

}
                // The adapter is created only after every entry is parsed and shares the areas
                // list.
                adapter = new DeliveryAreaAdapter(DeliveryAreaActivity.this, areas);
                gridView.setAdapter(adapter);


            } catch (JSONException exception) {
                exception.printStackTrace();
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
            }
        }
    }
}
