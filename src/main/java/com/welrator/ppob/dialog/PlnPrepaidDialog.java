/*
 * Runs the PLN prepaid token dialog. onCreate builds a denomination spinner from price rows of
 * category "1". onInquiry requires a meter or customer ID and a denomination. showInquiryResult
 * shows the reply and, when the reply lists unsold tokens, fills and shows a second spinner whose
 * pick clears the denomination and shows its own total. onPayment sends either the unsold code
 * with unsold=1 or the denomination code.
 */
package com.welrator.ppob.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrator.ppob.R;
import com.welrator.ppob.utils.AppUtils;
import com.koushikdutta.async.http.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlnPrepaidDialog extends TransactionDialog {
    public PlnPrepaidDialog(Activity activity, String title) {
        super(activity, title, "prepaid");
    }

    /**
     * unsoldSpinner is assigned only in showInquiryResult, while denomSpinner is assigned in
     * onCreate.
     */
    private Spinner denomSpinner, unsoldSpinner;
    /**
     * Index i in each array belongs to spinner position i+1, because position 0 holds a
     * placeholder.
     */
    private String[] denomCodes, unsoldCodes;

    @Override
    void onInquiry() {
        if (((AppCompatEditText) findViewById(R.id.txtIdpel)).getText().toString().trim().isEmpty()) {
            AppUtils.showMessageDialog(activity, "Isikan Nomor Meter atau ID Pelanggan");
            return;
        }
        if (denomSpinner.getSelectedItemPosition() == 0) {
            AppUtils.showMessageDialog(activity, "Pilih Denom");
            return;
        }
        // The code string is parsed into the inherited nominal field before buildParams runs; with
        // codes ["20000","50000"], position 2 gives 50000. The inquiry reply later overwrites it.
        nominal = Integer.parseInt(denomCodes[denomSpinner.getSelectedItemPosition() - 1]);

        buildParams();
        requestInquiry();
    }

    @Override
    void showInquiryResult(JSONObject jsonObject) {
        try {
            ((TextView) findViewById(R.id.txtNopel)).setText(jsonObject.getString("meterid"));
            ((TextView) findViewById(R.id.txtIdpel2)).setText(jsonObject.getString("idpel"));
            ((TextView) findViewById(R.id.txtNama)).setText(jsonObject.getString("ket"));
            ((TextView) findViewById(R.id.txtTarifDaya)).setText(jsonObject.getString("daya"));
            ((TextView) findViewById(R.id.txtAdmin)).setText(
                    String.format("Rp %s", AppUtils.formatNumberText(jsonObject.getString("admin"))));
            reffNumber = jsonObject.getString("trxref");
            adminFee = jsonObject.getInt("admin");
            // The total view is built from this reply value, not from the denomination that was
            // picked.
            nominal = jsonObject.getInt("nominal");
            ((TextView) findViewById(R.id.txtTotal)).setText(String.format("Rp %s", AppUtils.formatNumber(nominal)));
            ((TextView) findViewById(R.id.txtDenom)).setText(String.format("%s", AppUtils.formatNumberText(jsonObject.getString("denom"))));

            // Each unsold row is a pair: element 0 is a numeric code and element 1 is the label
            // shown in the spinner.
            JSONArray unsoldArray = jsonObject.getJSONArray("unsold");
            unsoldSpinner = (Spinner) findViewById(R.id.spnUnsold);
            if (unsoldArray.length() > 0) {
                List<String> unsoldList = new ArrayList<>();
                unsoldList.add("Pilih Unsold");
                // This array is sized to the row count exactly, so unsoldCodes[index - 1] lines up
                // with spinner position index.
                unsoldCodes = new String[unsoldArray.length()];
                for (int i = 0; i < unsoldArray.length(); i++) {
                    JSONArray unsoldRow = unsoldArray.getJSONArray(i);
                    String unsoldCode = unsoldRow.getString(0);
                    String unsoldName = unsoldRow.getString(1);
                    unsoldCodes[i] = unsoldCode;
                    unsoldList.add(unsoldName);
                }
                ArrayAdapter<String> unsoldSpinnerAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, unsoldList);
                unsoldSpinner.setAdapter(unsoldSpinnerAdapter);
                unsoldSpinner.setVisibility(View.VISIBLE);
                findViewById(R.id.txtUnsold).setVisibility(View.VISIBLE);

                // Choosing an unsold token clears the denom choice and shows its total
                unsoldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                        TextView totalTextView = (TextView) findViewById(R.id.txtTotal);
                        // Choosing the placeholder clears the total instead of keeping a stale
                        // amount.
                        if (index == 0) {
                            totalTextView.setText("");
                            return;
                        }
                        // Resetting the denomination to its placeholder keeps only one purchase
                        // choice active at a time.
                        denomSpinner.setSelection(0);
                        // The code is read as a number and the stored fee is added; a code of
                        // "100000" with adminFee 2500 shows the formatted 102500.
                        int unsoldNominal = Integer.valueOf(unsoldCodes[index - 1]);
                        totalTextView.setText(String.format("Rp. %s", AppUtils.formatNumber(unsoldNominal + adminFee)));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
            else {
                // With no unsold rows, the spinner and its label are hidden, and an earlier pick
                // is dropped with its adapter.
                unsoldSpinner.setAdapter(null);
                unsoldSpinner.setVisibility(View.GONE);
                findViewById(R.id.txtUnsold).setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            AppUtils.showMessageDialog(activity, "Invalid server response: " + e.getMessage());
        }
    }

    @Override
    void onPayment() {
        // Payment needs either a denom or an unsold token. An unsold spinner without rows has
        // position -1.
        if (denomSpinner.getSelectedItemPosition() == 0 && unsoldSpinner.getSelectedItemPosition() <= 0) {
            AppUtils.showMessageDialog(activity, "Pilih Denom");
            return;
        }
        buildParams();
        // Both keys are removed before re-adding, so the request carries a single nominal and
        // sends unsold only on the unsold path.
        removeParam("nominal");
        removeParam("unsold");
        // An unsold pick takes precedence, because choosing a denomination does not reset the
        // unsold spinner.
        if (unsoldSpinner.getSelectedItemPosition() > 0) {
            params.add(new BasicNameValuePair("nominal", unsoldCodes[unsoldSpinner.getSelectedItemPosition() - 1]));
            params.add(new BasicNameValuePair("unsold", "1"));
        }
        else {
            params.add(new BasicNameValuePair("nominal", denomCodes[denomSpinner.getSelectedItemPosition() - 1]));
        }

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
        setContentView(R.layout.dialog_plnprepaid);

        JSONArray pricesArray = AppUtils.pricesArray;

        denomSpinner = (Spinner) findViewById(R.id.spnDenom);
        List<String> denomList = new ArrayList<>();
        denomList.add("Pilih Denom");
        // The array is sized to all price rows but filled only up to denomCount, so entries past
        // that point stay null.
        denomCodes = new String[pricesArray.length()];
        // Codes are stored in spinner order, skipping rows of other categories
        int denomCount = 0;
        for (int i = 0; i < pricesArray.length(); i++) {
            try {
                JSONArray priceRow = pricesArray.getJSONArray(i);
                String denomCode = priceRow.getString(0);
                String denomCategory = priceRow.getString(1);
                if (denomCategory.equals("1")) {
                    // Codes are packed in spinner order; rows ("20000","1"), ("x","2"),
                    // ("50000","1") give denomCodes ["20000","50000",null].
                    denomCodes[denomCount++] = denomCode;
                    denomList.add(AppUtils.formatNumberText(denomCode));
                }
            } catch (JSONException e) {
                // A malformed row is skipped and the loop goes on with the next row.
                e.printStackTrace();
            }
        }
        ArrayAdapter<String> denomSpinnerAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, denomList);
        denomSpinner.setAdapter(denomSpinnerAdapter);

        setupViews();
    }
}
