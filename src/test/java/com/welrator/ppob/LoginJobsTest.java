/*
 * Robolectric tests for the splash, login, password reset, sign-up and privacy screens. login()
 * and register() build screens, and set() and error() write and read fields. reply() runs an
 * action and waits for a new alert other than the loading one; forgot() and signUp() build on it
 * to walk the reset dialog and the terms dialog. Most tests call Support.startServer(). The last
 * test points the ppob.server property at a local HttpServer that records every request and
 * answers with an unparseable body. That lets it check which inputs send nothing and how broken or
 * missing replies are shown.
 */
package com.welrator.ppob;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpServer;
import com.welrator.ppob.activity.LoginActivity;
import com.welrator.ppob.activity.MainActivity;
import com.welrator.ppob.activity.RegisterActivity;
import com.welrator.ppob.activity.SplashActivity;
import com.welrator.ppob.activity.WebActivity;
import com.welrator.ppob.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    static LoginActivity login(String user, String pass) {
        // Builds a fresh login screen and only types into the fields; nothing is submitted.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        set(a, R.id.phone, user);
        set(a, R.id.password, pass);
        return a;
    }

    static void set(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static Object error(Activity a, int id) {
        // Returns the error set on the field, or null when the field has none.
        return ((EditText) a.findViewById(id)).getError();
    }

    /** Runs the action and returns the message of the next alert other than the loading one. */
    static String reply(Runnable action) {
        // The alert already on screen is remembered so that it is not mistaken for the reply to
        // this action.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        Support.waitUntil("a reply", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Needs a different alert that is showing, with a non-null message that is not
            // "Loading...", so the loading alert shown while a request is pending is passed over.
            return d != before && d != null && d.isShowing() && shadowOf(d).getMessage() != null
                    && !"Loading...".equals(shadowOf(d).getMessage().toString());
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static String forgot(LoginActivity a, String email) {
        a.findViewById(R.id.txtForgot).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Checks that the click opened the reset dialog before typing into its email field.
        assertEquals("Reset Password", shadowOf(d).getTitle().toString());
        ((EditText) d.findViewById(R.id.txtEmail)).setText(email);
        return reply(() -> Support.press(BUTTON_POSITIVE));
    }

    /** Fills and sends the sign-up form; returns the terms dialog with its page played as loaded. */
    static Dialog signUp(RegisterActivity r, String name, String hp) {
        set(r, R.id.txtNama, name);
        set(r, R.id.txtEmail, hp + "@mail.example");
        set(r, R.id.txtHP, hp);
        // Clicking sign-up does not send anything yet; it opens the terms dialog with its page.
        r.findViewById(R.id.email_sign_in_button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        WebView w = d.findViewById(R.id.webView);
        assertEquals("http://service.example/tos/", shadowOf(w).getLastLoadedUrl());
        View yes = d.findViewById(R.id.btnSetuju), no = d.findViewById(R.id.btnTolak);
        // GONE is 8, and 8 & 8 is 8 while 8 & 0 or 8 & 4 is 0, so this holds only when both
        // buttons start GONE.
        assertEquals(View.GONE, yes.getVisibility() & no.getVisibility());
        // Robolectric's WebView loads nothing, so the page-finished callback is called by hand to
        // reveal the buttons.
        shadowOf(w).getWebViewClient().onPageFinished(w, shadowOf(w).getLastLoadedUrl());
        // VISIBLE is 0, so the OR of the two is 0 only when both buttons are now VISIBLE.
        assertEquals(View.VISIBLE, yes.getVisibility() | no.getVisibility());
        return d;
    }

    static RegisterActivity register() {
        return Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    @Test
    public void splashWithStoredTokenOpensMain() {
        Support.login();
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With a stored login, the splash screen starts the main screen directly.
        assertEquals(MainActivity.class.getName(), Support.nextStarted(s).getComponent().getClassName());
    }

    @Test
    public void loginStoresTheReplyAndOpensMain() {
        Support.startServer();
        LoginActivity a = login("081234567890", "demo123");
        a.findViewById(R.id.btnLogin).performClick();
        assertEquals(MainActivity.class.getName(), Support.nextStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Keys and expected values alternate, so the loop below steps by two.
        String[] want = {"msisdn", "081234567890", "mitraid", "100001", "userid", "1001", "username", "demo",
                "email", "demo@ppob.example", "cfgalamat", "Jl. Asia Afrika 8, Bandung", "cfgphone", "0227654321",
                "cfgemail", "cs@ppob.example"};
        for (int i = 0; i < want.length; i += 2) assertEquals(want[i + 1], AppUtils.getPref(a, want[i]));
        // These values differ between runs, so only their presence is checked.
        for (String k : new String[] {"nama", "alamat", "namaloket", "saldo", "token"}) {
            assertFalse(k, AppUtils.getPref(a, k).isEmpty());
        }
    }

    @Test
    public void forgottenPasswordShowsTheServersAnswer() throws Exception {
        Support.startServer();
        // A phone number built from the current time keeps each run's account new, so registration
        // does not clash with earlier runs.
        String hp = "08" + System.currentTimeMillis();
        // Registers the account with a direct form POST so that the reset below has a known email.
        // Reading the response makes sure the request has completed.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ppob.server")
                + "/api/memberapi.php?act=register").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("nama=Lupa&hp=" + hp + "&email=" + hp + "@mail.example").getBytes());
        c.getInputStream().readAllBytes();
        LoginActivity a = login("", "");
        assertEquals("Password baru telah dikirim ke " + hp + "@mail.example", forgot(a, hp + "@mail.example"));
        // Putting "x" in front gives an address that was never registered.
        assertEquals("Email tidak terdaftar", forgot(a, "x" + hp + "@mail.example"));
    }

    @Test
    public void signUpFromLoginAfterAgreeingToTheTerms() {
        Support.startServer();
        LoginActivity a = login("", "");
        a.findViewById(R.id.btnDaftar).performClick();
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, Support.nextStarted(a)).setup().get();
        String hp = "08" + System.currentTimeMillis();
        Dialog d = signUp(r, "Budi", hp);
        assertEquals("Pendaftaran berhasil, password dikirim ke " + hp,
                reply(d.findViewById(R.id.btnSetuju)::performClick));
        // Accepting the terms closes the terms dialog, and confirming the success alert finishes
        // the register screen.
        assertFalse(d.isShowing());
        Support.press(BUTTON_POSITIVE);
        assertTrue(r.isFinishing());
    }

    @Test
    public void privacyLinkOpensTheWebPage() {
        RegisterActivity r = register();
        r.findViewById(R.id.txtPrivacy).performClick();
        WebActivity w = Robolectric.buildActivity(WebActivity.class, Support.nextStarted(r)).setup().get();
        assertEquals("Kebijakan Privasi", Support.text(w, R.id.txtTitle));
        assertEquals("http://service.example/privacy/",
                shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void fieldChecksSendNothingAndBrokenServerAnswersAreShown() throws Exception {
        Support.startServer();
        // A Vector is synchronized, which matters because the server handler adds entries on its
        // own thread while the test reads them on the main thread.
        List<String> got = new Vector<>();
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            // Records the query and the body as one entry, e.g. "act=login uname=...".
            got.add(ex.getRequestURI().getQuery() + " " + new String(ex.getRequestBody().readAllBytes()));
            // The two-byte body "<>" cannot be parsed as JSON, so every request that gets through
            // should produce "Invalid server response".
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("<>".getBytes());
            ex.close();
        });
        s.start();
        String old = System.getProperty("ppob.server");
        System.setProperty("ppob.server", "http://127.0.0.1:" + s.getAddress().getPort());
        try {
            LoginActivity a = login("", "demo123");
            a.findViewById(R.id.btnLogin).performClick();
            // An empty phone is flagged on the field itself.
            assertEquals("Field required", error(a, R.id.phone));
            set(a, R.id.phone, "demo");
            set(a, R.id.password, " a ");
            a.findViewById(R.id.btnLogin).performClick();
            assertEquals("Invalid password", error(a, R.id.password));
            // The blank reset email is answered with a dialog, and the emptiness check further
            // down shows that it reached no server.
            assertEquals("Data tidak lengkap", forgot(a, " "));
            RegisterActivity r = register();
            r.findViewById(R.id.email_sign_in_button).performClick();
            assertEquals("Field required", error(r, R.id.txtNama));
            // Only the first missing field is flagged: the phone field has no error while the name
            // is still empty.
            assertEquals(null, error(r, R.id.txtHP));
            set(r, R.id.txtNama, "Budi");
            r.findViewById(R.id.email_sign_in_button).performClick();
            assertEquals("Field required", error(r, R.id.txtHP));
            Dialog d = signUp(r, "Budi", "0811");
            d.findViewById(R.id.btnTolak).performClick();
            assertFalse(d.isShowing());
            // A wait on a condition that is always true gives queued work a chance to run before
            // the recorded list is checked.
            Support.waitUntil("nothing", () -> true);
            assertTrue(got.toString(), got.isEmpty());

            set(a, R.id.password, "demo123");
            TextView p = a.findViewById(R.id.password);
            // Login is triggered from the password field's keyboard action instead of the button.
            assertEquals("Invalid server response", reply(() -> p.onEditorAction(p.getImeActionId())));
            // The token part is whatever FirebaseInstanceId returns in this environment.
            assertEquals("act=login uname=demo&passwd=demo123&fcmtoken=" + FirebaseInstanceId.getInstance().getToken(), got.get(0));
            Dialog t = signUp(r, "Budi", "0811");
            assertEquals("Invalid server response", reply(t.findViewById(R.id.btnSetuju)::performClick));
            // The form body sends nama, email and hp in that order, and the @ is URL-encoded as
            // %40.
            assertEquals("act=register nama=Budi&email=0811%40mail.example&hp=0811", got.get(1));
            s.stop(0);
            // With the recording server stopped, the next login can't connect, and the alert shows
            // the connection error's message.
            assertEquals("Connection refused", reply(a.findViewById(R.id.btnLogin)::performClick));
        } finally {
            s.stop(0);
            System.setProperty("ppob.server", old);
        }
    }
}
