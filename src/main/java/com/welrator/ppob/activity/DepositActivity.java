/*
 * Drives the deposit screen through three server acts. Every request takes the signed base
 * parameters from signedParams and goes through call, which shows the modal loading dialog and
 * posts a form body. The reply comes back to onReply on the UI thread, which dismisses the dialog
 * and routes by act: getdeposit fills the list, while deposit and confirmdeposit show the server
 * message and reload the list. onCreate must set up loadingDialog, recyclerView and the input
 * views before loadDeposits runs, since call and showDeposits use them.
 */
package com.welrator.ppob.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrator.ppob.R;
import com.welrator.ppob.adapter.DepositAdapter;
import com.welrator.ppob.model.PaymentOption;
import com.welrator.ppob.utils.AppUtils;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.BasicNameValuePair;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member's deposit requests: lists them, asks for a new one (nominal and bank) and confirms a
 * transfer, after which the server credits the balance and the main screen reloads it.
 */
public class DepositActivity extends AppCompatActivity {
    /**
     * The act name is appended to this base, so call("deposit", ...) posts to the base followed by
     * "deposit".
     */
    private static final String URL_API = "https://payments.example/api/memberapi.php?act=";

    /**
     * Assigned this in onCreate and used as the Context and Activity for the helpers and
     * callbacks; it is null before onCreate.
     */
    DepositActivity activity;
    private MaterialDialog loadingDialog;
    private RecyclerView recyclerView;
    private EditText inputNominal;
    private Spinner spnBank;

    /**
     * Builds a fresh mutable list on each call so callers can add their own fields. trxid is the
     * current time to the second, so two calls within one second share a trxid and a sign. Missing
     * preferences are sent as "".
     */
    private List<BasicNameValuePair> signedParams() {
        String trxid = AppUtils.getCurrentCompactTime();
        String mitraId = AppUtils.getPref(activity, "mitraid");
        String token = AppUtils.getPref(activity, "token");
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("idmitra", mitraId));
        params.add(new BasicNameValuePair("pkey", token));
        params.add(new BasicNameValuePair("trxid", trxid));
        params.add(new BasicNameValuePair("sign", AppUtils.buildPin(trxid, mitraId, token)));
        return params;
    }

    /** Posts the act; the reply is handled on the UI thread. */
    private void call(final String act, List<BasicNameValuePair> params) {
        // Shown before the request goes out; every path in onReply dismisses it, and the user
        // cannot cancel it.
        loadingDialog.show();
        AsyncHttpPost req = new AsyncHttpPost(URL_API + act);
        req.setBody(new UrlEncodedFormBody(params));
        AppUtils.getHttpClient().executeJSONObject(req, new AsyncHttpClient.JSONObjectCallback() {
            @Override
            public void onCompleted(final Exception e, AsyncHttpResponse resp, final JSONObject result) {
                // The callback may arrive off the UI thread, so onReply is posted there; act is
                // captured so the reply knows which request it answers.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onReply(act, e, result);
                    }
                });
            }
        });
    }

    private void onReply(String act, Exception e, JSONObject result) {
        loadingDialog.dismiss();
        if (e != null) {
            AppUtils.showMessageDialog(activity, "Error connecting: " + e.getMessage());
            return;
        }
        try {
            // A numeric 1 also passes, because getString turns it into "1". A missing key throws
            // JSONException, which ends in "Invalid server response".
            if (!result.getString("ok").equals("1")) {
                AppUtils.showMessageDialog(activity, result.getString("errmsg"));
            } else if (act.equals("getdeposit")) {
                showDeposits(result.getJSONArray("data"));
            } else {
                AppUtils.showMessageDialog(activity, result.getString("okmsg"));
                // Only a confirmation sends this broadcast, and it reaches only receivers in this
                // process registered with LocalBroadcastManager.
                if (act.equals("confirmdeposit")) {
                    Intent intent = new Intent("doCmd");
                    intent.putExtra("cmd", "saldo");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
                // Reloading after both deposit and confirmdeposit makes the list show the new row
                // or the changed status.
                loadDeposits();
            }
        } catch (JSONException je) {
            AppUtils.showMessageDialog(activity, "Invalid server response");
        }
    }

    void loadDeposits() {
        call("getdeposit", signedParams());
    }

    /** Row 0 is the header; a row's title keeps the deposit id, its label "1" when confirmed. */
    void showDeposits(JSONArray data) throws JSONException {
        List<PaymentOption> items = new ArrayList<>();
        // The header row is built with enabled true; its route holds the status column heading.
        PaymentOption header = new PaymentOption("", "Bank / Tanggal", "Nominal", true);
        header.route = "Status";
        items.add(header);
        for (int k = 0; k < data.length(); k++) {
            JSONObject row = data.getJSONObject(k);
            PaymentOption po = new PaymentOption(row.getString("id"),
                    row.getString("bank") + "\n" + row.getString("tanggal"),
                    AppUtils.formatNumberText(row.getString("nominal")), false);
            po.route = row.getString("status");
            po.label = row.getString("confirmed");
            items.add(po);
        }

        DepositAdapter adapter = new DepositAdapter(activity, items);
        adapter.setOnItemClickListener(new DepositAdapter.OnDepositClickListener() {
            @Override
            public void onItemClick(View view, PaymentOption obj, int position) {
                // Only the confirm button passes a null view.
                if (view != null) return;
                List<BasicNameValuePair> params = signedParams();
                // The confirm request identifies the deposit by obj.title.
                params.add(new BasicNameValuePair("id", obj.title));
                call("confirmdeposit", params);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void askDeposit() {
        // The nominal is sent as typed after trimming; emptiness is the only check here.
        String nominal = inputNominal.getText().toString().trim();
        if (nominal.isEmpty()) {
            AppUtils.showMessageDialog(activity, "Isikan nominal");
            return;
        }
        // Entry 0 is the "Pilih bank" prompt.
        if (spnBank.getSelectedItemPosition() < 1) {
            AppUtils.showMessageDialog(activity, "Pilih bank");
            return;
        }
        List<BasicNameValuePair> params = signedParams();
        params.add(new BasicNameValuePair("nominal", nominal));
        // The selected item is a bank name string taken from AppUtils.bankArray in onCreate.
        params.add(new BasicNameValuePair("bank", (String) spnBank.getSelectedItem()));
        call("deposit", params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);

        activity = this;
        // Non-cancellable, so it stays up until onReply dismisses it.
        loadingDialog = new MaterialDialog.Builder(this)
                .content("Loading...")
                .progress(true, 0).cancelable(false)
                .canceledOnTouchOutside(false).build();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Deposit");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        inputNominal = (EditText) findViewById(R.id.inputNominal);
        spnBank = (Spinner) findViewById(R.id.spnBank);
        List<String> banks = new ArrayList<>();
        banks.add("Pilih bank");
        JSONArray bankArray = AppUtils.bankArray;
        // When AppUtils.bankArray is null, the spinner holds only the prompt and askDeposit always
        // stops at the bank check.
        for (int k = 0; bankArray != null && k < bankArray.length(); k++) {
            banks.add(bankArray.optString(k));
        }
        spnBank.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, banks));

        findViewById(R.id.btnAjukan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askDeposit();
            }
        });

        // The list loads once here; after that, only replies to deposit and confirmdeposit reload
        // it.
        loadDeposits();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen, and the event still goes on to super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
