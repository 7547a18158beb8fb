/*
 * Callback contract for plugins: one of four status codes plus a result object.
 */
package com.garvetia.waterever.plugin;

public interface PluginEvent {
    public static final int RET_SUCCESS = 0;
    public static final int RET_CANCEL = 1;
    public static final int RET_ERROR = 2;
    public static final int RET_APP_NOT_EXIST = 3;

    public void actionResult(int code, Object data);
}
