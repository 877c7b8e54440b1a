package com.quanovex.uni_gprinter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

/**
 * Asks for the Wi-Fi printer's IP and port; confirm hands them to the handler as message 9
 * with the strings "Ip" and "Port".
 */
public class WifiParameterConfigDialog extends Dialog {
    static final int WIFI_PARAMETER = 9;
    private final Handler handler;

    public WifiParameterConfigDialog(Activity activity, Handler handler) {
        super(activity, R.style.DialogStyle);
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wifi_config);
        final EditText ip = findViewById(R.id.et_wifi_ip);
        final EditText port = findViewById(R.id.et_wifi_port);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("Ip", ip.getText().toString());
                bundle.putString("Port", port.getText().toString());
                Message message = handler.obtainMessage(WIFI_PARAMETER);
                message.setData(bundle);
                message.sendToTarget();
                dismiss();
            }
        });
    }
}
