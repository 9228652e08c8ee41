/*
 * Shows a receipt passed in the "resi" intent extra, connects to a Bluetooth printer over RFCOMM,
 * sends it the receipt text, and can also share the receipt as an image. The scan button either
 * asks to enable Bluetooth (request 2) or opens DeviceListActivity (request 1). onActivityResult
 * turns the chosen address into selectedDevice and starts run() on a worker thread to connect. If
 * AppUtils.printerAddress already holds an address, onCreate reconnects at once without the
 * picker. The UI thread and the worker threads share the socket, selectedDevice, bluetoothAdapter
 * and pd fields, and printing needs the socket that run() opened.
 */
package com.welrator.ppob.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welrator.ppob.R;
import com.welrator.ppob.utils.AppUtils;
import com.welrator.ppob.utils.HexUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Set;
import java.util.UUID;

/**
 * Implements Runnable so the instance itself can be the body of the connect thread started from
 * onCreate and onActivityResult.
 */
public class BluetoothPrinter extends Activity implements Runnable {
    private Handler uiHandler;
    /**
     * Written by the connect thread in run() and read by the print thread, onBackPressed and
     * onDestroy.
     */
    private BluetoothSocket socket;
    BluetoothAdapter bluetoothAdapter;
    BluetoothDevice selectedDevice;
    Button disconnect, Print, scanButton;
    private ProgressDialog pd;
    /**
     * The standard Serial Port Profile UUID, passed to createRfcommSocketToServiceRecord in run().
     */
    private UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Holds this activity, so the anonymous listeners can pass it where an Activity or Context is
     * needed.
     */
    BluetoothPrinter activityRef;
    String receiptText = "";

    /**
     * Returns the least significant byte of an int. putInt stores big-endian, so for 27 the array
     * is 00 00 00 1B and b[3] is 0x1B. Each of the four bytes is also printed to standard output.
     */
    public static byte lowByte(int in) {
        byte[] b = ByteBuffer.allocate(4).putInt(in).array();

        for (int k = 0; k < b.length; k++) {
            System.out.println("Selva  [" + k + "] = " + "0x" + HexUtils.toHex(b[k]));
        }
        return b[3];
    }

