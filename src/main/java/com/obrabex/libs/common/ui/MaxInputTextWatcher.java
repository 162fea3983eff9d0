package com.obrabex.libs.common.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an EditText at most max characters long: longer text is cut back to max and the callback
 * is told that the limit was reached.
 */
public class MaxInputTextWatcher implements TextWatcher {

    public interface Callback {
        void onTextChanged(String currentStr, int maxLen);

        void onMaxInputReached(int maxLen);
    }

    private EditText editText;
    private int max;
    private Callback callback;

    public MaxInputTextWatcher(EditText editText, int max, Callback callback) {
        this.editText = editText;
        this.max = max;
        this.callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > max) {
            editText.setText(s.subSequence(0, max));
            editText.setSelection(editText.length());
            if (callback != null) {
                callback.onMaxInputReached(max);
            }
        } else if (callback != null) {
            callback.onTextChanged(s.toString(), max);
        }
    }
}
