/*
 * Lists a restaurant's events in a grid. On every resume it shows a progress dialog, starts a new
 * list, and downloads the events JSON for a category id derived from the restaurant id. An empty
 * result or any failure shows a dialog whose OK button closes the activity. Tapping an event opens
 * the flyer screen with that event's image URL.
 */
package com.fenbebex.cinqcoins;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventsActivity extends Activity {

    GridView listView;
    EventsCustomListAdadpter eventsCustomListAdadpter;
    ArrayList<Events> eventsArrayList;

    ImageView loading;
    String restoName;
    ProgressDialog pd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


    }

    /**
     * All loading happens here rather than in onCreate, so each return to this screen, for example
     * back from a flyer, reloads the events with a new dialog, a new list and a new request.
     */
    @Override
    public void onResume() {
        super.onResume();

        pd =new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(Language.s72Text);
        pd.show();
        loading = (ImageView)findViewById(R.id.loading);
        // The loading image is hidden at once, and again after a successful load.
        loading.setVisibility(View.INVISIBLE);

        listView = (GridView)findViewById(R.id.eventsListView);
         // A fresh list on each resume keeps a reload from appending duplicates to earlier
         // entries.
         eventsArrayList = new ArrayList<Events>();
        String restoId = ((MyApplication) getApplication()).restoId;
        restoName = ((MyApplication) getApplication()).restoName;
        this.setTitle(restoName);


        //eventid
        new GetEvents().execute("https://orders.example/mobile-app/v1/getEvents.php?cat_id="+getEventId(restoId));

        // i indexes eventsArrayList, the list the adapter was built from.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(EventsActivity.this, EventFlyerActivity.class);
                intent.putExtra("imgUrl", eventsArrayList.get(i).imgUrl);
                startActivity(intent);
            }
        });

    }
    /**
     * "739" maps to Settings.eventId, "796" to Settings.eventId2, and any other id to "67543". A
     * null restoId throws NullPointerException.
     */
    public String getEventId(String restoId) {
        if(restoId.equals("739"))
        {
            return Settings.eventId;
        }
        else if(restoId.equals("796"))
        {
            return Settings.eventId2;
        }
        else
        {
            return "67543";
        }
    }

    private class GetEvents extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // On an IOException the result stays "UNDEFINED", which is not JSON, so onPostExecute
            // falls into its catch and shows the error dialog.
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
                exception.printStackTrace();
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                final JSONArray Jarray = new JSONArray(result);
                // An empty array means no events: the s28/s29 message is shown, and its OK button
                // closes the screen.
                if (Jarray.length() == 0) {
                    pd.dismiss();
                    showMessageAndDismiss(Language.s28Text, Language.s29Text);
                } else {

                    for (int i = 0; i < Jarray.length(); i++) {
                        JSONObject object = Jarray.getJSONObject(i);

                        Events events = new Events();

                        // A missing key throws and jumps to the catch below, leaving the list
                        // partly filled and the grid with no adapter.
                        events.name = object.getString("name");
                        events.description = object.getString("description");
                        events.imgUrl = object.getString("imgUrl");

                        eventsArrayList.add(events);

                    }

                    pd.dismiss();
                    loading.setVisibility(View.INVISIBLE);

                    eventsCustomListAdadpter = new EventsCustomListAdadpter(EventsActivity.this, eventsArrayList);

                    listView.setAdapter(eventsCustomListAdadpter);

                }


            } catch (Exception exception) {
                pd.dismiss();
                showMessageAndDismiss("Error",Language.s30Text);
            }
        }
    }

    /**
     * Every message shown here ends the screen, because the only button calls finish.
     */
    public void showMessageAndDismiss(String title, String message) {


        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = null;
        // From Lollipop on, the dialog uses the Material alert theme; older versions use the
        // default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(EventsActivity.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(EventsActivity.this);
        }
        builder.setTitle(title).setMessage(message);


        // Add the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });


        // Create and show the AlertDialog
        builder.show();

    }

}
