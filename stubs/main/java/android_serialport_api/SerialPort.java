/*
 * Stand-in for the native serial-port driver: opens the device path for reading and writing.
 * The baud rate can't be applied without native code (termios), so it is not used; the line
 * runs at whatever speed the device is already set to.
 */
package android_serialport_api;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class SerialPort implements Closeable {
    private final RandomAccessFile device;

    public SerialPort(File path, int baudrate) throws IOException {
        // Opened as a plain file, so unlike the library, which puts the line in raw mode with
        // cfmakeraw, the tty keeps whatever modes it already has.
        this.device = new RandomAccessFile(path, "rw");
    }

    public InputStream getInputStream() throws IOException {
        return new FileInputStream(device.getFD());
    }

    public OutputStream getOutputStream() throws IOException {
        return new FileOutputStream(device.getFD());
    }

    @Override
    public void close() throws IOException {
        device.close();
    }
}
