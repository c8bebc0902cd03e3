/*
 * Gets Bluetooth ready, lists the paired devices, and prints the invoice image at url on the one
 * the user picks. Readiness is checked in order: an adapter must exist, the connect permission
 * must be granted on Android 12 and later, and Bluetooth must be on. The permission and enable
 * answers each come back and retry the listing. Printing runs on its own thread, which downloads
 * and decodes the image, opens an RFCOMM socket, sends the order line, the raster command and
 * three line feeds, and then reports back on the UI thread.
 */
package in.shopview.rpsarcade.bluetooth_printer;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import in.shopview.rpsarcade.BaseActivity;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Prints an order's invoice (extras url and order_id, from WebViewScreen) on a paired Bluetooth
 * printer: the user picks the printer from the paired devices, the invoice image is fetched and sent
 * to the printer as a raster over the serial port profile.
 */
public class PrinterConnectActivity extends BaseActivity {

    /**
     * Width of the print head in dots; wider images are scaled down to it.
     */
    private static final int PRINTER_DOTS = 384;
    /**
     * The standard Serial Port Profile id, used to open the RFCOMM channel to the printer.
     */
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Request codes that route the enable and permission answers back to their handlers.
     */
    private static final int ENABLE_BLUETOOTH_REQUEST = 1;
    private static final int BLUETOOTH_PERMISSION_REQUEST = 2;

    private BluetoothAdapter bluetoothAdapter;
    private TextView status_text;
    private ListView device_list;
    /**
     * Kept in the same order as the names in the list, so a tapped position picks its device.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();
    private String url, order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_connect);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        status_text = findViewById(R.id.status_text);
        device_list = findViewById(R.id.device_list);
        url = getIntent().getStringExtra("url");
        order_id = getIntent().getStringExtra("order_id");

        device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                print(devices.get(position));
            }
        });

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            status_text.setText("Bluetooth is not available on this device.");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, BLUETOOTH_PERMISSION_REQUEST);
        } else {
            showPairedDevices();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == BLUETOOTH_PERMISSION_REQUEST) {
            // An empty result, as when the request is cut short, counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showPairedDevices();
            } else {
                status_text.setText("Bluetooth permission is needed to print.");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ENABLE_BLUETOOTH_REQUEST) {
            if (resultCode == RESULT_OK) {
                showPairedDevices();
            } else {
                status_text.setText("Turn Bluetooth on to print.");
            }
        }
    }

    private void showPairedDevices() {
        // When Bluetooth is off, the system asks the user to turn it on, and onActivityResult
        // calls back here.
        if (!bluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), ENABLE_BLUETOOTH_REQUEST);
            return;
        }
        devices.clear();
        // Only bonded devices are offered; pairing happens in the system settings.
        devices.addAll(bluetoothAdapter.getBondedDevices());
        ArrayList<String> names = new ArrayList<>();
        for (BluetoothDevice device : devices) {
            names.add(device.getName() + "\n" + device.getAddress());
        }
        device_list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        status_text.setText(devices.isEmpty() ? "No paired printer. Pair the printer in Bluetooth settings first." : "Select a paired printer");
    }

    private void print(final BluetoothDevice device) {
        status_text.setText("Printing on " + device.getName() + "...");
        // The download and socket calls block, so they run off the UI thread; views are touched
        // again only through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                BluetoothSocket socket = null;
                try {
                    InputStream input = new URL(url).openStream();
                    Bitmap invoice = BitmapFactory.decodeStream(input);
                    input.close();
                    socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                    socket.connect();
                    OutputStream outputStream = socket.getOutputStream();
                    // The text goes to the printer as UTF-8 bytes, ahead of the image.
                    outputStream.write(("Order No. " + order_id + "\n\n").getBytes("UTF-8"));
                    outputStream.write(raster(invoice));
                    outputStream.write("\n\n\n".getBytes("UTF-8"));
                    outputStream.flush();
                    message = "Invoice sent to " + device.getName();
                } catch (Exception e) {
                    message = "Printing failed. Please check the printer and try again.";
                } finally {
                    try {
                        // The socket is closed on success and on failure alike.
                        if (socket != null) socket.close();
                    } catch (Exception ignored) {
                    }
                }
                final String result = message;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        status_text.setText(result);
                        GlobalMethods.showToast(PrinterConnectActivity.this, result);
                    }
                });
            }
        }).start();
    }

    /** The image as one ESC/POS raster command (GS v 0), a dot for each dark pixel, at most a 384-dot printer's width. */
    private byte[] raster(Bitmap image) {
        if (image.getWidth() > PRINTER_DOTS) {
            // Keeps the aspect ratio using integer division: a 576 by 1000 image becomes 384 by
            // 666.
            image = Bitmap.createScaledBitmap(image, PRINTER_DOTS, image.getHeight() * PRINTER_DOTS / image.getWidth(), true);
        }
        // Each row is packed eight dots to a byte, rounding up: 384 dots make 48 bytes, and 300
        // make 38 bytes with the last four bits blank.
        int widthBytes = (image.getWidth() + 7) / 8, height = image.getHeight();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The GS v 0 header: the command bytes, mode 0 for normal size, then the width in bytes
        // and the height in dots, each low byte first. A height of 666 is sent as 0x9A, 0x02.
        output.write(0x1D);
        output.write('v');
        output.write('0');
        output.write(0);
        output.write(widthBytes & 0xFF);
        output.write(widthBytes >> 8);
        output.write(height & 0xFF);
        output.write(height >> 8);
        for (int y = 0; y < height; y++) {
            for (int xByte = 0; xByte < widthBytes; xByte++) {
                int dots = 0;
                // The bit loop stops at the image's right edge, so a partial last byte leaves its
                // trailing dots clear.
                for (int bit = 0; bit < 8 && xByte * 8 + bit < image.getWidth(); bit++) {
                    int pixel = image.getPixel(xByte * 8 + bit, y);
                    // A dot prints when the pixel is mostly opaque and its channel sum is under
                    // 384 of the possible 765, about mid grey. The leftmost pixel of each group
                    // goes in the top bit, so bit 2 sets 0x20.
                    if (Color.alpha(pixel) > 127 && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 384) dots |= 0x80 >> bit;
                }
                output.write(dots);
            }
        }
        return output.toByteArray();
    }
}
