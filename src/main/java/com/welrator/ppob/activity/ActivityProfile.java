/*
 * Shows the signed-in member's profile from saved preferences and lets the user change the photo,
 * edit name, counter name and address, change the password, open the deposit, history and mutation
 * screens, or log out. A photo change runs through a chain: a tap on the image calls pickImage,
 * which checks permissions and launches the picker; onActivityResult passes the chosen Uri to
 * LoadImageTask, which decodes it on a worker thread; onPhotoDecoded then calls uploadPhoto. Every
 * server call is signed the same way, from a time-based trxId, the stored mitraid and the token,
 * and the server replies with JSON whose "ok" field is "1" on success and which carries errmsg or
 * okmsg. After a successful photo or profile save, a local "doCmd" broadcast with cmd "refresh"
 * asks other listeners to reload. The activity and progressDialog fields are set in onCreate and
 * must exist before any request method runs.
 */
package com.welrator.ppob.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrator.ppob.R;
import com.welrator.ppob.utils.AppUtils;
import com.welrator.ppob.utils.ImagePicker;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.BasicNameValuePair;
import com.koushikdutta.async.http.body.StringPart;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import java.io.File;
import java.io.InputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityProfile extends AppCompatActivity {

    /**
     * Set to this in onCreate and used as the Context inside the anonymous callbacks; it stays
     * null until onCreate runs.
     */
    ActivityProfile activity;
    /**
     * Shared picker instance: it launches the chooser, corrects bitmap orientation, and supplies
     * the output file that uploadPhoto sends.
     */
    private final ImagePicker imagePicker = ImagePicker.getInstance();
    /**
     * Indeterminate, non-cancelable dialog shared by saveProfile and changePassword; each shows it
     * before its request and dismisses it first thing in the callback.
     */
    private MaterialDialog progressDialog;

    /**
     * The decoded bitmap only serves as a success check; what gets uploaded is the picker's output
     * file path, not the bitmap itself.
     */
    private void onPhotoDecoded(Bitmap bm) {
        if (bm != null) {
            uploadPhoto(imagePicker.getOutputFile().getAbsolutePath());
        } else {
            AppUtils.showMessageDialog(activity, "Can't get image");
        }
    }

    /**
     * Shows a determinate 0 to 100 dialog, sends a signed multipart request with the file, and on
     * success stores the returned image path, reloads the ImageView and broadcasts a refresh.
     */
    private void uploadPhoto(String path) {
        final MaterialDialog md = new MaterialDialog.Builder(activity)
                .content("Loading...")
                .progress(false, 100, true)
                .canceledOnTouchOutside(false)
                .build();
        md.setProgress(0);
        md.show();

        // The compact current time acts as the transaction id; buildPin derives the sign from this
        // id, idmitra and pkey, so the same three values must also be sent as parts.
        String trxId = AppUtils.getCurrentCompactTime();
        String idmitra = AppUtils.getPref(activity, "mitraid");
        String pkey = AppUtils.getPref(activity, "token");
        AppUtils.init(activity);

        // multipart upload with progress reporting
        Ion.with(activity)
                .load("https://service.example/api/memberapi.php?act=setfoto")
                .uploadProgress(new ProgressCallback() {
                    @Override
                    public void onProgress(long loaded, long total) {
                        // The multiplication is done in long before the cast, so large files do
                        // not overflow; for example, 512 of 2048 bytes gives 51200 / 2048 = 25
                        // percent.
                        int pct = (int) (loaded * 100 / total);
                        md.setProgress(pct);
                    }
                })
                .setTimeout(15000)
                .addMultipartParts(new StringPart("idmitra", idmitra))
                .addMultipartParts(new StringPart("pkey", pkey))
                .addMultipartParts(new StringPart("trxid", trxId))
                .addMultipartParts(new StringPart("sign", AppUtils.buildPin(trxId, idmitra, pkey)))
                .setMultipartFile("file", new File(path))
                .asString()
                .setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {

                // Dismissed before any branch, so the dialog also closes on network errors, server
                // errors and parse failures.
                md.dismiss();

                if (e != null) {

                    String msg = e.getMessage();
                    // Some exceptions carry no message, so a fixed text is shown instead of null.
                    if (msg == null) msg = "Error connecting";
                    AppUtils.showMessageDialog(activity, msg);
                    return;

                } else {

                    try {

                        JSONObject resJSON = new JSONObject(result);

                        Log.d("PPOB", "Result: " + resJSON.toString());

                        String imgURL, msg;

                        // Any "ok" value other than the string "1" counts as failure; a missing
                        // key makes getString throw, which the JSONException handler below
                        // catches.
                        if (!resJSON.getString("ok").equals("1")) {
                            msg = resJSON.getString("errmsg");
                            // An empty errmsg from the server is replaced so the dialog is never
                            // blank.
                            if (msg.isEmpty()) msg = "Undefined error";
                            AppUtils.showMessageDialog(activity, msg);
                            return;
                        }

                        // The server returns a path relative to the host, which is stored and
                        // later prefixed when loading the image.
                        imgURL = resJSON.getString("imageurl");
                        msg = resJSON.getString("okmsg");

                        // save img url
                        AppUtils.savePref(activity, "imageurl", imgURL);

                        // An empty path skips the image reload and the broadcast, but okmsg is
                        // still shown below.
                        if (!imgURL.isEmpty()) {

                            // update image here
                            Ion.with((ImageView) findViewById(R.id.image))
                                    .placeholder(R.drawable.empty_photo)
                                    .error(R.drawable.empty_photo)
                                    .load("http://service.example" + imgURL + "?ts=" + AppUtils.getCurrentCompactTime());

                            // ask listeners to refresh
                            Intent intent = new Intent("doCmd");
                            intent.putExtra("cmd", "refresh");
                            // Other components registered with LocalBroadcastManager for "doCmd"
                            // can react to the "refresh" command, for example to show the new
                            // photo.
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                        }

                        AppUtils.showMessageDialog(activity, msg);

                    } catch (JSONException e2) {
                        // A parse failure shows the exception text, or the fallback text when that
                        // is empty.
                        String msg = e2.getMessage();
                        if (msg.isEmpty()) msg = "Undefined error";
                        AppUtils.showMessageDialog(activity, msg);
                    }

                }

            }
        });
    }

    /**
     * The parameters are final so that the callback can store exactly the values that were sent;
     * preferences change only after the server answers "ok" = "1".
     */
    private void saveProfile(final String nama, final String namaloket, final String alamat) {

        progressDialog.show();

        // Uses the same signing scheme as uploadPhoto: the time-based trxId plus the stored
        // mitraid and token.
        String trxId = AppUtils.getCurrentCompactTime();
        String idmitra = AppUtils.getPref(activity, "mitraid");
        String pkey = AppUtils.getPref(activity, "token");
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("idmitra", idmitra));
        params.add(new BasicNameValuePair("pkey", pkey));
        params.add(new BasicNameValuePair("trxid", trxId));
        params.add(new BasicNameValuePair("sign", AppUtils.buildPin(trxId, idmitra, pkey)));
        params.add(new BasicNameValuePair("nama", nama));
        params.add(new BasicNameValuePair("namaloket", namaloket));
        params.add(new BasicNameValuePair("alamat", alamat));

        // The parameters are sent as an application/x-www-form-urlencoded body.
        UrlEncodedFormBody entity = new UrlEncodedFormBody(params);
        Log.d("PPOB", "Submitting: https://service.example/api/memberapi.php?act=saveprofile");

        AsyncHttpPost req = new AsyncHttpPost("https://service.example/api/memberapi.php?act=saveprofile");
        req.setBody(entity);

        // executeJSONObject parses the response body as a JSONObject before the callback runs; the
        // view updates inside are wrapped in runOnUiThread.
        AppUtils.getHttpClient().executeJSONObject(req, new AsyncHttpClient.JSONObjectCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, JSONObject resJSON) {

                progressDialog.dismiss();

                if (e != null) {
                    AppUtils.showMessageDialog(activity, e.getMessage());
                    return;
                }

                try {

                    Log.d("PPOB", "Result: " + resJSON.toString());

                    // On failure the server's errmsg is shown and neither the preferences nor the
                    // screen are touched.
                    if (!resJSON.getString("ok").equals("1")) {
                        AppUtils.showMessageDialog(activity, resJSON.getString("errmsg"));
                        return;
                    }

                    // Preferences are written before the UI update, because the text views below
                    // read their values back from preferences.
                    AppUtils.savePref(activity, "nama", nama);
                    AppUtils.savePref(activity, "namaloket", namaloket);
                    AppUtils.savePref(activity, "alamat", alamat);

                    final String msg = resJSON.getString("okmsg");
                    // Posting to the main thread keeps the dialog, the TextView updates and the
                    // broadcast on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            AppUtils.showMessageDialog(activity, msg);
                            ((TextView) findViewById(R.id.txtnama)).setText(AppUtils.getPref(activity, "nama"));
                            ((TextView) findViewById(R.id.txtloket)).setText(AppUtils.getPref(activity, "namaloket"));

                            // ask listeners to refresh
                            Intent intent = new Intent("doCmd");
                            intent.putExtra("cmd", "refresh");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        }
                    });

                } catch (JSONException e3) {
                    // A missing key or a malformed body both end up here with a generic message.
                    AppUtils.showMessageDialog(activity, "Invalid server response");
                }

            }
        });

    }

    /**
     * Explains why permissions are needed, then re-requests them when OK is tapped; there is no
     * negative button, so dismissing the dialog requests nothing.
     */
    private void showPermissionRationale(String title, String msg, final String[] perms, final int reqCode) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setTitle(title).
                setMessage(msg).
                setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                askPermissions(perms, reqCode);
            }
        });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * The system prompt appears asynchronously; the caller has already returned false, so the
     * picker is not launched in this tap.
     */
    private void askPermissions(String[] perms, int reqCode) {
        ActivityCompat.requestPermissions(activity, perms, reqCode);
    }

    /**
     * The Uri is wrapped in an array because the raw AsyncTask takes Object varargs and
     * doInBackground casts them back to Uri[].
     */
    private void loadImage(Uri path) {
        new LoadImageTask().execute(new Uri[]{path});
    }

    /**
     * Raw AsyncTask: doInBackground decodes off the main thread, and onPostExecute hands the
     * bitmap to onPhotoDecoded on the main thread; the bitmap field holds null when decoding
     * fails.
     */
    private class LoadImageTask extends AsyncTask {
        Bitmap bitmap;

        /**
         * Only the first Uri is read. The result is null when the resolver returns no stream, when
         * an exception is swallowed, or when memory runs out before any bitmap is assigned.
         */
        protected Bitmap decodeUri(Uri... params) {
            InputStream is = null;
            try {

                // The stream is closed before the orientation fix, which then works on the decoded
                // bitmap only, and again in finally when decoding fails.
                is = activity.getContentResolver().openInputStream(params[0]);
                if (is != null) {
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();

                    // The orientation-fixed result replaces the decoded bitmap and is what gets
                    // returned.
                    bitmap = imagePicker.fixOrientation(activity, bitmap);
                }

            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
                // An OutOfMemoryError during decoding is caught so the task can finish, and a
                // garbage collection is requested.
                System.gc();
            } finally {
                try {
                    if (is != null) is.close();
                } catch (IOException e) {
                }
            }

            return bitmap;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // This cast is valid only because loadImage passes a Uri[].
            return decodeUri((Uri[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // A null result reaches onPhotoDecoded, which shows the "Can't get image" message.
            deliverResult((Bitmap) result);
        }

        protected void deliverResult(Bitmap result) {
            onPhotoDecoded(result);
        }
    }

    /**
     * Below API 23, permissions are granted at install, so this returns true. Otherwise both
     * storage and camera must be granted; if either is missing, a request is started and false is
     * returned, so pickImage does nothing on this tap.
     */
    private boolean hasStoragePermissions() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {

            boolean camera, storage;

            storage = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            camera = activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

            // Both flags are already computed, so the non-short-circuit & behaves like &&.
            if (storage & camera) {
                return true;
            } else {

                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

                // Only the camera permission decides whether the rationale dialog appears first;
                // both paths request the pair with request code 40000.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {

                    // The rationale dialog's message is the app name string resource.
                    showPermissionRationale("Permission Needed", getString(R.string.app_name), perms, 40000);
                    return false;

                } else {
                    askPermissions(perms, 40000);
                    return false;
                }
            }
        }
    }

    public void onImagePicked(Uri filePath) {
        loadImage(filePath);
    }

    /**
     * Unlike saveProfile, this stores nothing locally and broadcasts nothing; it only shows the
     * server's okmsg or errmsg.
     */
    public void changePassword(String oldPwd, String newPwd) {

        progressDialog.show();

        // sign it
        String trxId = AppUtils.getCurrentCompactTime();
        String idmitra = AppUtils.getPref(activity, "mitraid");
        String pkey = AppUtils.getPref(activity, "token");
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("idmitra", idmitra));
        params.add(new BasicNameValuePair("pkey", pkey));
        params.add(new BasicNameValuePair("trxid", trxId));
        params.add(new BasicNameValuePair("sign", AppUtils.buildPin(trxId, idmitra, pkey)));
        params.add(new BasicNameValuePair("oldpwd", oldPwd));
        params.add(new BasicNameValuePair("newpwd", newPwd));

        UrlEncodedFormBody entity = new UrlEncodedFormBody(params);
        Log.d("PPOB", "Submitting: https://service.example/api/memberapi.php?act=changepass");

        AsyncHttpPost req = new AsyncHttpPost("https://service.example/api/memberapi.php?act=changepass");
        req.setBody(entity);

        AppUtils.getHttpClient().executeJSONObject(req, new AsyncHttpClient.JSONObjectCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, JSONObject resJSON) {

                progressDialog.dismiss();

                if (e != null) {
                    String msg = e.getMessage();
                    // Some exceptions carry no message, so a fixed text is shown instead of null.
                    if (msg == null) msg = "Error connecting";
                    AppUtils.showMessageDialog(activity, msg);
                    return;
                }

                try {
                    Log.d("PPOB", "Result: " + resJSON.toString());

                    String msg;

                    // Whatever the outcome, exactly one message is chosen and shown; a missing key
                    // throws and falls through to the generic message.
                    if (!resJSON.getString("ok").equals("1")) {
                        msg = resJSON.getString("errmsg");
                    } else {
                        msg = resJSON.getString("okmsg");
                    }

                    AppUtils.showMessageDialog(activity, msg);

                } catch (JSONException e3) {
                    AppUtils.showMessageDialog(activity, "Invalid server response");
                }

            }
        });

    }

    /**
     * The picker is launched only when permissions are already held; request code 20000 must match
     * the case in onActivityResult.
     */
    public void pickImage() {
        if (hasStoragePermissions())
            imagePicker.launchPicker(activity, 20000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the picker's request code 20000 is handled; other codes are ignored.
        switch (requestCode) {
            case 20000:
                // A cancelled pick returns a different result code and leaves the photo unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    onImagePicked(data.getData());
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the custom animation replaces the default one for
        // this finish.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Assigned before any listener or dialog is created, because they all use this field as
        // their Context.
        activity = this;

        // Built once here and reused by saveProfile and changePassword; it cannot be cancelled, so
        // it closes only when the request callback dismisses it.
        progressDialog = new MaterialDialog.Builder(this)
                .content("Processing...")
                .progress(true, 0)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build();

        /* init mapping */

        // name
        ((TextView) findViewById(R.id.txtnama)).setText(AppUtils.getPref(activity, "nama"));

        // loket
        ((TextView) findViewById(R.id.txtloket)).setText(AppUtils.getPref(activity, "namaloket"));

        // photo
        ImageView imgPhoto = (ImageView) findViewById(R.id.image);
        // A stored server path is preferred; when it is empty, a path is built from userid, for
        // example userid "42" gives "/imguser/42.jpg". The ts query value on the load keeps a
        // cached old photo from being shown.
        String photoURL = AppUtils.getPref(activity, "imageurl");
        if (photoURL.isEmpty()) {
            photoURL = "/imguser/" + AppUtils.getPref(activity, "userid") + ".jpg";
        }

        // timestamp added to avoid getting a cached image
        Ion.with(imgPhoto).placeholder(R.drawable.empty_photo).error(R.drawable.empty_photo)
                .load("http://service.example" + photoURL + "?ts=" + AppUtils.getCurrentCompactTime());

        // balance
        ((TextView) findViewById(R.id.txtsaldo)).setText(
                String.format("Rp %s", AppUtils.getPref(activity, "saldo")));

        // phone
        ((TextView) findViewById(R.id.txtMSISDN)).setText(AppUtils.getPref(activity, "msisdn"));

        // email
        ((TextView) findViewById(R.id.txtEmail)).setText(AppUtils.getPref(activity, "email"));

        /* end init mapping */

        findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        // The deposit, history and mutation rows each start their screen with a plain Intent and
        // no extras.
        findViewById(R.id.rowDeposit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DepositActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.rowHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, HistoryActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.rowMutasi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MutasiActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.rowLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirming clears only the token preference and finishes this screen; the other
                // stored profile values stay.
                AppUtils.showYesNoDialog(activity, "Logout aplikasi?",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                AppUtils.savePref(activity, "token", "");
                                finish();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                );
            }
        });

        findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built first so that its custom view exists and can be pre-filled
                // from preferences before show.
                MaterialDialog dialog = new MaterialDialog.Builder(activity)
                        .title("Update Profile")
                        .customView(R.layout.input_profile, true)
                        .positiveText("Update")
                        .negativeText("Batal")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                View view = dialog.getCustomView();
                                // Guards the lookups below in case the dialog has no custom view.
                                if (view == null) return;

                                AppCompatEditText inputNama;
                                AppCompatEditText inputLoket;
                                AppCompatEditText inputAlamat;

                                inputNama = (AppCompatEditText) view.findViewById(R.id.txtNama);
                                inputLoket = (AppCompatEditText) view.findViewById(R.id.txtLoket);
                                inputAlamat = (AppCompatEditText) view.findViewById(R.id.txtAlamat);

                                String nama = inputNama.getText().toString().trim();
                                String loket = inputLoket.getText().toString().trim();
                                String alamat = inputAlamat.getText().toString().trim();

                                // Only the name is required; the counter name and the address may
                                // be sent empty.
                                if (nama.isEmpty()) {
                                    AppUtils.showMessageDialog(activity, "Data tidak lengkap");
                                    return;
                                }

                                saveProfile(nama, loket, alamat);
                            }
                        })
                        .build();

                // set value
                View view = dialog.getCustomView();

                ((AppCompatEditText) view.findViewById(R.id.txtAlamat)).setText(AppUtils.getPref(activity, "alamat"));
                ((AppCompatEditText) view.findViewById(R.id.txtNama)).setText(AppUtils.getPref(activity, "nama"));
                ((AppCompatEditText) view.findViewById(R.id.txtLoket)).setText(AppUtils.getPref(activity, "namaloket"));

                dialog.show();

            }
        });

        findViewById(R.id.rowPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The password dialog starts empty, unlike the profile dialog, and validates its
                // input before any request is made.
                MaterialDialog dialog = new MaterialDialog.Builder(activity)
                        .title("Ganti Password")
                        .customView(R.layout.input_password, true)
                        .positiveText("Ganti")
                        .negativeText("Batal")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                View view = dialog.getCustomView();
                                if (view == null) return;

                                AppCompatEditText inputPwd;
                                AppCompatEditText inputPwd2;
                                AppCompatEditText inputPwd3;

                                inputPwd = (AppCompatEditText) view.findViewById(R.id.txtOldPassword);
                                inputPwd2 = (AppCompatEditText) view.findViewById(R.id.txtPassword);
                                inputPwd3 = (AppCompatEditText) view.findViewById(R.id.txtPassword2);

                                String oldPassword = inputPwd.getText().toString().trim();
                                String password = inputPwd2.getText().toString().trim();
                                String password2 = inputPwd3.getText().toString().trim();

                                // The old and the new password must both be non-empty after
                                // trimming.
                                if (oldPassword.isEmpty() || password.isEmpty()) {
                                    AppUtils.showMessageDialog(activity, "Password tidak lengkap");
                                    return;
                                }

                                // The fields are compared after trimming, so "abc " and "abc"
                                // count as matching.
                                if (!password.equals(password2)) {
                                    AppUtils.showMessageDialog(activity, "Kedua password baru harus sama");
                                    return;
                                }

                                // Only the old password and the first new field are sent; the
                                // confirmation field is used only for the check above.
                                changePassword(oldPassword, password);
                            }
                        })
                        .build();

                dialog.show();

            }
        });
    }

}
