/*
 * Lists events in a grid, one cell per entry of the events list. Each cell shows the event's name
 * at once. It also starts a DownloadImageTask, which fetches the picture from imgUrl in the
 * background and puts the bitmap on that cell's ImageView when done.
 */
package com.fenbebex.cinqcoins;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * One grid cell per event: its picture, downloaded, and its name.
 */
public class EventsCustomListAdadpter extends BaseAdapter {
    /**
     * The list is held by reference, so the cell count follows its current size.
     */
    ArrayList<Events> events;
    LayoutInflater layoutInflater;

    public EventsCustomListAdadpter(Activity activity, ArrayList<Events> events) {
        this.events = events;
        this.layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.events_grid_item, null);
        ((TextView) view.findViewById(R.id.eventName)).setText(events.get(position).name);
        // Every getView call starts its own download; nothing is cached, so a redrawn cell fetches
        // its picture again.
        new DownloadImageTask((ImageView) view.findViewById(R.id.eventImage)).execute(events.get(position).imgUrl);
        return view;
    }

    /**
     * Static, so the task holds only the ImageView and no reference to the adapter.
     */
    private static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            // try-with-resources closes the stream. Any exception, such as a bad URL, a network
            // failure or a decoding failure, is caught below.
            try (InputStream in = new URL(urls[0]).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
                // A null bitmap makes onPostExecute clear the image, so a failed download leaves
                // the cell without a picture.
                return null;
            }
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}
