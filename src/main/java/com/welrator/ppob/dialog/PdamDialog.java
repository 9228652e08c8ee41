/*
 * Runs the PDAM water-bill dialog. onCreate fills an auto-complete box with product names taken
 * from the shared price table. onInquiry accepts only a name from that list plus a customer
 * number, then sends an inquiry with the name as pan. showInquiryResult shows the bill and keeps
 * its reference, total and fee. Payment and manual advice resend the name found at inquiry time.
 */
package com.welrator.ppob.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.welrator.ppob.R;
import com.welrator.ppob.utils.AppUtils;
import com.koushikdutta.async.http.BasicNameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdamDialog extends TransactionDialog {
    public PdamDialog(Activity activity, String title) {
        super(activity, title, "pdam");
    }

    /**
     * This holds the upper-cased product name from the last inquiry attempt. Payment and manual
     * advice resend it as pan, so editing the text box after an inquiry does not change the
     * product paid.
     */
    private String selectedPdam;
    private AutoCompleteTextView pdamInput;
    /**
     * These are names from price rows whose category column is "2". The list is both the
     * suggestion source and the set of accepted inputs.
     */
    private ArrayList<String> pdamList;

    @Override
    void onInquiry() {
        // The input is trimmed and upper-cased, then compared to list entries with an exact
        // equals.
        selectedPdam = pdamInput.getText().toString().trim().toUpperCase();
        if (selectedPdam.isEmpty()) {
            AppUtils.showMessageDialog(activity, "Pilih PDAM");
            return;
        }
        // A name that is not in the list gets the same message as an empty one.
        boolean isPdamFound = false;
        for (String pdam: pdamList) {
            if (pdam.equals(selectedPdam)) {
                isPdamFound = true;
                break;
            }
        }
        if (!isPdamFound) {
            AppUtils.showMessageDialog(activity, "Pilih PDAM");
            return;
        }
        // The customer number is only checked for emptiness here; this class does not store it.
        if (((AppCompatEditText) findViewById(R.id.txtIdpel)).getText().toString().trim().isEmpty()) {
            AppUtils.showMessageDialog(activity, "Isikan nomor pelanggan");
            return;
        }

        ((TextView) findViewById(R.id.txtProduct)).setText(selectedPdam);
        buildParams();
        params.add(new BasicNameValuePair("pan", selectedPdam));
        requestInquiry();
    }

    @Override
    void showInquiryResult(JSONObject jsonObject) {
        // A missing key stops the updates partway, leaving the stored reference and amounts from
        // the previous reply.
        try {
            ((TextView) findViewById(R.id.txtNopel)).setText(jsonObject.getString("idpel"));
            ((TextView) findViewById(R.id.txtNama)).setText(jsonObject.getString("nama"));
            ((TextView) findViewById(R.id.txtTagihan)).setText(String.format("Rp. %s", AppUtils.formatNumberText(jsonObject.getString("rptag"))));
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
        params.add(new BasicNameValuePair("pan", selectedPdam));
        requestPayment();
    }

    @Override
    void onManualAdvice() {
        buildParams();
        params.add(new BasicNameValuePair("pan", selectedPdam));
        requestManualAdvice();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pdam);

        pdamInput = (AutoCompleteTextView) findViewById(R.id.txtPDAM);

        // One bad row throws out of the whole loop. pdamList keeps the names read before that row,
        // the adapter is still built from them, and tapping the message closes the dialog.
        try {
            JSONArray pricesArray = AppUtils.pricesArray;
            pdamList = new ArrayList<>();
            for (int i = 0; i < pricesArray.length(); i++) {
                JSONArray pdamRow = pricesArray.getJSONArray(i);
                String pdamProduct = pdamRow.getString(0);
                String pdamCategory = pdamRow.getString(1);
                if (pdamCategory.equals("2")) {
                    pdamList.add(pdamProduct);
                }
            }
        }
        catch (JSONException e) {
            AppUtils.showDialogWithListener(activity, "Invalid data", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                }
            });
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_expandable_list_item_1, pdamList);
        // With the threshold set this low, suggestions filter from the first typed character.
        pdamInput.setThreshold(0);
        pdamInput.setAdapter(adapter);

        setupViews();
    }
}
