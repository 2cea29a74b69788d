package com.briverel.gcprint.utils;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class RetrieveImage extends AsyncTask<String, Void, Drawable> {

    private ImageView imageView;
    private String imageUrl;

    public RetrieveImage(ImageView iv, String url) {
        this.imageView = iv;
        this.imageUrl = url;
    }

    @Override
    protected Drawable doInBackground(String... urls) {
        // Uses the URL given to the constructor; the varargs passed to execute() are ignored.
        // Any failure, including a non-stream content type, yields null. The stream is closed
        // either way.
        try (InputStream stream = (InputStream) new URL(imageUrl).getContent()) {
            return Drawable.createFromStream(stream, "GC");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Drawable d) {
        // Runs on the UI thread; a null drawable clears the view.
        imageView.setImageDrawable(d);
    }
}
