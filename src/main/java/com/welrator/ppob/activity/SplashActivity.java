/*
 * Shows a splash screen for three seconds, then opens the login screen or the main screen
 * depending on whether a token is stored. onCreate runs AppUtils.init first, before the delay task
 * reads preferences.
 */
package com.welrator.ppob.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welrator.ppob.R;
import com.welrator.ppob.utils.AppUtils;

public class SplashActivity extends AppCompatActivity {
    SplashActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        activity = this;

        // Must run before SplashTask reads the token through AppUtils.getPref.
        AppUtils.init(this);
        new SplashTask().execute();
    }

    private class SplashTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                //Timer for three seconds
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Finishing the splash keeps it off the back stack, so pressing back from the next
            // screen does not return here.
            finish();
            String token = AppUtils.getPref(activity, "token");
            // A missing token is treated like an empty one and sends the user to login.
            if (token == null)
                token = "";
            Intent i;

            if (token.isEmpty()) {
                i = new Intent(getApplicationContext(), LoginActivity.class);
            } else {
                i = new Intent(getApplicationContext(), MainActivity.class);
            }
            startActivity(i);
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
        }
    }
}
