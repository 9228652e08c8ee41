package com.welrator.ppob;

import static android.Manifest.permission.*;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.welrator.ppob.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.Preference;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.*;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrator.ppob.activity.*;
import com.welrator.ppob.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Edit-profile dialog fields, in the same order as the values passed to fill.
     */
    static final int[] PROF = {R.id.txtNama, R.id.txtLoket, R.id.txtAlamat};
    /**
     * Old password, new password and repeated new password, matched by position with the values
     * given to fill.
     */
    static final int[] PASS = {R.id.txtOldPassword, R.id.txtPassword, R.id.txtPassword2};
    /**
     * Store link that the share text and the review intent are expected to carry.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.welrator.ppob";
    /**
     * Commands received through the "doCmd" broadcast, in arrival order. JUnit creates a new test
     * object per method, so each test starts with an empty list.
     */
    final List<String> cmds = new ArrayList<>();

    /**
     * Logs in before building the activity so the screen shows the member that login stored. The
     * receiver is registered only after setup, so broadcasts sent while the activity is being
     * created are not recorded.
     */
    ActivityProfile profile() {
        login();
        ActivityProfile p = Robolectric.buildActivity(ActivityProfile.class).setup().get();
        LocalBroadcastManager.getInstance(p).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                cmds.add(i.getStringExtra("cmd"));
            }
        }, new IntentFilter("doCmd"));
        return p;
    }

    /**
     * The click must show a MaterialDialog synchronously; any other latest dialog makes the cast
     * throw ClassCastException.
     */
    static MaterialDialog open(View v) {
        v.performClick();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads what an EditText inside the dialog's custom view currently holds, used to check what
     * the dialog was prefilled with.
     */
    static String field(MaterialDialog d, int id) {
        return ((EditText) d.getCustomView().findViewById(id)).getText().toString();
    }

    /** Fills the dialog's fields, presses its positive button and returns the message shown. */
    static String fill(MaterialDialog d, int[] ids, String... v) {
        // Ids and values are paired by index, so a values array shorter than ids throws
        // ArrayIndexOutOfBoundsException.
        for (int k = 0; k < ids.length; k++) ((EditText) d.getCustomView().findViewById(ids[k])).setText(v[k]);
        d.getButton(BUTTON_POSITIVE).performClick();
        return msg();
    }

    static String msg() {
        // A MaterialDialog whose private "progress" field is set is a loading dialog, not the
        // reply, so it is skipped while the request is still running.
        waitUntil("a message", () -> {
            AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
            return a != null && a.isShowing() && !(a instanceof MaterialDialog && ReflectionHelpers.getField(a, "progress") != null);
        });
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        // Dismissing is what lets the next msg call wait: a dismissed alert fails the isShowing
        // check, so the next wait holds until a new alert appears.
        a.dismiss();
        return shadowOf(a).getMessage().toString();
    }

    /**
     * Registers an 8x8 PNG as the content behind the uri, so the app can open it as a picked
     * photo. The stream is a ByteArrayInputStream that is at its end after one full read, which is
     * why tests call this again before each pick.
     */
    static void image(ActivityProfile p, Uri u) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(p.getContentResolver()).registerInputStream(u, new ByteArrayInputStream(png.toByteArray()));
    }

    static String pick(ActivityProfile p, Uri u) {
        // With both permissions granted, the click skips the permission request and goes straight
        // to the picker.
        shadowOf(p.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA);
        p.findViewById(R.id.image).performClick();
        IntentForResult r = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(20000, r.requestCode);
        // Feeds the picker's result back as RESULT_OK (-1) with the uri as data, as the system
        // would.
        shadowOf(p).receiveResult(r.intent, -1, new Intent().setData(u));
        return msg();
    }

    @Test
    public void mainOpensProfileShowingMember() {
        // The drawer image of MainActivity starts the profile, which is then built from that
        // intent. The balance shown is "Rp " followed by the stored "saldo" value.
        login();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.image).performClick();
        ActivityProfile p = Robolectric.buildActivity(ActivityProfile.class, nextStarted(m)).setup().get();
        assertEquals("Demo Mitra", text(p, R.id.txtnama));
        assertEquals("Loket Demo", text(p, R.id.txtloket));
        assertEquals("Rp " + AppUtils.getPref(p, "saldo"), text(p, R.id.txtsaldo));
        assertEquals("081234567890", text(p, R.id.txtMSISDN));
        assertEquals("demo@ppob.example", text(p, R.id.txtEmail));
    }

    @Test
    public void editSavesProfile() {
        // The edit dialog is prefilled from the member. Saving updates the header labels and the
        // stored address, and sends exactly one "refresh". The last line writes the seeded values
        // back.
        ActivityProfile p = profile();
        MaterialDialog d = open(p.findViewById(R.id.btnEdit));
        assertEquals("Demo Mitra", field(d, R.id.txtNama));
        assertEquals("Loket Demo", field(d, R.id.txtLoket));
        assertEquals("Jl. Braga 12, Bandung", field(d, R.id.txtAlamat));
        assertEquals("Profil berhasil disimpan", fill(d, PROF, "Mitra Baru", "Loket Baru", "Jl. Baru"));
        assertEquals("Mitra Baru", text(p, R.id.txtnama));
        assertEquals("Loket Baru", text(p, R.id.txtloket));
        assertEquals("Jl. Baru", AppUtils.getPref(p, "alamat"));
        assertEquals(List.of("refresh"), cmds);
        fill(open(p.findViewById(R.id.btnEdit)), PROF, "Demo Mitra", "Loket Demo", "Jl. Braga 12, Bandung");
    }

    @Test
    public void passwordChanges() {
        // A wrong old password is refused. The password is then changed and changed back, so the
        // password that Support.login types keeps working.
        ActivityProfile p = profile();
        View row = p.findViewById(R.id.rowPassword);
        assertEquals("Password lama salah", fill(open(row), PASS, "salah", "baru99", "baru99"));
        assertEquals("Password berhasil diubah", fill(open(row), PASS, "demo123", "baru99", "baru99"));
        assertEquals("Password berhasil diubah", fill(open(row), PASS, "baru99", "demo123", "demo123"));
    }

    @Test
    public void photoUploads() throws Exception {
        // The first click, without permissions, requests storage and camera. Once the rationale
        // flag is set, the second click makes no new request (the same request object is still the
        // latest). Pressing the explanation's positive button then issues a fresh request with
        // code 40000.
        ActivityProfile p = profile();
        View img = p.findViewById(R.id.image);
        img.performClick();
        // Keeps the first request object, so identity checks can tell whether another request was
        // made.
        Object asked = shadowOf(p).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, CAMERA}, shadowOf(p).getLastRequestedPermission().requestedPermissions);
        shadowOf(p.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        img.performClick();
        assertSame(asked, shadowOf(p).getLastRequestedPermission());
        press(BUTTON_POSITIVE);
        assertEquals(40000, shadowOf(p).getLastRequestedPermission().requestCode);
        assertNotSame(asked, shadowOf(p).getLastRequestedPermission());

        Uri u = Uri.parse("content://pics/1");
        image(p, u);
        assertEquals("Foto berhasil disimpan", pick(p, u));
        // The upload's bar is told apart from a loading dialog by being determinate.
        // findFirst().get() fails the test with NoSuchElementException if no such dialog was
        // shown.
        MaterialDialog bar = (MaterialDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MaterialDialog
                && ReflectionHelpers.getField(d, "progress") != null && !((ProgressBar) ReflectionHelpers.getField(d, "progress")).isIndeterminate()).findFirst().get();
        ProgressBar pb = ReflectionHelpers.getField(bar, "progress");
        assertEquals(100, pb.getMax());
        assertEquals(100, pb.getProgress());
        // After a finished upload the bar stands at 100 of 100 and its dialog has been closed.
        assertFalse(bar.isShowing());
        assertEquals("/imguser/1001.jpg", AppUtils.getPref(p, "imageurl"));
        // 8 is the width of the bitmap built in image, so reading it back from the server shows
        // that the uploaded picture arrived whole.
        assertEquals(8, ImageIO.read(new URL(System.getProperty("ppob.server") + "/imguser/1001.jpg")).getWidth());
        assertEquals(List.of("refresh"), cmds);
        // Waits until the loaded photo replaces the empty placeholder drawable.
        waitUntil("the picture", () -> shadowOf(((ImageView) img).getDrawable()).getCreatedFromResId() != R.drawable.empty_photo);
    }

    @Test
    public void rowsOpenScreensAndLogoutClears() {
        ActivityProfile p = profile();
        int[] rows = {R.id.rowDeposit, R.id.rowHistory, R.id.rowMutasi};
        Class<?>[] screens = {DepositActivity.class, HistoryActivity.class, MutasiActivity.class};
        // Clicking each row starts the screen at the same index in screens.
        for (int k = 0; k < 3; k++) {
            p.findViewById(rows[k]).performClick();
            assertEquals(screens[k].getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        }
        // Logout asks for confirmation first. Confirming clears the stored token and finishes the
        // profile.
        p.findViewById(R.id.rowLogout).performClick();
        assertEquals("Logout aplikasi?", msg());
        press(BUTTON_POSITIVE);
        assertEquals("", AppUtils.getPref(p, "token"));
        assertTrue(p.isFinishing());
    }

    /**
     * Calls the preference's click listener directly rather than clicking a list row. Returns the
     * next started intent, or null when the click started none.
     */
    static Intent click(ActivityAbout a, String key) {
        Preference pr = a.findPreference(key);
        pr.getOnPreferenceClickListener().onPreferenceClick(pr);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void aboutShowsConfigAndLinks() {
        login();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<View> rows = new ArrayList<>();
        // The about entry is found in the drawer by its visible text "Tentang".
        m.findViewById(R.id.nav_view).findViewsWithText(rows, "Tentang", View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        ActivityAbout a = Robolectric.buildActivity(ActivityAbout.class, nextStarted(m)).setup().get();
        assertEquals("Jl. Asia Afrika 8, Bandung", a.findPreference("Alamat").getSummary());
        assertEquals("cs@ppob.example", a.findPreference("Email").getSummary());
        assertEquals("0227654321", a.findPreference("Kontak").getSummary());
        assertEquals("2.1", a.findPreference("appVersion").getSummary());

        // Share and email are wrapped in chooser intents, so the real intent is read from
        // EXTRA_INTENT.
        Intent share = click(a, "Bagikan").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.app_name) + " " + STORE, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse(STORE), click(a, "Review").getData());
        Intent mail = click(a, "Email").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:cs@ppob.example"), mail.getData());

        // Kontak starts nothing at once; it shows a confirmation with the contact number.
        assertNull(click(a, "Kontak"));
        assertEquals("Telpon ke 0227654321?", msg());
        // Confirming without CALL_PHONE requests that permission instead of calling.
        press(BUTTON_POSITIVE);
        Object asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{CALL_PHONE}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // With the rationale flag set, confirming shows an explanation instead of a new request
        // (the latest request is unchanged). The explanation's positive button then requests
        // again.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(CALL_PHONE, true);
        click(a, "Kontak");
        press(BUTTON_POSITIVE);
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
        press(BUTTON_POSITIVE);
        assertNotSame(asked, shadowOf(a).getLastRequestedPermission());
        // Once the permission is granted, confirming starts ACTION_CALL with a tel: uri of the
        // stored number.
        shadowOf(a.getApplication()).grantPermissions(CALL_PHONE);
        click(a, "Kontak");
        press(BUTTON_POSITIVE);
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:0227654321"), call.getData());
    }

    @Test
    public void refusalsAndErrorReplies() {
        // Covers refusals the screen makes before sending anything, replies refused by the server,
        // and an unreachable server. It ends by checking that nothing changed, nothing was
        // broadcast and no dialog is left open.
        ActivityProfile p = profile();
        View edit = p.findViewById(R.id.btnEdit), row = p.findViewById(R.id.rowPassword);
        // A name of a single space is refused just like an empty one.
        assertEquals("Data tidak lengkap", fill(open(edit), PROF, " ", "L", "A"));
        assertEquals("Password tidak lengkap", fill(open(row), PASS, " ", "a", "a"));
        assertEquals("Password tidak lengkap", fill(open(row), PASS, "demo123", "", ""));
        assertEquals("Kedua password baru harus sama", fill(open(row), PASS, "demo123", "a", "b"));
        // A file uri that was never registered cannot be opened, so the app reports that it can't
        // get the image.
        assertEquals("Can't get image", pick(p, Uri.parse("file:///none.png")));
        Uri u = Uri.parse("content://pics/1");

        // Overwrites the session token, so the server rejects the save and the upload below.
        AppUtils.savePref(p, "token", "x");
        assertEquals("Sesi tidak valid, silakan login ulang", fill(open(edit), PROF, "Baru", "L", "A"));
        image(p, u);
        assertEquals("Sesi tidak valid, silakan login ulang", pick(p, u));
        // The refused save and upload leave the stored name and image url as they were.
        assertEquals("Demo Mitra", AppUtils.getPref(p, "nama"));
        assertEquals("", AppUtils.getPref(p, "imageurl"));
        String server = System.getProperty("ppob.server");
        // Nothing listens on port 1 of the loopback address, so requests fail to connect. The
        // finally block puts the server address back for the other tests.
        System.setProperty("ppob.server", "http://127.0.0.1:1");
        try {
            // The message wording depends on the connection error, so only a non-empty text is
            // required.
            assertNotEquals("", fill(open(row), PASS, "salah", "a", "a"));
            image(p, u);
            assertNotEquals("", pick(p, u));
        } finally {
            System.setProperty("ppob.server", server);
        }
        assertEquals("Demo Mitra", text(p, R.id.txtnama));
        assertTrue(cmds.isEmpty());
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }
}
