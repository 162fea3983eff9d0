package com.obrabex.apps.xinyu.hearthole.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The article body list that sits in the header of the reply list. That list measures its header
 * without a height limit, where a plain ListView keeps only one row's height, so this one takes the
 * height of all its rows.
 */
public class HeartHoleContentListView extends ListView {

    public HeartHoleContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
