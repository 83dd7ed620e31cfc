/*
 * Reads the mobile country code from the current resource configuration; the value is 0 when it is
 * undefined.
 */
package com.landerel.storymaker.util;

import android.content.Context;

public class NetworkInfoUtils {
    /**
     * 获取当前配置中的移动国家代码 (MCC)
     */
    public static int getMobileCountryCode(Context context) {
        return context.getResources().getConfiguration().mcc;
    }


}
