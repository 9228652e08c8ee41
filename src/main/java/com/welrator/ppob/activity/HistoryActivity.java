/*
 * Shows the partner's transaction history for a chosen date range and sends a selected
 * transaction's receipt to a printing screen. setupViews wires three controls. A period spinner
 * computes startDate and endDate and loads the report at once. Two date-picker buttons change only
 * the stored dates. A load button requests whatever range is stored. loadReport posts signed
 * credentials plus the range, and its callback hands "data" to showReport on the UI thread when
 * "ok" is "1". showReport maps entries to PaymentOption rows with product icons and attaches a
 * click handler that builds receipt text and starts BluetoothPrinter.
 */
package com.welrator.ppob.activity;

import android.content.Context;
import android.content.Intent;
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
import com.welrator.ppob.adapter.HistoryAdapter2;
import com.welrator.ppob.model.PaymentOption;
import com.welrator.ppob.utils.AppUtils;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.BasicNameValuePair;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends AppCompatActivity {
    private static final String URL_API = "https://api.example/api/memberapi.php?act=getlaporan";

    /**
     * Assigned in onCreate. The callbacks and listeners use it as the Context, as the source of
     * resources and to start other activities.
     */
    HistoryActivity activity;
    private MaterialDialog loadingDialog;
    private RecyclerView recyclerView;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        setSupportActionBar(toolbar);
        ActionBar actionBar  = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Histori Transaksi");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        }
    }

    Button btnStart, btnEnd;
    /**
     * The currently selected range, shared by the spinner, both date pickers and the load button;
     * the pickers open on these dates and btnMuat2 formats them for the request.
     */
    Date startDate, endDate;
    /**
     * Captured when the activity object is created and never moved, so it serves as a fixed upper
     * limit for both date pickers.
     */
    Calendar calendar = Calendar.getInstance();
    private void setupViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        List<String> periodes = new ArrayList<>();
        periodes.add("Hari Ini");
        periodes.add("Kemarin");
        periodes.add("Minggu Ini");
        periodes.add("Bulan Ini");
        periodes.add("Bulan Kemarin");

        ArrayAdapter<String> periodeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, periodes);
        Spinner spnPeriode = (Spinner) findViewById(R.id.spnPeriode);
        spnPeriode.setAdapter(periodeAdapter);
        spnPeriode.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Both calendars start at the current moment and are moved to the two ends of the
                // range; their time of day stays as now, but only the dates are formatted for the
                // request.
                Calendar cal = Calendar.getInstance();
                Calendar cal2 = Calendar.getInstance();
                String start, end;
                switch (pos) {
                    // For today, the request string comes from AppUtils.getCurrentDate, while the
                    // buttons and stored dates use a fresh Date.
                    case 0:
                        String today = AppUtils.getCurrentDate();
                        startDate = new Date();
                        endDate = new Date();
                        btnStart.setText(AppUtils.formatDayMonthYear(startDate));
                        btnEnd.setText(AppUtils.formatDayMonthYear(endDate));

                        loadReport(today, today);
                        break;
                    case 1:
                        Calendar kemarin = Calendar.getInstance();
                        // Subtracting through DAY_OF_YEAR rolls across month and year boundaries,
                        // e.g. 1 January becomes 31 December of the year before.
                        kemarin.add(Calendar.DAY_OF_YEAR, -1);
                        String tgl = AppUtils.isoDateFormat.format(kemarin.getTime());
                        btnStart.setText(AppUtils.formatDayMonthYear(kemarin.getTime()));
                        btnEnd.setText(AppUtils.formatDayMonthYear(kemarin.getTime()));
                        startDate = kemarin.getTime();
                        endDate = kemarin.getTime();
                        loadReport(tgl, tgl);
                        break;
                    case 2:
                        // With Monday as the first weekday, setting DAY_OF_WEEK picks days from
                        // the Monday-to-Sunday week holding today, e.g. on Wednesday the 10th,
                        // start is Monday the 8th and end is Sunday the 14th.
                        cal.setFirstDayOfWeek(Calendar.MONDAY);
                        cal2.setFirstDayOfWeek(Calendar.MONDAY);
                        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        cal2.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                        start = AppUtils.isoDateFormat.format(cal.getTime());
                        end = AppUtils.isoDateFormat.format(cal2.getTime());
                        btnStart.setText(AppUtils.formatDayMonthYear(cal.getTime()));
                        btnEnd.setText(AppUtils.formatDayMonthYear(cal2.getTime()));
                        startDate = cal.getTime();
                        endDate = cal2.getTime();
                        loadReport(start, end);
                        break;
                    case 3:
                        // The range runs from the 1st to the month's real last day, e.g. 1 to 29
                        // in a leap-year February.
                        cal.set(Calendar.DAY_OF_MONTH, 1);
                        cal2.set(Calendar.DAY_OF_MONTH, cal2.getActualMaximum(Calendar.DAY_OF_MONTH));
                        start = AppUtils.isoDateFormat.format(cal.getTime());
                        end = AppUtils.isoDateFormat.format(cal2.getTime());
                        btnStart.setText(AppUtils.formatDayMonthYear(cal.getTime()));
                        btnEnd.setText(AppUtils.formatDayMonthYear(cal2.getTime()));
                        startDate = cal.getTime();
                        endDate = cal2.getTime();

                        loadReport(start, end);
                        break;
                    case 4:
                        // Both calendars are moved back one month before getActualMaximum is read,
                        // so the end day is the length of the previous month; e.g. from March the
                        // range is 1 to 28 or 29 February.
                        cal.add(Calendar.MONTH, -1);
                        cal2.add(Calendar.MONTH, -1);
                        cal.set(Calendar.DAY_OF_MONTH, 1);
                        cal2.set(Calendar.DAY_OF_MONTH, cal2.getActualMaximum(Calendar.DAY_OF_MONTH));
                        start = AppUtils.isoDateFormat.format(cal.getTime());
                        end = AppUtils.isoDateFormat.format(cal2.getTime());
                        btnStart.setText(AppUtils.formatDayMonthYear(cal.getTime()));
                        btnEnd.setText(AppUtils.formatDayMonthYear(cal2.getTime()));
                        startDate = cal.getTime();
                        endDate = cal2.getTime();

                        loadReport(start, end);
                        break;

                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Before any choice is made, both stored dates default to today so the buttons have a
        // label.
        startDate = new Date();
        endDate = new Date();
        btnStart = (Button)findViewById(R.id.btnStart);
        btnStart.setText(AppUtils.formatDayMonthYear(startDate));
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentDate = Calendar.getInstance();
                // The picker opens on the currently stored start date.
                mcurrentDate.setTime(startDate);
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                Calendar newDate = Calendar.getInstance();
                                // Calendar.set counts months from 0, and monthOfYear is passed
                                // straight through. The time of day stays as now, and picking a
                                // date does not reload the report; btnMuat2 does that.
                                newDate.set(year, monthOfYear, dayOfMonth);
                                startDate = newDate.getTime();
                                btnStart.setText(AppUtils.formatDayMonthYear(startDate));
                            }
                        }, mYear, mMonth, mDay);

                datePickerDialog.setThemeDark(false);
                datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                // Dates after the moment held in calendar cannot be chosen.
                datePickerDialog.setMaxDate(calendar);

                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");

            }
        });
        btnEnd = (Button) findViewById(R.id.btnEnd);
        btnEnd.setText(AppUtils.formatDayMonthYear(endDate));
        btnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentDate = Calendar.getInstance();
                // The picker opens on the currently stored end date.
                mcurrentDate.setTime(endDate);
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                Calendar newDate = Calendar.getInstance();
                                newDate.set(year, monthOfYear, dayOfMonth);
                                // Only the stored end date and its label change here; no request
                                // is sent until the load button is pressed.
                                endDate = newDate.getTime();
                                btnEnd.setText(AppUtils.formatDayMonthYear(endDate));
                            }
                        }, mYear, mMonth, mDay);

                datePickerDialog.setThemeDark(false);
                datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                datePickerDialog.setMaxDate(calendar);

                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");

            }
        });
        // Requests the stored range however it was last set, whether by the spinner or by either
        // picker.
        Button btnMuat2 = (Button) findViewById(R.id.btnMuat2);
        btnMuat2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String start = AppUtils.isoDateFormat.format(startDate);
                String end = AppUtils.isoDateFormat.format(endDate);
                loadReport(start, end);

            }
        });

    }

    /**
     * Builds the same signed credential form as the price screen, adds start and end as tgl1 and
     * tgl2, and posts it asynchronously; the callback below handles the reply.
     */
    void loadReport(final String start, final String end) {
        loadingDialog.show();

        String timestring = AppUtils.getCurrentCompactTime();
        String mitraId = AppUtils.getPref(activity, "mitraid");
        String masterPin = AppUtils.getPref(activity, "token");

        List nvs = new ArrayList<>();
        nvs.add(new BasicNameValuePair("idmitra", mitraId));
        nvs.add(new BasicNameValuePair("pkey", masterPin));
        nvs.add(new BasicNameValuePair("trxid", timestring));
        // The sign value is built from the same timestring sent as trxid, so the two values sent
        // always match.
        nvs.add(new BasicNameValuePair("sign", AppUtils.buildPin(timestring, mitraId, masterPin)));
        nvs.add(new BasicNameValuePair("tgl1", start));
        nvs.add(new BasicNameValuePair("tgl2", end));

        UrlEncodedFormBody entity = new UrlEncodedFormBody(nvs);
        Log.d("SENTOSA", "Submitting: " + URL_API);
        AsyncHttpPost req = new AsyncHttpPost(URL_API);
        req.setBody(entity);

        AsyncHttpClient http = AppUtils.getHttpClient();
        http.executeJSONObject(req, new AsyncHttpClient.JSONObjectCallback() {

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse resp, final JSONObject result) {
                // Dismissed before any checks so that the dialog closes on an error, a parse
                // failure or an unsuccessful status alike.
                loadingDialog.dismiss();
                try {
                    if (e == null) {
                        Log.d("SENTOSA", "Result: " + result.toString());
                        final String status = result.getString("ok");
                        // Both lookups throw JSONException when their key is absent; the catch
                        // reports that in a message dialog instead of showing rows.
                        final JSONArray data = result.getJSONArray("data");
                        if (status.equals("1")) {
                            // The adapter is replaced on the UI thread because the callback may
                            // arrive on another thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showReport(data);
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

    /**
     * Each entry becomes a PaymentOption built from produk, nama and idpel. Its label, route and
     * hint fields are reused to hold the trxid, label and resi values, and hint later supplies the
     * receipt text for printing. There is no header row here, so a list position maps directly to
     * an entry index.
     */
    void showReport(final JSONArray result) {
        List<PaymentOption> listItems = new ArrayList<>();
        int icon;
        try {
            for (int i=0; i<result.length(); i++) {
                // The default icon is reset at the start of every pass, so a product code the
                // switch does not list gets this icon rather than the previous entry's.
                icon = R.drawable.icon_postpaid;
                JSONObject dataLaporan = result.getJSONObject(i);
                String produk = dataLaporan.getString("produk");
                String nama = dataLaporan.getString("nama");
                String idpel = dataLaporan.getString("idpel");
                PaymentOption kategori = new PaymentOption(produk, nama, idpel, false);
                kategori.label = dataLaporan.getString("trxid");
                kategori.route = dataLaporan.getString("label");
                kategori.hint = dataLaporan.getString("resi");
                switch (produk) {
                    case "prepaid":
                        icon = R.drawable.ipln;
                        break;
                    case "postpaid":
                        icon = R.drawable.iplnpost;
                        break;
                    case "nontaglis":
                        icon = R.drawable.iplnnon;
                        break;
                    case "bpjs":
                        icon = R.drawable.ibpjs;
                        break;
                    case "pdam":
                        icon = R.drawable.ipdam;
                        break;
                    case "pulsaprepaid":
                        icon = R.drawable.ipulsa;
                        break;
                    case "pulsapostpaid":
                        icon = R.drawable.ipulsapost;
                        break;

                }
                // Both forms of the chosen icon are stored: the resource id in menuId and the
                // loaded drawable in icon.
                kategori.menuId = icon;
                kategori.icon = activity.getResources().getDrawable(icon);
                listItems.add(kategori);
            }
        } catch (JSONException e1) {
            Toast.makeText(activity, "Cannot load data", Toast.LENGTH_SHORT).show();
        }

        final HistoryAdapter2 listAdapter2 = new HistoryAdapter2(activity, listItems);
        listAdapter2.setOnHistoryClickListener(new HistoryAdapter2.OnHistoryClickListener() {
            @Override
            public void onHistoryClick(View view, PaymentOption kategori, int pos) {
                // The row's title is read by position and compared below against product codes, so
                // pos must index listItems directly, which holds because no header row is added.
                String produk = listItems.get(pos).title;
                String command = "";
                Intent i = new Intent(activity, BluetoothPrinter.class);
                // The footer stamps the time of printing, not the time of the transaction.
                String myfooter = AppUtils.getCurrentDateTime();
                // These product receipts also print the outlet line
                if (produk.equals("postpaid") || produk.equals("nontaglis") || produk.equals("prepaid") || produk.equals("pulsapostpaid")) {
                    // For these products the extra line carries the partner id from preferences;
                    // for every other product, command stays empty and only blank lines are
                    // printed there.
                    String mitraId = AppUtils.getPref((Context) activity, "mitraid");
                    command = "LOKET SENTOSA " + mitraId;
                }
                // The receipt text is the stored resi with two fixed substrings rewritten, then
                // blank lines, a "CU:" line with the print time, the optional outlet line, and
                // trailing blank lines; BluetoothPrinter receives all of it in the "resi" extra.
                i.putExtra("resi", kategori.hint.replace("GROWPAY", "SENTOSA").replace("BANK MANDIRI", "") + "\n\n\n\nCU: " + myfooter + "\n" + command + "\n\n\n");
                activity.startActivity(i);
            }
        });

        recyclerView.setAdapter(listAdapter2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_basic);

        // Must be assigned before setupViews and loadReport, because their listeners and callbacks
        // use it as the Context.
        activity = this;
        loadingDialog = new MaterialDialog.Builder(this)
                .content("Loading...")
                .progress(true, 0).cancelable(false)
                .canceledOnTouchOutside(false) .build();

        setupToolbar();
        setupViews();

        ((TextView)findViewById(R.id.txtTitle)).setText("Riwayat Transaksi");
        String today = AppUtils.getCurrentDate();
        // Loads today's transactions at once, matching the stored dates and button labels that
        // setupViews set to today.
        loadReport(today, today);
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
