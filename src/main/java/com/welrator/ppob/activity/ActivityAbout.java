/*
 * Shows an about screen built from a preference XML. It fills the address, email and contact
 * summaries from stored app preferences and sends clicks on the share, review, contact and email
 * entries through one listener. onCreate keeps the stored email and phone in fields, which
 * onPreferenceClick later uses to build a mailto intent or a call. The contact entry first asks
 * for confirmation, then requestCallPermission decides whether the call can go ahead. On Android M
 * and up without CALL_PHONE it asks for the permission instead, sometimes through
 * showCallPermissionDialog, and places no call on that tap.
 */
package com.welrator.ppob.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrator.ppob.R;
import com.welrator.ppob.utils.AppUtils;
import com.lb.material_preferences_library.PreferenceActivity;

public class ActivityAbout extends PreferenceActivity implements Preference.OnPreferenceClickListener {

    com.lb.material_preferences_library.custom_preferences.Preference emailPreference;
    com.lb.material_preferences_library.custom_preferences.Preference addressPreference;
    com.lb.material_preferences_library.custom_preferences.Preference contactPreference;

    /**
     * These are set in onCreate and read at click time, so the email and contact actions use the
     * values stored when the screen was created.
     */
    String email = "";
    String phone = "";

    @Override
    protected int getPreferencesXmlId() {
        // Every key looked up in onCreate must exist in this XML; otherwise findPreference returns
        // null and the following setSummary or setOnPreferenceClickListener call throws.
        return R.xml.pref_about;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super so the custom exit animation replaces the default one for the
        // finishing activity.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.lb.material_preferences_library.custom_preferences.Preference sharePreference = (com.lb.material_preferences_library.custom_preferences.Preference) findPreference("Bagikan");
        com.lb.material_preferences_library.custom_preferences.Preference reviewPreference = (com.lb.material_preferences_library.custom_preferences.Preference) findPreference("Review");

        addressPreference = (com.lb.material_preferences_library.custom_preferences.Preference) findPreference("Alamat");
        // The address is display-only: it gets a summary but no click listener, so its clicks
        // never reach onPreferenceClick.
        String address = AppUtils.getPref(this, "cfgalamat");
        addressPreference.setSummary(address);

        emailPreference = (com.lb.material_preferences_library.custom_preferences.Preference) findPreference("Email");
        email = AppUtils.getPref(this, "cfgemail");
        emailPreference.setSummary(email);
        emailPreference.setOnPreferenceClickListener(this);

        contactPreference = (com.lb.material_preferences_library.custom_preferences.Preference) findPreference("Kontak");
        phone = AppUtils.getPref(this, "cfgphone");
        contactPreference.setSummary(phone);
        contactPreference.setOnPreferenceClickListener(this);

        // All four clickable entries share this activity as their listener, and onPreferenceClick
        // tells them apart by key.
        sharePreference.setOnPreferenceClickListener(this);
        reviewPreference.setOnPreferenceClickListener(this);

        com.lb.material_preferences_library.custom_preferences.Preference appVersionPreference = (com.lb.material_preferences_library.custom_preferences.Preference) findPreference("appVersion");
        appVersionPreference.setSummary("2.1");
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        String key = preference.getKey();
        Intent intent;

        // Cases that build an intent break out to the shared startActivity below, while the
        // contact case returns early because its call starts from the dialog callback.
        switch (key) {

            case "Bagikan":
                // The share text is the app name followed by the store link; wrapping it in a
                // chooser makes the system always show the app picker.
                String shareBody = getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=com.welrator.ppob";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                intent = Intent.createChooser(sharingIntent, "Kirim Ke");
                break;
            case "Review":
                // Opens the store page in whatever app handles the web link.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.welrator.ppob"));
                break;
            case "Kontak":

                // The confirmation dialog shows the phone number read in onCreate, and only its
                // positive button leads to a call attempt.
                new MaterialDialog.Builder(ActivityAbout.this)
                        .content("Telpon ke " + phone + "?")
                        .positiveText("Ya")
                        .negativeText("Tidak")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // When the permission is missing, this returns false after
                                // starting the request, so no call is placed on this tap.
                                boolean isCanCall = requestCallPermission();
                                if (!isCanCall) return;
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + phone));
                                // ACTION_CALL needs CALL_PHONE at run time, so a SecurityException
                                // here is caught and logged rather than crashing the activity.
                                try {
                                    startActivity(intent);
                                } catch (SecurityException e) {
                                    Log.d("EXAMPLECO", e.toString() + "");
                                }
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                // Returning here skips the shared startActivity, because no intent was built for
                // this case.
                return true;
            case "Email":
                // SENDTO with a mailto URI limits the chooser to apps that handle email.
                intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:" + email));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, "");
                intent = Intent.createChooser(intent, "Kirim Email Menggunakan:");
                break;
            // Any other key is consumed with no action.
            default:
                return true;
        }
        startActivity(intent);
        return true;
    }

    // Returns true when calling is already allowed; otherwise asks for the permission.
    private boolean requestCallPermission() {
        // Below Android M, permissions are granted at install time, so true is returned at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // If this is true, an explaining dialog comes before the request; otherwise the
                // system prompt is shown directly.
                if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                    showCallPermissionDialog();
                } else {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 0);
                }
            } else return true;
        } else return true;
        // This is reached only when the permission was missing and either the rationale dialog or
        // the system request was started.
        return false;
    }

    /**
     * Explains why calling is needed and, on its positive button, makes the same CALL_PHONE
     * request as requestCallPermission. It is reached only from the M-and-up branch, which is why
     * the callback is marked TargetApi M.
     */
    private void showCallPermissionDialog() {
        new MaterialDialog.Builder(this)
                .title("Izinkan melakukan panggilan telepon?")
                .content("Telpon ke support " + getString(R.string.app_name))
                .positiveText("Izinkan")
                .negativeText(android.R.string.cancel)
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.M)
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 0);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();

    }
}
