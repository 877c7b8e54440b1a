package com.quanovex.uni_gprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubs.printer.PrinterStandIn;
import stubs.printer.ShadowPrinterBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPrinterBluetoothDevice.class)
public class GprinterPulgTest {
    private static final String MAC = "00:11:22:33:44:55";
    private static final String RECEIPT = "{'openbox':1,'ESC':[{'font':'normal|bold','center':'center','text':'收银小票','ismode':'1'},"
            + "{'font':'underline|max-2','title':['品名','数量'],'left':[0,200]},"
            + "{'barcode':'123456','type':'CODE128','position':'BELOW','height':'60','width':'2'},"
            + "{'qrcode':'https://example.com','size':'6','errorlevel':'M','bottom':'3','ismode':'0'}]}";
    private static final String LABEL = "{'TSC':[{'gap':2,'width':40,'height':30,'page':3,'text':'标签','x':10,'y':20,"
            + "'rotation':0,'xscal':1,'yscal':1},{'barcode':'A123','type':'CODE39','readable':true,'x':10,'y':60,"
            + "'height':40,'rotation':90,'width':4},{'qrcode':'QR','x':200,'y':20,'width':5,'rotation':0}]}";

    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final List<ServerSocket> servers = new ArrayList<>();
    private Activity activity;
    private GprinterPulg module;

    /** Records every reply a JS callback gets. */
    static class Replies implements JSCallback {
        final List<JSONObject> list = Collections.synchronizedList(new ArrayList<JSONObject>());

        @Override
        public void invoke(Object data) {
            list.add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            list.add((JSONObject) data);
        }

        String values(String key) {
            StringBuilder values = new StringBuilder();
            synchronized (list) {
                for (JSONObject reply : list) {
                    values.append(reply.getString(key));
                }
            }
            return values.toString();
        }

        /** Runs the main looper until a reply has key = value; returns that reply. */
        JSONObject await(final String key, final String value) {
            final JSONObject[] found = new JSONObject[1];
            idleUntil(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    synchronized (list) {
                        for (JSONObject reply : list) {
                            if (value.equals(reply.getString(key))) {
                                found[0] = reply;
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
            return found[0];
        }
    }

    static void idleUntil(BooleanSupplier done) {
        long deadline = System.nanoTime() + 15_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static JSONObject json(String text) {
        return JSON.parseObject(text.replace('\'', '"'));
    }

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new GprinterPulg();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0] = null;
        ShadowPrinterBluetoothDevice.printer = null;
    }

    @After
    public void tearDown() throws IOException {
        DeviceConnFactoryManager.closeAllPort();
        for (ServerSocket server : servers) {
            server.close();
        }
    }

    private static DeviceConnFactoryManager slot() {
        return DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0];
    }

    private PrinterStandIn wifiPrinter(String mode) throws IOException {
        PrinterStandIn printer = new PrinterStandIn(mode, received);
        servers.add(printer.listen(0));
        return printer;
    }

    private JSONObject wifiOptions() {
        return json("{'ip':'127.0.0.1','port':'" + servers.get(servers.size() - 1).getLocalPort() + "'}");
    }

    private PrinterStandIn connectWifi(String mode) throws IOException {
        PrinterStandIn printer = wifiPrinter(mode);
        Replies replies = new Replies();
        module.connectIP(wifiOptions(), replies);
        replies.await("state", "3");
        return printer;
    }

    private BluetoothDevice device(String address, String name, int bondState) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setBondState(bondState);
        return device;
    }

    private String receivedText() {
        synchronized (received) {
            return new String(received.toByteArray(), Charset.forName("GB18030"));
        }
    }

    private boolean receivedBytes(int... bytes) {
        StringBuilder needle = new StringBuilder();
        for (int b : bytes) {
            needle.append((char) b);
        }
        synchronized (received) {
            return new String(received.toByteArray(), Charset.forName("ISO-8859-1")).contains(needle);
        }
    }

    // ---- one test a job ----

    @Test
    public void pairedDevicesAnswersBondedDevicesOrCode1() {
        Replies replies = new Replies();
        module.pairedDevices(replies);
        assertEquals(1, replies.list.get(0).getIntValue("code"));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(device(MAC, "GP-58", BluetoothDevice.BOND_BONDED)));
        module.pairedDevices(replies);
        JSONObject reply = replies.list.get(1);
        assertEquals(0, reply.getIntValue("code"));
        JSONObject bonded = reply.getJSONArray("list").getJSONObject(0);
        assertEquals(MAC, bonded.getString("address"));
        assertEquals("GP-58", bonded.getString("deviceName"));
    }

