/*
 * Loads a price list from a remote API when the screen opens and shows it as rows in a
 * RecyclerView. onCreate builds the loading dialog, toolbar and list, then calls loadPrices.
 * loadPrices posts credentials read from preferences along with a signature. Its asynchronous
 * callback dismisses the dialog and, when the response field "ok" is "1", hands the "data" array
 * to showPrices on the UI thread. showPrices turns each entry into a PaymentOption row beneath a
 * fixed header row and installs a new PriceAdapter.
 */
package com.welrator.ppob.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrator.ppob.R;
import com.welrator.ppob.adapter.PriceAdapter;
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

public class HargaActivity extends AppCompatActivity {
    private static final String URL_API = "https://api.example/api/memberapi.php?act=getharga";


    /**
     * Holds this activity, assigned in onCreate; the network callback uses it as the Context for
     * dialogs and to reach the UI thread.
     */
    HargaActivity activity;
    /**
     * Built in onCreate before loadPrices runs, because loadPrices shows it straight away and the
     * callback dismisses it.
     */
    private MaterialDialog loadingDialog;
    private RecyclerView recyclerView;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        setSupportActionBar(toolbar);
        ActionBar actionBar  = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Harga Pulsa");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        }
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Sends one form POST with the partner id, the stored token, a compact timestamp used as
     * trxid, and a sign value that AppUtils.buildPin derives from those three, then returns at
     * once; the result arrives later in onCompleted.
     */
    void loadPrices(final String start, final String end) {
        loadingDialog.show();

        // The same timestring goes into both trxid and the signature input, so the two values sent
        // always match.
        String timestring = AppUtils.getCurrentCompactTime();
        String mitraId = AppUtils.getPref(activity, "mitraid");
        String masterPin = AppUtils.getPref(activity, "token");

        List nvs = new ArrayList<>();
        nvs.add(new BasicNameValuePair("idmitra", mitraId));
        nvs.add(new BasicNameValuePair("pkey", masterPin));
        nvs.add(new BasicNameValuePair("trxid", timestring));
        nvs.add(new BasicNameValuePair("sign", AppUtils.buildPin(timestring, mitraId, masterPin)));

        UrlEncodedFormBody entity = new UrlEncodedFormBody(nvs);
        Log.d("SENTOSA", "Submitting: " + URL_API);
        AsyncHttpPost req = new AsyncHttpPost(URL_API);
        req.setBody(entity);

        AsyncHttpClient http = AppUtils.getHttpClient();
        http.executeJSONObject(req, new AsyncHttpClient.JSONObjectCallback() {

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse resp, final JSONObject result) {
                // The dialog is dismissed before any checks so that it closes on every outcome: a
                // network error, a JSON error, or an "ok" other than "1", where nothing else
                // happens.
                loadingDialog.dismiss();
                try {
                    if (e == null) {
                        Log.d("SENTOSA", "Result: " + result.toString());
                        // Both lookups throw JSONException if their key is absent. The catch below
                        // turns that into a message dialog, and "data" is required even before the
                        // status is compared.
                        final String status = result.getString("ok");
                        final JSONArray data = result.getJSONArray("data");
                        if (status.equals("1")) {
                            // The view work is posted with runOnUiThread because the callback may
                            // not be on the main thread, and RecyclerView must be changed there.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showPrices(data);
                                }
                            });
                        }
                    } else {
                        AppUtils.showMessageDialog(activity, "Error loading laporan: " + e.getMessage());
                    }
                } catch (JSONException e1) {
                    AppUtils.showMessageDialog(activity, "Error loading laporan: " + e1.getMessage());
                }
            }
        });
    }

    void showPrices(final JSONArray result) {
        List<PaymentOption> listItems = new ArrayList<>();
        // The first row is a header whose labels name the three columns, marked by the true flag;
        // data rows after it use false.
        listItems.add(new PaymentOption("Produk", "Harga", "Nominal", true));
        // A malformed entry ends the loop there: rows parsed before it stay in the list and are
        // still shown after the toast.
        try {
            for (int i=0; i<result.length(); i++) {
                JSONObject priceData = result.getJSONObject(i);
                String produk = priceData.getString("produk");
                String harga = priceData.getString("harga");
                String nominal = priceData.getString("nominal");
                listItems.add(new PaymentOption(produk, harga, nominal, false));
            }
        } catch (JSONException e1) {
            Toast.makeText(activity, "Cannot load data", Toast.LENGTH_SHORT).show();
        }

        final PriceAdapter listAdapter2 = new PriceAdapter(listItems);
        listAdapter2.setOnItemClickListener(new PriceAdapter.OnPriceClickListener() {
            @Override
            public void onItemClick(View view, PaymentOption kategori, int pos) {

            }
        });

        recyclerView.setAdapter(listAdapter2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_basic);

        activity = this;
        loadingDialog = new MaterialDialog.Builder(this)
                .content("Loading...")
                .progress(true, 0).cancelable(false)
                .canceledOnTouchOutside(false) .build();

        setupToolbar();
        setupRecyclerView();

        // The price list has no date range, so the shared layout's period selector is hidden.
        findViewById(R.id.lyrPeriode).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.txtTitle)).setText("Harga Produk Pulsa");
        String today = AppUtils.getCurrentDate();
        // Today's date is passed as both bounds of the range.
        loadPrices(today, today);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home id belongs to the up arrow enabled in setupToolbar, so tapping it closes this
        // screen.
        if (id == android.R.id.home) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }
}
