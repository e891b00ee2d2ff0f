/*
 * Reads the customer's balance once from the balance-check endpoint and shows it with a " gG"
 * suffix. onCreate shows a progress dialog, fills the labels from Language strings and starts
 * GetBalance. Its onPostExecute either fills the balance text or, when the response is not a JSON
 * array, shows the raw response in a toast; the dialog is dismissed on both paths.
 */
package com.fenbebex.cinqcoins;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class BalanceActivity extends AppCompatActivity {

    TextView balance;
    String customerId;
    ProgressDialog pd;
    String restoname;
    TextView gGdescription;
    TextView gGbalancePrompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);

        restoname = ((MyApplication) getApplication()).restoName;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        pd = new ProgressDialog(this);
        pd.setMessage(Language.s72Text);
        pd.show();

        setTitle(Language.s31Text + " " + restoname);

        balance = (TextView) findViewById(R.id.balance);

        customerId = ((MyApplication) getApplication()).theCustomer.customerId;

        // onPostExecute is posted to the main thread and cannot run until onCreate returns, so
        // filling the labels after this call is safe in order.
        new GetBalance().execute("https://api.example/custom/admin-pad/checkBalance.php?meId="+customerId);

        gGdescription = findViewById(R.id.textView7);
        gGdescription.setText(Language.s75Text);

        gGbalancePrompt = findViewById(R.id.textView3);
        gGbalancePrompt.setText(Language.s76Text);
    }

    private class GetBalance extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // The error's text after a network failure is not valid JSON. onPostExecute then
            // catches JSONException and shows it.
            String response = "UNDEFINED";
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(strings[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder builder = new StringBuilder();

                String inputString;
                while ((inputString = reader.readLine()) != null) {
                    builder.append(inputString);
                }
                response = builder.toString();
                reader.close();
            } catch (IOException exception) {
                // Storing the exception text makes the toast in onPostExecute show the network
                // error.
                response = exception.toString();
                exception.printStackTrace();
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                // Each element overwrites the text, so only the last stays visible; ["12.5"] shows
                // "12.5 gG", and an empty array leaves the text as laid out.
                for (int i = 0; i < jsonArray.length(); i++) {
                    balance.setText(jsonArray.getString(i) + " gG");
                }

                pd.dismiss();

            } catch (JSONException exception) {
                exception.printStackTrace();
                pd.dismiss();
                // After a failure this shows the exception text; for a server reply that is not a
                // JSON array it shows that reply as is.
                Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
            }
        }
    }
}
