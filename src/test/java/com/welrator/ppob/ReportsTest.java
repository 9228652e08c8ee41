package com.welrator.ppob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welrator.ppob.activity.*;
import com.welrator.ppob.utils.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Request bodies the fake server received. The list is copy-on-write because the server's
     * handler thread adds to it while the test thread reads it.
     */
    static final List<String> asked = new CopyOnWriteArrayList<>();
    /**
     * Body the fake sends for every request. It is volatile so that a change made on the test
     * thread is seen by the handler thread.
     */
    static volatile String reply;
    /**
     * Base url of the fake server; null until the first fake call starts it, then reused by every
     * later test.
     */
    static String fakeUrl;

    /**
     * row indexes the children of the drawer view's last child. The started intent's class is
     * checked before that screen is built from it.
     */
    static <T extends Activity> T open(int row, Class<T> cls) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup nav = main.findViewById(R.id.nav_view);
        ((ViewGroup) nav.getChildAt(nav.getChildCount() - 1)).getChildAt(row).performClick();
        Intent i = Support.nextStarted(main);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    static ViewGroup rows(Activity a, int min) {
        // Rows arrive after a background request, so the method polls until at least min children
        // exist.
        ViewGroup box = (ViewGroup) ((ViewGroup) a.findViewById(R.id.recyclerView)).getChildAt(0);
        Support.waitUntil("rows", () -> box.getChildCount() >= min);
        return box;
    }

    /**
     * For example, a row with cells "Produk", "Harga" and "Nominal" gives "|Produk|Harga|Nominal",
     * with a leading bar.
     */
    static String row(ViewGroup box, int k) {
        ViewGroup r = (ViewGroup) box.getChildAt(k);
        String s = "";
        for (int c = 0; c < r.getChildCount(); c++) s += "|" + ((TextView) r.getChildAt(c)).getText();
        return s;
    }

    /** Pays 20.000 of PLN prepaid for the test customer straight at the server; gives the receipt. */
    static String pay() throws Exception {
        // The stored mitraid and token serve as the customer id and pin. The query is the same for
        // both calls except for the tipe value appended last, and both calls carry the same trxid
        // and the sign built from it.
        String id = AppUtils.getPref(RuntimeEnvironment.getApplication(), "mitraid"), pin = AppUtils.getPref(RuntimeEnvironment.getApplication(), "token");
        String trx = AppUtils.generateTrxId(), q = "custid=" + id + "&pin=" + pin + "&trxid=" + trx + "&sign=" + AppUtils.buildPin(trx, id, pin)
                + "&nominal=20000&produk=prepaid&idpel=532100000044&admin=2500&type=json&tipe=";
        // The inner inquiry runs first. Its trxref is passed to the payment, whose "resi" is
        // returned.
        return post(q + "payment&trxref=" + post(q + "inquiry").getString("trxref")).getString("resi");
    }

    static JSONObject post(String body) throws Exception {
        // Posts the form body to the current "ppob.server". An HTTP error status makes
        // getInputStream throw, and a body that is not JSON makes the JSONObject constructor
        // throw.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ppob.server") + "/api/transapi.php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes());
        return new JSONObject(new String(c.getInputStream().readAllBytes()));
    }

    @Test
    public void priceListFromTheDrawer() {
        Support.login();
        // The price list hides the period selector and shows a header row followed by the product
        // row.
        Activity a = open(1, HargaActivity.class);
        ViewGroup box = rows(a, 2);
        assertEquals(View.GONE, a.findViewById(R.id.lyrPeriode).getVisibility());
        assertEquals("|Produk|Harga|Nominal", row(box, 0));
        assertEquals("|PLN Prabayar 20.000|22500|20000", row(box, 1));
    }

    @Test
    public void historyShowsAPaymentAndPrintsItsReceipt() throws Exception {
        // The paid row shows an icon, a name starting with the product, and the customer number
        // above a name line. Clicking it starts BluetoothPrinter with a text that starts with the
        // receipt from pay and ends with the counter line carrying mitraid.
        Support.login();
        String resi = pay();
        Activity a = open(3, HistoryActivity.class);
        ViewGroup r = (ViewGroup) rows(a, 1).getChildAt(0);
        assertNotNull(((ImageView) r.findViewById(R.id.image)).getDrawable());
        assertTrue(((TextView) r.findViewById(R.id.name)).getText().toString().startsWith("PLN Prabayar 20"));
        assertEquals("532100000044\nUJI LAPORAN", ((TextView) r.findViewById(R.id.description)).getText().toString());
        r.performClick();
        Intent i = Support.nextStarted(a);
        assertEquals(BluetoothPrinter.class.getName(), i.getComponent().getClassName());
        String printed = i.getStringExtra("resi");
        assertTrue(printed, printed.startsWith(resi + "\n\n\n\nCU: "));
        assertTrue(printed, printed.endsWith("\nLOKET SENTOSA " + AppUtils.getPref(a, "mitraid") + "\n\n\n"));
    }

    @Test
    public void mutationsListAPaymentBetweenTheBalances() throws Exception {
        Support.login();
        // Reads the balance before paying, so the closing balance can be derived from it.
        long saldo = Long.parseLong(AppUtils.getPref(RuntimeEnvironment.getApplication(), "saldo"));
        pay();
        // At least four rows are needed: header, opening balance, payment and closing balance.
        ViewGroup box = rows(open(2, MutasiActivity.class), 4);
        int n = box.getChildCount();
        assertEquals("|Tanggal|Keterangan|Jumlah", row(box, 0));
        assertTrue(row(box, 1).startsWith("||Saldo Awal|"));
        // 22.500 matches the 20000 nominal plus the 2500 admin that pay sends.
        assertTrue(row(box, n - 2).endsWith("|Bayar PLN Prabayar 532100000044|-22.500"));
        // The closing balance is the earlier balance minus 22500, formatted with formatNumberText.
        assertEquals("||Saldo Akhir|" + AppUtils.formatNumberText("" + (saldo - 22500)), row(box, n - 1));
    }

    static String fake(String body) throws Exception {
        Support.startServer();
        if (fakeUrl == null) {
            // Port 0 picks a free port. The server is never stopped and is reused through fakeUrl.
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.createContext("/", x -> {
                asked.add(new String(x.getRequestBody().readAllBytes()));
                byte[] b = reply.getBytes();
                x.sendResponseHeaders(200, b.length);
                x.getResponseBody().write(b);
                x.close();
            });
            s.start();
            fakeUrl = "http://127.0.0.1:" + s.getAddress().getPort();
        }
        reply = body;
        String prev = System.getProperty("ppob.server");
        System.setProperty("ppob.server", fakeUrl);
        return prev;
    }

    static void expect(Activity a, LocalDate s, LocalDate e) {
        // The request must end with both days in ISO form (LocalDate.toString), while the buttons
        // show them as dd/MM/yyyy.
        String q = "tgl1=" + s + "&tgl2=" + e;
        Support.waitUntil(q, () -> asked.stream().anyMatch(x -> x.endsWith(q)));
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        assertEquals(s.format(f) + e.format(f), Support.text(a, R.id.btnStart) + Support.text(a, R.id.btnEnd));
    }

    /**
     * m is zero-based, as DatePicker uses it, so 1 means February. The year is fixed.
     */
    static void pick(Activity a, int id, int m, int d) {
        a.findViewById(id).performClick();
        Support.waitUntil("picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
        p.updateDate(2024, m, d);
        p.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void periodPresetsAndPickedDatesSetTheRangeLoaded() throws Exception {
        String prev = fake("{\"ok\":\"1\",\"data\":[{\"tanggal\":\"2024-02-29 10:00\",\"desk\":\"Deposit\",\"dk\":\"kredit\",\"jml\":\"50000\",\"awal\":\"0\",\"akhir\":\"50000\",\"produk\":\"pdam\",\"nama\":\"N\",\"idpel\":\"7\",\"trxid\":\"1\",\"label\":\"L\",\"resi\":\"GROWPAY BANK MANDIRI X\"}]}");
        try {
            LocalDate t = LocalDate.now(), m = t.minusMonths(1);
            // Start and end pairs for each spinner position p, at r[2p] and r[2p+1]: 0 today, 1
            // yesterday, 2 Monday to Sunday of this week, 3 this month, 4 the previous month. For
            // example, p = 3 expects the first and the last day of the current month.
            LocalDate[] r = {t, t, t.minusDays(1), t.minusDays(1), t.with(DayOfWeek.MONDAY), t.with(DayOfWeek.SUNDAY),
                    t.withDayOfMonth(1), t.with(TemporalAdjusters.lastDayOfMonth()), m.withDayOfMonth(1), m.with(TemporalAdjusters.lastDayOfMonth())};
            Activity a = null;
            for (Class<? extends Activity> cls : List.of(HistoryActivity.class, MutasiActivity.class)) {
                a = Robolectric.buildActivity(cls).setup().get();
                // Each selection must trigger a load for exactly its range, which expect then
                // waits for.
                for (int p = 4; p >= 0; p--) {
                    asked.clear();
                    ((Spinner) a.findViewById(R.id.spnPeriode)).setSelection(p);
                    expect(a, r[2 * p], r[2 * p + 1]);
                }
                asked.clear();
                pick(a, R.id.btnStart, 1, 29);
                pick(a, R.id.btnEnd, 2, 1);
                // A condition that is already true only runs the looper once, flushing whatever
                // the picks posted.
                Support.waitUntil("idle", () -> true);
                // Picking the dates alone must send no request for the picked year; only the load
                // button sends the picked range.
                assertTrue(asked.toString(), asked.stream().noneMatch(x -> x.contains("=2024-")));
                a.findViewById(R.id.btnMuat2).performClick();
                expect(a, LocalDate.of(2024, 2, 29), LocalDate.of(2024, 3, 1));
                if (cls == HistoryActivity.class) {
                    // The printed text is matched against a pattern whose timestamp consists of
                    // digits, slashes, colons and spaces.
                    rows(a, 1).getChildAt(0).performClick();
                    assertTrue(Support.nextStarted(a).getStringExtra("resi").matches("SENTOSA  X\n\n\n\nCU: [0-9/: ]+\n\n\n\n"));
                }
            }
            // After the loop a is the mutations screen. A credit row is shown with "+" and grouped
            // digits.
            assertEquals("|2024-02-29 10:00|Deposit|+50.000", row(rows(a, 4), 2));
        } finally {
            System.setProperty("ppob.server", prev);
        }
    }

    /**
     * Waits for a showing alert whose message starts with the given prefix; the alert is not
     * dismissed.
     */
    static void alert(String start) {
        Support.waitUntil(start, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && shadowOf(d).getMessage().toString().startsWith(start);
        });
    }

    @Test
    public void emptyAndErrorRepliesShowTheirMessage() throws Exception {
        // An empty data list gives the no-mutation message. An "ok" of "0" has no data field, so
        // the JSON error text appears. The unreachable port gives only the error prefix, because
        // the reason that follows varies.
        String prev = fake("{\"ok\":\"1\",\"data\":[]}");
        try {
            Robolectric.buildActivity(MutasiActivity.class).setup();
            alert("Tidak ada mutasi di tanggal terpilih");
            reply = "{\"ok\":\"0\",\"errmsg\":\"Sesi habis\"}";
            Robolectric.buildActivity(HargaActivity.class).setup();
            alert("Error loading laporan: No value for data");
            System.setProperty("ppob.server", "http://127.0.0.1:1");
            Robolectric.buildActivity(HistoryActivity.class).setup();
            alert("Error loading laporan: ");
        } finally {
            System.setProperty("ppob.server", prev);
        }
    }
}
