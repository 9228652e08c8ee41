/*
 * Drives each payment dialog of MainActivity end to end under Robolectric: input checks, inquiry,
 * payment, receipt and the balance on the main screen. Every test goes through a few helpers. open
 * shows a dialog, submit and inquiry fill txtIdpel and press btnSubmit, and pay confirms the
 * payment and checks the receipt. alert and select wait through Support.waitUntil for the app's
 * replies. setUp must log in and wait for the tile grid before any test runs. Balance checks need
 * saldo read before paying, because it reads whatever the main screen shows at that moment.
 */
package com.welrator.ppob.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrator.ppob.R;
import com.welrator.ppob.Support;
import com.welrator.ppob.activity.BluetoothPrinter;
import com.welrator.ppob.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TransactionDialogTest {
    /**
     * Built fresh by setUp for each test; every dialog gets it as its context, and saldo reads its
     * deposit button.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Support.login();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waited for rather than read at once, since the tile grid can still be empty when setup()
        // returns.
        Support.waitUntil("the grid", () -> grid().getChildCount() > 0);
    }

    /**
     * recyclerViewPLN is a ScrollView whose only child is the LinearLayout holding the rows, so
     * this returns that box: grid().getChildAt(0) is the first row, and that row's children are
     * the tiles.
     */
    private ViewGroup grid() {
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.recyclerViewPLN)).getChildAt(0);
    }

    /**
     * Runs action and returns the message of the next alert it raises, such as an error text or a
     * confirmation question. The alert showing before the action is remembered, so an old dialog
     * still on screen is not taken for the reply. An alert saying Loading... is waited past.
     */
    private static String alert(Runnable action) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        // One-slot array, because the lambda may only capture effectively final locals but must
        // hand back the message it read.
        String[] m = new String[1];
        Support.waitUntil("an alert", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // While no alert has appeared, d and before are both null, so d != before ends the
            // check before d.isShowing() is reached. Prefixing "" turns a null message into the
            // text null, so equals never fails on it.
            return d != before && d.isShowing() && !(m[0] = "" + shadowOf(d).getMessage()).equals("Loading...");
        });
        return m[0];
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
     */
    private static boolean shown(Dialog d, int id) {
        return d.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void select(Dialog d, int id, int pos) {
        ((Spinner) d.findViewById(id)).setSelection(pos);
        // The condition is true from the start, so this wait ends at its first check; it only
        // gives Support.waitUntil one pass before the test reads what the selection changed.
        Support.waitUntil("selection", () -> true);
    }

    /**
     * Returns the alert message that answers the submit, e.g. Isikan ID Pelanggan for an empty
     * number; it also overwrites txtIdpel with idpel.
     */
    private static String submit(Dialog d, String idpel) {
        ((TextView) d.findViewById(R.id.txtIdpel)).setText(idpel);
        return alert(() -> d.findViewById(R.id.btnSubmit).performClick());
    }

    /**
     * Shows a dialog the test built and waits until it is showing. The type parameter hands back
     * the same subclass, so tests can read fields such as reffNumber and nominal.
     */
    private <T extends TransactionDialog> T open(T d) {
        d.show();
        Support.waitUntil("the dialog", d::isShowing);
        return d;
    }

    /** Inquiry, then asserts the panel's (id, text) pairs. */
    private static void inquiry(Dialog d, String idpel, Object... expected) {
        ((TextView) d.findViewById(R.id.txtIdpel)).setText(idpel);
        d.findViewById(R.id.btnSubmit).performClick();
        // The payment panel appearing marks the inquiry reply. The asserts after it check the
        // layout swap: inquiry shown, input and inquiry panel hidden.
        Support.waitUntil("the inquiry", () -> shown(d, R.id.lyrPayment));
        assertTrue(shown(d, R.id.lyrInquiry));
        assertFalse(shown(d, R.id.lyrInput) || shown(d, R.id.lyrInquiryPanel));
        // expected alternates id and text, e.g. (R.id.txtNama, "YANTI") checks that txtNama reads
        // YANTI. An odd count fails with an index out of range at the last id.
        for (int i = 0; i < expected.length; i += 2)
            assertEquals(expected[i + 1], text(d, (Integer) expected[i]));
    }

    /**
     * Drops the first three characters of the deposit button's text, and the rest must be plain
     * digits: a text Rp 500000 gives 500000, while a separator left in the number makes parseLong
     * throw.
     */
    private long saldo() {
        return Long.parseLong(((TextView) main.findViewById(R.id.btnDeposit)).getText().toString().substring(3));
    }

    /** Pays, checks the receipt and the balance reloaded on the main screen, returns the receipt. */
    private String pay(TransactionDialog d, String label, boolean outlet) {
        // Read before the click, because the wait at the end requires the balance to fall by
        // exactly d.nominal from this value.
        long before = saldo();
        // The confirmation question comes first; payment starts only once BUTTON_POSITIVE is
        // pressed on it.
        assertEquals("Lakukan Pembayaran?", alert(() -> d.findViewById(R.id.btnBayar).performClick()));
        Support.press(AlertDialog.BUTTON_POSITIVE);
        Support.waitUntil("the receipt", () -> shown(d, R.id.txtResult));
        assertTrue(shown(d, R.id.lyrFinish));
        assertFalse(shown(d, R.id.lyrInquiry) || shown(d, R.id.lyrPayment) || shown(d, R.id.lyrInquiryPanel));
        String r = text(d, R.id.txtResult);
        // The receipt must open with this product's header line and hold four line breaks followed
        // by CA: 20. r is the failure message, so a mismatch shows the whole receipt.
        assertTrue(r, r.startsWith("STRUK PEMBAYARAN " + label + "\n") && r.contains("\n\n\n\nCA: 20"));
        // outlet says whether the LOKET MANDALA 100001 line must be on the receipt. The PLN and
        // pulsa pascabayar tests expect it; BPJS, PDAM and pulsa do not.
        assertEquals(outlet, r.contains("\nLOKET MANDALA 100001\n"));
        // A wait rather than an assert, since the main screen reloads the balance after the
        // receipt; e.g. 500000 before and a nominal of 50500 must end at 449500.
        Support.waitUntil("the balance", () -> saldo() == before - d.nominal);
        return r;
    }

    @Test
    public void prepaidFromTheGridWithUnsoldTokenPrintAndShare() throws Exception {
        // First tile of the first row, which must be PLN prabayar.
        View tile = ((ViewGroup) grid().getChildAt(0)).getChildAt(0);
        assertEquals("PLN\nPrabayar", ((TextView) tile.findViewById(R.id.title)).getText().toString());
        tile.performClick();
        // The tile opens the dialog itself, so the test fetches it as the latest dialog instead of
        // building it with open.
        PlnPrepaidDialog d = (PlnPrepaidDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("PLN Prabayar", text(d, R.id.txtTitle));
        // A denomination must be chosen before inquiry; without one the reply is Pilih Denom.
        select(d, R.id.spnDenom, 1);
        inquiry(d, "532100000011", R.id.txtNopel, "14123456789", R.id.txtNama, "BUDI SANTOSO",
                R.id.txtDenom, "20.000", R.id.txtAdmin, "Rp 2.500");
        Spinner unsold = d.findViewById(R.id.spnUnsold);
        assertTrue(shown(d, R.id.spnUnsold));
        assertEquals("Unsold Rp 20.000", unsold.getItemAtPosition(1));
        // Choosing the unsold token resets the denomination spinner to 0 and prices the unsold
        // amount: 20.000 plus the 2.500 admin gives Rp. 22.500.
        select(d, R.id.spnUnsold, 1);
        assertEquals(0, ((Spinner) d.findViewById(R.id.spnDenom)).getSelectedItemPosition());
        assertEquals("Rp. 22.500", text(d, R.id.txtTotal));
        String resi = pay(d, "PLN PRABAYAR", true);

        // Printing hands the same receipt text to BluetoothPrinter in the resi extra.
        d.findViewById(R.id.btnCetak).performClick();
        Intent print = Support.nextStarted(main);
        assertEquals(BluetoothPrinter.class.getName(), print.getComponent().getClassName());
        assertEquals(resi, print.getStringExtra("resi"));
        // Sharing wraps a send intent in a chooser. Its stream URI must use the app's provider
        // authority and open as a decodable image, so the receipt is shared as a picture.
        d.findViewById(R.id.btnKirim).performClick();
        Intent chooser = Support.nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.welrator.ppob.provider", uri.getScheme() + "://" + uri.getAuthority());
        assertTrue(BitmapFactory.decodeStream(main.getContentResolver().openInputStream(uri)) != null);
        d.findViewById(R.id.btnTutup).performClick();
        assertFalse(d.isShowing());

        // the token was sold as unsold: none is offered again; a denomination pays alone
        PlnPrepaidDialog again = open(new PlnPrepaidDialog(main, "PLN"));
        select(again, R.id.spnDenom, 2);
        // Position 2 is 50.000; with the 2.500 admin the total is 52.500.
        inquiry(again, "532100000011", R.id.txtDenom, "50.000", R.id.txtTotal, "Rp 52.500");
        assertFalse(shown(again, R.id.spnUnsold));
        pay(again, "PLN PRABAYAR", true);
    }

    @Test
    public void postpaid() {
        PlnPostpaidDialog d = open(new PlnPostpaidDialog(main, "PLN Pascabayar"));
        // The total is bill plus penalty plus admin: 45.000 + 3.000 + 2.500 = 50.500.
        inquiry(d, "532200000033", R.id.txtIdpel2, "532200000033", R.id.txtNama, "YANTI", R.id.txtTarifDaya, "R1/450",
                R.id.txtBLTH, "05/2024", R.id.txtLembar, "1 bln", R.id.txtRptag, "Rp. 45.000", R.id.txtDenda, "Rp. 3.000",
                R.id.txtAdmin, "Rp. 2.500", R.id.txtTotal, "Rp. 50.500");
        pay(d, "PLN PASCABAYAR", true);
    }

    @Test
    public void nontaglis() {
        PlnNontaglisDialog d = open(new PlnNontaglisDialog(main, "PLN Non Taglis"));
        // A 120.000 bill and a 122.500 total imply a 2.500 admin.
        inquiry(d, "5390000000033", R.id.txtNoreg, "5390000000033", R.id.txtIdpel2, "532300000033",
                R.id.txtNama, "ASEP", R.id.txtJenis, "TAMBAH DAYA", R.id.txtTagihan, "Rp. 120.000", R.id.txtTotal, "Rp. 122.500");
        pay(d, "PLN NON TAGLIS", true);
    }

    @Test
    public void bpjs() {
        BpjsDialog d = open(new BpjsDialog(main, "BPJS"));
        // Position 2 of spnBulan is read back as 2 months; the 102.000 bill plus 2.500 gives
        // 104.500.
        select(d, R.id.spnBulan, 2);
        inquiry(d, "8888801234567833", R.id.txtNoVA, "8888801234567833", R.id.txtNoKK, "3273010101010033",
                R.id.txtOrang, "2", R.id.txtBulan, "2", R.id.txtTagihan, "Rp. 102.000", R.id.txtTotal, "Rp. 104.500");
        pay(d, "BPJS KESEHATAN", false);
    }

    @Test
    public void pdamNameTypedInLowerCase() {
        PdamDialog d = open(new PdamDialog(main, "PDAM"));
        ((TextView) d.findViewById(R.id.txtPDAM)).setText("pdam kabupaten bogor ");
        // The name was typed in lower case with a trailing space; txtProduct shows it upper-cased
        // without the space.
        inquiry(d, "0200123433", R.id.txtProduct, "PDAM KABUPATEN BOGOR", R.id.txtNopel, "0200123433",
                R.id.txtNama, "UJANG", R.id.txtTagihan, "Rp. 67.500", R.id.txtAdmin, "Rp. 2.000", R.id.txtTotal, "Rp. 69.500");
        pay(d, "PDAM", false);
    }

    @Test
    public void pulsaPrepaid() {
        PulsaPrepaidDialog d = open(new PulsaPrepaidDialog(main, "Pulsa"));
        select(d, R.id.spnDenom, 2);
        // The operator, Telkomsel, comes from the number; denomination position 2 totals 26.500.
        inquiry(d, "081211112222", R.id.txtMSISDN, "081211112222", R.id.txtProduct, "Telkomsel", R.id.txtTotal, "Rp. 26.500");
        pay(d, "PULSA", false);
    }

    @Test
    public void pulsaPostpaid() {
        PulsaPostpaidDialog d = open(new PulsaPostpaidDialog(main, "Pulsa Pascabayar"));
        // 98.000 for 2 BLN plus 2.500 gives 100.500.
        inquiry(d, "081122223344", R.id.txtNama, "IWAN", R.id.txtLembar, "2 BLN", R.id.txtTelco, "Kartu Halo",
                R.id.txtRptag, "Rp. 98.000", R.id.txtTotal, "Rp. 100.500");
        pay(d, "PULSA PASCABAYAR", true);
    }

    @Test
    public void pendingPaymentAndManualAdviceByHand() {
        PlnPostpaidDialog d = open(new PlnPostpaidDialog(main, "PLN"));
        // This customer number makes the payment come back pending.
        inquiry(d, "532200000099", R.id.txtTotal, "Rp. 319.000");
        long before = saldo();
        // The first alert is the payment confirmation; its text is not checked here.
        alert(() -> d.findViewById(R.id.btnBayar).performClick());
        // Confirming brings the pending question, which names the dialog's reffNumber.
        String ask = alert(() -> Support.press(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Transaksi " + d.reffNumber + " pending. Kirim Manual Advice?", ask);
        Support.press(AlertDialog.BUTTON_POSITIVE);
        Support.waitUntil("the receipt", () -> shown(d, R.id.txtResult));
        Support.waitUntil("the balance", () -> saldo() == before - d.nominal);
        String resi = text(d, R.id.txtResult);

        // A fresh dialog sends the manual advice by hand for that same reference.
        PlnPostpaidDialog m = open(new PlnPostpaidDialog(main, "PLN"));
        m.findViewById(R.id.chkManAdvice).performClick();
        assertTrue(shown(m, R.id.lyrManAdvice));
        assertEquals("Manual Advice", text(m, R.id.btnSubmit));
        // Only txtNoreff matters in advice mode: empty, then the unknown 999999, each is answered
        // by an alert.
        assertEquals("Isikan nomor reff Manual Advice", submit(m, ""));
        ((TextView) m.findViewById(R.id.txtNoreff)).setText("999999");
        assertEquals("Nomor referensi tidak ditemukan", submit(m, ""));
        ((TextView) m.findViewById(R.id.txtNoreff)).setText(d.reffNumber);
        m.findViewById(R.id.btnSubmit).performClick();
        Support.waitUntil("the receipt", () -> shown(m, R.id.txtResult));
        // Both receipts are cut at resi's index of CA:, so everything from CA: on is left out of
        // the comparison.
        assertEquals(resi.substring(0, resi.indexOf("CA:")), text(m, R.id.txtResult).substring(0, resi.indexOf("CA:")));
        // Asserted at once rather than waited for: the advice must not take the nominal a second
        // time.
        assertEquals(before - d.nominal, saldo());
    }

    @Test
    public void localChecksErrorRepliesCancelAndClose() {
        PlnPrepaidDialog pre = open(new PlnPrepaidDialog(main, "PLN"));
        // A single space counts as empty, and the number is checked before the denomination.
        assertEquals("Isikan Nomor Meter atau ID Pelanggan", submit(pre, " "));
        assertEquals("Pilih Denom", submit(pre, "532100000022"));
        PlnPostpaidDialog post = open(new PlnPostpaidDialog(main, "PLN"));
        assertEquals("Isikan ID Pelanggan", submit(post, ""));
        // A number that passes the local checks is refused in the server's reply.
        assertEquals("ID pelanggan tidak ditemukan", submit(post, "532200000000"));
        assertEquals("Isikan ID Pelanggan", submit(open(new PlnNontaglisDialog(main, "PLN")), ""));
        assertEquals("Isikan Nomor HP", submit(open(new PulsaPostpaidDialog(main, "HP")), ""));
        BpjsDialog bpjs = open(new BpjsDialog(main, "BPJS"));
        // BPJS checks the month before the VA number; pulsa, below, checks the nominal before the
        // phone number.
        assertEquals("Pilih Periode Bulan", submit(bpjs, "8888801234567890"));
        select(bpjs, R.id.spnBulan, 1);
        assertEquals("Isikan nomor VA", submit(bpjs, ""));
        PulsaPrepaidDialog pulsa = open(new PulsaPrepaidDialog(main, "Pulsa"));
        assertEquals("Pilih Nominal", submit(pulsa, "081211112222"));
        select(pulsa, R.id.spnDenom, 1);
        assertEquals("Isikan nomor HP", submit(pulsa, ""));
        PdamDialog pdam = open(new PdamDialog(main, "PDAM"));
        // The PDAM name must be a whole known name: empty and the partial PDAM KOTA both give
        // Pilih PDAM, while PDAM Kota Bandung passes on to the number check.
        assertEquals("Pilih PDAM", submit(pdam, "0100123456"));
        ((TextView) pdam.findViewById(R.id.txtPDAM)).setText("PDAM KOTA");
        assertEquals("Pilih PDAM", submit(pdam, "0100123456"));
        ((TextView) pdam.findViewById(R.id.txtPDAM)).setText("PDAM Kota Bandung");
        assertEquals("Isikan nomor pelanggan", submit(pdam, ""));
        pdam.findViewById(R.id.btnClose).performClick();
        assertFalse(pdam.isShowing());

        PlnNontaglisDialog big = open(new PlnNontaglisDialog(main, "PLN"));
        // A total of 900.002.500 exceeds the balance, so payment is refused with Saldo tidak
        // mencukupi and the payment panel stays.
        inquiry(big, "5390000000099", R.id.txtTotal, "Rp. 900.002.500");
        alert(() -> big.findViewById(R.id.btnBayar).performClick());
        assertEquals("Saldo tidak mencukupi", alert(() -> Support.press(AlertDialog.BUTTON_POSITIVE)));
        assertTrue(shown(big, R.id.lyrPayment));
        // Cancelling asks first: NEGATIVE keeps the dialog open, POSITIVE closes it.
        assertEquals("Batalkan transaksi?", alert(() -> big.findViewById(R.id.btnBatal).performClick()));
        Support.press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(big.isShowing());
        big.findViewById(R.id.btnBatal).performClick();
        Support.press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(big.isShowing());
    }
}
