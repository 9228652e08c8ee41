/*
 * Runs the PLN non-tagihan-listrik dialog, the plainest flow in this set. onInquiry checks that a
 * customer ID was typed and sends the inquiry with the parameters buildParams prepares.
 * showInquiryResult fills the registration, second ID, name, type and amount views, then keeps the
 * reply's reference, fee and total in inherited fields. Payment and manual advice only rebuild the
 * parameters and call the base-class requests.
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

public class PlnNontaglisDialog extends TransactionDialog {
    public PlnNontaglisDialog(Activity activity, String title) {
        super(activity, title, "nontaglis");
    }

    @Override
    void onInquiry() {
        // Only emptiness after trimming is checked; the format of the ID is left to the server.
        if (((AppCompatEditText) findViewById(R.id.txtIdpel)).getText().toString().trim().isEmpty()) {
            AppUtils.showMessageDialog(activity, "Isikan ID Pelanggan");
            return;
        }
        buildParams();
        requestInquiry();
    }

    @Override
    void showInquiryResult(JSONObject jsonObject) {
        // The reply's idpel goes to the registration-number view and idpel2 to the ID view. A
        // missing key leaves the stored reference and amounts unchanged.
        try {
            ((TextView) findViewById(R.id.txtNoreg)).setText(jsonObject.getString("idpel"));
            ((TextView) findViewById(R.id.txtIdpel2)).setText(jsonObject.getString("idpel2"));
            ((TextView) findViewById(R.id.txtNama)).setText(jsonObject.getString("nama"));
            ((TextView) findViewById(R.id.txtJenis)).setText(jsonObject.getString("jenis"));
            ((TextView) findViewById(R.id.txtTagihan)).setText(String.format("Rp. %s", AppUtils.formatNumberText(jsonObject.getString("tunggakan"))));
            ((TextView) findViewById(R.id.txtJenis)).setText(jsonObject.getString("jenis"));
            ((TextView) findViewById(R.id.txtAdmin)).setText(String.format("Rp. %s", AppUtils.formatNumberText(jsonObject.getString("admin"))));
            ((TextView) findViewById(R.id.txtTotal)).setText(String.format("Rp. %s", AppUtils.formatNumberText(jsonObject.getString("nominal"))));
            // The reference, fee and total are stored last, so they change only when every display
            // key is present.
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
        setContentView(R.layout.dialog_plnnontaglis);

        setupViews();
    }
}
