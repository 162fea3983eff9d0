package com.obrabex.libs.common.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Removes every occurrence of the filter text from an EditText as it is typed and hands the
 * filtered text to the callback.
 */
public class FilterInputTextWatcher implements TextWatcher {

    public interface Callback {
        void onFiltered(String filteredStr);
    }

    private EditText editText;
    private String filter;
    private Callback callback;

    public FilterInputTextWatcher(EditText editText, String filter, Callback callback) {
        this.editText = editText;
        this.filter = filter;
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
        // The field's text, not s: a watcher called before this one may have replaced it already.
        String text = editText.getText().toString();
        if (filter.length() > 0 && text.contains(filter)) {
            String filtered = text.replace(filter, "");
            editText.setText(filtered);
            editText.setSelection(editText.length());
            if (callback != null) {
                callback.onFiltered(filtered);
            }
        }
    }
}
