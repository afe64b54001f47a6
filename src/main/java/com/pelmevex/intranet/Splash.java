package com.pelmevex.intranet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

public class Splash extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // If Play Services are unavailable, this screen never navigates anywhere.
        if (checkPlayServices()) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            // With REFRESH false the service only fetches a token if none was sent before, and
            // never contacts the server.
            intent.putExtra("REFRESH", false);
            startService(intent);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){
                @Override
                public void run(){
                    go();
                }
            }, 1000); // 1 segundos
        }
    }

    private void go() {
        if(MyApp.isUserLoged) {
            Uri data = getIntent().getData();
            if (data != null) {
                // A deep link opens the ticket of its numeric "q" query parameter. A missing or
                // non-numeric value opens the main screen instead.
                try {
                    goToInteractions(Integer.valueOf(data.getQueryParameter("q")));
                } catch (NumberFormatException e) {
                    goToMain();
                }
            } else {
                goToMain();
            }
        }else {
            goToLogin();
        }
    }

    /**
     * Overridden with an empty body so logout events do nothing while the splash is shown.
     */
    @Override
    public void onLogout() {
        // DO NOTHING!!!!
    }
}
