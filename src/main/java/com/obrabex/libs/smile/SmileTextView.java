package com.obrabex.libs.smile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView that can show the smiley codes in its text as their drawables. */
public class SmileTextView extends TextView {
    private SmileParser smileParser;

    public SmileTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindSmileParser(SmileParser smileParser) {
        this.smileParser = smileParser;
    }

    public void showSmile() {
        if (smileParser != null) {
            setText(smileParser.replace(getText(), getLineHeight()));
        }
    }
}
