/*
 * Runs a bill-payment transaction inside a dialog: the user enters a customer ID, an inquiry
 * request fetches the bill, a confirmed payment or a manual-advice request settles it, and the
 * receipt text is shown with print, share and close actions. Subclasses supply onInquiry,
 * showInquiryResult, onPayment and onManualAdvice, while this class wires the shared buttons and
 * sends the HTTP requests. The fields customerId, reffNumber, nominal, adminFee and params are
 * state shared with subclasses, and buildParams turns them into the form body. Each stage is shown
 * by switching the visibility of layout panels (lyrInput, lyrInquiry, lyrPayment, txtResult,
 * lyrFinish) in a single content view.
 */
package com.welrator.ppob.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrator.ppob.R;
import com.welrator.ppob.activity.BluetoothPrinter;
import com.welrator.ppob.utils.AppUtils;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.BasicNameValuePair;
import com.koushikdutta.async.http.NameValuePair;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the flow shared by every transaction type; a subclass must set the content view before
 * calling setupViews, because every lookup there uses findViewById and fails on a null view
 * otherwise.
 */
abstract class TransactionDialog extends Dialog {
    Activity activity;
    private String title;
    private String productCode;
    /**
     * Read from txtNoreff on submit and sent as "trxref" by both payment and manual-advice
     * requests; empty until the user submits.
     */
    String reffNumber = "";
    /**
     * Trimmed text of txtIdpel, captured on each submit and sent as "idpel".
     */
    String customerId = "";
    /**
     * Sent as a decimal string by buildParams, so the value must be set before that call; for
     * example 0 is sent as "0".
     */
    int nominal = 0;
    int adminFee = 0;
    /**
     * Form fields for the next request; buildParams replaces the list, and the request methods
     * append their own keys to it.
     */
    ArrayList<NameValuePair> params;
    /**
     * Indeterminate spinner that cannot be cancelled by back or an outside touch; each request
     * shows it and every response path dismisses it first, so the user cannot act while a call is
     * pending.
     */
    private MaterialDialog loadingDialog;

    TransactionDialog(Activity activity, String title, String productCode) {
        super(activity);

        this.activity = activity;
        this.title = title;
        this.productCode = productCode;
        this.params = new ArrayList<>();
        this.loadingDialog = new MaterialDialog.Builder(activity)
                .content("Loading...")
                .progress(true, 0)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build();
    }

