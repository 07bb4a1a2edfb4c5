/*
 * Runs one HTTP GET or POST off the UI thread and reports either the response body or an error
 * text to a WebRequestListener. The caller builds a WebRequest with a context, a listener, a
 * request type, a url and a Bundle of string parameters, then calls execute. execute checks
 * connectivity first and only then starts the AsyncTask. The task may show a non-cancelable
 * progress dialog, sends the parameters as a query string for GET or as a form body for POST, and
 * hands the result back on the UI thread. encodeUrl and isConnectionAvailable are static helpers
 * that also work on their own.
 */
package com.zenberel.manager.tracker.HttpConnection;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class WebRequest {
    private Context context;
    private WebRequestListener webRequestListener;
    private String url,requestType;
    private Bundle bundleParams;
    /**
     * Decides whether the task shows the progress dialog and later dismisses it; the constructor
     * always sets it.
     */
    private boolean progress_flag=true;
    public WebRequest(Context context, WebRequestListener webRequestListener,
                      String requestType, String url, Bundle bundleParams, boolean progress_flag) {
        this.context = context;
        this.webRequestListener = webRequestListener;
        this.url = url;
        this.requestType = requestType;
        this.bundleParams = bundleParams;
        this.progress_flag=progress_flag;
    }//end:WebRequest()
    public void execute() {
        // With no active, connected network no task is started, and the error reaches the listener
        // at once on the calling thread.
        if (isConnectionAvailable(context)) {
            new WebRequestAsyncTask().execute();
        } else {
            webRequestListener.onRequestError("No Internet Available");
        }
    }//end:execute()
// execute WebRequestAsyncTask
    private class WebRequestAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Created only when progress_flag is set, so it stays null otherwise.
         */
        private ProgressDialog progressDialog;
        /**
         * Written in doInBackground and read in onPostExecute to pick which listener callback gets
         * the result string; it starts as false.
         */
        private boolean isResponseSuccess;
        @Override
        protected void onPreExecute() {
            //showing the progress
            if(progress_flag) {
                progressDialog = ProgressDialog.show(context, "Please wait...",
                        "Please wait...", false);
            }
            super.onPreExecute();
        }//end:onPreExecute()
        @Override
        protected String doInBackground(String... urls) {
            String result = "";
            // Make a request to the server with the type of request
            if (requestType == WebServiceConstants.REQUEST_TYPE_GET) {
                //Url generated for GetRequest
                if (bundleParams != null) {
                    // The query is appended to the url field itself: a url ending in
                    // get_vehiclelist.php with a bundle holding id=7 becomes
                    // get_vehiclelist.php?id=7.
                    url += "?" + encodeUrl(bundleParams);
                    Log.e("URL: ", url);
                }
                HttpURLConnection urlConnection = null;
                try {
                    URL mUrl = new URL(url);
                    urlConnection = (HttpURLConnection) mUrl.openConnection();
                    urlConnection.setRequestMethod(requestType);
                    // Reading the response code sends the request; for an error status
                    // getInputStream then throws, so the catch turns it into an error result.
                    Log.e("WS Response Code: ", ""+urlConnection.getResponseCode());
                    result = read(urlConnection.getInputStream());
                    isResponseSuccess = true;
                } catch (Exception e) {
                    isResponseSuccess = false;
                    // The exception text becomes the string passed to onRequestError.
                    result = e.toString();
                } finally {
                    // Closes the response stream too, on success and on error.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }//end:finally()
            } else {
                // POST Request
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpPost httpPost = new HttpPost(url);
                    // With no parameters nothing is sent; isResponseSuccess keeps its false
                    // default, so the listener receives onRequestError with an empty string.
                    if (bundleParams == null) {
                        result = "";
                    } else {
                        // The bundle becomes a form body with one pair per key, read through
                        // getString, so the bundle is expected to hold string values.
                        List<NameValuePair> nameValuePair = new ArrayList<>(bundleParams.size());
                        for (String key : bundleParams.keySet()) {
                            nameValuePair.add(new BasicNameValuePair(
                                    key, bundleParams.getString(key)));
                        }//end:for()
                        Log.e("URL: ", url);
                        httpPost.setEntity(new UrlEncodedFormEntity(
                                nameValuePair));
                        HttpResponse response = httpClient.execute(httpPost);
                        HttpEntity resulEntity = response.getEntity();
                        // The status code is not checked here, so any body the server returns
                        // counts as success.
                        result = EntityUtils.toString(resulEntity);
                        Log.d("Response of POST request - :", "" + result);
                        isResponseSuccess = true;
                    }//end:if
                } catch (Exception e) {
                    isResponseSuccess = false;
                    result = e.toString();
                } finally {
                    // Each request has its own client: release its connections.
                    httpClient.getConnectionManager().shutdown();
                }//end:finally
            }//end:else()
            return result;
        }//end:doInBackground()

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.e("WebRequest Result: ", s);
            // Uses the same flag as onPreExecute, so the dialog is dismissed only if it was shown.
            if(progress_flag) {
                progressDialog.dismiss();
            }
            // Exactly one listener callback runs per started task, on the UI thread.
            if (isResponseSuccess) {
                webRequestListener.onRequestCompleted(s);
            } else {
                webRequestListener.onRequestError(s);
            }//end:else
        }//end:onPostExecute()
    }//end:WebRequestAsyncTask
//end:execute WebRequestAsyncTask
    public static String encodeUrl(Bundle parameters) {
        // A null bundle gives an empty string; an empty bundle does too, which leaves a bare '?'
        // on a GET url.
        if (parameters == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : parameters.keySet()) {
            // first stops an '&' from being written before the first pair.
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            // Keys and values are form-encoded, so a value "a b" is written as a+b; the pair order
            // follows the bundle's key set.
            sb.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(parameters.getString(key)));
        }
        return sb.toString();
    }//end:encodeUrl

//check the internet
    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check has to
        // come first.
        return (activeNetInfo != null) && activeNetInfo.isConnected();
    }//end:isConnectionAvailable()
//read the stream
    private String read(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
        // Lines are joined without separators, so a body "a\nb" comes back as "ab".
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }//end:for()
        in.close();
        return sb.toString();
    }//end:read()
// Interface for managing the result
    public interface WebRequestListener {
        public void onRequestCompleted(String result);
        /**
         * Receives the fixed offline message, an exception text, or an empty string for a POST
         * without parameters.
         */
        public void onRequestError(String error);
    }//end:WebRequestListener

}//end:WebRequest()
