/*
 * Stand-in for the printer (a device): records every byte it receives and answers each status
 * query with one status byte, in ESC mode DLE EOT 2 (10 04 02), in TSC mode ESC ! ? (1B 21 3F).
 * Run on its own it is the Wi-Fi printer on 127.0.0.1:
 *     java -cp target/test-classes stubs.printer.PrinterStandIn PORT ESC|TSC OUTPUT_FILE
 */
package stubs.printer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class PrinterStandIn {
    public enum Status {
        NORMAL, PAPER_OUT, COVER_OPEN, ERROR
    }

    /** DLE EOT 2 answers: fixed bits 0x12, 0x20 paper end, 0x04 cover open, 0x40 error. */
    private static final int[] ESC_STATUS = {0x12, 0x32, 0x16, 0x52};
    /** ESC ! ? answers: 0x04 out of paper, 0x40 cover open, 0x80 other error. */
    private static final int[] TSC_STATUS = {0x00, 0x04, 0x40, 0x80};

    private final boolean tsc;
    private final OutputStream received;
    private volatile Status status = Status.NORMAL;

    public PrinterStandIn(String mode, OutputStream received) {
        this.tsc = "TSC".equals(mode);
        this.received = received;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /** Serves one connection until its input ends, then closes its output. */
    public void serve(InputStream in, OutputStream out) {
        int last = 0;
        try {
            int b;
            while ((b = in.read()) != -1) {
                synchronized (received) {
                    received.write(b);
                }
                last = (last << 8 | b) & 0xffffff;
                if (last == (tsc ? 0x1b213f : 0x100402)) {
                    out.write((tsc ? TSC_STATUS : ESC_STATUS)[status.ordinal()]);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the connection is gone
        }
        try {
            out.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** Accepts connections on 127.0.0.1 (port 0 picks a free one), each served on a thread of its own. */
    public ServerSocket listen(int port) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = server.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    serve(socket.getInputStream(), socket.getOutputStream());
                                } catch (IOException e) {
                                    // the connection is gone
                                }
                            }
                        }).start();
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        }, "PrinterStandIn");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        ServerSocket server = new PrinterStandIn(args[1], new FileOutputStream(args[2])).listen(Integer.parseInt(args[0]));
        System.out.println("printer stand-in (" + args[1] + ") on 127.0.0.1:" + server.getLocalPort() + ", writing to " + args[2]);
        Thread.currentThread().join();
    }
}