    @Test
    public void searchDevicesReportsStartEachFoundDeviceAndEnd() {
        Replies replies = new Replies();
        module.searchDevices(replies);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device("66:55:44:33:22:11", "GP-80", BluetoothDevice.BOND_NONE)));
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device(MAC, "bonded", BluetoothDevice.BOND_BONDED)));
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        replies.await("code", "2");
        assertEquals("102", replies.values("code"));
        assertEquals(1, replies.list.get(1).getJSONArray("list").size());
        assertEquals("GP-80", replies.list.get(1).getJSONArray("list").getJSONObject(0).getString("deviceName"));
    }

    @Test
    public void cancelSearchStopsDiscovery() {
        module.searchDevices(new Replies());
        module.cancelSearch();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void connectDevicesConnectsToTheBluetoothPrinter() {
        ShadowPrinterBluetoothDevice.printer = new PrinterStandIn("ESC", received);
        Replies replies = new Replies();
        module.connectDevices(json("{'address':'" + MAC + "'}"), replies);
        assertEquals("已连接", replies.await("state", "3").getString("msg"));
        assertEquals("2", replies.list.get(0).getString("state"));
        assertTrue(receivedBytes(0x10, 0x04, 0x02));
    }

    @Test
    public void bluetoothPortPickerListsDevicesAndConnectsTheTappedOne() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(device(MAC, "GP-58", BluetoothDevice.BOND_BONDED)));
        ShadowPrinterBluetoothDevice.printer = new PrinterStandIn("ESC", received);
        Replies replies = new Replies();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        module.BluetoothPort(json("{'setBackgroundColor':'#336699'}"), replies);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);

        BluetoothDeviceList picker = Robolectric.buildActivity(BluetoothDeviceList.class, started.intent).setup().get();
        assertEquals(0xff336699, ((ColorDrawable) picker.findViewById(R.id.BluLayout).getBackground()).getColor());
        picker.findViewById(R.id.btBluetoothScan).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        picker.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device("66:55:44:33:22:11", "GP-80", BluetoothDevice.BOND_NONE)));
        shadowOf(Looper.getMainLooper()).idle();
        ListView found = picker.findViewById(R.id.lvNewDevices);
        assertEquals("GP-80\n66:55:44:33:22:11", found.getAdapter().getItem(0));

        ListView paired = picker.findViewById(R.id.lvPairedDevices);
        paired.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        module.onActivityResult(started.requestCode, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        JSONObject connected = replies.await("state", "3");
        assertEquals(MAC, connected.getString("mac"));
        assertEquals("GP-58", connected.getString("deviceName"));
    }

    @Test
    public void connectIPConnectsToTheWifiPrinterAndDisconnectClosesIt() throws IOException {
        connectWifi("ESC");
        assertSame(PrinterCommand.ESC, slot().getCurrentPrinterCommand());

        Replies closed = new Replies();
        module.Disconnect(new JSONObject(), closed);
        assertEquals("1", closed.list.get(0).getString("state"));
        assertFalse(slot().getConnState());
    }

    @Test
    public void connectIPWithoutAddressAsksForItInTheDialog() throws IOException {
        wifiPrinter("ESC");
        Replies replies = new Replies();
        module.connectIP(new JSONObject(), replies);
        WifiParameterConfigDialog dialog = (WifiParameterConfigDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_wifi_ip)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.et_wifi_port)).setText(wifiOptions().getString("port"));
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        replies.await("state", "3");
    }

    @Test
    public void serialPortResultConnectsThroughThePty() throws Exception {
        wifiPrinter("ESC");
        Path link = Files.createTempDirectory("serial").resolve("ttyPrinter");
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + link,
                "tcp:127.0.0.1:" + wifiOptions().getString("port")).start();
        try {
            idleUntil(() -> Files.exists(link));
            // the page's last call registered the state receiver and holds the callback
            Replies replies = new Replies();
            module.connectIP(new JSONObject(), replies);
            ShadowDialog.getLatestDialog().dismiss();
            module.onActivityResult(6, Activity.RESULT_OK, new Intent()
                    .putExtra("SerialPortBaudrate", 9600).putExtra("SerialPortPath", link.toString()));
            replies.await("state", "3");
            assertTrue(receivedBytes(0x10, 0x04, 0x02));
        } finally {
            DeviceConnFactoryManager.closeAllPort();
            socat.destroy();
        }
    }

    @Test
    public void disconnectClosesTheBluetoothSocket() {
        ShadowPrinterBluetoothDevice.printer = new PrinterStandIn("ESC", received);
        Replies replies = new Replies();
        module.BluetoothPort(json("{'mac':'" + MAC + "'}"), replies);
        replies.await("state", "3");
        assertTrue(ShadowPrinterBluetoothDevice.lastSocket.isConnected());

        Replies closed = new Replies();
        module.disconnect(new JSONObject(), closed);
        assertEquals("已断开打印机!", closed.list.get(0).getString("msg"));
        assertFalse(ShadowPrinterBluetoothDevice.lastSocket.isConnected());
    }

    @Test
    public void receiptRowsReachThePrinterAsEscPos() throws IOException {
        connectWifi("ESC");
        Replies replies = new Replies();
        module.printer(json(RECEIPT), replies);
        assertEquals("打印完成", replies.await("state", "2").getString("msg"));
        String text = receivedText();
        assertTrue(text.contains("收银小票") && text.contains("品名") && text.contains("数量"));
        assertTrue(receivedBytes(0x1b, 0x40, 0x1b, 0x70, 0, 0xff, 0xff));            // drawer before content
        assertTrue(receivedBytes(0x1d, 0x42, 1));                                   // ismode "1": reverse on
        assertTrue(receivedBytes(0x1d, 0x42, 0));                                   // ismode "0": reverse off
        assertTrue(receivedBytes(0x1b, 0x21, 0, 0x1b, 0x45, 1));                    // normal|bold
        assertTrue(receivedBytes(0x1d, 0x21, 0x33, 0x1b, 0x2d, 1));                 // underline|max-2
        assertTrue(receivedBytes(0x1b, 0x24, 200, 0));                              // column at 200
        assertTrue(receivedBytes(0x1d, 0x6b, 73, 8, '{', 'B', '1', '2', '3', '4', '5', '6'));
        assertTrue(receivedBytes(0x1d, 0x28, 0x6b, 3, 0, 0x31, 0x45, 49));          // QR level M
        assertTrue(receivedBytes(0x1b, 0x64, 3, 0x1d, 0x56, 0x42, 10, 0x10, 0x04, 0x02));
    }

    @Test
    public void labelRowsReachThePrinterAsTspl() throws IOException {
        connectWifi("TSC");
        Replies replies = new Replies();
        module.Print(json(LABEL), replies);
        assertEquals("打印完成", replies.await("state", "2").getString("msg"));
        assertTrue(receivedText().contains("SIZE 40 mm,30 mm\r\nGAP 2 mm,0 mm\r\nDIRECTION 0,0\r\nSET RESPONSE ON\r\n"
                + "REFERENCE 0,0\r\nSET TEAR ON\r\nCLS\r\nTEXT 10,20,\"TSS24.BF2\",0,1,1,\"标签\"\r\n"
                + "BARCODE 10,60,\"39\",40,1,90,2,4,\"A123\"\r\nQRCODE 200,20,L,5,A,0,\"QR\"\r\n"
                + "PRINT 3,1\r\nSOUND 2,100\r\nCASHDRAWER 1,255,255\r\n\u001b!?"));

        // rotation, scales and readable may be left out
        module.Print(json("{'TSC':[{'text':'无','x':1,'y':2},{'barcode':'B1','type':'CODE128','x':3,'y':4,'height':5,'width':2}]}"), new Replies());
        idleUntil(() -> receivedText().contains("TEXT 1,2,\"TSS24.BF2\",0,1,1,\"无\"\r\nBARCODE 3,4,\"128\",5,1,0,2,2,\"B1\"\r\n"));
        // each job's 2 s follow-up timer ends once it has run
        idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().startsWith("Timer-")));
    }

    @Test
    public void printerStateAnswersConnectedAFaultOrDisconnected() throws IOException {
        Replies replies = new Replies();
        module.PrinterState(new JSONObject(), replies);
        assertEquals("请先连接打印机!", replies.await("state", "1").getString("msg"));

        PrinterStandIn printer = connectWifi("ESC");
        replies = new Replies();
        module.PrinterState(new JSONObject(), replies);
        assertEquals("打印机已连接", replies.await("state", "0").getString("msg"));
        printer.setStatus(PrinterStandIn.Status.PAPER_OUT);
        replies = new Replies();
        module.state(new JSONObject(), replies);
        assertEquals("打印机缺纸", replies.await("state", "3").getString("msg"));

        module.disconnect(new JSONObject(), new Replies());
        replies = new Replies();
        module.state(new JSONObject(), replies);
        assertEquals("打印机已断开", replies.await("state", "1").getString("msg"));
    }

    @Test
    public void destroyReleasesReceiverPortAndPool() throws IOException {
        connectWifi("ESC");
        ThreadPool pool = ThreadPool.getInstantiation();
        Replies replies = new Replies();
        module.printer(json(RECEIPT), replies);
        replies.await("state", "2");
        module.destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("action_connect_state")));
        assertFalse(slot().getConnState());
        assertTrue(pool != ThreadPool.getInstantiation());
    }

    @Test
    public void getbitmapReadsUrlsStorageFilesAndTheAppsWwwFolder() throws IOException {
        byte[] png = getClass().getClassLoader().getResourceAsStream("assets/apps/__UNI__GPRINTER/www/static/logo.png").readAllBytes();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/logo.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        http.start();
        try {
            Bitmap fromUrl = module.getbitmap("http://127.0.0.1:" + http.getAddress().getPort() + "/logo.png");
            assertEquals(16, fromUrl.getWidth());
        } finally {
            http.stop(0);
        }
        Path storage = Files.createTempDirectory("storage");
        Files.write(storage.resolve("logo.png"), png);
        assertEquals(8, module.getbitmap(storage.resolve("logo.png").toString()).getHeight());
        assertEquals(16, module.getbitmap("static/logo.png").getWidth());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void eachStatusByteGivesItsReply() throws IOException {
        for (String mode : new String[]{"ESC", "TSC"}) {
            PrinterStandIn printer = connectWifi(mode);
            String states = "";
            for (PrinterStandIn.Status status : PrinterStandIn.Status.values()) {
                printer.setStatus(status);
                Replies replies = new Replies();
                module.PrinterState(new JSONObject(), replies);
                idleUntil(() -> !replies.list.isEmpty());
                states += replies.values("state");
            }
            assertEquals(mode, "0345", states);
            module.disconnect(new JSONObject(), new Replies());
        }
    }

    @Test
    public void printerThatAnswersNeitherOrHangsUpIsNotConnected() throws Exception {
        final ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        servers.add(silent);
        Replies replies = new Replies();
        module.connectIP(json("{'ip':'127.0.0.1','port':'" + silent.getLocalPort() + "'}"), replies);
        Socket accepted = silent.accept();
        assertEquals("打印机连接失败,请检查打印机后再试", replies.await("state", "4").getString("msg"));
        assertFalse(slot().getConnState());
        accepted.close();

        // answers the ESC query once, then hangs up
        new Thread(() -> {
            try (Socket socket = silent.accept()) {
                InputStream in = socket.getInputStream();
                in.read(new byte[3]);
                OutputStream out = socket.getOutputStream();
                out.write(0x12);
                out.flush();
                Thread.sleep(300);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        replies = new Replies();
        module.connectIP(json("{'ip':'127.0.0.1','port':'" + silent.getLocalPort() + "'}"), replies);
        replies.await("state", "3");
        idleUntil(() -> !slot().getConnState());
    }

    @Test
    public void printNeedsAConnectionAndTheRightLanguage() throws IOException {
        Replies replies = new Replies();
        module.printer(json(RECEIPT), replies);
        assertEquals("请先连接打印机!", replies.list.get(0).getString("msg"));

        connectWifi("TSC");
        module.printer(json(RECEIPT), new Replies());
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.str_choice_printer_command), ShadowToast.getTextOfLatestToast());
        assertFalse(receivedBytes(0x1b, 0x40));
    }

    @Test
    public void pickerIsRefusedWhileConnectedAndAnEmptyMacIsRejected() throws IOException {
        connectWifi("ESC");
        Replies replies = new Replies();
        module.BluetoothPort(json("{}"), replies);
        assertEquals("0", replies.list.get(0).getString("state"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        module.connectDevices(json("{'address':''}"), replies);
        assertEquals("-1", replies.list.get(1).getString("code"));
    }

    @Test
    public void labelCopiesComeFromTheFirstRowsPage() throws IOException {
        connectWifi("TSC");
        Replies replies = new Replies();
        module.Print(json("{'TSC':[{'qrcode':'Q','x':0,'y':0,'width':4,'rotation':0},{'gap':2,'width':40,'height':30,'page':5}]}"), replies);
        replies.await("state", "2");
        assertTrue(receivedText().contains("PRINT 1,1\r\n"));
        assertFalse(receivedText().contains("PRINT 5"));
    }

    @Test
    public void aclDisconnectClosesThePort() throws IOException {
        connectWifi("ESC");
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        idleUntil(() -> !slot().getConnState());
    }
}
