/*
 * Exposes printer control to JavaScript as a Weex module: each JS method connects, disconnects,
 * queries or prints through the single connection slot id in DeviceConnFactoryManager's manager
 * array. Connections go over Bluetooth (a given MAC or a device picked from BluetoothDeviceList),
 * Wi-Fi (ip and port, or a settings dialog) or a serial port returned to onActivityResult. Print
 * jobs turn JSON arrays into ESC receipt or TSC label commands and send them from ThreadPool
 * tasks. Replies reach JavaScript through the last stored _jsCallback, fed by two broadcast
 * receivers and mHandler. setReceiver must run before a connection starts, and shared flags choose
 * the wording of each reply.
 */
package com.quanovex.uni_gprinter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gprinter.command.CpclCommand;
import com.gprinter.command.EscCommand;
import com.gprinter.command.LabelCommand;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GprinterPulg extends WXSDKEngine.DestroyableModule {

    /**
     * Index of the connection slot in DeviceConnFactoryManager's manager array. It is never
     * changed, so every connect, print, query and close in this module uses slot 0.
     */
    private int id = 0;
    /**
     * Callback that each JS entry point overwrites before starting work. The broadcast receivers,
     * mHandler tasks and queued jobs report to whichever callback was stored last. Most replies
     * use invokeAndKeepAlive, so one stored callback can receive a stream of state messages.
     */
    private JSCallback _jsCallback;
    /**
     * Background colour passed to the device list activity as "setBackgroundColor". BluetoothPort
     * sets it to "#2088d2" when the option is missing or empty.
     */
    private static String bgcolor;
    private ThreadPool threadPool;
    /**
     * Filled only from the device list result in onActivityResult and cleared by BluetoothPort.
     * The "已连接" reply adds mac and deviceName only when they are non-empty, so a direct setLinkMac
     * connection reports neither.
     */
    private String LinkMac, deviceName;
    /**
     * True from setReceiver until destroy. Entry points check it so the state receiver is not
     * registered twice, and destroy checks it so it only unregisters a receiver that is
     * registered.
     */
    private boolean isRceiverState = false;
    /**
     * What codes for mHandler: CONN_STATE_DISCONN closes the slot's port, PRINTER_COMMAND_ERROR
     * and CONN_PRINTER show toasts.
     */
    private static final int CONN_STATE_DISCONN = 0x007;// 断开连接
    private static final int PRINTER_COMMAND_ERROR = 0x008;// 使用打印机指令错误
    private static final int CONN_PRINTER = 0x12;
    private static final int READ_DATA = 10000;

    /**
     * Raw byte sequences kept as arrays. sendLabel copies tscbyte into a Vector and sends it from
     * its delayed check.
     */
    private byte[] escbyte = {0x10, 0x04, 0x02};
    private byte[] tscbyte = {0x1b, 0x21, 0x3f};
    /**
     * isLinkMac is set when setLinkMac starts a Bluetooth connect and blocks further setLinkMac
     * calls until disconnect, or any broadcast to receiver, clears it. isprintState is true after
     * connect or print entry points and false after a state query, and picks the wording of
     * disconnect, failure and status-4 replies. isretState is cleared after a label is sent and
     * set by any status broadcast, which cancels the delayed query.
     */
    private boolean isLinkMac = false, isprintState = false, isretState = false;

    /**
     * iscontains holds device names already reported during one discovery. It is seeded with "a",
     * so a device named exactly "a" is never reported. addDevices holds the found devices as
     * deviceName/address objects, and destroy treats a non-null addDevices as the sign that a
     * search was started.
     */
    private JSONArray iscontains, addDevices;
    private BluetoothServer bluetoothServer;

    /**
     * Runs when the Weex instance is destroyed. It unregisters the receivers, queues a close of
     * slot id through mHandler, closes every port at once through closeAllPort, and stops the
     * thread pool if an earlier connect or print created it.
     */
    @Override
    public void destroy() {

        Log.i("BLUETOOTH", "注销广播");


        // 搜索广播只在 searchDevices 之后注册
        if (addDevices != null) {
            mWXSDKInstance.getContext().unregisterReceiver(mFindBlueToothReceiver);
        }
        // 只注销已注册的状态广播
        if (isRceiverState) {
            mWXSDKInstance.getContext().unregisterReceiver(receiver);
            // Clearing the flag lets a later setReceiver register the receiver again instead of
            // skipping it.
            isRceiverState = false;
        }
        // The message is handled later on mHandler's looper, so slot id is closed again there
        // after closeAllPort has already closed it.
        mHandler.obtainMessage(CONN_STATE_DISCONN).sendToTarget();
        DeviceConnFactoryManager.closeAllPort();
        if (threadPool != null) {
            threadPool.stopThreadPool();
        }
    }

    //查找已配对列表
    @JSMethod(uiThread = true)
    public void pairedDevices(JSCallback jsCallback) {
        // Replies once with invoke, not invokeAndKeepAlive. If the first entry of the bonded list
        // is not "no", the reply is code 0 with the list. If the first entry is "no", the reply is
        // code 1. A null list returns before the callback, so JavaScript gets no reply at all.
        bluetoothServer = new BluetoothServer();
        JSONArray jsonArra = bluetoothServer.getBluetoothList(mWXSDKInstance.getContext());
        JSONObject res = new JSONObject();
        if (jsonArra == null) {
            return;
        }
        // Example: a list ["no"] fails the first test and matches the second, giving {code:1}. A
        // list of two device objects gives code 0 with both in "list".
        if (jsonArra.size() > 0 && !(jsonArra.get(0).equals("no"))) {
            res.put("code", 0);
            res.put("msg", "已配对的蓝牙设备");
            res.put("list", jsonArra);
        } else if (jsonArra.get(0).equals("no")) {
            res.put("code", 1);
            res.put("msg", "未有已配对的设备");
        }
        jsCallback.invoke(res);
    }

    /*
     *查找设备
     * */
    @JSMethod(uiThread = true)
    public void searchDevices(JSCallback jsCallback) {
        // Resets the duplicate-name set and the result list before every search, so each search
        // reports devices afresh. Results then stream through mFindBlueToothReceiver as keep-alive
        // replies: code "1" when discovery starts, code "0" with the whole list on each new
        // device, and code "2" when it ends.
        iscontains = new JSONArray();
        iscontains.add("a");
        // The callback is stored before discovery starts, so the first broadcast from the search
        // already has a target.
        _jsCallback = jsCallback;
        addDevices = new JSONArray();
        bluetoothServer = new BluetoothServer();
        bluetoothServer.searchDevicesList(mWXSDKInstance.getContext(), mFindBlueToothReceiver);
    }

    /**
     * Connects to the Bluetooth device whose MAC is in "address". An empty address gets code "-1"
     * together with the current search list, which is null if searchDevices never ran. Otherwise
     * discovery is stopped and setLinkMac reports "连接中", and the connection broadcasts report the
     * outcome.
     */
    @JSMethod(uiThread = true)
    public void connectDevices(JSONObject options, JSCallback successCallback) {
        _jsCallback = successCallback;
        String address = options.getString("address");
        if (TextUtils.isEmpty(address)) {
            JSONObject res = new JSONObject();
            res.put("code", "-1");
            res.put("msg", "蓝牙设备 MAC 地址不能为空");
            res.put("list", addDevices);
            _jsCallback.invoke(res);
            return;
        }
        // 关闭搜索
        new BluetoothServer().cancelSearch();
        setLinkMac(address);
    }

    // 取消搜索
    @JSMethod(uiThread = true)
    public void cancelSearch() {
        // Uses the BluetoothServer created by the last pairedDevices or searchDevices call.
        bluetoothServer.cancelSearch();
    }

    /**
     * Works only when the Weex context is an Activity. If slot id is already connected, it replies
     * state "0" and changes nothing. With a "mac" option it connects directly through setLinkMac.
     * Otherwise it closes the slot and opens BluetoothDeviceList with request code 1, whose result
     * onActivityResult handles. If Bluetooth is off or missing, it also asks to enable it with
     * request code 2, which onActivityResult does not handle.
     */
    @JSMethod(uiThread = true)
    public void BluetoothPort(JSONObject options, JSCallback jsCallback) {
        if (mWXSDKInstance.getContext() instanceof Activity) {

            _jsCallback = jsCallback;
            // Clearing the remembered device means the later "已连接" reply carries only a MAC and
            // name chosen through the device list in this attempt.
            LinkMac = "";
            deviceName = "";
            // A connected slot must be disconnected first. The check stops the device list from
            // replacing a live connection.
            if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getConnState()) {
                JSONObject res = new JSONObject();
                res.put("state", "0");
                res.put("msg", "已连接打印机,重新选择,请先断开打印机");
                jsCallback.invokeAndKeepAlive(res);
                return;
            }
            if (!isRceiverState) {
                setReceiver();
            }
            bgcolor = options.getString("setBackgroundColor");
            if (TextUtils.isEmpty(bgcolor)) {
                bgcolor = "#2088d2";
            }
            String linkmac = options.getString("mac");
            if (!TextUtils.isEmpty(linkmac)) {
                setLinkMac(linkmac);
                return;
            }
            // With isprintState true, a disconnect or failure broadcast during this attempt is
            // reported as connection progress or failure rather than "打印机已断开".
            isprintState = true;
            mHandler.obtainMessage(CONN_STATE_DISCONN).sendToTarget();
            if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null) {
                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].closePort(id);
            }
            // The device list activity is started before the Bluetooth check, so when Bluetooth is
            // off both it and the enable request are launched.
            Intent intent = new Intent(mWXSDKInstance.getContext(), BluetoothDeviceList.class);
            intent.putExtra("setBackgroundColor", bgcolor);
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, 1);
            // 连接前的准备工作 判断蓝牙是否打开
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled()) {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ((Activity) mWXSDKInstance.getContext()).startActivityForResult(enableBtIntent, 2);
                return;
            }
        }
    }

    /*打开蓝牙连接*/
    private void setLinkMac(String macAddress) {
        Log.i("GprLinkMac=====:", macAddress);
        // isLinkMac stays true until disconnect or any broadcast to receiver clears it, so
        // repeated taps during a connect are ignored.
        if (isLinkMac) {
            return;
        }
        // The receiver has to exist before openPort runs, or the connecting, connected and failed
        // broadcasts would be missed.
        if (!isRceiverState) {
            setReceiver();
        }
        isLinkMac = true;
        isprintState = true;
        JSONObject res = new JSONObject();
        res.put("state", "2");
        res.put("msg", "连接中");
        _jsCallback.invokeAndKeepAlive(res);
        // The slot is closed twice: once now, directly, and once later when mHandler handles the
        // queued message.
        mHandler.obtainMessage(CONN_STATE_DISCONN).sendToTarget();
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null) {
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].closePort(id);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("BLUETOOTH====", "macAddress=====连接中==" + macAddress);
                // The connect thread gets its own Looper before building and opening the port.
                // The Looper is quit once openPort returns, so loop() ends and so does the thread.
                Looper.prepare();
                // The next statement reads slot id from the manager array, so it relies on build()
                // having placed the new manager in that slot.
                new DeviceConnFactoryManager.Build()
                        .setId(id)
                        //设置连接方式
                        .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.BLUETOOTH)
                        .setMacAddress(macAddress)
                        .build();
                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPort();
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    /**
     * Opens a Wi-Fi connection on slot id after closing any existing one. With both "ip" and
     * "port" it builds the manager and runs openPort on the shared thread pool. If either is empty
     * it shows WifiParameterConfigDialog, whose WIFI_PARAMETER message leads to the same build
     * inside mHandler. The port must be decimal text, because Integer.parseInt throws
     * NumberFormatException otherwise; "9100" becomes 9100.
     */
    @JSMethod(uiThread = true)
    public void connectIP(JSONObject options, JSCallback jsCallback) {
        _jsCallback = jsCallback;
        if (!isRceiverState) {
            setReceiver();
        }
        isprintState = true;
        mHandler.obtainMessage(CONN_STATE_DISCONN).sendToTarget();
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null) {
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].closePort(id);
        }
        String ip = options.getString("ip");
        String port = options.getString("port");
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port)) {
            // The dialog needs an Activity, so the context is cast without the instanceof check
            // that BluetoothPort makes.
            new WifiParameterConfigDialog((Activity) mWXSDKInstance.getContext(), mHandler).show();
        } else {
            new DeviceConnFactoryManager.Build()
                    //设置连接方式
                    .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.WIFI)
                    //设置IP地址
                    .setIp(ip)
                    .setId(id)
                    //设置连接的热点端口号
                    .setPort(Integer.parseInt(port))
                    .build();
            // openPort runs on a pool thread, so the UI thread that called this method is not held
            // while the socket connects.
            threadPool = ThreadPool.getInstantiation();
            threadPool.addTask(new Runnable() {
                @Override
                public void run() {
                    DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPort();
                }
            });
        }
    }

    /**
     * Closes slot id both through a queued message and directly, clears isLinkMac so setLinkMac
     * can connect again, and replies state "1" once with invoke. Any disconnect broadcast that
     * follows goes to this same callback, because it was stored first.
     */
    @JSMethod(uiThread = true)
    public void disconnect(JSONObject options, JSCallback jsCallback) {
        _jsCallback = jsCallback;
        mHandler.obtainMessage(CONN_STATE_DISCONN).sendToTarget();
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null) {
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].closePort(id);
        }
        isLinkMac = false;
        JSONObject res = new JSONObject();
        res.put("state", "1");
        res.put("msg", "已断开打印机!");
        jsCallback.invoke(res);
    }

    /**
     * Behaves exactly like disconnect, offered under a second name for JavaScript callers.
     */
    @JSMethod(uiThread = true)
    public void Disconnect(JSONObject options, JSCallback jsCallback) {
        _jsCallback = jsCallback;
        mHandler.obtainMessage(CONN_STATE_DISCONN).sendToTarget();
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null) {
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].closePort(id);
        }
        isLinkMac = false;
        JSONObject res = new JSONObject();
        res.put("state", "1");
        res.put("msg", "已断开打印机!");
        jsCallback.invoke(res);
    }

    /**
     * Print and printer are two names for the same job and both go to setprinter.
     */
    @JSMethod(uiThread = true)
    public void Print(JSONObject options, JSCallback jsCallback) {
        setprinter(options, jsCallback);
    }

    @JSMethod(uiThread = true)
    public void printer(JSONObject options, JSCallback jsCallback) {
        setprinter(options, jsCallback);
    }

    /**
     * Prints only when slot id holds a connected manager. Otherwise it replies state "1"
     * "请先连接打印机!" and queues nothing. With a non-empty "ESC" entry it queues a receipt task;
     * otherwise it queues a label task that reads "TSC". Each task first checks the printer's
     * current command language and, on a mismatch, posts PRINTER_COMMAND_ERROR to mHandler for a
     * toast instead of sending.
     */
    private void setprinter(JSONObject options, JSCallback jsCallback) {
        Log.i("DeviceConnFac", "===打印小票===");
        if (!isRceiverState) {
            setReceiver();
        }
        JSONObject res = new JSONObject();
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getConnState()) {
            isprintState = true;
            threadPool = ThreadPool.getInstantiation();
            if (!TextUtils.isEmpty(options.getString("ESC"))) {
                // Read before queueing. getIntValue gives 0 when the key is missing. 1 puts a
                // drawer pulse before the receipt content, 2 puts it after, and any other value
                // sends none.
                final int openbox = options.getIntValue("openbox");
                threadPool.addTask(new Runnable() {
                    @Override
                    public void run() {
                        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand() == PrinterCommand.ESC) {
                            sendReceiptWithResponse(options, openbox);
                        } else {
                            mHandler.obtainMessage(PRINTER_COMMAND_ERROR).sendToTarget();
                        }
                    }
                });
            } else {
                threadPool.addTask(new Runnable() {

                    @Override
                    public void run() {
                        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand() == PrinterCommand.TSC) {
                            sendLabel(options);
                        } else {
                            mHandler.obtainMessage(PRINTER_COMMAND_ERROR).sendToTarget();
                        }
                    }
                });
            }
            // Stored so the status broadcasts that follow the job reach this caller.
            _jsCallback = jsCallback;
        } else {
            res.put("state", "1");
            res.put("msg", "请先连接打印机!");
            jsCallback.invokeAndKeepAlive(res);
            return;
        }
    }


    //查询打印机状态
    @JSMethod(uiThread = true)
    public void PrinterState(JSONObject options, JSCallback jsCallback) {
        isprintState = false;
        _jsCallback = jsCallback;
        ThreadPool.getInstantiation().addTask(new Runnable() {
            @Override
            public void run() {
                if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null) {
                    DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].queryCommand();
                } else {
                    JSONObject res = new JSONObject();
                    res.put("state", "1");
                    res.put("msg", "请先连接打印机!");
                    _jsCallback.invoke(res);
                }
            }
        });
    }

    /**
     * Behaves exactly like PrinterState under a second name.
     */
    @JSMethod(uiThread = true)
    public void state(JSONObject options, JSCallback jsCallback) {
        isprintState = false;
        _jsCallback = jsCallback;
        ThreadPool.getInstantiation().addTask(new Runnable() {
            @Override
            public void run() {
                if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null) {
                    DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].queryCommand();
                } else {
                    JSONObject res = new JSONObject();
                    res.put("state", "1");
                    res.put("msg", "请先连接打印机!");
                    _jsCallback.invoke(res);
                }
            }
        });
    }

    /**
     * Builds a fixed CPCL job that prints "Sample" centred at magnification 1,1 and then resets
     * the magnification. The options are not read. Nothing is sent when slot id is empty.
     */
    void sendCpcl(JSONObject options) {
        CpclCommand cpc = new CpclCommand();
        cpc.addInitializePrinter(15, 1);
        cpc.addJustification(CpclCommand.ALIGNMENT.CENTER);

        cpc.addSetmag(1, 1);
        cpc.addText(CpclCommand.TEXT_FONT.FONT_4, 5, 0, "Sample");
        cpc.addSetmag(0, 0);

        cpc.addPrint();

        Vector<Byte> datas = cpc.getCommand();
        Log.i("BLUETOOTH====", "Thread=====发送面单打印==");
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] == null)
            return;
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(datas);
    }

    /**
     * Builds one LabelCommand from every object in the "TSC" array and sends it in a single write.
     * An object with "gap" begins a label with its setup commands. Any object can then draw text,
     * a 1D barcode, a QR code or an image at its x and y. After the loop the job is printed,
     * followed by a sound and a drawer pulse. A timer then sends tscbyte two seconds later unless
     * a status broadcast came back first.
     */
    void sendLabel(JSONObject options) {
        JSONArray data = options.getJSONArray("TSC");
        LabelCommand tsc = new LabelCommand();
        for (int i = 0; i < data.size(); i++) {
            JSONObject object = data.getJSONObject(i);
            Integer gap = object.getInteger("gap");
            Log.i("GprinterPulg---gap:", "" + gap);
            // Only objects that carry "gap" emit the setup block. Example:
            // [{gap:2,width:40,height:30,page:1},{text:"A",x:10,y:10}] writes size 40x30 and gap 2
            // from the first object and text only from the second.
            if (gap != null) {
                /*设置标签尺寸*/
                tsc.addSize(object.getInteger("width"), object.getInteger("height"));
                /*设置标签间隙*/
                tsc.addGap(gap);
                tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL);
                /*设定打印机返回当前状态模式*/
                tsc.addQueryPrinterStatus(LabelCommand.RESPONSE_MODE.ON);
                /*设置原点坐标*/
                tsc.addReference(0, 0);
                /*撕纸模式开*/
                tsc.addTear(EscCommand.ENABLE.ON);
                /*清除打印缓冲区*/
                tsc.addCls();
            }
            String text = object.getString("text");
            /*绘制简体中文*/
            if (!TextUtils.isEmpty(text)) {
                // Rotation and Scal turn missing or unlisted numbers into ROTATION_0 and MUL_1, so
                // "rotation":45 prints unrotated.
                LabelCommand.ROTATION rotation = Rotation(object.getInteger("rotation"));
                LabelCommand.FONTMUL xScal = Scal(object.getInteger("xscal"));
                LabelCommand.FONTMUL yScal = Scal(object.getInteger("yscal"));
                tsc.addText(object.getInteger("x"), object.getInteger("y"),
                        LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, rotation, xScal,
                        yScal, text);
            }
            String barcode = object.getString("barcode");
            if (!TextUtils.isEmpty(barcode)) {
                String type = object.getString("type");
                // Unlisted type names keep CODE128, and "ITF" selects ITF25. Each if is tested in
                // turn, and at most one can match a given name.
                LabelCommand.BARCODETYPE barcodeType = LabelCommand.BARCODETYPE.CODE128;
                if (type.equals("CODE93")) {
                    barcodeType = LabelCommand.BARCODETYPE.CODE93;
                }
                if (type.equals("CODE39")) {
                    barcodeType = LabelCommand.BARCODETYPE.CODE39;
                }
                if (type.equals("UPCA")) {
                    barcodeType = LabelCommand.BARCODETYPE.UPCA;
                }
                if (type.equals("UPCE")) {
                    barcodeType = LabelCommand.BARCODETYPE.UPCE;
                }
                if (type.equals("EAN13")) {
                    barcodeType = LabelCommand.BARCODETYPE.EAN13;
                }
                if (type.equals("EAN8")) {
                    barcodeType = LabelCommand.BARCODETYPE.EAN8;
                }
                if (type.equals("ITF")) {
                    barcodeType = LabelCommand.BARCODETYPE.ITF25;
                }
                if (type.equals("CODABAR")) {
                    barcodeType = LabelCommand.BARCODETYPE.CODABAR;
                }

                // Human-readable text stays on unless "readable" is exactly false.
                // Boolean.FALSE.equals returns false for a missing key, so a missing key keeps
                // EANBEL.
                LabelCommand.READABEL readabel = LabelCommand.READABEL.EANBEL;
                if (Boolean.FALSE.equals(object.getBoolean("readable"))) {
                    readabel = LabelCommand.READABEL.DISABLE;
                }
                tsc.add1DBarcode(object.getInteger("x"), object.getInteger("y"), barcodeType,
                        object.getInteger("height"), readabel, Rotation(object.getInteger("rotation")), 2, object.getInteger("width"), barcode);
            }
            String qrcode = object.getString("qrcode");
            if (!TextUtils.isEmpty(qrcode)) {
                Log.i("GprinterPulg:", "---qrcode==" + qrcode);
                tsc.addQRCode(object.getInteger("x"), object.getInteger("y"), LabelCommand.EEC.LEVEL_L,
                        object.getInteger("width"), Rotation(object.getInteger("rotation")), qrcode);
            }
            String image = object.getString("image");
            if (!TextUtils.isEmpty(image)) {
                /*绘制图片*/
                Bitmap bitmap = getbitmap(image);
                tsc.addBitmap(object.getInteger("x"), object.getInteger("y"),
                        LabelCommand.BITMAP_MODE.OVERWRITE, object.getInteger("width"), bitmap);
            }
        }
        // The print command takes its first argument from the first object only. If that object
        // has "gap", its "page" value is used; otherwise the value is 1. "page" on any later
        // object is ignored.
        JSONObject object = data.getJSONObject(0);
        if (object.getInteger("gap") != null) {
            tsc.addPrint(object.getInteger("page"), 1);
        } else {
            tsc.addPrint(1, 1);
        }
        // 打印标签后 蜂鸣器响
        /*蜂鸣器*/
        tsc.addSound(2, 100);
        tsc.addCashdrwer(LabelCommand.FOOT.F5, 255, 255);
        Vector<Byte> datas = tsc.getCommand();
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] == null)
            return;
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(datas);
        // Cleared right after the bytes are sent, so any status broadcast from this point on
        // counts as an answer to this job.
        isretState = false;
        // The Thread made by builder.newThread is never started. schedule treats it as a plain
        // Runnable and calls its run method on the executor's own single thread after 2000 ms.
        ThreadFactoryBuilder builder = new ThreadFactoryBuilder("Timer");
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, builder);
        executor.schedule(builder.newThread(new Runnable() {
            @Override
            public void run() {
                Log.i("BLUETOOTH", "==2秒后=执行查询===");
                // Example: if receiver handles a status broadcast 500 ms after the send,
                // isretState is already true at 2000 ms and nothing more is sent.
                if (!isretState) {
                    Vector<Byte> datas = new Vector<Byte>(tscbyte.length);
                    for (int i = 0; i < tscbyte.length; i++) {
                        datas.add(tscbyte[i]);
                    }
                    DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(datas);
                }
            }
        }), 2000, TimeUnit.MILLISECONDS);
        // The delayed query still runs; the executor's thread ends after it.
        executor.shutdown();
    }

    /**
     * Only 90, 180 and 270 select a rotation; any other value, or none, gives ROTATION_0.
     */
    private LabelCommand.ROTATION Rotation(Integer degrees) {
        LabelCommand.ROTATION rotation = LabelCommand.ROTATION.ROTATION_0;
        if (degrees == null) {
            return rotation;
        }
        if (degrees == 90) {
            rotation = LabelCommand.ROTATION.ROTATION_90;
        }
        if (degrees == 180) {
            rotation = LabelCommand.ROTATION.ROTATION_180;
        }
        if (degrees == 270) {
            rotation = LabelCommand.ROTATION.ROTATION_270;
        }
        return rotation;
    }

    /**
     * Only 2 through 10 select a multiplier; any other value, or none, gives MUL_1.
     */
    private LabelCommand.FONTMUL Scal(Integer scal) {
        LabelCommand.FONTMUL fontMul = LabelCommand.FONTMUL.MUL_1;
        if (scal == null) {
            return fontMul;
        }
        if (scal == 2) {
            fontMul = LabelCommand.FONTMUL.MUL_2;
        }
        if (scal == 3) {
            fontMul = LabelCommand.FONTMUL.MUL_3;
        }
        if (scal == 4) {
            fontMul = LabelCommand.FONTMUL.MUL_4;
        }
        if (scal == 5) {
            fontMul = LabelCommand.FONTMUL.MUL_5;
        }
        if (scal == 6) {
            fontMul = LabelCommand.FONTMUL.MUL_6;
        }
        if (scal == 7) {
            fontMul = LabelCommand.FONTMUL.MUL_7;
        }
        if (scal == 8) {
            fontMul = LabelCommand.FONTMUL.MUL_8;
        }
        if (scal == 9) {
            fontMul = LabelCommand.FONTMUL.MUL_9;
        }
        if (scal == 10) {
            fontMul = LabelCommand.FONTMUL.MUL_10;
        }
        return fontMul;
    }

    //上传票据
    void sendReceiptWithResponse(JSONObject options, int openbox) {
        JSONArray data = options.getJSONArray("ESC");
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        if (openbox == 1) {
            esc.addGeneratePlus(LabelCommand.FOOT.F2, (byte) 255, (byte) 255);
        }
        for (int i = 0; i < data.size(); i++) {
            JSONObject object = data.getJSONObject(i);
            String font = object.getString("font");
            String bottom = object.getString("bottom");/*打印并进纸高度*/
            String center = object.getString("center");
            JSONArray left = object.getJSONArray("left");//横向定位
            String text = object.getString("text");/*单排文字*/
            JSONArray title = object.getJSONArray("title"); //多行排列
            String image = object.getString("image");/*打印图片*/
            String width = object.getString("width");
            String barcode = object.getString("barcode");
            String type = object.getString("type");
            String height = object.getString("height");
            String position = object.getString("position");
            String qrcode = object.getString("qrcode");
            String size = object.getString("size");
            // feed reads the same "bottom" key as bottom, and it is feed that decides the line
            // feed at the end of the object.
            String feed = object.getString("bottom");
            String cut = object.getString("cut");
            String errorlevel = object.getString("errorlevel");
            String ismode = object.getString("ismode");
            // QR error correction defaults to "L" when the key is missing or empty.
            if (TextUtils.isEmpty(errorlevel)) {
                errorlevel = "L";
            }
            /*反相打印*/
            if (!TextUtils.isEmpty(ismode)) {
                // "1" turns reverse printing ON, and any other non-empty value turns it OFF.
                esc.addTurnReverseModeOnOrOff("1".equals(ismode) ? EscCommand.ENABLE.ON : EscCommand.ENABLE.OFF);
            }
            // Underline is switched off and the character set is chosen before each named style is
            // applied, so underline from an earlier object does not carry into an object that
            // names a font without "underline".
            if (!TextUtils.isEmpty(font)) {
                esc.addTurnUnderlineModeOnOrOff(EscCommand.UNDERLINE_MODE.OFF); /*关闭下划线*/
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.CHINA);            /*编码*/
                // Font names are matched exactly. "normal|bold" takes the normal size and bold;
                // every "underline…" name turns underline on.
                if (font.equals("normal") || font.equals("normal|bold")) {
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1); //标准字体
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA
                            , EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF
                            , EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);/*标准字体*/
                }
                // The max family keeps double mode on and raises the character size one step per
                // suffix: "max" gives MUL_2, "max-1" MUL_3, "max-2" MUL_4 and "max-3" MUL_5.
                // Example: "underline|max-2" gets MUL_4 here, and the underline check below turns
                // underline on.
                if (font.equals("max") || font.equals("underline|max")) {
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA
                            , EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON
                            , EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);/*倍高倍宽*/
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                }
                if (font.equals("max-1") || font.equals("underline|max-1")) {
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA
                            , EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON
                            , EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);/*倍高倍宽*/
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
                }
                if (font.equals("max-2") || font.equals("underline|max-2")) {
                    Log.i("GprinterPulg", "=====max-2===加粗的超大字体==" + text);
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA
                            , EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON
                            , EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);/*倍高倍宽*/
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_4, EscCommand.HEIGHT_ZOOM.MUL_4);
                }
                if (font.equals("max-3") || font.equals("underline|max-3")) {
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA
                            , EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON
                            , EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);/*倍高倍宽*/
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_5, EscCommand.HEIGHT_ZOOM.MUL_5);
                }
                if (font.equals("bold") || font.equals("underline|bold") || font.equals("normal|bold")) {
                    /*加粗*/
                    esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON);
                }
                if (font.equals("underline") || font.equals("underline|bold") || font.equals("underline|max")
                        || font.equals("underline|max-1") || font.equals("underline|max-2") || font.equals("underline|max-3")) {
                    /*下滑线单倍点宽度*/
                    esc.addTurnUnderlineModeOnOrOff(EscCommand.UNDERLINE_MODE.UNDERLINE_1DOT);
                }
            }
            // Only "center", "left" and "right" change the alignment. Any other value leaves the
            // alignment from earlier objects in place.
            if (!TextUtils.isEmpty(center)) {
                if (center.equals("center")) {
                    esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                }
                if (center.equals("left")) {
                    esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
                }
                if (center.equals("right")) {
                    esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);
                }
            }
            if (!TextUtils.isEmpty(text)) {
                esc.addText(text);
            }
            // Lays out columns on one line: title[j] is placed by left[j], so "left" needs at
            // least as many entries as "title". Example: title ["Item","Qty"] with left [0,200]
            // sends the motion-units command before "Item" and absolute position 200 before "Qty".
            if (title != null && !title.isEmpty()) {
                for (int j = 0; j < title.size(); j++) {
                    int lengh = left.getInteger(j);
                    if (lengh == 0) {
                        esc.addSetHorAndVerMotionUnits((byte) 0x2b, (byte) 0);
                    } else {
                        esc.addSetAbsolutePrintPosition((short) lengh);
                    }
                    esc.addText(title.getString(j));
                }
            }
            if (!TextUtils.isEmpty(image)) {
                // "width" must be a decimal string here, because Integer.valueOf parses it as the
                // image width.
                esc.addRastBitImage(getbitmap(image), Integer.valueOf(width), 0);
            }
            if (!TextUtils.isEmpty(barcode)) {
                // The HRI position changes only for BELOW, NO_PRINT or ABOVE. Other values keep
                // the printer's earlier setting.
                if (position.equals("BELOW")) {
                    esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
                }
                if (position.equals("NO_PRINT")) {
                    esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.NO_PRINT);
                }
                if (position.equals("ABOVE")) {
                    esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.ABOVE);
                }
                // Height and width are cast to byte, so values above 127 wrap. Example: a height
                // of "300" becomes (byte)300, which is 44.
                int h = Integer.valueOf(height);
                int w = Integer.valueOf(width);
                esc.addSetBarcodeHeight((byte) h);/*条形码高度*/
                esc.addSetBarcodeWidth((byte) w);
                if (type.equals("CODE128")) {
                    // Short CODE128 data, under 15 characters, goes through genCodeB and longer
                    // data through genCode128. Example: a 14-digit string uses genCodeB and a
                    // 15-digit one uses genCode128.
                    if (barcode.length() < 15) {
                        esc.addCODE128(esc.genCodeB(barcode));    /*code128*/
                    } else {
                        esc.addCODE128(esc.genCode128(barcode));/*code128*/
                    }
                }
                if (type.equals("CODE93")) {
                    esc.addCODE93(esc.genCodeB(barcode));
                }
                if (type.equals("CODE39")) {
                    esc.addCODE39(esc.genCodeB(barcode));
                }
                if (type.equals("UPCA")) {
                    esc.addUPCA(esc.genCodeB(barcode));
                }
                if (type.equals("UPCE")) {
                    esc.addUPCE(esc.genCodeB(barcode));
                }
                if (type.equals("EAN13")) {
                    esc.addEAN13(esc.genCodeB(barcode));
                }
                if (type.equals("EAN8")) {
                    esc.addEAN8(esc.genCodeB(barcode));
                }
                if (type.equals("ITF")) {
                    esc.addITF(esc.genCodeB(barcode));
                }
                if (type.equals("CODABAR")) {
                    esc.addCODABAR(esc.genCodeB(barcode));
                }
            }
            if (!TextUtils.isEmpty(qrcode)) {
                /*qrcode*/
                int k = 48;
                if (errorlevel.equals("L")) {
                    k = 48;
                }
                if (errorlevel.equals("M")) {
                    k = 49;
                }
                if (errorlevel.equals("Q")) {
                    k = 50;
                }
                if (errorlevel.equals("H")) {
                    k = 51;
                }
                esc.addSelectErrorCorrectionLevelForQRCode((byte) k);//纠错等级
                esc.addSelectSizeOfModuleForQRCode((byte) Integer.parseInt(size));//二维码大小
                esc.addStoreQRCodeData(qrcode);
                esc.addPrintQRCode();
            }
            // Every object ends by printing its buffer. It feeds the given number of lines when
            // "bottom" is set, otherwise it makes a single line feed.
            if (!TextUtils.isEmpty(feed)) {
                esc.addPrintAndFeedLines((byte) Integer.parseInt(feed)); //打印并送纸
            } else {
                esc.addPrintAndLineFeed(); //打印并换行
            }
            // A per-object cut is added only when "cut" is set. The receipt still ends with the
            // fixed cut below.
            if (!TextUtils.isEmpty(cut)) {
                esc.addCutAndFeedPaper((byte) Integer.parseInt(cut));
            }
        }
        if (openbox == 2) {
            esc.addGeneratePlus(LabelCommand.FOOT.F2, (byte) 255, (byte) 255);
        }
        // The final cut comes after every object and after the openbox-2 pulse, so the drawer
        // pulse is sent before the paper is cut.
        esc.addCutAndFeedPaper((byte) 10);
        // Appended last, so the printer is asked for its status after all the job content.
        esc.addQueryPrinterStatus();
        Vector<Byte> datas = esc.getCommand();
        // No null check is made here, because setprinter confirmed slot id was connected before it
        // queued this task.
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(datas);
    }

    /**
     * Handles results started by this module and ignores missing data and any result other than
     * RESULT_OK. Request 1, from the device list, replies "连接中", remembers the address and name
     * for the later "已连接" reply, and connects over Bluetooth on a new thread, like setLinkMac but
     * without the isLinkMac guard. Request 6 returns a serial port setting and opens it only when
     * both the baud rate and the path are present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // 蓝牙设备列表返回
                    case 1:
                        Log.i("REQUEST_ENABLE_BT", "RESULT_OK=======000=");
                        String address = data.getStringExtra("address");
                        JSONObject res = new JSONObject();
                        res.put("state", "2");
                        res.put("msg", "连接中");
                        _jsCallback.invokeAndKeepAlive(res);
                        LinkMac = address;
                        deviceName = data.getStringExtra("deviceName");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("BLUETOOTH====", "Thread=====连接中==" + address);
                                // Same Looper pattern as in setLinkMac: the thread builds and
                                // opens the port, then quits its Looper so loop() returns at once
                                // and the thread ends.
                                Looper.prepare();
                                new DeviceConnFactoryManager.Build()
                                        .setId(id)
                                        //设置连接方式
                                        .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.BLUETOOTH)
                                        .setMacAddress(address)
                                        .build();
                                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPort();
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                            }
                        }).start();
                        break;
                    // 串口设置返回
                    case 6:
                        // A missing baud rate reads as 0, so an incomplete result replies "连接中"
                        // but never opens a port.
                        int baudrate = data.getIntExtra("SerialPortBaudrate", 0);
                        String path = data.getStringExtra("SerialPortPath");
                        res = new JSONObject();
                        res.put("state", "2");
                        res.put("msg", "连接中");
                        _jsCallback.invokeAndKeepAlive(res);
                        if (baudrate != 0 && !TextUtils.isEmpty(path)) {
                            new DeviceConnFactoryManager.Build()
                                    .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.SERIAL_PORT)
                                    .setId(id)
                                    .setBaudrate(baudrate)
                                    .setSerialPort(path)
                                    .build();
                            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPort();
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Registers receiver for the USB permission action, USB detach, Bluetooth ACL disconnect and
     * the two custom actions "action_query_printer_state" and "action_connect_state" that carry
     * connection state and printer status. The flag it sets stops a second registration.
     */
    private void setReceiver() {
        Log.i("BLUETOOTH", "注册广播");
        IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction("action_query_printer_state");
        filter.addAction("action_connect_state");
        mWXSDKInstance.getContext().registerReceiver(receiver, filter);
        isRceiverState = true;
    }

    /*蓝牙扫描*/
    private final BroadcastReceiver mFindBlueToothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // 已经绑定的不再添加
                if (!(device.getBondState() == BluetoothDevice.BOND_BONDED)) {

                    // Duplicates are found by name, not address. Two unbonded printers that report
                    // the same name appear once, with the address of the first one found.
                    if (device.getName() != null && !iscontains.contains(device.getName())) {
                        iscontains.add(device.getName());
                        Log.i("getBluetoothList", "搜索蓝牙==" + device.getName() + "=====" + device.getAddress());
                        JSONObject res = new JSONObject();
                        res.put("deviceName", device.getName());
                        res.put("address", device.getAddress());
                        addDevices.add(res);
                        JSONObject resp = new JSONObject();
                        resp.put("code", "0");
                        resp.put("msg", "搜索中");
                        resp.put("list", addDevices);
                        _jsCallback.invokeAndKeepAlive(resp);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                JSONObject resp = new JSONObject();
                resp.put("code", "2");
                resp.put("msg", "搜索结束");
                _jsCallback.invokeAndKeepAlive(resp);
                Log.i("tag", "finish discovery");
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                JSONObject resp = new JSONObject();
                resp.put("code", "1");
                resp.put("msg", "开始搜索");
                _jsCallback.invokeAndKeepAlive(resp);
                Log.i("tag", "finish statr");
            }
        }
    };

    /**
     * Turns connection and status broadcasts into JS replies. isLinkMac is cleared first, for
     * every action, so any event allows a new setLinkMac. USB detach and ACL disconnect only queue
     * a port close, with no JS reply.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {


            String action = intent.getAction();
            Log.i("BLUETOOTH", "广播===" + action);
            JSONObject res = new JSONObject();
            isLinkMac = false;
            switch (action) {
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    mHandler.obtainMessage(CONN_STATE_DISCONN).sendToTarget();
                    break;
                case "action_connect_state":
                    // Both extras default to -1. Only the disconnect case compares deviceId with
                    // id. The connecting, failed and connected cases reply whatever slot they came
                    // from.
                    int state = intent.getIntExtra("state", -1);
                    int deviceId = intent.getIntExtra("id", -1);
                    switch (state) {
                        // 已断开
                        case DeviceConnFactoryManager.CONN_STATE_DISCONNECT:
                            if (id == deviceId) {
                                // During a connect or print (isprintState true), a disconnect of
                                // this slot reports state "1" with "连接中". After a state query it
                                // reports "打印机已断开".
                                if (isprintState) {
                                    res.put("state", "1");
                                    res.put("msg", "连接中");
                                    _jsCallback.invokeAndKeepAlive(res);
                                } else {
                                    res.put("state", "1");
                                    res.put("msg", "打印机已断开");
                                    _jsCallback.invokeAndKeepAlive(res);
                                }
                            }
                            break;
                        // 连接中
                        case DeviceConnFactoryManager.CONN_STATE_CONNECTING:
                            res.put("state", "2");
                            res.put("msg", "连接中");
                            _jsCallback.invokeAndKeepAlive(res);
                            break;
                        // 连接失败
                        case DeviceConnFactoryManager.CONN_STATE_FAILED:
                            // A failed connect reports state "4" with the retry message while
                            // isprintState is true. After a state query the same failure is
                            // reported as state "1" "打印机已断开".
                            if (isprintState) {
                                res.put("state", "4");
                                res.put("msg", "打印机连接失败,请检查打印机后再试");
                                _jsCallback.invokeAndKeepAlive(res);
                            } else {
                                res.put("state", "1");
                                res.put("msg", "打印机已断开");
                                _jsCallback.invokeAndKeepAlive(res);
                            }

                            break;
                        // 已连接
                        case DeviceConnFactoryManager.CONN_STATE_CONNECTED:
                            // Connected replies carry mac and deviceName only when the device list
                            // path filled them. A direct MAC or a Wi-Fi connection replies only
                            // state "3" and "已连接".
                            res.put("state", "3");
                            if (!TextUtils.isEmpty(LinkMac)) {
                                res.put("mac", LinkMac);
                            }
                            if (!TextUtils.isEmpty(deviceName)) {
                                res.put("deviceName", deviceName);
                            }
                            res.put("msg", "已连接");
                            _jsCallback.invokeAndKeepAlive(res);
                            break;
                    }
                    break;
                case "action_query_printer_state":
                    // The status code is read from the "id" extra. Setting isretState here cancels
                    // the delayed query from sendLabel. Codes 0 to 4 map to replies: 0 is print
                    // complete, 1 no paper, 2 cover open and 3 error. 4 depends on isprintState.
                    // Any other code sends nothing.
                    int status = intent.getIntExtra("id", -1);
                    Log.i("BLUETOOTH", "what--DEVICE_ID-=====-===-:" + status);
                    isretState = true;
                    switch (status) {
                        case 0:
                            res.put("state", "2");
                            res.put("msg", "打印完成");
                            _jsCallback.invokeAndKeepAlive(res);
                            break;
                        case 4:
                            if(isprintState){
                                res.put("state", "2");
                                res.put("msg", "打印完成");
                                _jsCallback.invokeAndKeepAlive(res);
                            }else{
                                res.put("state", "0");
                                res.put("msg", "打印机已连接");
                                _jsCallback.invokeAndKeepAlive(res);
                            }
                            break;
                        case 1:
                            res.put("state", "3");
                            res.put("msg", "打印机缺纸");
                            _jsCallback.invokeAndKeepAlive(res);
                            break;
                        case 2:
                            res.put("state", "4");
                            res.put("msg", "打印机开盖");
                            _jsCallback.invokeAndKeepAlive(res);
                            break;
                        case 3:
                            res.put("state", "5");
                            res.put("msg", "打印机出错");
                            _jsCallback.invokeAndKeepAlive(res);
                            break;
                    }
                    break;
            }
        }

    };

    /*图片地址转bitmap*/
    public Bitmap getbitmap(String path) {
        Log.e("getbitmap", "getbitmap:" + path);
        // Every path that contains "https" also contains "http", so "http" anywhere decides the
        // branch. Example: "img/http.png" has "http" at index 4 and is sent to new URL, where a
        // path with no scheme fails with an IOException and the method returns null.
        int ind = path.indexOf("http"); //是否有效的图片地址
        int indx = path.indexOf("https"); //是否有效的图片地址
        if (ind >= 0 || indx >= 0) {
            try {
                URL aURL = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                try {
                    return BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                    conn.disconnect();
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        } else {
            try {
                Bitmap bitmap;
                // "storage" anywhere in the path selects a file read, as in
                // "/storage/emulated/0/logo.png". Any other relative path is looked up in the
                // bundled resources.
                if (path.indexOf("storage") > -1) { //本地地址
                    File file = new File(path);
                    FileInputStream fis = new FileInputStream(file);
                    bitmap = BitmapFactory.decodeStream(fis);
                    fis.close();
                } else {
                    String appid = getUniappid();
                    // The resource path joins the app id from getUniappid with the given path. If
                    // the resource is missing, the stream is null, and try-with-resources skips
                    // closing a null resource.
                    try (InputStream asset = mWXSDKInstance.getContext().getClass().getClassLoader().getResourceAsStream("assets/apps/" + appid + "/www/" + path)) {
                        bitmap = BitmapFactory.decodeStream(asset);
                    }
                }
                return bitmap;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Reads the app id from the bundled "assets/data/dcloud_control.xml" with a pull parser. It
     * takes attribute 0 of each "app" start tag, whatever that attribute's name is, and the last
     * such tag wins. It returns "" when there is no "app" tag or when parsing throws an
     * XmlPullParserException or IOException.
     */
    private String getUniappid() {
        InputStream inputStream = null;
        String appid = "";
        try {
            Log.i("assets","=======p====0");
            inputStream = mWXSDKInstance.getContext().getClass().getClassLoader().getResourceAsStream("assets/data/dcloud_control.xml");

            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(inputStream, "utf-8");//为Pull解释器设置要解析的XML数据
            int event = pullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = pullParser.getName();
                        if ("app".equals(name)) {
                            appid = pullParser.getAttributeValue(0);
                        }
                        break;
                }
                event = pullParser.next();
            }
            inputStream.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return appid;
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructed this module. Closes, toasts and the Wi-Fi setup all run there.
     * WIFI_PARAMETER comes from WifiParameterConfigDialog, which connectIP opens when its ip or
     * port is empty.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i("BLUETOOTH", "what---:" + msg.what);
            switch (msg.what) {
                case CONN_STATE_DISCONN:
                    if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null) {
                        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].closePort(id);
                    }
                    break;
                case PRINTER_COMMAND_ERROR:
                    Utils.toast(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getString(R.string.str_choice_printer_command));
                    break;
                case CONN_PRINTER:
                    Utils.toast(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getString(R.string.str_cann_printer));
                    break;
                // WiFi参数设置返回
                case WifiParameterConfigDialog.WIFI_PARAMETER:
                    // The dialog passes "Ip" and "Port" as strings in the message bundle. The port
                    // must be decimal text for parseInt, and the connection then opens on the
                    // thread pool, as in connectIP.
                    String ip = msg.getData().getString("Ip");
                    String port = msg.getData().getString("Port");
                    //初始化端口信息
                    new DeviceConnFactoryManager.Build()
                            //设置端口连接方式
                            .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.WIFI)
                            //设置端口IP地址
                            .setIp(ip)
                            //设置端口ID(主要用于连接多设备)
                            .setId(id)
                            //设置连接的热点端口号
                            .setPort(Integer.parseInt(port))
                            .build();
                    threadPool = ThreadPool.getInstantiation();
                    threadPool.addTask(new Runnable() {
                        @Override
                        public void run() {
                            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPort();
                        }
                    });
                    break;
            }
        }
    };
}
