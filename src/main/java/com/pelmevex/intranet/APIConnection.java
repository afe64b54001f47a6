/*
 * Runs one HTTP request off the main thread and hands the parsed JSON reply to a listener. The
 * constructor fixes the listener, verb, URL and request body. doInBackground opens the connection
 * with fixed headers and timeouts, sends the body for POST, PUT, PATCH and DELETE, and stores the
 * reply text and raw bytes in fields. onPostExecute then parses that text and calls the listener's
 * onDataArrival, then onFinishedLoading, after onStartLoading was called from onPreExecute.
 * Exceptions that reach the background step's handlers reset the reply to empty with code 0 and
 * cancel the task, so the listener gets onCancelled instead.
 */
package com.pelmevex.intranet;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class APIConnection extends AsyncTask<Object, String, Void> {

    private final String TAG = "API-CONNECTION";
    private APIConnectionInterface mInterface;
    private APIConnectionType method;
    private JSONObject json;
    private String url;
    private StringBuilder sbuilder;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    /**
     * Status code of the reply; 0 means no status was read, or a background handler reset it.
     */
    protected int httpResponseCode = 0;
    private String entity = null;
    private boolean DEBUG = false;
    private long timelapse_s = 0L;
    private long timelapse_e = 0L;
    /**
     * Built when the instance is created, so the token in MyApp.token_id at construction time is
     * the one sent, even if it changes before execute.
     */
    private final String [][] headers = {
            {"Authorization", "Token " + MyApp.token_id},
            {"Content-Type", "application/json;charset=utf-8"},
            {"Accept-Language", "es"}
    };

    public APIConnection(APIConnectionInterface listener, APIConnectionType mode, String URL, String entity) {
        super();
        mInterface = listener;
        method = mode;
        url = URL;
        this.entity = entity;
    }

    @Override
    protected Void doInBackground(Object... params) {
        InputStreamReader isr = null;
        BufferedReader br = null;
        InputStream in = null;
        OutputStream out = null;

        try {

            // Milliseconds: 30 s to read, 20 s to connect.
            int readTimeout = 30 * 1000, connectTimeout = 20 * 1000;
            sbuilder = new StringBuilder();
            url = convertURL(url);
            HttpURLConnection conn;

            // Only the write verbs send the entity; a null one goes out as an empty JSON object,
            // and printLog shows this value.
            if (entity == null) entity = "{}";
            URL url_http = new URL(url);

            if (url.startsWith("https://")) {
                conn = (HttpsURLConnection) url_http.openConnection();
            } else {
                conn = (HttpURLConnection) url_http.openConnection();
            }

            conn.setReadTimeout(readTimeout);
            conn.setConnectTimeout(connectTimeout);

            for (String[] header : headers){
                conn.addRequestProperty(header[0], header[1]);
            }

            // GET sends no body; the other branch lists the remaining four verbs, so every enum
            // value takes one of the two.
            if (method == APIConnectionType.GET) {

                conn.setDoInput(true);
                conn.setRequestMethod(method.toString());
                httpResponseCode = conn.getResponseCode();
                // Codes below 400, 201 and 204 included, read the body stream; the others read the
                // error stream. A null error stream makes the reader constructor throw, which ends
                // in the NullPointerException handler with an empty body and code 0.
                in = httpResponseCode < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
                isr = new InputStreamReader(in, "UTF-8");

            } else if (method == APIConnectionType.POST || method == APIConnectionType.PUT || method == APIConnectionType.PATCH || method == APIConnectionType.DELETE) {
                try {
                    conn.setRequestMethod(method.toString());
                    // Must come before getOutputStream; getResponseCode after the write is what
                    // completes the request and reads the status.
                    conn.setDoOutput(true);
                    byte[] outputInBytes = entity.getBytes("UTF-8");
                    out = conn.getOutputStream();
                    out.write(outputInBytes);
                    httpResponseCode = conn.getResponseCode();
                    in = httpResponseCode < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
                    isr = new InputStreamReader(in, "UTF-8");
                } catch (IOException exceptionIO) {
                    exceptionIO.printStackTrace();
                }

            }

            // Reached only when the write branch failed; the finally block still closes out.
            if (isr == null) {
                sbuilder.append("");
                return null;
            }

            // Wrapped so the finally block can close the reader, which also closes in; the bytes
            // themselves are read straight from in.
            br = new BufferedReader(isr);
            // The body is kept as the bytes served (getBody); its text is their UTF-8 reading.
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            sbuilder.append(body.toString("UTF-8"));

        }catch (NullPointerException e) {
            if (DEBUG) Log.d(TAG, "onBackground NullPointerException " + e.getMessage());
            sbuilder = new StringBuilder();
            httpResponseCode = 0;
            // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the
            // listener gets onCancelled and neither onDataArrival nor onFinishedLoading.
            cancel(true);
        } catch (RuntimeException e) {
            if (DEBUG) Log.d(TAG, "onBackground RuntimeException " + e.getMessage());
            sbuilder = new StringBuilder();
            httpResponseCode = 0;
            cancel(true);
        }catch (Exception e) {
            if (DEBUG) Log.d(TAG, "onBackground Exception " + e.getMessage());
            sbuilder = new StringBuilder();
            httpResponseCode = 0;
            cancel(true);
        } finally {

            if (br != null)
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            // Flushed and closed only after the reply was read; each step has its own catch so a
            // failed flush does not skip the close.
            if (out != null) {
                try {
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {

            if (DEBUG) timelapse_e  = System.currentTimeMillis();

            // Only text starting with { is parsed: an array, leading whitespace or an empty reply
            // leaves json null, and onDataArrival then receives null. Malformed text throws
            // JSONException, caught below.
            if (sbuilder != null && sbuilder.toString().startsWith("{"))
                json = new JSONObject(sbuilder.toString());

            // The listener sees data before onFinishedLoading. A RuntimeException from either call
            // jumps to the handlers below, which call onCancelled and skip the remaining steps,
            // including clearing sbuilder.
            printLog();
            GoRunning();
            hideDialog();

            if (sbuilder != null) {
                sbuilder.setLength(0);
                sbuilder.trimToSize();
            }
            sbuilder = null;
        } catch (RuntimeException e) {
            if (DEBUG) Log.d(TAG, "PostExecute RuntimeException " + e.getMessage());
            // Called directly rather than through cancel, since the background step has already
            // finished.
            onCancelled();
        } catch (Exception e) {
            if (DEBUG) Log.d(TAG, "PostExecute Exception " + e.getMessage());
            onCancelled();
        }
    }

    @Override
    protected void onCancelled()
    {
        if(mInterface!=null) mInterface.onCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (DEBUG) timelapse_s = System.currentTimeMillis();
        if(mInterface!=null) mInterface.onStartLoading(this);
    }

    private void GoRunning()
    {
        if(mInterface!=null){
            try {
                // A JSONException thrown by the listener is reported as a cancel, but hideDialog
                // still runs afterwards in onPostExecute, so the listener then also gets
                // onFinishedLoading.
                mInterface.onDataArrival(this, json, httpResponseCode);
            } catch (JSONException e) {
                cancel(true);
                onCancelled();
                e.printStackTrace();
            }
        }
    }

    private void printLog(){
        if(DEBUG){
            Log.d(TAG, "---------------------------------");
            // The token is masked: **** when one is set, empty otherwise. The time lapse uses
            // timestamps taken only when DEBUG is on, e.g. start 1000 and end 1250 give 250 ms.
            Log.d(TAG, String.format(Locale.getDefault(),"%s: %s", "TOKEN", MyApp.token_id != null ? "****" : ""));
            Log.d(TAG, String.format(Locale.getDefault(),"%s: %s", "URL", url));
            Log.d(TAG, String.format(Locale.getDefault(),"%s: %s | %s: %s | %s: %s ms", "METHOD", method.toString(), "HTTP CODE", String.valueOf(httpResponseCode), "TIME LAPSE", String.valueOf(timelapse_e - timelapse_s)));
            Log.d(TAG, String.format(Locale.getDefault(),"%s: %s", "ENTITY", entity != null ? entity : ""));
            if(json != null) Log.d(TAG, String.format(Locale.getDefault(),"%s: %s", "JSON", json.toString()));
        }
    }

    private void hideDialog(){
        if(mInterface!=null) mInterface.onFinishedLoading(this);
    }

    /**
     * Only spaces are encoded. A null input's NullPointerException is caught here and null is
     * returned, which makes new URL fail in doInBackground and end in one of its handlers.
     */
    private static String convertURL(String URL){
        String result = null;
        try {
            result = URL.trim().replace(" ", "%20");
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns a copy of the raw reply bytes, empty when nothing was read; meaningful once the
     * background step has finished.
     */
    byte[] getBody(){
        return body.toByteArray();
    }

    /**
     * Called on the main thread through AsyncTask: onStartLoading first, then normally
     * onDataArrival and onFinishedLoading, or onCancelled on failure.
     */
    public interface APIConnectionInterface {
        void onDataArrival(APIConnection obj, JSONObject json, int httpResponseCode) throws JSONException;

        void onStartLoading(APIConnection obj);

        void onFinishedLoading(APIConnection obj);

        void onCancelled(APIConnection obj);
    }

    public enum APIConnectionType {
        GET("GET"),
        POST("POST"),
        PUT("PUT"),
        PATCH("PATCH"),
        DELETE("DELETE");

        private String methodName;

        APIConnectionType(String methodName) {
            this.methodName = methodName;
        }

        @Override
        public String toString() {
            return this.methodName;
        }
    }
}
