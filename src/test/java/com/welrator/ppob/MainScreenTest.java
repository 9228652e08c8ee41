/*
 * Robolectric tests for the main screen: product grid, news list, banner slideshow, drawer,
 * back-press confirmation, local broadcasts and error replies. tiles() and news() reach into their
 * RecyclerViews for the rows, tile() maps a flat product index onto rows of three, and res() reads
 * the resource an ImageView's drawable was created from. main() logs in and waits until both lists
 * have content. alert() finds a showing alert by the start of its message and clicks a button.
 * started() clicks a view and returns the short class name of the activity it started.
 */
package com.welrator.ppob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welrator.ppob.activity.*;
import com.welrator.ppob.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    static ViewGroup tiles(MainActivity m) {
        return (ViewGroup) ((ViewGroup) m.findViewById(R.id.recyclerViewPLN)).getChildAt(0);
    }

    static View tile(MainActivity m, int i) {
        // The grid holds three tiles per row: index 4 is row 1, column 1, and index 6 is row 2,
        // column 0.
        return ((ViewGroup) tiles(m).getChildAt(i / 3)).getChildAt(i % 3);
    }

    static ViewGroup news(MainActivity m) {
        return (ViewGroup) ((ViewGroup) m.findViewById(R.id.recyclerViewNews)).getChildAt(0);
    }

    static int res(View v) {
        // Robolectric's drawable shadow records the resource id the drawable came from, which lets
        // icons be compared by resource name.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    static MainActivity main() {
        Support.login();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        Support.waitUntil("grid and news", () -> tiles(m).getChildCount() > 0 && news(m).getChildCount() > 0);
        return m;
    }

    static void alert(String prefix, int button) {
        // A one-element array lets the lambda pass out the dialog it found, since a lambda can
        // only capture effectively final locals.
        AlertDialog[] a = new AlertDialog[1];
        Support.waitUntil(prefix, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof AlertDialog && d.isShowing() && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith(prefix))
                    return (a[0] = (AlertDialog) d) != null;
            return false;
        });
        a[0].getButton(button).performClick();
        // A wait on a condition that is always true lets the click's effects run before the caller
        // asserts.
        Support.waitUntil("click", () -> true);
    }

    static String started(MainActivity m, View v) {
        v.performClick();
        return Support.nextStarted(m).getComponent().getShortClassName();
    }

    @Test
    public void profileAndBalanceAtOnceThenGetdataFillsGrid() {
        Support.login();
        // A stale balance, an empty phone and cleared prices are seeded, so the assertions below
        // show that the screen fetched fresh values.
        AppUtils.savePref(RuntimeEnvironment.getApplication(), "saldo", "1");
        AppUtils.savePref(RuntimeEnvironment.getApplication(), "cfgphone", "");
        AppUtils.pricesArray = null;
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        Support.waitUntil("grid", () -> tiles(m).getChildCount() > 0);
        String saldo = AppUtils.getPref(m, "saldo");
        assertNotEquals("1", saldo);
        assertEquals("Rp " + saldo, Support.text(m, R.id.btnDeposit));
        assertEquals("0227654321", AppUtils.getPref(m, "cfgphone"));
        assertEquals(6, AppUtils.pricesArray.length());
        assertEquals(4, AppUtils.itemsArray.length());
        assertEquals(3, AppUtils.bankArray.length());
        assertNotNull(AppUtils.itemObject);
        // Seven products in rows of three give three rows, with one tile in the last row.
        assertEquals(3, tiles(m).getChildCount());
        assertEquals(1, ((ViewGroup) tiles(m).getChildAt(2)).getChildCount());
        String[] icons = {"ipln", "iplnpost", "iplnnon", "ibpjs", "ipdam", "ipulsa", "ipulsapost"};
        for (int i = 0; i < 7; i++)
            assertEquals(icons[i], m.getResources().getResourceEntryName(res(tile(m, i).findViewById(R.id.image))));
        assertEquals("PLN\nPrabayar", ((TextView) tile(m, 0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void tileOpensItsTransactionDialog() {
        MainActivity m = main();
        String[] dialogs = {"PlnPrepaid", "PlnPostpaid", "PlnNontaglis", "Bpjs", "Pdam", "PulsaPrepaid", "PulsaPostpaid"};
        for (int i = 0; i < 7; i++) {
            // Each tile opens a dialog class named after its product. It is dismissed before the
            // next click so that getLatestDialog() returns the new one.
            tile(m, i).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertEquals(dialogs[i] + "Dialog", d.getClass().getSimpleName());
            d.dismiss();
        }
    }

    @Test
    public void newsListOpensNewsScreen() {
        MainActivity m = main();
        View row = news(m).getChildAt(0);
        assertEquals(2, news(m).getChildCount());
        assertEquals("Promo Token Listrik", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.performClick();
        Intent i = Support.nextStarted(m);
        ActivityNews n = Robolectric.buildActivity(ActivityNews.class, i).setup().get();
        assertEquals("Berita", n.getTitle().toString());
        assertEquals("Promo Token Listrik", Support.text(n, R.id.txtTitle));
        assertEquals("2024-05-01", Support.text(n, R.id.txtTanggal));
        assertEquals("Token PLN admin ringan.", Support.text(n, R.id.activity_webview).trim());
        ImageView img = n.findViewById(R.id.image);
        // The picture arrives asynchronously; the wait ends once the drawable's bitmap is 320
        // pixels wide.
        Support.waitUntil("picture", () -> ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 320);
        // The same intent with an empty image URL must give a screen with the picture hidden.
        i.putExtra("imageurl", "");
        n = Robolectric.buildActivity(ActivityNews.class, i).setup().get();
        assertEquals(View.GONE, n.findViewById(R.id.image).getVisibility());
    }

    @Test
    public void bannerSlideshowMovesPagesUntilDestroyed() {
        // A snapshot of the existing threads, so the check at the end looks only at threads
        // started during this test.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Support.login();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = c.get();
        ViewGroup pager = m.findViewById(R.id.vpBanner);
        assertEquals(R.drawable.banner, res(pager.getChildAt(0)));
        long t = System.currentTimeMillis();
        // Polls for up to 12 seconds until the first page changes from the first banner to the
        // second.
        while (res(pager.getChildAt(0)) == R.drawable.banner && System.currentTimeMillis() - t < 12000)
            Support.waitUntil("tick", () -> true);
        assertEquals(R.drawable.slider2, res(pager.getChildAt(0)));
        c.pause().stop().destroy();
        // java.util.Timer names its threads "Timer-" plus a number by default. No such new thread
        // may outlive the screen's destruction.
        Support.waitUntil("the slideshow timer to end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(th -> th.getName().startsWith("Timer-") && !before.contains(th)));
    }

    @Test
    public void drawerOpensEveryScreenAndLogsOut() {
        MainActivity m = main();
        View nav = m.findViewById(R.id.nav_view);
        m.findViewById(R.id.imgDrawer).performClick();
        assertEquals(View.VISIBLE, nav.getVisibility());
        m.findViewById(R.id.imgDrawer).performClick();
        assertEquals(View.GONE, nav.getVisibility());
        ViewGroup bar = m.findViewById(R.id.toolbar);
        // The toolbar's ImageButton is its navigation icon, and clicking it must open the drawer
        // as well.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        assertEquals(View.VISIBLE, nav.getVisibility());
        // The nav view's second child holds the menu items: seven screens at indexes 0 to 6, then
        // logout at 7.
        ViewGroup items = (ViewGroup) ((ViewGroup) nav).getChildAt(1);
        String[] screens = {"ActivityProfile", "HargaActivity", "MutasiActivity", "HistoryActivity", "WebActivity", "ActivityAbout", "DepositActivity"};
        for (int i = 0; i < 7; i++) assertEquals(".activity." + screens[i], started(m, items.getChildAt(i)));
        assertEquals(View.GONE, nav.getVisibility());
        items.getChildAt(7).performClick();
        alert("Logout aplikasi?", DialogInterface.BUTTON_POSITIVE);
        assertTrue(m.isFinishing());
        // After logout, a new splash screen sends the user to login, so the stored login has been
        // cleared.
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(".activity.LoginActivity", Support.nextStarted(s).getComponent().getShortClassName());
    }

    @Test
    public void balanceOpensDepositAndProfileViewsOpenProfile() {
        MainActivity m = main();
        assertEquals(".activity.DepositActivity", started(m, m.findViewById(R.id.btnDeposit)));
        for (int id : new int[]{R.id.txtnama, R.id.txtloket, R.id.image})
            assertEquals(".activity.ActivityProfile", started(m, m.findViewById(id)));
    }

    @Test
    public void backAsksBeforeClosing() {
        MainActivity m = main();
        m.onBackPressed();
        // Declining keeps the screen open; only the positive button finishes it.
        alert("Keluar aplikasi?", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(m.isFinishing());
        m.onBackPressed();
        alert("Keluar aplikasi?", DialogInterface.BUTTON_POSITIVE);
        assertTrue(m.isFinishing());
    }

    @Test
    public void broadcastsReloadBalanceAndProfile() {
        Support.login();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = c.get();
        Support.waitUntil("grid", () -> tiles(m).getChildCount() > 0);
        String saldo = AppUtils.getPref(m, "saldo");
        // The preferences are changed locally: "refresh" must show the new name and picture, and
        // "saldo" must bring back the balance saved before the overwrite, not the stored "1".
        AppUtils.savePref(m, "saldo", "1");
        AppUtils.savePref(m, "nama", "Nama Baru");
        AppUtils.savePref(m, "imageurl", "/news/promo.png");
        LocalBroadcastManager b = LocalBroadcastManager.getInstance(m);
        b.sendBroadcast(new Intent("doCmd").putExtra("cmd", "refresh"));
        Support.waitUntil("refresh", () -> Support.text(m, R.id.txtnama).equals("Nama Baru"));
        ImageView img = m.findViewById(R.id.image);
        Support.waitUntil("picture", () -> ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 320);
        b.sendBroadcast(new Intent("doCmd").putExtra("cmd", "saldo"));
        Support.waitUntil("saldo", () -> Support.text(m, R.id.btnDeposit).equals("Rp " + saldo));
        // Once the screen is destroyed, a "refresh" broadcast must no longer change it, so the old
        // name stays.
        c.pause().stop().destroy();
        AppUtils.savePref(m, "nama", "Lain");
        b.sendBroadcast(new Intent("doCmd").putExtra("cmd", "refresh"));
        Support.waitUntil("idle", () -> true);
        assertEquals("Nama Baru", Support.text(m, R.id.txtnama));
    }

    @Test
    public void getdataAndGetnewsErrmsg() {
        Support.startServer();
        // Without Support.login() no session is stored. The screen shows a report error, then a
        // session error, and finishes once that alert is confirmed.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        alert("Error loading laporan: ", DialogInterface.BUTTON_POSITIVE);
        alert("Error connecting: Sesi tidak valid", DialogInterface.BUTTON_POSITIVE);
        assertTrue(m.isFinishing());
    }

    @Test
    public void badReplyAndNoServer() throws Exception {
        Support.startServer();
        String old = System.getProperty("ppob.server");
        HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A one-element array lets the test change the handler's reply between screens.
        String[] reply = {"bad"};
        h.createContext("/", x -> {
            byte[] b = reply[0].getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        h.start();
        System.setProperty("ppob.server", "http://127.0.0.1:" + h.getAddress().getPort());
        try {
            // These stored values are what the screen shows when the server can't be reached.
            AppUtils.savePref(RuntimeEnvironment.getApplication(), "saldo", "5");
            AppUtils.savePref(RuntimeEnvironment.getApplication(), "nama", "Budi");
            AppUtils.savePref(RuntimeEnvironment.getApplication(), "namaloket", "Loket");
            MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
            alert("Error loading laporan: ", DialogInterface.BUTTON_POSITIVE);
            alert("Error loading data: ", DialogInterface.BUTTON_POSITIVE);
            assertTrue(m.isFinishing());
            // a product icon the app has no drawable for: the tile shows without a picture
            reply[0] = "{ok:'1',saldo:'5',produk:[{items:[{icon:'nosuch',label:'PLN Baru',deskripsi:'',produk:'prepaid'}]}],"
                    + "item:{},denom:[],bank:[],produksub:[],config:{alamat:'',phone:'',email:''},data:[]}";
            MainActivity m1 = Robolectric.buildActivity(MainActivity.class).setup().get();
            Support.waitUntil("grid", () -> tiles(m1).getChildCount() > 0);
            // The label 'PLN Baru' from the reply is shown with its space turned into a line
            // break.
            assertEquals("PLN\nBaru", ((TextView) tile(m1, 0).findViewById(R.id.title)).getText().toString());
            assertNull(((ImageView) tile(m1, 0).findViewById(R.id.image)).getDrawable());
            // With the server stopped, the new screen shows the stored name, counter and balance
            // before it reports the connection error and finishes.
            h.stop(0);
            MainActivity m2 = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals("Budi", Support.text(m2, R.id.txtnama));
            assertEquals("Loket", Support.text(m2, R.id.txtloket));
            assertEquals("Rp 5", Support.text(m2, R.id.btnDeposit));
            alert("Error loading laporan: ", DialogInterface.BUTTON_POSITIVE);
            alert("Error connecting: ", DialogInterface.BUTTON_POSITIVE);
            assertTrue(m2.isFinishing());
        } finally {
            System.setProperty("ppob.server", old);
        }
    }
}
