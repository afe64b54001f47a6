/*
 * Obtains a GCM registration token on a background worker, stores it in private shared preferences
 * and, on a refresh request, also sends it to the API. onHandleIntent reads the REFRESH extra and
 * fetches the token only when it has never been marked as sent or when a refresh is requested. The
 * sent flag is set to true as soon as sendRegistrationToServer returns, before any PUT answer
 * arrives, and set to false if anything throws. A failed PUT is retried through delayUpdate, which
 * reposts sendRegistrationToServer after ten seconds while the shared refreshIntent counter allows
 * it.
 */
package com.pelmevex.intranet;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String TOKEN_GCM = "registered_gcm_token";
    /**
     * Set from the REFRESH extra. The server PUT happens only while this is true, and an accepted
     * answer clears it.
     */
    private boolean refresh = false;
    // Number of retries already scheduled for the token update
    private int refreshIntent = 0;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if(bundle!=null) {
            refresh = bundle.getBoolean("REFRESH", false);
        }

        try {
            synchronized (TAG) {
                boolean sentToken = isDeviceTokenSentToServer();
                if (!sentToken || refresh) {
                    InstanceID instanceID = InstanceID.getInstance(this);
                    // The sender id comes from resources, and "GCM" is the scope passed to
                    // InstanceID.
                    String token = instanceID.getToken(getString(R.string.google_gcm_sender_id),
                            "GCM", null);
                    sendRegistrationToServer(token);
                    deviceTokenSentToServer(true);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            deviceTokenSentToServer(false);
        }
    }

    private void sendRegistrationToServer(final String token) {
        // Without a refresh, the token is not sent and only the local copy below is written.
        if(refresh) {
            MyApp app = MyApp.getInstance();
            if (app == null) {
                app = (MyApp) getApplicationContext();
            }
            // checkParameters runs before MyApp.isUserLoged is read. The PUT is skipped when no
            // user is logged in.
            app.checkParameters();

            if (MyApp.isUserLoged) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("device_token", token);
                    obj.put("is_ios", 0);
                    APIConnection api = new APIConnection(new APIConnection.APIConnectionInterface() {
                        @Override
                        public void onDataArrival(APIConnection apiConnection, JSONObject jsonObject, int sCode) {
                            // Status 0 and 500 count as failures and are retried. So are a body
                            // "status" of 0, a body with no readable status, and a cancelled
                            // request. Any other answer resets refresh and the retry counter.
                            if (sCode != 0 && sCode != 500) {
                                try {
                                    if (jsonObject.getInt("status") == 0) {
                                        delayUpdate(token);
                                    } else {
                                        refresh = false;
                                        refreshIntent = 0;
                                    }
                                } catch (JSONException e) {
                                    delayUpdate(token);
                                    e.printStackTrace();
                                }
                            } else {
                                delayUpdate(token);
                            }
                        }

                        @Override
                        public void onStartLoading(APIConnection conn) {

                        }

                        @Override
                        public void onFinishedLoading(APIConnection conn) {

                        }

                        @Override
                        public void onCancelled(APIConnection apiConnection) {
                            delayUpdate(token);
                        }
                    }, APIConnection.APIConnectionType.PUT, MyApp.api_url + "/tickets/update-token/", obj.toString());
                    api.execute();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The token is stored locally on every call, whether or not it was sent.
        saveDeviceToken(token);
    }

    /**
     * The counter starts at 0 and the limit check is <= 4, so retries are scheduled for counter
     * values 0 through 4. That gives at most five retries, each posted 10000 ms after the failure
     * that triggered it.
     */
    private void delayUpdate(final String token) {
        int MAX_INTENTS_REFRESH = 4;
        if(refreshIntent<=MAX_INTENTS_REFRESH) {
            refreshIntent++;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){
                @Override
                public void run(){
                    sendRegistrationToServer(token);
                }
            }, 10000);
        }
    }

    public void saveDeviceToken(String token) {
        // All three preference helpers use the same file, so the token and the sent flag are
        // stored together.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MIA_PREFERENCES_GCM", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(TOKEN_GCM, token);
        editor.apply();
    }

    public void deviceTokenSentToServer(boolean value) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MIA_PREFERENCES_GCM", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(SENT_TOKEN_TO_SERVER, value);
        editor.apply();
    }

    public boolean isDeviceTokenSentToServer() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MIA_PREFERENCES_GCM", Context.MODE_PRIVATE);
        return pref.getBoolean(SENT_TOKEN_TO_SERVER, false);
    }
}
