/*
 * Stand-in for a Bluetooth printer under Robolectric: every RFCOMM socket a BluetoothDevice makes
 * has its streams wired to the printer stand-in set in `printer`; with none set, connect() fails.
 */
package stubs.printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowPrinterBluetoothDevice extends ShadowBluetoothDevice {
    public static volatile PrinterStandIn printer;
    /** The socket made last, to see whether it was closed. */
    public static volatile BluetoothSocket lastSocket;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        final ShadowBluetoothSocket shadow = Shadow.extract(socket);
        final PrinterStandIn target = printer;
        if (target == null) {
            shadow.setConnectException(new IOException("no printer in reach"));
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    target.serve(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
                }
            }, "BluetoothPrinter").start();
        }
        lastSocket = socket;
        return socket;
    }
}
