/*
 * Plays the uni-app host for GprinterPulg under Robolectric: builds an Activity, a WXSDKInstance
 * on it and the module, then runs a call file in the page's order and prints each callback reply
 * as one JSON line with the method's name. Entries: {"method": NAME, "options": {...}},
 * {"activityResult": {"requestCode": N, "extras": {...}}} and {"destroy": true}.
 *     mvn -q test -Dtest=HostExample -Dcalls=example/receipt.json
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovex.uni_gprinter.GprinterPulg;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import stubs.printer.ShadowPrinterBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPrinterBluetoothDevice.class)
public class HostExample {
    private static final long QUIET_NANOS = 3_000_000_000L;
    private volatile long lastReply;

    @Test
    public void run() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GprinterPulg module = new GprinterPulg();
        module.mWXSDKInstance = new WXSDKInstance(activity);

        String calls = new String(Files.readAllBytes(Paths.get(System.getProperty("calls", "example/receipt.json"))),
                StandardCharsets.UTF_8);
        for (Object item : JSON.parseArray(calls)) {
            JSONObject entry = (JSONObject) item;
            if (entry.containsKey("method")) {
                call(module, entry.getString("method"), entry.getJSONObject("options"));
            } else if (entry.containsKey("activityResult")) {
                JSONObject result = entry.getJSONObject("activityResult");
                Intent data = new Intent();
                for (Map.Entry<String, Object> extra : result.getJSONObject("extras").entrySet()) {
                    if (extra.getValue() instanceof Integer) {
                        data.putExtra(extra.getKey(), (Integer) extra.getValue());
                    } else {
                        data.putExtra(extra.getKey(), String.valueOf(extra.getValue()));
                    }
                }
                module.onActivityResult(result.getIntValue("requestCode"), Activity.RESULT_OK, data);
            } else if (entry.getBooleanValue("destroy")) {
                module.destroy();
            }
            runUntilQuiet();
        }
    }

    /** Calls the @JSMethod by name with (options, callback), (callback) or () as it takes them. */
    private void call(GprinterPulg module, String name, JSONObject options) throws Exception {
        for (Method method : GprinterPulg.class.getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JSMethod.class)) {
                JSCallback callback = callback(name);
                int count = method.getParameterTypes().length;
                method.invoke(module, count == 2 ? new Object[]{options, callback}
                        : count == 1 ? new Object[]{callback} : new Object[0]);
                return;
            }
        }
        throw new IllegalArgumentException("no @JSMethod " + name);
    }

    /** Prints each reply; like the host, drops the callback after invoke(). */
    private JSCallback callback(final String name) {
        return new JSCallback() {
            private boolean dropped;

            @Override
            public synchronized void invoke(Object data) {
                invokeAndKeepAlive(data);
                dropped = true;
            }

            @Override
            public synchronized void invokeAndKeepAlive(Object data) {
                if (dropped) {
                    return;
                }
                JSONObject line = new JSONObject(true);
                line.put("method", name);
                line.put("reply", data);
                System.out.println(line.toJSONString());
                lastReply = System.nanoTime();
            }
        };
    }

    /** Runs the main looper until no reply has come for QUIET_NANOS. */
    private void runUntilQuiet() throws InterruptedException {
        long start = System.nanoTime();
        while (System.nanoTime() - Math.max(start, lastReply) < QUIET_NANOS) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
