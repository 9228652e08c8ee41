/*
 * Runs the BPJS bill dialog on top of TransactionDialog. onCreate loads the layout and a
 * month-count spinner. onInquiry checks the chosen period and the VA number, then sends an inquiry
 * that carries the month count. showInquiryResult fills the summary from the reply and keeps its
 * reference, total and fee in inherited fields. Payment and manual advice rebuild the shared
 * parameter list and call the base-class requests.
 */
package com.welrator.ppob.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrator.ppob.R;
import com.welrator.ppob.utils.AppUtils;
import com.koushikdutta.async.http.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BpjsDialog extends TransactionDialog {
    public BpjsDialog(Activity activity, String title) {
        super(activity, title, "bpjs");
    }

    /**
     * Position 0 is the placeholder, and positions 1 to 12 mean that many months, so the selected
     * position is the month count itself.
     */
    private Spinner monthSpinner;

    @Override
    void onInquiry() {
        // The placeholder is rejected before the VA field is read, so a missing period is reported
        // ahead of a missing number.
        if (monthSpinner.getSelectedItemPosition() == 0) {
            AppUtils.showMessageDialog(activity, "Pilih Periode Bulan");
            return;
        }
        // The value is trimmed into the inherited customerId field, so input made only of spaces
        // counts as empty.
        customerId = ((AppCompatEditText) findViewById(R.id.txtIdpel)).getText().toString().trim();
        if (customerId.isEmpty()) {
            AppUtils.showMessageDialog(activity, "Isikan nomor VA");
            return;
        }
        buildParams();
        // This is added after buildParams so it extends the list that call prepares; choosing "3
        // bulan" (position 3) sends bulan=3.
        params.add(new BasicNameValuePair("bulan", "" + monthSpinner.getSelectedItemPosition()));
        requestInquiry();
    }

    @Override
    void showInquiryResult(JSONObject jsonObject) {
        // A missing key throws before the later lines run, so views set earlier show new text
        // while reffNumber, nominal and adminFee keep their previous values.
        try {
            ((TextView) findViewById(R.id.txtNoVA)).setText(jsonObject.getString("idpel"));
            ((TextView) findViewById(R.id.txtNoKK)).setText(jsonObject.getString("nomorkk"));
            ((TextView) findViewById(R.id.txtNama)).setText(jsonObject.getString("nama"));
            ((TextView) findViewById(R.id.txtOrang)).setText(jsonObject.getString("jumlah"));
            ((TextView) findViewById(R.id.txtBulan)).setText(jsonObject.getString("bulan"));
            ((TextView) findViewById(R.id.txtTagihan)).setText(String.format("Rp. %s", AppUtils.formatNumberText(jsonObject.getString("premi"))));
            ((TextView) findViewById(R.id.txtAdmin)).setText(String.format("Rp. %s", AppUtils.formatNumberText(jsonObject.getString("admin"))));
            ((TextView) findViewById(R.id.txtTotal)).setText(String.format("Rp. %s", AppUtils.formatNumberText(jsonObject.getString("nominal"))));
            reffNumber = jsonObject.getString("trxref");
            nominal = jsonObject.getInt("nominal");
            adminFee = jsonObject.getInt("admin");
        } catch (JSONException e) {
            AppUtils.showMessageDialog(activity, "Invalid server response: " + e.getMessage());
        }
    }

    @Override
    void onPayment() {
        buildParams();
        requestPayment();
    }

    @Override
    void onManualAdvice() {
        buildParams();
        requestManualAdvice();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bpjs);

        monthSpinner = (Spinner) findViewById(R.id.spnBulan);
        List<String> bulanList = new ArrayList<>();
        bulanList.add("Pilih Bulan");
        // Label i+1 sits at position i+1, which keeps the shown month count equal to the number
        // sent in onInquiry.
        for (int i = 0; i < 12; i++) {
            bulanList.add((i + 1) + " bulan");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, bulanList);
        monthSpinner.setAdapter(adapter);

        setupViews();
    }
}
