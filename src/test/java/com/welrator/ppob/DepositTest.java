/*
 * Robolectric tests that drive the deposit screen from the main screen's balance button through
 * requesting, listing and confirming deposits, plus its refusals and error replies. open() logs
 * in, builds the main screen and waits for its grid, then deposit() clicks the balance button and
 * builds the started deposit screen. submit() fills the amount and bank spinner and presses
 * submit; ask() also waits for exactly one more list row and returns the last plain alert's
 * message. row() turns a list row into a pipe-joined string so one assertion can check a whole
 * row.
 */
package com.welrator.ppob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpServer;
import com.welrator.ppob.activity.DepositActivity;
import com.welrator.ppob.activity.MainActivity;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DepositTest {
    /**
     * Set by open(). deposit() clicks this screen's button, so deposit() must not be called before
     * open().
     */
    MainActivity main;

    /** Login, the main screen's getdata, then its balance button opens the deposit screen. */
    DepositActivity open() {
        Support.login();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the grid's first rows, so the main screen has finished loading before its
        // balance button is pressed.
        Support.waitUntil("getdata", () -> rows(main, R.id.recyclerViewPLN).getChildCount() > 0);
        return deposit();
    }

    DepositActivity deposit() {
        main.findViewById(R.id.btnDeposit).performClick();
        // Support.nextStarted(main) gives the intent that the click started, so the deposit screen
        // is built with the same extras the app sent.
        DepositActivity d = Robolectric.buildActivity(DepositActivity.class, Support.nextStarted(main)).setup().get();
        Support.waitUntil("the list", () -> rows(d, R.id.recyclerView).getChildCount() > 0);
        return d;
    }

    static ViewGroup rows(android.app.Activity a, int id) {
        // The list's rows, header included, are children of the first child of the view with that
        // id, so a header plus N deposits gives N + 1 children.
        return (ViewGroup) ((ViewGroup) a.findViewById(id)).getChildAt(0);
    }

    /** A row as "subtitle|summary|route|confirm button visibility". */
    static String row(DepositActivity d, int k) {
        View r = rows(d, R.id.recyclerView).getChildAt(k);
        String s = "";
        for (int id : new int[]{R.id.description, R.id.txtNominal, R.id.status})
            s += ((TextView) r.findViewById(id)).getText() + "|";
        // The visibility is appended as its int, so the header row ends in "|4" (INVISIBLE) and a
        // confirmed row ends in "|8" (GONE).
        return s + r.findViewById(R.id.itemConfirm).getVisibility();
    }

    static void submit(DepositActivity d, String nominal, int bank) {
        ((EditText) d.findViewById(R.id.inputNominal)).setText(nominal);
        ((Spinner) d.findViewById(R.id.spnBank)).setSelection(bank);
        d.findViewById(R.id.btnAjukan).performClick();
    }

    /** Asks for a deposit and waits for the list to reload; returns the server's message. */
    static String ask(DepositActivity d, String nominal, int bank) {
        // The reload is recognised as exactly one row more than this count, so any other change to
        // the list meanwhile keeps the wait going.
        int n = rows(d, R.id.recyclerView).getChildCount();
        submit(d, nominal, bank);
        Support.waitUntil("the reload", () -> rows(d, R.id.recyclerView).getChildCount() == n + 1);
        return lastMsg();
    }

    /** The message of the last message dialog shown (the loading dialog left aside). */
    static String lastMsg() {
        String m = null;
        for (Dialog g : ShadowDialog.getShownDialogs())
            if (!(g instanceof MaterialDialog)) m = shadowOf((AlertDialog) g).getMessage().toString();
        return m;
    }

    @Test
    public void asksForDeposit() {
        DepositActivity d = open();
        assertEquals("Silakan transfer Rp 150.000 ke rekening BNI", ask(d, "150000", 2));
        // Row 1 is the new deposit just under the header: the bank name, a newline, a 10-character
        // date and an 8-character time, the formatted amount, the status and 0 (VISIBLE) for the
        // confirm button.
        assertTrue(row(d, 1), row(d, 1).matches("BNI\n[-0-9]{10} [0-9:]{8}\\|150.000\\|Menunggu transfer\\|0"));
    }

    @Test
    public void listsDepositsUnderHeader() {
        DepositActivity a = open();
        ask(a, "75000", 1);
        DepositActivity b = deposit();
        // A second deposit screen opened afterwards must load the same number of rows and, below
        // the header, the same rows.
        assertEquals(rows(a, R.id.recyclerView).getChildCount(), rows(b, R.id.recyclerView).getChildCount());
        assertEquals("Bank / Tanggal|Nominal|Status|" + View.INVISIBLE, row(b, 0));
        for (int k = 1; k < rows(b, R.id.recyclerView).getChildCount(); k++) assertEquals(row(a, k), row(b, k));
    }

    @Test
    public void confirmCreditsBalanceAndHidesButton() {
        DepositActivity d = open();
        ask(d, "50000", 3);
        TextView saldo = main.findViewById(R.id.btnDeposit);
        // The balance button reads "Rp " plus digits, and substring(3) drops the prefix, e.g. "Rp
        // 120000" gives 120000.
        long before = Long.parseLong(saldo.getText().toString().substring(3));
        rows(d, R.id.recyclerView).getChildAt(1).findViewById(R.id.itemConfirm).performClick();
        Support.waitUntil("the reload", () -> row(d, 1).endsWith("|50.000|Dikonfirmasi|" + View.GONE));
        assertEquals("Deposit Rp 50.000 dikonfirmasi", lastMsg());
        // The main screen's balance must rise by exactly the confirmed 50000.
        Support.waitUntil("the balance", () -> saldo.getText().toString().equals("Rp " + (before + 50000)));
    }

    @Test
    public void refusalsAndErrorReplies() throws Exception {
        DepositActivity d = open();
        // An empty amount and bank index 0 are read with lastMsg(), while the zero amount's answer
        // is read with Support.nextAlert().
        submit(d, "", 1);
        assertEquals("Isikan nominal", lastMsg());
        submit(d, "5000", 0);
        assertEquals("Pilih bank", lastMsg());
        submit(d, "0", 1);
        assertEquals("Nominal tidak valid", Support.nextAlert());
        // Port 0 lets the system choose a free port. The handler always answers with a 10-byte
        // body that matches the length sent in the headers.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", x -> {
            x.sendResponseHeaders(200, 10);
            x.getResponseBody().write("{\"ok\":\"1\"}".getBytes());
            x.close();
        });
        bad.start();
        // Saved so that the finally block can restore the server address for later tests.
        String real = System.getProperty("ppob.server");
        try {
            System.setProperty("ppob.server", "http://127.0.0.1:" + bad.getAddress().getPort());
            submit(d, "5000", 1);
            assertEquals("Invalid server response", Support.nextAlert());
            // Port 1 on loopback is expected to refuse the connection, which yields the "Error
            // connecting: " alert.
            System.setProperty("ppob.server", "http://127.0.0.1:1");
            submit(d, "5000", 1);
            assertTrue(Support.nextAlert().startsWith("Error connecting: "));
        } finally {
            System.setProperty("ppob.server", real);
            bad.stop(0);
        }
    }
}
