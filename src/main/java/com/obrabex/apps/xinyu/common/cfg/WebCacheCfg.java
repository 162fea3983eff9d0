/*
 * An eagerly created singleton that hands out the WebCache for a context and type by passing both
 * to WebCache.getInstance.
 */
package com.obrabex.apps.xinyu.common.cfg;

import android.content.Context;

import com.obrabex.libs.webCache.WebCache;

public class WebCacheCfg {
    private static final WebCacheCfg instance = new WebCacheCfg();

    public static WebCacheCfg getInstance() {
        return instance;
    }

    public WebCache getWebCache(Context context, String type) {
        return WebCache.getInstance(context, type);
    }
}
