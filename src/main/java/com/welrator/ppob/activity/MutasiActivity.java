/*
 * Shows an account's transaction history for a chosen date range. setupViews wires up a period
 * spinner and two date-picker buttons, and each of them keeps the startDate and endDate fields in
 * step with the button labels. A spinner choice loads the list at once, while hand-picked dates
 * load only when the submit button is pressed. loadMutasi posts the range, with the stored partner
 * id and token, to the getmutasi endpoint. On success, showMutasi turns the returned rows into
 * list items for the RecyclerView. onCreate must build progressDialog before calling setupViews,
 * because loadMutasi shows that dialog.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrator.ppob.R;
import com.welrator.ppob.adapter.HistoryAdapter;
import com.welrator.ppob.model.PaymentOption;
import com.welrator.ppob.utils.AppUtils;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.BasicNameValuePair;
import com.koushikdutta.async.http.NameValuePair;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MutasiActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    /**
     * Points at this instance, so callbacks can use it as the Context for preferences and dialogs
     * and call runOnUiThread on it.
     */
    MutasiActivity activity;
    private MaterialDialog progressDialog;
    Button startButton, endButton;
    /**
     * The selected range as Date objects. Every handler that changes one of these also relabels
     * the matching button, and the submit button formats them for the request.
     */
    Date startDate, endDate;
    /**
     * Captured once when the activity is created and used as the latest date the pickers allow. It
     * does not move forward if the screen stays open past midnight.
     */
    Calendar calendar = Calendar.getInstance();

    private void setupToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_menu);
        setSupportActionBar(myToolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle("Histori Transaksi");
            ab.setDisplayHomeAsUpEnabled(true);
            ab.show();
        }
    }

    private void setupViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        List<String> paymentOptions = new ArrayList<>();

        paymentOptions.add("Hari Ini");
        paymentOptions.add("Kemarin");
        paymentOptions.add("Minggu Ini");
        paymentOptions.add("Bulan Ini");
        paymentOptions.add("Bulan Kemarin");
        // The positions in this list are the case numbers in the spinner listener below, so
        // reordering the list means reordering the switch as well.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, paymentOptions);

        final Spinner spinner = (Spinner) findViewById(R.id.spnPeriode);
        spinner.setAdapter(spinnerArrayAdapter);
        // The listener uses startButton and endButton, which are looked up further down in this
        // method. Android delivers the first selection (position 0) after layout, and that loads
        // today's history when the screen opens.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Calendar calStart = Calendar.getInstance();
                Calendar calEnd = Calendar.getInstance();

                // Defaults for the shared tail after the switch. Cases 2 and 3 break out to
                // calEnd.set(addTime, addAmount), while cases 0, 1 and 4 load directly and return.
                int addTime = Calendar.DATE;
                int addAmount = 1;

                switch (position) {
                    case 0: { //Hari Ini
                        // The request string comes from AppUtils.getCurrentDate(), while the
                        // fields and labels use a fresh Date.
                        String currentDate = AppUtils.getCurrentDate();
                        startDate = new Date();
                        endDate = new Date();

                        startButton.setText(AppUtils.formatDayMonthYear(startDate));
                        endButton.setText(AppUtils.formatDayMonthYear(endDate));

                        loadMutasi(currentDate, currentDate);
                    }
                    return;
                    case 1: { //Kemarin
                        // Stepping DAY_OF_YEAR back by one rolls over month and year boundaries.
                        // For example, 1 January becomes 31 December of the year before.
                        Calendar yesterdayCal = Calendar.getInstance();
                        yesterdayCal.add(Calendar.DAY_OF_YEAR, -1); //Mundurkan hari
                        String yesterdayDate = AppUtils.isoDateFormat.format(yesterdayCal.getTime());
                        startButton.setText(AppUtils.formatDayMonthYear(yesterdayCal.getTime()));
                        endButton.setText(AppUtils.formatDayMonthYear(yesterdayCal.getTime()));

                        startDate = yesterdayCal.getTime();
                        endDate = yesterdayCal.getTime();

                        loadMutasi(yesterdayDate, yesterdayDate);
                    }
                    return;
                    case 2: { //Minggu Ini
                        // calEnd becomes Sunday (addAmount 1), the last day of a week starting on Monday
                        addTime = Calendar.DAY_OF_WEEK;
                        calEnd.setFirstDayOfWeek(Calendar.MONDAY);
                        calStart.setFirstDayOfWeek(Calendar.MONDAY);
                        // Moves calStart to Monday of the current week. The first-day settings
                        // above must come before this set, so the week runs Monday to Sunday. For
                        // example, on a Wednesday the range runs from the Monday two days earlier
                        // to the Sunday four days later.
                        calStart.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    }
                    break;
                    case 3: { //Bulan Ini
                        // Day 1 of this month. The shared set below then moves calEnd to the last
                        // day of the month; in a 30-day month, for example, addAmount is 30.
                        calStart.set(Calendar.DATE, 1);

                        addTime = Calendar.DATE;
                        addAmount = calEnd.getActualMaximum(Calendar.DATE);
                    }
                    break;
                    case 4: { //Bulan Kemarin
                        Calendar calLastMonth1 = Calendar.getInstance();
                        Calendar calLastMonth2 = Calendar.getInstance();
                        // Calendar.add clamps the day to fit the shorter month. So on 31 March
                        // both calendars land on the last day of February before being set to its
                        // first and last days.
                        calLastMonth1.add(Calendar.MONTH, -1);
                        calLastMonth2.add(Calendar.MONTH, -1);
                        calLastMonth1.set(Calendar.DATE, 1);

                        // getActualMaximum is read after the month shift, so it gives the length
                        // of last month (28 to 31 days), not of this month.
                        calLastMonth2.set(Calendar.DATE, calLastMonth2.getActualMaximum(Calendar.DATE));

                        String lastMonth1Date = AppUtils.isoDateFormat.format(calLastMonth1.getTime());
                        String lastMonth2Date = AppUtils.isoDateFormat.format(calLastMonth2.getTime());

                        startButton.setText(AppUtils.formatDayMonthYear(calLastMonth1.getTime()));
                        endButton.setText(AppUtils.formatDayMonthYear(calLastMonth2.getTime()));

                        startDate = calLastMonth1.getTime();
                        endDate = calLastMonth2.getTime();

                        loadMutasi(lastMonth1Date, lastMonth2Date);
                    }
                    return;
                    default:
                        return;
                }

                // Only cases 2 and 3 reach this line. calEnd keeps today's month and year and
                // changes only the field chosen above.
                calEnd.set(addTime, addAmount);

                // These local strings shadow the startDate and endDate fields, which is why the
                // fields are updated below through MutasiActivity.this.
                String startDate = AppUtils.isoDateFormat.format(calStart.getTime());
                String endDate = AppUtils.isoDateFormat.format(calEnd.getTime());

                startButton.setText(AppUtils.formatDayMonthYear(calStart.getTime()));
                endButton.setText(AppUtils.formatDayMonthYear(calEnd.getTime()));

                MutasiActivity.this.startDate = calStart.getTime();
                MutasiActivity.this.endDate = calEnd.getTime();
                loadMutasi(startDate, endDate);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        startDate = new Date();
        endDate = new Date();

        startButton = (Button) findViewById(R.id.btnStart);
        startButton.setText(AppUtils.formatDayMonthYear(startDate));
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                // Opens the picker at the current startDate.
                cal.setTime(startDate);
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                // A fresh Calendar keeps the current time of day; only the year,
                                // month and day come from the picker. monthOfYear uses the same
                                // zero-based numbering as the Calendar.MONTH value the picker was
                                // opened with, so it is set without adjustment.
                                Calendar cal = Calendar.getInstance();
                                cal.set(Calendar.YEAR, year);
                                cal.set(Calendar.MONTH, monthOfYear);
                                cal.set(Calendar.DATE, dayOfMonth);
                                // Picking a date only updates the field and the label, and nothing
                                // loads until the submit button is pressed. The start date is not
                                // checked against the end date.
                                startDate = cal.getTime();
                                startButton.setText(AppUtils.formatDayMonthYear(startDate));
                            }
                        },
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DATE)
                );
                datePickerDialog.setThemeDark(false);
                datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                // Dates after the moment the activity was created cannot be picked.
                datePickerDialog.setMaxDate(calendar);

                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        endButton = (Button) findViewById(R.id.btnEnd);
        endButton.setText(AppUtils.formatDayMonthYear(endDate));
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar cal = Calendar.getInstance();
                // Same flow as the start button, but it reads and writes endDate.
                cal.setTime(endDate);
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                Calendar cal = Calendar.getInstance();
                                cal.set(Calendar.YEAR, year);
                                cal.set(Calendar.MONTH, monthOfYear);
                                cal.set(Calendar.DATE, dayOfMonth);
                                endDate = cal.getTime();
                                endButton.setText(AppUtils.formatDayMonthYear(endDate));
                            }
                        },
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DATE)
                );
                datePickerDialog.setThemeDark(false);
                datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                datePickerDialog.setMaxDate(calendar);

                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        Button btnSubmit = (Button) findViewById(R.id.btnMuat2);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses whatever the fields hold, whether the spinner or the pickers set them.
                String startDate = AppUtils.isoDateFormat.format(MutasiActivity.this.startDate);
                String endDate = AppUtils.isoDateFormat.format(MutasiActivity.this.endDate);
                loadMutasi(startDate, endDate);
            }
        });
    }

    /**
     * Expects startDate and endDate already formatted as request strings. The progress dialog is
     * shown here, and the callback dismisses it on every outcome, success or error.
     */
    void loadMutasi(String startDate, String endDate) {
        progressDialog.show();

        // The compact timestamp serves as the transaction id and also feeds the signature, so
        // trxid and sign are built from the same value.
        String timestamp = AppUtils.getCurrentCompactTime();
        String mitraId = AppUtils.getPref(activity, "mitraid");
        String token = AppUtils.getPref(activity, "token");

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("idmitra", mitraId));
        params.add(new BasicNameValuePair("pkey", token));
        params.add(new BasicNameValuePair("trxid", timestamp));
        // sign is computed by AppUtils.buildPin from the timestamp, the partner id and the token.
        params.add(new BasicNameValuePair("sign", AppUtils.buildPin(timestamp, mitraId, token)));
        params.add(new BasicNameValuePair("tgl1", startDate));
        params.add(new BasicNameValuePair("tgl2", endDate));

        UrlEncodedFormBody mEntity = new UrlEncodedFormBody(params);
        Log.d("APP_LOG", "Submitting: https://service.example/api/memberapi.php?act=getmutasi");

        AsyncHttpPost post = new AsyncHttpPost("https://service.example/api/memberapi.php?act=getmutasi");

        post.setBody(mEntity);

        // Network errors arrive as e and end in the message dialog below.
        AppUtils.getHttpClient().executeJSONObject(post, new AsyncHttpClient.JSONObjectCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, JSONObject json) {
                progressDialog.dismiss();
                if (e == null) {

                    try {
                        Log.d("APP_LOG", "Result: " + json.toString());

                        String okStr = json.getString("ok");
                        // data is read before ok is checked. A response without a data array
                        // therefore ends in the JSONException dialog, even when ok is not 1. When
                        // ok is anything other than "1" and data is present, the progress dialog
                        // is dismissed and nothing else is shown.
                        final JSONArray data = json.getJSONArray("data");
                        if (okStr.equals("1")) {
                            //Success return
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showMutasi(data);
                                }
                            });
                        }
                    } catch (JSONException e1) {
                        AppUtils.showMessageDialog(activity, "Error loading laporan: " + e1.getMessage());
                    }
                } else {
                    AppUtils.showMessageDialog(activity, "Error loading laporan: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Builds rows for HistoryAdapter in this order: a header row, the opening balance from the
     * first row's awal, one row per entry, and the closing balance from the last row's akhir. For
     * example, two entries give five list items.
     */
    void showMutasi(JSONArray data) {
        String date, amount, jml, description;

        String fmtChar = "+";

        List<PaymentOption> paymentOptions = new ArrayList<>();

        try {
            // With no rows, this shows a message and returns before any adapter is set, so the
            // previous list stays on screen.
            if (data.length() == 0) {
                AppUtils.showMessageDialog(activity, "Tidak ada mutasi di tanggal terpilih");
                return;
            } else {
                // Header row. The fourth argument is true only here, and title and subtitle are
                // overwritten right after construction.
                PaymentOption po = new PaymentOption("", "", "Keterangan", true);

                po.title = "Tanggal";
                po.subtitle = "Jumlah";

                paymentOptions.add(po);

                po = new PaymentOption("", "", "Saldo Awal", false);

                JSONObject row = data.getJSONObject(0);
                po.title = "";
                po.subtitle = AppUtils.formatNumberText(row.getString("awal"));

                paymentOptions.add(po);

                for (int i = 0; i < data.length(); i++) {
                    row = data.getJSONObject(i);

                    description = row.getString("desk");

                    po = new PaymentOption("", "", description, false);
                    // Any dk value other than "kredit" gets a minus sign. For example, a debit of
                    // 50000 shows as "-" followed by the formatted amount.
                    fmtChar = row.getString("dk").equals("kredit") ? "+" : "-";
                    date = row.getString("tanggal");
                    amount = row.getString("jml");
                    amount = AppUtils.formatNumberText(amount);
                    jml = fmtChar + amount;
                    po.title = date;
                    po.subtitle = jml;
                    paymentOptions.add(po);
                }

                po = new PaymentOption("", "", "Saldo Akhir", false);
                int dataTotal = data.length();

                // The closing balance is taken from the last row in response order.
                row = data.getJSONObject(dataTotal - 1);
                po.title = "";
                po.subtitle = AppUtils.formatNumberText(row.getString("akhir"));

                paymentOptions.add(po);
            }
        } catch (JSONException e1) {
            // A malformed row stops the loop, and the adapter below still shows the items built so
            // far.
            Toast.makeText(activity, "Cannot load data", Toast.LENGTH_SHORT).show();
        }

        HistoryAdapter adapter = new HistoryAdapter(paymentOptions);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_basic);

        activity = this;
        // Built before setupViews because the spinner's first selection calls loadMutasi, which
        // shows this dialog. It cannot be cancelled, so the user waits for the response.
        progressDialog = new MaterialDialog.Builder(activity)
                .content("Loading...")
                .progress(true, 0)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build();

        setupToolbar();
        setupViews();

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Mutasi Transaksi");

        String currentDate = AppUtils.getCurrentDate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes the activity; any other item just shows its title in a
        // toast.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }

        return super.onOptionsItemSelected(item);
    }
}
