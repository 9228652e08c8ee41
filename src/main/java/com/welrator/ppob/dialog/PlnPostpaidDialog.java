/*
 * Runs the PLN postpaid electricity-bill dialog. onInquiry requires a customer ID and sends the
 * standard inquiry parameters. showInquiryResult shows the customer, tariff and power, billing
 * period, sheet count, bill, penalty, fee and total from the reply, then keeps the reference, fee
 * and total in inherited fields. Payment and manual advice rebuild the parameters and call the
 * base-class requests.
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

public class PlnPostpaidDialog extends TransactionDialog {
    public PlnPostpaidDialog(Activity activity, String title) {
        super(activity, title, "postpaid");
    }

    @Override
    void onInquiry() {
        // Input made only of spaces is treated as missing.
        if (((AppCompatEditText) findViewById(R.id.txtIdpel)).getText().toString().trim().isEmpty()) {
            AppUtils.showMessageDialog(activity, "Isikan ID Pelanggan");
            return;
        }
        buildParams();
        requestInquiry();
    }

    @Override
    void showInquiryResult(JSONObject jsonObject) {
        // Each amount is formatted as text with a "Rp. " prefix, and the lembar count gets a "
        // bln" suffix. A missing key stops the updates before the stored values change.
        try {
            ((TextView) findViewById(R.id.txtIdpel2)).setText(jsonObject.getString("idpel"));
            ((TextView) findViewById(R.id.txtNama)).setText(jsonObject.getString("nama"));
            ((TextView) findViewById(R.id.txtTarifDaya)).setText(jsonObject.getString("tarifdaya"));
            ((TextView) findViewById(R.id.txtBLTH)).setText(jsonObject.getString("blth"));
            ((TextView) findViewById(R.id.txtLembar)).setText(jsonObject.getString("lembar") + " bln");
            ((TextView) findViewById(R.id.txtRptag)).setText(String.format("Rp. %s", AppUtils.formatNumberText(jsonObject.getString("rptag"))));
            ((TextView) findViewById(R.id.txtDenda)).setText(String.format("Rp. %s", AppUtils.formatNumberText(jsonObject.getString("denda"))));
            ((TextView) findViewById(R.id.txtAdmin)).setText(String.format("Rp. %s", AppUtils.formatNumberText(jsonObject.getString("admin"))));
            ((TextView) findViewById(R.id.txtTotal)).setText(String.format("Rp. %s", AppUtils.formatNumberText(jsonObject.getString("nominal"))));
            // Because these are set after all the views, a partial reply leaves the amounts from
            // the previous inquiry in place.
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
        setContentView(R.layout.dialog_plnpostpaid);

        setupViews();
    }
}
