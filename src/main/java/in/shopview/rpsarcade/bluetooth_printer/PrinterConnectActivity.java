package in.shopview.rpsarcade.bluetooth_printer;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Prints an order's invoice (extras url and order_id, from WebViewScreen) on a paired Bluetooth
 * printer: the user picks the printer from the paired devices, the invoice page is fetched and its
 * text is sent to the printer over the serial port profile.
 */
public class PrinterConnectActivity extends BaseActivity {

    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int ENABLE_BLUETOOTH_REQUEST = 1;
    private static final int BLUETOOTH_PERMISSION_REQUEST = 2;

    private BluetoothAdapter bluetoothAdapter;
    private TextView status_text;
    private ListView device_list;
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
        } else if (Build.VERSION.SDK_INT >= 31 && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, BLUETOOTH_PERMISSION_REQUEST);
        } else {
            showPairedDevices();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == BLUETOOTH_PERMISSION_REQUEST) {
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
        if (!bluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), ENABLE_BLUETOOTH_REQUEST);
            return;
        }
        devices.clear();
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
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                BluetoothSocket socket = null;
                try {
                    String invoice = Html.fromHtml(download(url)).toString();
                    socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                    socket.connect();
                    OutputStream outputStream = socket.getOutputStream();
                    outputStream.write(("Order No. " + order_id + "\n\n" + invoice + "\n\n\n").getBytes("UTF-8"));
                    outputStream.flush();
                    message = "Invoice sent to " + device.getName();
                } catch (Exception e) {
                    message = "Printing failed. Please check the printer and try again.";
                } finally {
                    try {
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

    private String download(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        InputStream input = connection.getInputStream();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
        input.close();
        connection.disconnect();
        return output.toString("UTF-8");
    }
}
