/*
 * Runs the postpaid mobile-bill dialog. onInquiry requires a phone number and sends the standard
 * inquiry parameters. showInquiryResult shows the number, name, period, sheet count, bill,
 * operator, fee and total, then keeps the reply's reference, fee and total in inherited fields.
 * Payment and manual advice only rebuild the parameters and call the base-class requests.
 */
package com.welrator.ppob.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.view.Window;
import android.widget.TextView;

import com.welrator.ppob.R;
import com.welrator.ppob.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PulsaPostpaidDialog extends TransactionDialog {
    public PulsaPostpaidDialog(Activity activity, String title) {
        super(activity, title, "pulsapostpaid");
    }

    @Override
    void onInquiry() {
        // Input made only of spaces counts as empty and stops the inquiry.
        if (((AppCompatEditText) findViewById(R.id.txtIdpel)).getText().toString().trim().isEmpty()) {
            AppUtils.showMessageDialog(activity, "Isikan Nomor HP");
            return;
        }
        buildParams();
        requestInquiry();
    }

    @Override
    void showInquiryResult(JSONObject jsonObject) {
        // The period count gets a " BLN" suffix and the amounts a "Rp. " prefix. A missing key
        // stops the updates partway.
        try {
            ((TextView) findViewById(R.id.txtIdpel2)).setText(jsonObject.getString("idpel"));
            ((TextView) findViewById(R.id.txtNama)).setText(jsonObject.getString("nama"));
            ((TextView) findViewById(R.id.txtBLTH)).setText(jsonObject.getString("blth"));
            ((TextView) findViewById(R.id.txtLembar)).setText(jsonObject.getString("lembar") + " BLN");
            ((TextView) findViewById(R.id.txtRptag)).setText(String.format("Rp. %s", AppUtils.formatNumberText(jsonObject.getString("rptag"))));
            ((TextView) findViewById(R.id.txtTelco)).setText(jsonObject.getString("telco"));
            ((TextView) findViewById(R.id.txtAdmin)).setText(String.format("Rp. %s", AppUtils.formatNumberText(jsonObject.getString("admin"))));
            ((TextView) findViewById(R.id.txtTotal)).setText(String.format("Rp. %s", AppUtils.formatNumberText(jsonObject.getString("nominal"))));
            // These are stored after every view is set, so a partial reply keeps the amounts from
            // the previous inquiry.
            reffNumber = jsonObject.getString("trxref");
            adminFee = jsonObject.getInt("admin");
            nominal = jsonObject.getInt("nominal");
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
        setContentView(R.layout.dialog_pulsapostpaid);

        setupViews();
    }
}
