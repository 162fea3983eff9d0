/*
 * Base activity that reports each page's visible span to the stat service. A begin event is sent
 * on resume and an end event on pause. Both are keyed by the concrete subclass's simple name, so
 * subclasses that override these methods must still call super.
 */
package com.obrabex.apps.matrix.common;

import android.support.v4.app.FragmentActivity;

import com.tencent.stat.StatService;

public abstract class BaseActivity extends FragmentActivity{
    @Override
    protected void onResume() {
        super.onResume();
        StatService.trackBeginPage(this, getClass().getSimpleName());
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        StatService.trackEndPage(this, getClass().getSimpleName());
    }
}
