/*
 * Posts an array of multipart parts to a fixed URL with the Apache HTTP client on an AsyncTask
 * background thread, and reports only a coarse outcome string that onPostExecute logs.
 */
package com.quavidor.classic.apiclient;

import android.os.AsyncTask;

import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.quavidor.classic.utils.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Task that uploads multipart data to the server.
 *
 */
public class VolleyAsyncTask extends AsyncTask<String, String, String> {

    private Part[] mParts;
    private String mUrl;
    private String LOG_TAG = "VolleyAsyncTask";

    public VolleyAsyncTask(String url, Part[] parts) {
        mUrl = url;
        mParts = parts;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * The arguments are ignored; the URL and parts come from the constructor. Any HTTP response,
     * whatever its status code, returns data, and only an IOException returns error.
     */
    protected String doInBackground(String... args) {
        try {
            Log.d(LOG_TAG, "Uploading begining");
            HttpClient httpclient;
            HttpPost httppost;
            httpclient = new DefaultHttpClient();
            Log.d(LOG_TAG, "Upload url:" + mUrl);
            httppost = new HttpPost(mUrl);
            MultipartEntity entity = new MultipartEntity(mParts, httppost
                    .getParams());
            httppost.setEntity(entity);
            HttpResponse response = httpclient.execute(httppost);
            // The response content stream is closed so the connection is released; the body itself
            // is never read.
            if (response.getEntity() != null) {
                response.getEntity().getContent().close();
            }
            return "data";
        } catch (IOException ioException) {
            Log.e(LOG_TAG, "Could not upload file with error: "
                    + ioException);
            return "error";
        }
    }

    /**
     * Runs on the main thread with data or error and only logs it.
     */
    protected void onPostExecute(String result) {
        Log.d(LOG_TAG, result);
        super.onPostExecute(result);
    }
}
