/*
 * Signs a member in or starts a password reset by posting form fields to a remote member API and
 * acting on its JSON reply. onCreate sets the activity reference and calls setupViews, which
 * builds the shared loading dialog and wires the keyboard action and buttons to attemptLogin,
 * RegisterActivity and a reset dialog that leads to requestPasswordReset. Both requests show the
 * loading dialog before posting and dismiss it first thing in their callback. A successful login
 * stores the profile and configuration fields in preferences, then replaces this screen with
 * MainActivity.
 */
package com.welrator.ppob.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrator.ppob.R;
import com.welrator.ppob.utils.AppUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.BasicNameValuePair;
import com.koushikdutta.async.http.NameValuePair;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate before setupViews runs, so the anonymous listeners and HTTP
     * callbacks can reach the activity where their own this would be the callback object.
     */
    LoginActivity activity;
    private EditText passwordInput;
    private AutoCompleteTextView usernameInput;
    /**
     * Built once in setupViews and shared by both requests; it is not cancelable, so the
     * callback's dismiss is what closes it.
     */
    private MaterialDialog loadingDialog;

    /**
     * Accepts any string of two or more characters, so "a" fails and "ab" passes; attemptLogin
     * only calls it with a non-empty trimmed password.
     */
    private boolean isPasswordValid(String password) {
        String cdata = password;
        if (cdata.length() > 1) {
            return true;
        }
        return false;
    }

    private void setupViews() {
        loadingDialog = new MaterialDialog.Builder(this)
                .content("Loading...")
                .progress(true, 0)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build();

        usernameInput = (AutoCompleteTextView) findViewById(R.id.phone);
        passwordInput = (EditText) findViewById(R.id.password);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is the action id reported for the Enter key, which submits the form;
                // returning true consumes that event, while other editor actions return false and
                // keep their default handling.
                if (id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        findViewById(R.id.btnDaftar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });

        findViewById(R.id.txtForgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the activity field because inside this listener this refers to the
                // OnClickListener.
                new MaterialDialog.Builder(activity)
                        .title("Reset Password")
                        .customView(R.layout.input_reset, true)
                        .positiveText("Reset")
                        .negativeText("Batal")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                // getCustomView can return null, in which case the reset is
                                // dropped without a message.
                                View custom = materialDialog.getCustomView();
                                if (custom == null) {
                                    return;
                                }
                                // Trimming turns an all-whitespace entry into an empty string,
                                // which the next check rejects; no format check is made on the
                                // address.
                                String email = ((AppCompatEditText) custom.findViewById(R.id.txtEmail)).getText().toString().trim();
                                if (email.isEmpty()) {
                                    AppUtils.showMessageDialog(activity, "Data tidak lengkap");
                                    return;
                                }
                                requestPasswordReset(email);

                            }
                        })
                        .build().show();
            }
        });
    }

    private void attemptLogin() {
        // Reset errors.
        usernameInput.setError(null);
        passwordInput.setError(null);

        // Store values at the time of the login attempt.
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString().trim();

        // Each failed check sets cancel and overwrites focusView, so when both checks fail focus
        // ends on the username field because its check runs last. An empty password fails no check
        // and is sent as is.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            passwordInput.setError("Invalid password");
            focusView = passwordInput;
            cancel = true;
        }

        // Check that a username was entered.
        if (TextUtils.isEmpty(username)) {
            usernameInput.setError("Field required");
            focusView = usernameInput;
            cancel = true;
        }


        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            loadingDialog.show();

            // The Firebase messaging token goes with the credentials so the server can link this
            // device to the account.
            String fcmtoken = FirebaseInstanceId.getInstance().getToken();
            ArrayList<NameValuePair> dataPost = new ArrayList<>();

            dataPost.add(new BasicNameValuePair("uname", username));
            dataPost.add(new BasicNameValuePair("passwd", password));
            dataPost.add(new BasicNameValuePair("fcmtoken", fcmtoken));

            // Encodes the three pairs as an application/x-www-form-urlencoded body for the POST.
            UrlEncodedFormBody body = new UrlEncodedFormBody(dataPost);
            // Credentials and tokens are kept out of the log.
            Log.d("PPOB", "Submitting: https://ppob.example/api/memberapi.php?act=login");

            AsyncHttpPost q = new AsyncHttpPost("https://ppob.example/api/memberapi.php?act=login");
            q.setBody(body);
            // executeString hands the whole response to onCompleted as a string, or an exception
            // if the request failed.
            AppUtils.getHttpClient().executeString(q, new AsyncHttpClient.StringCallback() {
                @Override
                public void onCompleted(Exception e, AsyncHttpResponse r, String body) {
                    // Dismissing before any branch means the network-error, server-error, success
                    // and parse-error paths all clear the spinner.
                    loadingDialog.dismiss();
                    if (e != null) {
                        // Some exceptions carry no message, so a fixed text is shown instead of
                        // null.
                        String msg = e.getMessage();
                        if (msg == null) {
                            msg = "Error connecting";
                        }
                        AppUtils.showMessageDialog(activity, msg);
                        return;
                    }
                    try {
                        // Any JSON problem, including a missing key in a getString call below,
                        // jumps to the catch and shows a generic message.
                        JSONObject obj = new JSONObject(body);
                        Log.d("PPOB", "Result: " + obj.optString("ok"));
                        // "ok" must read as the string "1" for success; any other value shows the
                        // server's "errmsg".
                        if (!obj.getString("ok").equals("1")) {
                            String msg = obj.getString("errmsg");
                            AppUtils.showMessageDialog(activity, msg);
                        } else {
                            AppUtils.savePref(activity, "nama", obj.getString("nama"));
                            // The server's "pkey" is stored under the preference name "token"; the
                            // preference names chosen here are the keys other code must read back.
                            AppUtils.savePref(activity, "token", obj.getString("pkey"));
                            // Because each getString throws on a missing key, a reply lacking a
                            // later field leaves the preferences saved before it in place and
                            // skips navigation.
                            AppUtils.savePref(activity, "saldo", obj.getString("saldo"));
                            AppUtils.savePref(activity, "msisdn", obj.getString("msisdn"));
                            AppUtils.savePref(activity, "mitraid", obj.getString("mitraid"));
                            AppUtils.savePref(activity, "userid", obj.getString("userid"));
                            AppUtils.savePref(activity, "username", obj.getString("username"));
                            AppUtils.savePref(activity, "alamat", obj.getString("alamat"));
                            AppUtils.savePref(activity, "email", obj.getString("email"));
                            AppUtils.savePref(activity, "namaloket", obj.getString("namaloket"));

                            // Support details come in a nested "config" object; the "cfg" prefix
                            // keeps its "alamat" and "email" apart from the member's own values
                            // saved above.
                            JSONObject config = obj.getJSONObject("config");
                            AppUtils.savePref(activity, "cfgalamat", config.getString("alamat"));
                            AppUtils.savePref(activity, "cfgphone", config.getString("phone"));
                            AppUtils.savePref(activity, "cfgemail", config.getString("email"));


                            // Finishing first takes the login screen off the back stack, so Back
                            // from MainActivity does not return here.
                            finish();
                            // The activity start and its transition are posted to the UI thread
                            // through runOnUiThread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.open_main, R.anim.close_next);
                                }
                            });
                        }

                    } catch (JSONException e1) {
                        AppUtils.showMessageDialog(activity, "Invalid server response");
                    }

                }
            });
        }
    }

    /**
     * Posts only the email address, with the same show, post, dismiss sequence as the login, and
     * reports the server's "okmsg" on success or "errmsg" on failure in a message dialog.
     */
    public void requestPasswordReset(String email) {
        loadingDialog.show();
        ArrayList<NameValuePair> dataPost = new ArrayList<>();
        dataPost.add(new BasicNameValuePair("email", email));

        UrlEncodedFormBody body = new UrlEncodedFormBody(dataPost);
        Log.d("PPOB", "Submitting: https://ppob.example/api/memberapi.php?act=forgot" + dataPost.toString());

        AsyncHttpPost q = new AsyncHttpPost("https://ppob.example/api/memberapi.php?act=forgot");
        q.setBody(body);
        AppUtils.getHttpClient().executeString(q, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse r, String body) {
                loadingDialog.dismiss();
                // A transport failure shows the exception text, or a fixed fallback when it has
                // none.
                if (e != null) {
                    String msg = e.getMessage();
                    if (msg == null) {
                        msg = "Error connecting";
                    }
                    AppUtils.showMessageDialog(activity, msg);
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(body);
                    Log.d("PPOB", "Result: " + obj.toString());
                    // Unlike login, success changes no state; either outcome only shows a message.
                    if (!obj.getString("ok").equals("1")) {
                        AppUtils.showMessageDialog(activity, obj.getString("errmsg"));
                    } else {
                        AppUtils.showMessageDialog(activity, obj.getString("okmsg"));
                    }

                } catch (JSONException e1) {
                    // Malformed JSON or a missing "ok", "errmsg" or "okmsg" key ends here.
                    AppUtils.showMessageDialog(activity, "Invalid server response");
                }

            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_login);

        // Must come before setupViews so the listeners it creates have a non-null activity to use.
        activity = this;
        setupViews();
    }

}
