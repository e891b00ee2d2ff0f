/*
 * Shows a QR image for the customer and restaurant pair, then polls the balance endpoint every
 * five seconds and announces the first change it sees. onCreate starts DownloadImageTask for the
 * image and posts a self-repeating Runnable on a Handler. Each tick launches a GetBalance task,
 * whose onPostExecute either records the first value as a baseline or, once a different value
 * arrives, stops polling and shows the difference. After onCreate, only onPostExecute, which runs
 * on the main thread, changes balance, newBalance and hasBaseline. Pressing OK on that dialog
 * finishes the activity, and onDestroy stops polling in every other case.
 */
package com.fenbebex.cinqcoins;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class BadgeActivity extends Activity {

    ImageView badge;
    String customerId;
    String restoId;
    String restoname;
    /**
     * Shown in onCreate and dismissed by the image task and by each balance response that parses
     * as JSON.
     */
    ProgressDialog pd;
    Handler handler;
    Runnable myRunnable;
    double balance;
    double newBalance;
    boolean hasBaseline;
    Context context;
    String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badge);


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        restoname = ((MyApplication) getApplication()).restoName;
        context = this;
        // -1 means not yet read; hasBaseline, not these values, says whether a baseline exists.
        balance = -1;
        newBalance = -1;
        hasBaseline = false;

        pd = new ProgressDialog(this);
        pd.setMessage(Language.s72Text);
        pd.show();

        setTitle("granGoud Badge " + restoname);

        customerId = ((MyApplication) getApplication()).theCustomer.customerId;

        restoId = ((MyApplication) getApplication()).restoId;

        // The pair "customerId,restoId" is what the QR image encodes, for example "42,796".
        code = customerId + "," + restoId;

        badge = (ImageView) findViewById(R.id.badge);


        // The image is requested only once; if the download fails the view gets a null bitmap and
        // stays empty.
        new DownloadImageTask(badge).execute("https://chart.googleapis.com/chart?chs=300x300&cht=qr&chl=" + code + "&choe=UTF-8" + customerId);

        handler = new Handler();

        // Reschedules itself every 5000 ms until removeCallbacks runs (a change, or the screen
        // closing), so each tick starts a new request whether or not the previous one has returned.
        myRunnable = new Runnable() {
            public void run() {

                new GetBalance().execute("https://api.example/custom/admin-pad/checkBalance.php?meId="+customerId);

                handler.postDelayed(this, 5000);
            }
        };

        // post runs the first tick right away on the main thread instead of after 5000 ms.
        handler.post(myRunnable);

    }

    @Override
    protected void onDestroy() {
        // Without this the Runnable keeps posting itself and launching requests after the screen
        // is gone.
        handler.removeCallbacks(myRunnable);
        super.onDestroy();
    }

    private class GetBalance extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // On an IOException this placeholder is returned and new JSONArray rejects it, so that
            // tick is ignored, the baseline stays as it was and polling goes on.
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
                // With a one-element array such as ["12.5"], the first response stores 12.5 as the
                // baseline and later responses compare their value against it; every element is
                // parsed in turn.
                for (int i = 0; i < jsonArray.length(); i++) {
                    newBalance = Double.parseDouble(jsonArray.getString(i));

                    if (hasBaseline == false) {

                        balance = Double.parseDouble(jsonArray.getString(i));
                        hasBaseline = true;
                    } else {

                        if (balance != newBalance) {

                            handler.removeCallbacks(myRunnable);

                            // Example: a baseline of 10.0 and a new value of 15.5 give dif 5.5,
                            // shown as the text "5.5"; a drop gives a negative number.
                            double dif = newBalance - balance;
                            // Responses already queued compare against the new balance, so one
                            // change shows one dialog.
                            balance = newBalance;

                            AlertDialog.Builder builder;
                            // The Material alert theme is applied only on API 21 and above.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                            } else {
                                builder = new AlertDialog.Builder(context);
                            }
                            builder.setTitle(Language.s73Text)
                                    .setMessage(dif + "");

                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    finish();
                                }
                            });

                            builder.show();
                        }
                    }
                }

                // Reached only when the response parsed, so a failed request leaves the dialog to
                // the image task.
                pd.dismiss();

            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Downloads one bitmap off the main thread and puts it into the ImageView given to the
     * constructor.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            // try-with-resources closes the stream; any failure, a malformed URL included, is
            // logged and yields null.
            try (InputStream in = new java.net.URL(urldisplay).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            // This dismisses the loading dialog even if the balance has not been read yet.
            pd.dismiss();

            bmImage.setImageBitmap(result);
        }
    }
}
