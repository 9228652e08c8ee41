/*
 * Collects a new member's name, email and phone number and registers them with the server.
 * attemptRegister checks that the name and phone are filled in, then shows the terms of service in
 * a WebViewDialog. Only if the user agrees does register post the form to the register endpoint.
 * The server's ok flag decides what comes next: its success message, whose dismissal closes the
 * screen, or its error message.
 */
package com.welrator.ppob.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrator.ppob.R;
import com.welrator.ppob.dialog.WebViewDialog;
import com.welrator.ppob.utils.AppUtils;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.BasicNameValuePair;
import com.koushikdutta.async.http.NameValuePair;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    /**
     * Input fields looked up in setupViews. All five have their errors cleared on each attempt.
     */
    AutoCompleteTextView nameField, emailField, phoneField, passwordField, confirmPasswordField;

    /**
     * Context for intents, dialogs and callbacks, assigned in onCreate before setupViews runs.
     */
    RegisterActivity activity;
    /**
     * Built in setupViews, then shown by register and dismissed in its response callback.
     */
    private MaterialDialog progressDialog;
    private void setupToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Pendaftaran Baru");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupViews() {
        progressDialog = new MaterialDialog.Builder(this)
                .content("Loading...")
                .progress(true, 0)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build();

        nameField = (AutoCompleteTextView) findViewById(R.id.txtNama);
        emailField = (AutoCompleteTextView) findViewById(R.id.txtEmail);
        phoneField = (AutoCompleteTextView) findViewById(R.id.txtHP);
        passwordField = (AutoCompleteTextView) findViewById(R.id.txtPassword1);
        confirmPasswordField = (AutoCompleteTextView) findViewById(R.id.txtPassword2);

        Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });

        // Opens the privacy policy in WebActivity, which reads the title and url extras set here.
        findViewById(R.id.txtPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, WebActivity.class);
                i.putExtra("title", "Kebijakan Privasi");
                i.putExtra("url", "http://service.example/privacy/");
                startActivity(i);
            }
        });
    }

    private void attemptRegister() {
        // Clears errors from any earlier attempt so only the current problems are shown.
        nameField.setError(null);
        emailField.setError(null);
        phoneField.setError(null);
        passwordField.setError(null);
        confirmPasswordField.setError(null);

        // Name and phone are trimmed, so input made only of spaces counts as empty; email is sent
        // as typed.
        final String nama = nameField.getText().toString().trim();
        final String handphone = phoneField.getText().toString().trim();
        final String email = emailField.getText().toString();

        View focusView = null;
        boolean cancel = false;

        // The else-if flags only the first empty field. With both blank, only the name shows an
        // error.
        if (TextUtils.isEmpty(nama)) {
            nameField.setError("Field required");
            cancel = true;
            focusView = nameField;
        } else if (TextUtils.isEmpty(handphone)) {
            phoneField.setError("Field required");
            cancel = true;
            focusView = phoneField;
        }

        /*Jika ada error*/
        if (cancel) {
            if (focusView != null) {
                focusView.requestFocus();
            }
            return;
        }

        // Registration waits for the terms dialog. Declining does nothing, so the form stays
        // filled in for another try.
        WebViewDialog.AgreementListener listener = new WebViewDialog.AgreementListener() {
            @Override
            public void onResult(boolean isAgree) {
                if (isAgree) {
                    register(nama, email, handphone);
                }
            }
        };

        WebViewDialog dialog = new WebViewDialog(activity, "Syarat dan Ketentuan", "http://service.example/tos/", listener);
        dialog.show();
    }

    /**
     * Posts nama, email and hp as a form. The progress dialog blocks input until the callback
     * dismisses it, which happens on every outcome.
     */
    void register(String nama, String email, String handphone) {
        progressDialog.show();

        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("nama", nama));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("hp", handphone));

        final UrlEncodedFormBody mEntity = new UrlEncodedFormBody(params);
        Log.d("APP_LOG", "Submitting: https://service.example/api/memberapi.php?act=register" + params.toString());
        AsyncHttpPost post = new AsyncHttpPost("https://service.example/api/memberapi.php?act=register");

        post.setBody(mEntity);
        AppUtils.getHttpClient().executeString(post, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, String result) {
                progressDialog.dismiss();

                if (e != null) {
                    String msg = e.getMessage();
                    // Some exceptions carry no message, so a fixed text takes its place and the
                    // dialog is never empty.
                    if (msg == null) {
                        msg = "Error connecting";
                    }
                    AppUtils.showMessageDialog(activity, msg);
                } else {
                    try {
                        // The body is parsed here rather than by the client, so a non-JSON or
                        // incomplete response lands in the JSONException branch.
                        JSONObject jsonObject = new JSONObject(result);
                        String okStr = jsonObject.getString("ok");
                        String message;
                        if (okStr.equals("1")) {
                            //Success
                            message = jsonObject.getString("okmsg");
                            // finish runs only when the user presses the success dialog's button,
                            // so the message stays readable until then.
                            AppUtils.showDialogWithListener(activity, message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                        } else {
                            // A failure response must carry errmsg; without it, the catch shows
                            // the generic invalid-response text.
                            message = jsonObject.getString("errmsg");
                            AppUtils.showMessageDialog(activity, message);
                        }
                    } catch (JSONException e1) {
                        AppUtils.showMessageDialog(activity, "Invalid server response");
                    }
                }
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_sign_up);
        activity = this;
        setupToolbar();
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the form; any other item shows its title in a toast.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }

        return super.onOptionsItemSelected(item);
    }
}