    /**
     * Builds the response handler shared by payment and manual advice, so both reach the same
     * receipt screen or error dialogs.
     */
    private AsyncHttpClient.StringCallback createPaymentCallback(){
        return new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(final Exception e, final AsyncHttpResponse result, final String res) {
                // Dismissed before any branch, so the spinner closes on success, server error,
                // parse error and connection failure alike.
                loadingDialog.dismiss();
                if(e == null){
                    try {
                        Log.d("MANDALA", "Result: "+res);

                        final JSONObject jsonRes = new JSONObject(res);
                        // getString throws JSONException when "rc" is absent, which falls to the
                        // "Invalid server response" message below.
                        String rc = jsonRes.getString("rc");

                        // For rc "4040" the server's errmsg is shown with a yes/no choice, and yes
                        // calls onManualAdvice, letting the user retry the same transaction by
                        // manual advice without re-entering it.
                        if(rc.equals("4040")){
                            final String errMsg = jsonRes.getString("errmsg");

                            // View and dialog work is posted to the UI thread because the HTTP
                            // callback is not tied to it.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showYesNoDialog(
                                            activity,
                                            errMsg,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialogInterface,
                                                        int i
                                                ) {
                                                    onManualAdvice();
                                                }
                                            },
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialogInterface,
                                                        int i
                                                ) {
                                                    dialogInterface.dismiss();
                                                }
                                            }
                                    );
                                }
                            });
                        } else if(rc.equals("00") || rc.equals("0000")){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Hides every input and inquiry panel and leaves only the
                                    // receipt text and the finish buttons (print, share, close).
                                    findViewById(R.id.lyrInput).setVisibility(View.GONE);
                                    findViewById(R.id.lyrInquiryPanel).setVisibility(View.GONE);
                                    findViewById(R.id.lyrInquiry).setVisibility(View.GONE);
                                    findViewById(R.id.lyrPayment).setVisibility(View.GONE);
                                    findViewById(R.id.txtResult).setVisibility(View.VISIBLE);
                                    findViewById(R.id.lyrFinish).setVisibility(View.VISIBLE);

                                    // Sends a local broadcast with action "doCmd" and cmd "saldo"
                                    // to any receiver in this app, after a successful payment.
                                    Intent intent = new Intent("doCmd");
                                    intent.putExtra("cmd", "saldo");
                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                                    try {
                                        TextView txtResult = findViewById(R.id.txtResult);
                                        // Monospace keeps the column layout of the server's
                                        // receipt text aligned.
                                        txtResult.setTypeface(Typeface.MONOSPACE);

                                        // The receipt is the server's "resi" text, four blank
                                        // lines, "CA: " with the current compact time, then a line
                                        // with a label and the stored mitraid only for the
                                        // products postpaid, nontaglis, prepaid and pulsapostpaid
                                        // (empty for any other code), then three trailing
                                        // newlines.
                                        txtResult.setText(jsonRes.getString("resi")+"\n\n\n\nCA: "+ AppUtils.getCurrentCompactTime()+"\n"+(
                                                productCode.equals("postpaid") || productCode.equals("nontaglis") || productCode.equals("prepaid") || productCode.equals("pulsapostpaid")
                                                        ? "LOKET MANDALA "+ AppUtils.getPref(activity, "mitraid")
                                                        : ""
                                        )+"\n\n\n");
                                        // Lets the receipt scroll inside the TextView when it is
                                        // longer than the panel.
                                        txtResult.setMovementMethod(new ScrollingMovementMethod());
                                    } catch (JSONException e) {
                                        // Reached when "resi" is missing; the panels have already
                                        // been switched, so the receipt area stays empty.
                                        AppUtils.showMessageDialog(activity, "Invalid server response: "+e.getMessage());
                                    }
                                }
                            });
                        } else{
                            final String errMsg = jsonRes.getString("errmsg");

                            AppUtils.showMessageDialog(activity, errMsg);
                        }
                    } catch (JSONException ex) {
                        AppUtils.showMessageDialog(activity, "Invalid server response: "+ex.getMessage());
                    }
                } else{
                    AppUtils.showMessageDialog(activity, e.getMessage() == null ? "Error connecting" : e.getMessage());
                }
            }
        };
    }

    abstract void onInquiry();
    abstract void showInquiryResult(JSONObject req);
    abstract void onPayment();
    abstract void onManualAdvice();

    /**
     * Removes only the first pair whose name matches and stops at once; the break is what keeps
     * the for-each loop from continuing over a list it just changed. Does nothing when no name
     * matches.
     */
    void removeParam(String name){
        for(NameValuePair param : params){
            if(param.getName().equals(name)){
                params.remove(param);
                break;
            }
        }
    }

    /**
     * Binds every button and toggle of the shared layout; it only attaches listeners and sets
     * initial visibility, so it must be called once after the content view is set.
     */
    void setupViews(){
        ((TextView) findViewById(R.id.txtTitle)).setText(title);

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        AppCompatEditText txtIdpel = findViewById(R.id.txtIdpel);
        // Blocks copy and paste on the customer ID field: before Honeycomb the long-press context
        // menu is emptied, and on later versions an action mode callback whose onCreateActionMode
        // returns false stops the selection toolbar from appearing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            txtIdpel.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    menu.clear();
                }
            });
        } else {
            txtIdpel.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode arg0, Menu arg1) {
                    return false;
                }
                @Override
                public void onDestroyActionMode(ActionMode arg0) { }
                @Override
                public boolean onActionItemClicked(ActionMode arg0, MenuItem arg1) {
                    return false;
                }
                @Override
                public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
                    return false;
                }
            });
        }

        final Button submitButton = findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are read again on every click, so edits made after an earlier
                // inquiry replace the stored values.
                AppCompatEditText txtIdpel = findViewById(R.id.txtIdpel);
                AppCompatEditText txtNoreff = findViewById(R.id.txtNoreff);

                customerId = txtIdpel.getText().toString().trim();
                reffNumber = txtNoreff.getText().toString().trim();

                // The manual-advice panel is visible only while chkManAdvice is checked, so the
                // checkbox decides whether submit runs manual advice or inquiry; manual advice
                // also needs a non-empty reference number.
                if((TransactionDialog.this.findViewById(R.id.lyrManAdvice).getVisibility() == View.VISIBLE)){
                    if(reffNumber.isEmpty()){
                        AppUtils.showMessageDialog(activity, "Isikan nomor reff Manual Advice");
                    } else{
                        onManualAdvice();
                    }
                } else{
                    onInquiry();
                }
            }
        });

        Button resubmitButton = findViewById(R.id.btnReprint);
        // The reprint button is hidden at startup and nothing here shows it again.
        resubmitButton.setVisibility(View.GONE);

        findViewById(R.id.lyrManAdvice).setVisibility(View.GONE);

        AppCompatCheckBox chkManAdvice = findViewById(R.id.chkManAdvice);

        chkManAdvice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Keeps the panel and the submit label in step: checked shows the reference field
                // and labels the button "Manual Advice", unchecked hides it and restores
                // "Inquiry".
                TransactionDialog.this.findViewById(R.id.lyrManAdvice).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                submitButton.setText(isChecked ? "Manual Advice" : "Inquiry");
            }
        });

        Button payButton = findViewById(R.id.btnBayar);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Payment runs only after a yes on the confirmation dialog; no just closes that
                // dialog and leaves the transaction open.
                AppUtils.showYesNoDialog(
                        activity,
                        "Lakukan Pembayaran?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                onPayment();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }
                );
            }
        });

        Button cancelButton = findViewById(R.id.btnBatal);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A yes on the cancel prompt dismisses the whole transaction dialog, not just the
                // prompt.
                AppUtils.showYesNoDialog(
                        activity,
                        "Batalkan transaksi?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dismiss();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }
                );
            }
        });

        Button printButton = findViewById(R.id.btnCetak);
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView resultText = findViewById(R.id.txtResult);

                // Passes the receipt as plain text in the "resi" extra; the printer activity gets
                // the text and no bitmap.
                Intent i = new Intent(activity, BluetoothPrinter.class);
                i.putExtra("resi", resultText.getText().toString());
                activity.startActivity(i);
            }
        });

        Button shareButton = findViewById(R.id.btnKirim);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The receipt view is rendered to a bitmap and written to a file so it can be
                // shared as an image.
                Bitmap image = AppUtils.viewToBitmap((TextView) findViewById(R.id.txtResult), activity);
                try {
                    File file = AppUtils.saveBitmapToFile(image);

                    Uri fileUri;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileUri = FileProvider.getUriForFile(activity, "com.welrator.ppob.provider", file);
                    } else {
                        fileUri = Uri.fromFile(file);
                    }

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);

                    sendIntent.setType("image/*");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Kirim Struk Transaksi");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Berikut ini adalah struk transaksi dari PPOB Mandala");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

                    // ACTION_SEND with an image type goes through a chooser; when no app can take
                    // it, a toast is shown instead of a crash.
                    try {
                        activity.startActivity(Intent.createChooser(sendIntent, "Kirim Struk Transaksi"));
                    } catch (ActivityNotFoundException exception) {
                        Toast.makeText(activity, "No App Available", Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    Toast.makeText(activity, "Tidak dapat menyimpan resi", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.btnTutup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        View view = getCurrentFocus();
        if(view != null){
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Starts a fresh field list for one request with a new transaction id and a signature computed
     * from that id, the stored mitraid and the stored token, so every call gives a new trxid and
     * sign. nominal, adminFee and customerId must be set before this call, because their values
     * are copied in as strings.
     */
    void buildParams(){
        final String trxId = AppUtils.generateTrxId();
        String mitraId = AppUtils.getPref(activity, "mitraid");
        String pin = AppUtils.getPref(activity, "token");

        params = new ArrayList<>();
        params.add(new BasicNameValuePair("custid", mitraId));
        params.add(new BasicNameValuePair("pin", pin));
        params.add(new BasicNameValuePair("trxid", trxId));
        params.add(new BasicNameValuePair("sign", AppUtils.buildPin(trxId, mitraId, pin)));
        params.add(new BasicNameValuePair("nominal", "" + nominal));
        params.add(new BasicNameValuePair("produk", productCode));
        params.add(new BasicNameValuePair("idpel", customerId));
        params.add(new BasicNameValuePair("admin", "" + adminFee));
        params.add(new BasicNameValuePair("type", "json"));
    }

    /**
     * Adds "tipe"=inquiry to the current list without resetting it, so buildParams should run
     * first or the keys of an earlier request are sent again.
     */
    void requestInquiry(){
        this.loadingDialog.show();

        params.add(new BasicNameValuePair("tipe", "inquiry"));

        // The list is URL-encoded as a form body; no timeout is set, so the client's default
        // applies, unlike payment.
        UrlEncodedFormBody paramsPost = new UrlEncodedFormBody(params);
        // params carry the pin and signature, so they are not logged
        Log.d("MANDALA", "Submitting: https://ppob-server.example/api/transapi.php");

        AsyncHttpPost req = new AsyncHttpPost("https://ppob-server.example/api/transapi.php");
        req.setBody(paramsPost);

        AppUtils.getHttpClient().executeString(req, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(final Exception e, final AsyncHttpResponse result, final String res) {
                loadingDialog.dismiss();

                if(e == null){
                    try {
                        final JSONObject jsonRes = new JSONObject(res);

                        String rc = jsonRes.getString("rc");

                        // On success the input panels are hidden and both the inquiry summary and
                        // the payment buttons are shown before the subclass fills in the details
                        // from the response.
                        if(rc.equals("00") || rc.equals("0000")){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.lyrInput).setVisibility(View.GONE);
                                    findViewById(R.id.lyrInquiryPanel).setVisibility(View.GONE);
                                    findViewById(R.id.lyrInquiry).setVisibility(View.VISIBLE);
                                    findViewById(R.id.lyrPayment).setVisibility(View.VISIBLE);

                                    showInquiryResult(jsonRes);
                                }
                            });
                        } else{
                            // Any non-success code shows errmsg; when that key is absent the
                            // JSONException path shows the parse message.
                            final String errMsg = jsonRes.getString("errmsg");

                            AppUtils.showMessageDialog(activity, errMsg);
                        }
                    } catch (JSONException ex) {
                        AppUtils.showMessageDialog(activity, "Invalid server response: "+ex.getMessage());
                    }
                } else{
                    AppUtils.showMessageDialog(activity, e.getMessage() == null ? "Error connecting" : e.getMessage());
                }
            }
        });
    }

    /**
     * Adds trxref and "tipe"=payment to the fields already built, so the payment carries the same
     * trxid and sign as the current list.
     */
    void requestPayment(){
        this.loadingDialog.show();

        params.add(new BasicNameValuePair("trxref", reffNumber));
        params.add(new BasicNameValuePair("tipe", "payment"));

        UrlEncodedFormBody paramsPost = new UrlEncodedFormBody(params);
        Log.d("MANDALA", "Submitting: https://ppob-server.example/api/transapi.php");

        AsyncHttpPost req = new AsyncHttpPost("https://ppob-server.example/api/transapi.php");
        req.setBody(paramsPost);
        // 180 * 1000 = 180000 ms, a three-minute timeout for payments.
        req.setTimeout(180 * 1000);

        AppUtils.getHttpClient().executeString(req, createPaymentCallback());
    }

    /**
     * Same request as payment but with "tipe"=manadvice, using the reference number the user
     * entered; it shares the payment timeout and the payment response handler.
     */
    void requestManualAdvice(){
        this.loadingDialog.show();

        params.add(new BasicNameValuePair("trxref", reffNumber));
        params.add(new BasicNameValuePair("tipe", "manadvice"));

        UrlEncodedFormBody paramsPost = new UrlEncodedFormBody(params);
        Log.d("MANDALA", "Submitting: https://ppob-server.example/api/transapi.php");

        AsyncHttpPost req = new AsyncHttpPost("https://ppob-server.example/api/transapi.php");
        req.setBody(paramsPost);
        req.setTimeout(180 * 1000);

        AppUtils.getHttpClient().executeString(req, createPaymentCallback());
    }
}