    public BluetoothPrinter() {
        // The Handler is built in the constructor, so it is tied to the thread that creates the
        // activity, which is the main thread. run() sends message 0 to it after a successful
        // connect so that the dialog is closed on that thread.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pd.dismiss();
                Toast.makeText(BluetoothPrinter.this, "DeviceConnected", Toast.LENGTH_SHORT)
                        .show();
            }
        };
    }

    /**
     * Only logs the name and address of each bonded device that has a non-empty name. It builds no
     * list; the device is picked in DeviceListActivity.
     */
    private void listPairedDevices() {
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        if (bondedDevices.size() > 0) {
            for (BluetoothDevice device : bondedDevices) {
                // Ignore devices without name
                if (device.getName() == null || device.getName().isEmpty()) {
                    continue;
                }
                Log.v("TAG", "PairedDevices: " + device.getName() + "  " + device.getAddress());
            }
        }
    }

    /**
     * Closes a socket, skipping null, and logs instead of throwing if close fails, so the error
     * path in run() can call it freely.
     */
    private void closeSocket(BluetoothSocket nOpenSocket) {
        if (nOpenSocket == null) return;
        try {
            nOpenSocket.close();
            Log.d("TAG", "SocketClosed");
        } catch (IOException ex) {
            Log.d("TAG", "CouldNotCloseSocket");
        }
    }

    /**
     * Request 1 returns the picked device address. Request 2 returns the answer to the
     * enable-Bluetooth prompt, and a yes goes on to the picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    String address = data.getExtras()
                            .getString("DeviceAddress");
                    // Saving the address in the shared AppUtils field lets onCreate reconnect to
                    // the same printer the next time the activity opens.
                    AppUtils.printerAddress = address;
                    Log.v("TAG", "Coming incoming address " + address);
                    selectedDevice = bluetoothAdapter.getRemoteDevice(address);

                    // The progress dialog stays up until run() dismisses it, either through
                    // uiHandler on success or directly on failure.
                    pd = ProgressDialog.show(this, "Connecting...",
                            selectedDevice.getName() + " : " + selectedDevice.getAddress(), true,
                            true);
                    // The connect runs off the UI thread because socket.connect() blocks until it
                    // succeeds or fails.
                    Thread connectThread = new Thread(this);
                    connectThread.start();
                }
                break;

            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    listPairedDevices();
                    Intent connectIntent = new Intent(BluetoothPrinter.this, DeviceListActivity.class);
                    startActivityForResult(connectIntent, 1);
                } else {
                    Toast.makeText(BluetoothPrinter.this, "Tidak dapat terhubung dengan printer",
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Closes any open printer socket, then finishes with RESULT_CANCELED as the result.
     */
    @Override
    public void onBackPressed() {
        try {
            if (socket != null)
                socket.close();
        } catch (Exception e) {
            Log.e("Tag", "Exe ", e);
        }
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        activityRef = this;

        scanButton = (Button) findViewById(R.id.Scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                // The adapter is fetched again on each click. A null adapter means the device has
                // no Bluetooth, and the click stops there.
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                Intent intent;
                int requestCode;
                if (bluetoothAdapter == null) {
                    Toast.makeText(BluetoothPrinter.this, "Tidak dapat mengaktifkan bluetooth",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!bluetoothAdapter.isEnabled()) {
                    intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    requestCode = 2;
                } else {
                    listPairedDevices();
                    intent = new Intent(BluetoothPrinter.this, DeviceListActivity.class);
                    requestCode = 1;
                }

                // The request code picks which branch of onActivityResult handles the reply.
                startActivityForResult(intent, requestCode);
            }
        });

        Print = (Button) findViewById(R.id.mPrint);
        Print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                // With no adapter or no device chosen yet, printing falls back to the scan flow.
                // The second tap after connecting then prints.
                if (bluetoothAdapter == null || selectedDevice == null) {
                    scanButton.performClick();
                    return;
                }

                // Socket writes can block, so they run on their own thread. The toast on failure
                // is sent back through runOnUiThread.
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        try {
                            OutputStream os = socket.getOutputStream();
                            // Writes six single bytes built from the ints 27, 33, 0, 27, 33, 0
                            // through lowByte, ahead of the receipt text.
                            os.write(BluetoothPrinter.lowByte(27));
                            os.write(BluetoothPrinter.lowByte(33));
                            os.write(BluetoothPrinter.lowByte(0));
                            os.write(BluetoothPrinter.lowByte(27));
                            os.write(BluetoothPrinter.lowByte(33));
                            os.write(BluetoothPrinter.lowByte(0));
                            // getBytes() uses the platform default charset. Any exception here is
                            // logged and told to the user in a toast.
                            os.write(receiptText.getBytes());
                        } catch (Exception e) {
                            Log.e("BluetoothPrinter", "Exe ", e);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(BluetoothPrinter.this, "Tidak dapat mencetak resi", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                };
                t.start();
            }
        });

        disconnect = (Button) findViewById(R.id.dis);
        disconnect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // finish() leads to onDestroy, which closes the socket.
                finish();
            }
        });

        // A non-empty saved address skips the picker. If Bluetooth is off, the user is asked to
        // enable it first, and a yes then goes through request 2 to the picker.
        if (!AppUtils.printerAddress.isEmpty()) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                Toast.makeText(this, "Tidak dapat mengaktifkan bluetooth", Toast.LENGTH_SHORT).show();
            } else {
                if (!bluetoothAdapter.isEnabled()) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, 2);
                } else {
                    selectedDevice = bluetoothAdapter.getRemoteDevice(AppUtils.printerAddress);
                    pd = ProgressDialog.show(this, "Connecting...",
                            selectedDevice.getName() + " : " + selectedDevice.getAddress(), true,
                            true);
                    Thread connectThread = new Thread(this);
                    connectThread.start();
                }
            }
        }

        // A missing extra is shown and printed as "(empty)", so later code never sees a null
        // receipt.
        receiptText = getIntent().getStringExtra("resi");
        if (receiptText == null) {
            receiptText = "(empty)";
        }
        TextView txtResi = (TextView) findViewById(R.id.txtResi);
        // A monospace font keeps the columns of the text receipt lined up on screen, as on the
        // printer.
        txtResi.setTypeface(Typeface.MONOSPACE);
        txtResi.setText(receiptText);

        Button btnKirim = (Button) findViewById(R.id.btnKirim);
        btnKirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The receipt TextView is drawn to a bitmap and saved by AppUtils, and the
                // returned File is shared.
                Bitmap image = AppUtils.viewToBitmap((TextView) findViewById(R.id.txtResi), activityRef);

                try {

                    File dir = AppUtils.saveBitmapToFile(image);

                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Android 7.0+ needs a content:// URI
                        uri = FileProvider.getUriForFile(activityRef, "com.welrator.ppob.provider", dir);
                    } else {
                        // Older versions accept a file:// URI
                        uri = Uri.fromFile(dir);
                    }

                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_SUBJECT, "Kirim Struk Transaksi");
                    share.putExtra(Intent.EXTRA_TEXT, "Berikut ini adalah struk transaksi dari Toko Contoh");

                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    try {
                        activityRef.startActivity(Intent.createChooser(share, "Kirim Struk Transaksi"));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activityRef, "No App Available", Toast.LENGTH_SHORT).show();
                    }

                } catch (IOException e) {
                    Toast.makeText(activityRef, "Tidak dapat menyimpan resi", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Closes the printer connection when the activity is destroyed. Errors are logged, not thrown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (socket != null)
                socket.close();
        } catch (Exception e) {
            Log.e("Tag", "Exe ", e);
        }

    }

    /**
     * Connect routine, run on a worker thread. It needs selectedDevice and bluetoothAdapter to be
     * set first, which both callers do.
     */
    @Override
    public void run() {
        try {
            // Creates a fresh RFCOMM socket on each run, so the earlier socket, if any, is closed
            // before the field is replaced.
            BluetoothSocket newSocket = selectedDevice.createRfcommSocketToServiceRecord(sppUuid);
            // A printer picked again replaces the open connection, so that one is closed first.
            if (newSocket != socket) closeSocket(socket);
            socket = newSocket;
            // Discovery is cancelled before connect() because an active scan slows down the
            // connection.
            bluetoothAdapter.cancelDiscovery();
            socket.connect();
            // Sends message 0 to uiHandler, which dismisses the progress dialog and shows
            // "DeviceConnected".
            uiHandler.sendEmptyMessage(0);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BluetoothPrinter.this, "Connect Success", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            Log.d("TAG", "CouldNotConnectToSocket", e);
            // On failure the half-open socket is closed and the saved address is cleared. The next
            // visit then shows the picker again instead of retrying the same printer.
            closeSocket(socket);
            pd.dismiss();
            AppUtils.printerAddress = "";
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BluetoothPrinter.this, "Connect Failed", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

    }
}
