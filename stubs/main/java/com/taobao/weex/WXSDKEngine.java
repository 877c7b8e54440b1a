/*
 * Stand-in for the Weex host API (com.taobao.weex) that the uni-app runtime hands to a native
 * module. Only what GprinterPulg uses; the host itself is not rebuilt.
 */
package com.taobao.weex;

import android.content.Intent;

public class WXSDKEngine {

    /** A module that the host tells about activity results and destroys with its page. */
    public abstract static class DestroyableModule {
        /** Set by the host before any @JSMethod is called. */
        public WXSDKInstance mWXSDKInstance;

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        public abstract void destroy();
    }
}
