/*
 * Shows a login screen whose labels come from the Language strings and whose email field is
 * prefilled from the "cinqcoins" preferences. Tapping login shows a progress dialog and starts the
 * Login task. That task posts a form body off the main thread and hands the raw reply to
 * onPostExecute. There the reply is parsed as a JSON array and every returned customer is added to
 * the application's custArray. The one whose storeId matches the store mapped from restoId becomes
 * the current customer, and its email is saved. The other buttons open account creation or a
 * WhatsApp chat.
 */
package com.fenbebex.cinqcoins;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    Button loginButton, forgetPasswordButton;
    Button gotoCreateAccount;
    EditText email, pass;
    ProgressDialog pd;
    TextView or, passwordText;
    /**
     * Both ids come from the launching intent: storeId is sent in the login form, while restoId
     * decides which returned customer becomes current.
     */
    String restoId, storeId;
    /**
     * Starts empty, so the email field is blank when no email has been saved.
     */
    String emailString = "";
    String restoName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // One progress dialog is created here and reused: each login tap shows it, and each branch
        // of onPostExecute dismisses it.
        pd = new ProgressDialog(this);
        SharedPreferences settings = getSharedPreferences("cinqcoins", MODE_PRIVATE);
        emailString = settings.getString("email", "");
        Intent intent = getIntent();
        restoId = intent.getStringExtra("restoId");
        storeId = intent.getStringExtra("storeId");
        restoName = ((MyApplication)this.getApplication()).restoName;
        setTitle(Language.s14Text);

        forgetPasswordButton = (Button)findViewById(R.id.forgetPasswordButton);
        email = (EditText)findViewById(R.id.email);
        email.setText(emailString);
        pass = (EditText)findViewById(R.id.password);
        loginButton = (Button)findViewById(R.id.loginButton);
        gotoCreateAccount = (Button)findViewById(R.id.goToCreateAccountButton);
        or = (TextView)findViewById(R.id.textView5);
        passwordText = (TextView)findViewById(R.id.textView2);

        or.setText(Language.s18Text);
        passwordText.setText(Language.s15Text);
        loginButton.setText(Language.s16Text);
        gotoCreateAccount.setText(Language.s17Text);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pd.setMessage(Language.s72Text);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
                String urlString = "https://food-orders.example/mobile-app/v1/5-coins-login.php";
                // The credentials go in the POST body, never in the URL.
                String form = "email="+Uri.encode(email.getText().toString())+"&password="+Uri.encode(pass.getText().toString())+"&storeId="+storeId;
                // params[0] is the URL and params[1] the body, so the order of these two arguments
                // must match doInBackground.
                new Login().execute(urlString, form);
            }
        });
        gotoCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, CreateAccountActivity.class);
                startActivity(intent);
            }
        });

        forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWhatsApp();
            }
        });
    }

    /**
     * Shows a modal alert whose single OK button only closes it; onPostExecute uses it to report
     * parse failures.
     */
    public void showMessage(String message) {
        AlertDialog.Builder builder;
        // From Lollipop on, the dialog uses the platform Material alert theme; older versions fall
        // back to the builder's default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(LoginActivity.this,  android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(LoginActivity.this);
        }
        builder.setTitle("Alert")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }
    /**
     * The request runs in doInBackground, and the reply is handled in onPostExecute on the UI
     * thread, so views and the dialog are touched only there.
     */
    private class Login extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... params) {
            String line = "";
            String strUrl = params[0];
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(strUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                // setDoOutput makes the connection send a POST with the body written below;
                // try-with-resources closes the output stream before the response is read.
                urlConnection.setDoOutput(true);
                try (OutputStream out = urlConnection.getOutputStream()) {
                    out.write(params[1].getBytes("UTF-8"));
                }
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                StringBuilder stringBuilder = new StringBuilder();
                // Lines are joined without separators, which does not change the parsed JSON
                // because newlines there are only whitespace.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                line = stringBuilder.toString();
                bufferedReader.close();
            }catch (IOException e){
                // On a network failure the exception text is returned instead of a body; it is not
                // a JSON array, so onPostExecute ends in its JSONException branch and shows this
                // text in the alert.
                line = e.toString();
                e.printStackTrace();
            } finally {
                // Runs after both success and failure, so the connection is always released.
                if (urlConnection != null) urlConnection.disconnect();
            }
            return line;
        }
        @Override protected void onPostExecute(String response) {
            try {
                JSONArray jArray = new JSONArray(response);
                // An empty array means the server found no account: a toast reports it, and the
                // screen stays open for another try.
                if (jArray.length() < 1) {
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(),Language.s19Text,Toast.LENGTH_SHORT).show();
                }
                else{
                    String customerName = "";
                    // Each entry is added to custArray, but only the entry whose storeId equals
                    // the mapped store becomes theCustomer; with restoId "739", an entry with
                    // storeId "19" is chosen. If no entry matches, theCustomer is left unchanged
                    // and the greeting ends with an empty name.
                    for (int i = 0; i < jArray.length(); i++){
                        JSONObject logItem = jArray.getJSONObject(i);
                        Customer cust = new Customer();
                        // getString throws JSONException when a key is missing; that aborts the
                        // loop and jumps to the alert, while the entries already added stay in
                        // custArray.
                        cust.fname = logItem.getString("fname");
                        cust.lname = logItem.getString("lname");
                        cust.tel = logItem.getString("telephone");
                        cust.address = logItem.getString("street");
                        cust.customerId = logItem.getString("customer_id");
                        cust.storeId = logItem.getString("storeId");
                        cust.email = email.getText().toString();
                        ((MyApplication)getApplication()).custArray.add(cust);
                        if (cust.storeId.equals(getStoreIdFromResto(restoId))){
                            ((MyApplication)getApplication()).theCustomer = cust;
                            customerName = cust.fname;
                            cust.email = email.getText().toString();
                            // The email is saved only on a store match; onCreate reads it back to
                            // prefill the field on the next visit.
                            SharedPreferences settings = getSharedPreferences("cinqcoins", MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("email", email.getText().toString());
                            editor.apply();
                        }
                    }
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(),Language.s20Text+" "+customerName+"!",Toast.LENGTH_LONG).show();
                    // Finishing returns to the previous activity while the welcome toast is still
                    // showing.
                    finish();
                }

            }catch (JSONException je){
                showMessage(Language.s19Text + je.toString());
                pd.dismiss();
                je.printStackTrace();
            }

        }
    }

    /**
     * Maps restoId to storeId by fixed cases: "739" gives "19", "796" gives "20", and anything
     * else gives an empty string, which no non-empty storeId from the server can equal.
     */
    public String getStoreIdFromResto(String resto){
        if (resto.equals("739"))
            return "19";
        else
        if (resto.equals("796"))
            return "20";
        return "";
    }

    /**
     * Builds a WhatsApp chat link with a preset phone number and message, and opens it through an
     * ACTION_VIEW intent.
     */
    public void openWhatsApp(){
        String smsNumber = "+15555550123";
        String customerMessage = "Je vous contacte aujourd'hui à propos de mon application 5 Coins... ";
        String theMessage = "https://api.whatsapp.com/send?phone="+smsNumber+"&text="+customerMessage;
        PackageManager packageManager = getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);
        try {
            // getPackageInfo serves only as a presence check: it throws NameNotFoundException when
            // WhatsApp is not installed, so the intent is started only if the app is present, and
            // a toast is shown otherwise.
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            i.setData(Uri.parse(theMessage));
            startActivity(i);
        }
        catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this,"Whatsapp n'est pas installé sur votre téléphone",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
