/*
 * Robolectric tests for the receipt printing screen, driven through its buttons with the Bluetooth
 * adapter, bonded devices, sockets, dialogs and toasts all shadowed. Helpers bond a device named
 * "Printer", create a socket to it, and open the screen with a "resi" extra. The socket's output
 * sink and connection state show what the screen did. Each test sets AppUtils.printerAddress
 * first, because the static field survives between tests and decides whether opening the screen
 * connects on its own. Asynchronous connecting and printing are awaited with Support.waitUntil
 * conditions.
 */
package com.welrator.ppob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ListView;

import com.welrator.ppob.activity.BluetoothPrinter;
import com.welrator.ppob.activity.DeviceListActivity;
import com.welrator.ppob.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPrinterTest {
    static final String ADDR = "00:11:22:33:44:55";

    /**
     * on sets whether the shadow adapter reports Bluetooth as enabled; each call replaces the
     * bonded set with just this device.
     */
    static BluetoothDevice device(boolean on) {
        BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
        shadowOf(a).setEnabled(on);
        BluetoothDevice d = a.getRemoteDevice(ADDR);
        shadowOf(d).setName("Printer");
        shadowOf(a).setBondedDevices(Set.of(d));
        return d;
    }

    static BluetoothSocket socket(BluetoothDevice d) throws IOException {
        // The returned socket lets tests read what the screen wrote and whether it is still
        // connected.
        return d.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    static ActivityController<BluetoothPrinter> open(String resi) {
        Intent i = new Intent(Intent.ACTION_MAIN).putExtra("resi", resi);
        // setup runs create, start and resume, so any connection attempt made on opening has
        // already started when this returns.
        return Robolectric.buildActivity(BluetoothPrinter.class, i).setup();
    }

    static void connected() {
        // A connection counts as made when the success toast has appeared and the latest dialog is
        // no longer showing.
        Support.waitUntil("connection", () -> ShadowToast.showedToast("Connect Success"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void scanEnablesBluetoothThenPicksPairedDevice() {
        AppUtils.printerAddress = "";
        device(false);
        BluetoothPrinter p = open("R").get();
        p.findViewById(R.id.Scan).performClick();
        // With the adapter off, Scan first asks to enable it with request code 2, and opens the
        // device list with request code 1 only after RESULT_OK.
        IntentForResult r = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, r.intent.getAction());
        assertEquals(2, r.requestCode);
        shadowOf(p).receiveResult(r.intent, Activity.RESULT_OK, null);
        r = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(1, r.requestCode);

        // The list is built from the exact intent the printer screen started.
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, r.intent).setup().get();
        ListView lv = list.findViewById(R.id.paired_devices);
        assertEquals("Printer\n" + ADDR, lv.getAdapter().getItem(0));
        shadowOf(lv).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(p).receiveResult(r.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // Passing the chosen address back starts a connection under a "Connecting..." dialog.
        assertEquals("Connecting...", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        connected();
        // A successful connection stores the address for later openings.
        assertEquals(ADDR, AppUtils.printerAddress);

        // A second list is left with back and no choice, so it reports RESULT_CANCELED.
        list = Robolectric.buildActivity(DeviceListActivity.class, r.intent).setup().get();
        list.onBackPressed();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
    }

    @Test
    public void printWithoutDeviceScansThenSendsReceipt() throws Exception {
        AppUtils.printerAddress = "";
        BluetoothDevice d = device(true);
        BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
        shadowOf(a).setBondedDevices(Set.of(d, a.getRemoteDevice("00:11:22:33:44:66"))); // one without a name
        BluetoothSocket s = socket(d);
        BluetoothPrinter p = open("STRUK 123").get();
        // With no stored address, Print opens the device list instead of printing.
        p.findViewById(R.id.mPrint).performClick();
        IntentForResult r = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), r.intent.getComponent().getClassName());
        // The result intent is built by hand with the same extra that DeviceListActivity sets.
        shadowOf(p).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("DeviceAddress", ADDR));
        connected();

        p.findViewById(R.id.mPrint).performClick();
        InputStream sink = shadowOf(s).getOutputStreamSink();
        // Expected bytes: escape, "!" and NUL twice, then the receipt text; getBytes uses the
        // default charset, which is enough for these ASCII characters.
        byte[] want = "\u001b!\0\u001b!\0STRUK 123".getBytes();
        // Printing is asynchronous, so the wait lasts until the sink holds at least the expected
        // number of bytes.
        Support.waitUntil("print", () -> {
            try {
                return sink.available() >= want.length;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        assertArrayEquals(want, sink.readNBytes(want.length));
        p.onBackPressed();
        assertTrue(p.isFinishing());
        // Leaving with back must close the socket.
        assertFalse(s.isConnected());
    }

    @Test
    public void reopeningReconnectsToStoredPrinter() throws Exception {
        AppUtils.printerAddress = ADDR;
        BluetoothSocket s = socket(device(true));
        ActivityController<BluetoothPrinter> c = open(null);
        BluetoothPrinter p = c.get();
        // A null "resi" extra is shown as "(empty)".
        assertEquals("(empty)", Support.text(p, R.id.txtResi));
        connected();
        // Nothing is started: a stored address reconnects without opening the device list.
        assertNull(shadowOf(p).getNextStartedActivity());
        assertTrue(s.isConnected());
        p.findViewById(R.id.dis).performClick();
        assertTrue(p.isFinishing());
        // The socket is checked again only after the lifecycle reaches destroy.
        c.pause().stop().destroy();
        assertFalse(s.isConnected());
    }

    @Test
    public void kirimSharesReceiptImage() throws Exception {
        AppUtils.printerAddress = "";
        BluetoothPrinter p = open("STRUK 123").get();
        // Kirim shares the receipt as an image through a chooser wrapping ACTION_SEND.
        p.findViewById(R.id.btnKirim).performClick();
        Intent chooser = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.welrator.ppob.provider", uri.getAuthority());
        try (InputStream in = p.getContentResolver().openInputStream(uri)) {
            // The shared image has the width of txtResi, matching a bitmap drawn from that view.
            assertEquals(p.findViewById(R.id.txtResi).getWidth(), BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void noAdapterRefusedEnableAndFailedConnection() throws Exception {
        AppUtils.printerAddress = ADDR;
        // With Bluetooth unsupported, Scan shows two toasts, one of them the enable failure, and
        // starts no activity.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BluetoothPrinter p = open("R").get();
        p.findViewById(R.id.Scan).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("Tidak dapat mengaktifkan bluetooth"));
        assertNull(shadowOf(p).getNextStartedActivity());

        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        BluetoothSocket s = socket(device(false));
        p = open("R").get();
        // With a stored address and the adapter off, opening asks to enable at once; refusing
        // gives the connection failure toast.
        IntentForResult r = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(2, r.requestCode);
        shadowOf(p).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.showedToast("Tidak dapat terhubung dengan printer"));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With the socket closed first, this opening fails to connect; the failure hides the
        // dialog and clears the stored address.
        s.close();
        open("R");
        Dialog d = ShadowDialog.getLatestDialog();
        Support.waitUntil("failure", () -> ShadowToast.showedToast("Connect Failed"));
        assertFalse(d.isShowing());
        assertEquals("", AppUtils.printerAddress);
    }
}
