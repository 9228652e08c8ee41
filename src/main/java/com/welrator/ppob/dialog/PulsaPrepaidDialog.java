/*
 * Runs the prepaid mobile-credit dialog. onCreate builds a denomination spinner from every entry
 * of the shared item list and hides the reprint button. onInquiry sends the chosen code as nominal
 * in place of any value buildParams set. showInquiryResult shows the operator and total, and keeps
 * the reference, amounts and a kodedbi value. onPayment sends that value together with the
 * denomination picked at payment time.
 */
package com.welrator.ppob.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.view.Window;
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

public class PulsaPrepaidDialog extends TransactionDialog {
    public PulsaPrepaidDialog(Activity activity, String title) {
        super(activity, title, "pulsaprepaid");
    }

    private Spinner denomSpinner;
    /**
     * Entry i is the code for spinner position i+1, since position 0 is the "Pilih Nominal"
     * placeholder.
     */
    private String[] denomCodes;
    /**
     * This holds the kodedbi from the last successful inquiry and is sent unchanged with the
     * payment.
     */
    private String dbiCode = "";

    @Override
    void onInquiry() {
        // The placeholder check comes first, so a missing denomination is reported before a
        // missing phone number.
        if (denomSpinner.getSelectedItemPosition() == 0) {
            AppUtils.showMessageDialog(activity, "Pilih Nominal");
            return;
        }
        if (((AppCompatEditText) findViewById(R.id.txtIdpel)).getText().toString().trim().isEmpty()) {
            AppUtils.showMessageDialog(activity, "Isikan nomor HP");
            return;
        }

        ((TextView) findViewById(R.id.txtProduct)).setText(denomSpinner.getSelectedItem().toString());
        buildParams();
        // Removing the key first leaves one nominal entry: the chosen code, not any value
        // buildParams added.
        removeParam("nominal");
        params.add(new BasicNameValuePair("nominal", denomCodes[denomSpinner.getSelectedItemPosition() - 1]));
        requestInquiry();
    }

    @Override
    void showInquiryResult(JSONObject jsonObject) {
        // The product view, set to the denomination label in onInquiry, is overwritten here with
        // the operator from the reply.
        try {
            ((TextView) findViewById(R.id.txtMSISDN)).setText(jsonObject.getString("idpel"));
            ((TextView) findViewById(R.id.txtProduct)).setText(jsonObject.getString("telco"));
            ((TextView) findViewById(R.id.txtTotal)).setText(String.format("Rp. %s", AppUtils.formatNumberText(jsonObject.getString("nominal"))));
            reffNumber = jsonObject.getString("trxref");
            nominal = jsonObject.getInt("nominal");
            adminFee = jsonObject.getInt("admin");
            // This is read last, so it is updated only when every earlier key is present.
            dbiCode = jsonObject.getString("kodedbi");
        } catch (JSONException e) {
            AppUtils.showMessageDialog(activity, "Invalid server response: " + e.getMessage());
        }
    }

    @Override
    void onPayment() {
        buildParams();
        // The denomination is read from the spinner at payment time and sent as denom, alongside
        // the kodedbi from the inquiry.
        params.add(new BasicNameValuePair("denom", denomCodes[denomSpinner.getSelectedItemPosition() - 1]));
        params.add(new BasicNameValuePair("kodedbi", dbiCode));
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
        setContentView(R.layout.dialog_pulsaprepaid);

        denomSpinner = (Spinner) findViewById(R.id.spnDenom);
        List<String> denomList = new ArrayList<>();
        denomList.add("Pilih Nominal");

        try {
            JSONArray itemsArray = AppUtils.itemsArray;
            // Every item becomes a spinner entry, so codes and positions match one to one, offset
            // by the placeholder.
            denomCodes = new String[itemsArray.length()];
            for (int i = 0; i < itemsArray.length(); i++) {
                String denomCode = itemsArray.getString(i);
                denomCodes[i] = denomCode;
                denomList.add(AppUtils.formatNumberText(denomCode));
            }
        }
        catch (JSONException e) {
            // A bad entry stops the loop. The spinner keeps the items read before it, and tapping
            // the message closes the dialog.
            AppUtils.showDialogWithListener(activity, "Invalid data", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dismiss();
                }
            });
        }

        // The reprint button is hidden before setupViews runs.
        findViewById(R.id.btnReprint).setVisibility(View.GONE);

        ArrayAdapter<String> denomSpinnerAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, denomList);
        denomSpinner.setAdapter(denomSpinnerAdapter);

        setupViews();
    }
}
