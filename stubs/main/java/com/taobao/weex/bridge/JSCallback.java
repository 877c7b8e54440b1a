/*
 * Stand-in for the Weex host API: a JS function handed to a module method.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    /** Replies once; the host then drops the callback. */
    void invoke(Object data);

    /** Replies and keeps the callback for later replies. */
    void invokeAndKeepAlive(Object data);
}
