/*
 * Shows a centred dialog with a title and a tappable list of strings, and reports which row was
 * picked or that the dialog was cancelled through a Callback. The constructor does all the setup:
 * it inflates the layout, wraps it in a dialog, fills the title and attaches the list adapter, so
 * show() is the only call a caller needs to make. Tapping a row dismisses the dialog and then
 * passes the row's position to the callback. Dismissing the dialog by cancelling calls
 * Callback.onCancel instead.
 */
package com.obrabex.apps.xinyu.hearthole.collect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.xinyu.R;
import com.obrabex.libs.common.ui.DialogFactory;

import java.util.List;

public class GmqMenuDialog {
	
	/**
	 * Receives the result of the menu; the caller must pass a non-null instance, because both
	 * listeners call it without checking.
	 */
	public interface Callback {
		void onItemClick(int index);
		void onCancel();
	}
	
	private Activity _activity;
	private String _title;
	/**
	 * Row labels in display order; a row's position is its index in this list and is the value
	 * passed to onItemClick.
	 */
	private List<String> _strList;
	private Dialog _dialog;
	private Callback _callback;
	
	private LayoutInflater _inflater;
	private View _view;
	
	public GmqMenuDialog(Activity activity, String title, List<String> strList, Callback callback) {
		_activity = activity;
		_title = title;
		_strList = strList;
		_callback = callback;
		
		init();
	}

	/**
	 * The order matters: _view must be inflated before initDialog wraps it in the dialog and
	 * before the title and list are looked up inside it.
	 */
	private void init() {
		_inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_view = _inflater.inflate(R.layout.dialog_gmq_menu, null);
		
		initDialog();
		initTitle();
		initListView();
	}
	
	private void initDialog() {
		_dialog = DialogFactory.createCenterDialog(_activity, _view, R.style.custom_dialog, LayoutParams.WRAP_CONTENT, 0.5f, true);
		_dialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Runs only when the dialog is cancelled, for example with back or an outside tap;
				// dismiss() after a row tap does not go through this listener.
				_callback.onCancel();
			}
		});
	}
	
	private void initTitle() {
		TextView title = (TextView)_view.findViewById(R.id.dialog_gmq_menu_title);
		title.setText(_title);
	}
	
	private void initListView() {
		ListView listView = (ListView)_view.findViewById(R.id.dialog_gmq_menu_list);
		
		listView.setAdapter(new GmqMenuAdapter());
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The dialog is dismissed before the callback runs, so a callback that opens
				// another dialog does not stack it on top of this one.
				_dialog.dismiss();
				_callback.onItemClick(position);
			}
		});
		
	}
	
	public void show() {
		_dialog.show();
	}
	
	/**
	 * Reads _strList directly, so the list must not change while the dialog is showing unless the
	 * adapter is notified.
	 */
	private class GmqMenuAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return _strList.size();
		}

		@Override
		public Object getItem(int position) {
			return _strList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			GmqMenuItemView itemView = null;
			
			// A recycled row already carries its holder in its tag, so only new rows are inflated;
			// the label is reset on every call because a reused row still shows its old text.
			if (null == convertView) {
				itemView = new GmqMenuItemView();
				convertView = itemView.view;
				convertView.setTag(itemView);
			} else {
				itemView = (GmqMenuItemView) convertView.getTag();
			}
			
			itemView.label.setText(_strList.get(position));
			
			return convertView;
		}
		
	}
	
	/**
	 * Holder for one row's inflated view and its label, stored in the row's tag so the label
	 * lookup happens once per row.
	 */
	private class GmqMenuItemView {
		public View view = null;
		public TextView label = null;
		
		public GmqMenuItemView() {
			view = _inflater.inflate(R.layout.item_gmq_menu_dialog, null);
			label = (TextView) view.findViewById(R.id.item_gmq_menu_dialog_label);
		}
		
	}
}
