/*
 * Centered progress dialog with a 0–100 bar and a text line. The constructors store the context
 * and the cancelable flag, then run init to inflate the layout and set the starting state.
 * updateProgress sets the bar and text either as head + value + tail or as a percent with a
 * position counter.
 */
package com.obrabex.apps.matrix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrabex.apps.matrix.R;

public class ProgressDialog extends Dialog {
    
	private Context _context = null;
	private ProgressBar _progressBar = null;
	private TextView _progressTextView = null;
	/**
	 * Prefix and suffix around the number in the text line; empty by default, so the text starts
	 * as just the number.
	 */
	private String head = "";
	private String tail = "";
	/**
	 * Read in init, so the two-argument constructor must set it before calling init.
	 */
	private boolean isCancelDialog = false;
	
	public ProgressDialog(Context context) {
		super(context, R.style.custom_dialog);
		_context = context;
		init();
	}
	
	public ProgressDialog(Context context, boolean isCancelable) {
		super(context, R.style.custom_dialog);
		_context = context;
		isCancelDialog = isCancelable;
		init();
	}
	public void init() {
	    
        View view = LayoutInflater.from(_context).inflate(R.layout.dialog_progress, null);
        
        _progressBar = (ProgressBar)view.findViewById(R.id.dialog_progress_bar);
        _progressBar.setMax(100);
        _progressTextView = (TextView)view.findViewById(R.id.dialog_progress_text);
        
        setContentView(view);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER); 
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        
        setCancelable(isCancelDialog);
        // Touches outside never close it; the back key closes it only if it was built cancelable.
        setCanceledOnTouchOutside(false);
        
        // Starts the bar at 0 and sets the text to head + 0 + tail, which is "0" by default.
        updateProgress(0);
    }

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	public void updateProgress(int progress) {
		// Only values above 100 are capped: 130 shows as 100.
		if(progress > 100) {
			progress = 100;
		}
		_progressBar.setProgress(progress);
		
		// With head "Loading " and tail "%", a progress of 42 shows as "Loading 42%".
		String text = head + progress + tail;
		_progressTextView.setText(text);
	}
	
	/**
	 * The head and tail are kept in the fields, so later single-argument calls reuse them.
	 */
	public void updateProgress(int progress, String head, String tail) {
		this.head = head;
		this.tail = tail;
		updateProgress(progress);
	}
	/**
	 * Index is zero-based and shown one-based: progress 40, index 2, size 5 gives "40% (3/5)".
	 * Head and tail are not used here.
	 */
	public void updateProgress(int progress, int index, int size) {
		if(progress > 100) {
			progress = 100;
		}
		_progressBar.setProgress(progress);
		
		String text = progress + "% (" + (index + 1) + "/" + size + ")";
		_progressTextView.setText(text);
	}
}
