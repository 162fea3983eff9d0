/*
 * Parses a push message from JSON. It holds the display fields, an optional link, and sets of
 * versions and channels read from comma-separated strings. The set getters never return null.
 */
package com.obrabex.apps.matrix.sdk.xgpush;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class XgPushMsg {

	private int type = 0;
	private String title = "";
	private String text = "";
	private String ticker = "";
	
	private String link = "";
	
	private HashSet<String> versionSet = null;
	private HashSet<String> channelSet = null;
	
	/**
	 * "type", "title", "text" and "ticker" are required, and a missing one makes getInt or
	 * getString throw JSONException. "link" is optional and defaults to "".
	 */
	public XgPushMsg(JSONObject json) throws JSONException {
		this.type = json.getInt("type");
		this.title = json.getString("title");
		this.text = json.getString("text");
		this.ticker = json.getString("ticker");
		
		if (json.has("link")) {
			this.link = json.getString("link");
		} else {
			this.link = "";
		}
		
		this.versionSet = parseSet(json, "version");
		this.channelSet = parseSet(json, "channel");
	}
	
	/**
	 * Returns null when the key is absent or empty; otherwise the value is split on commas. For
	 * example, "1.0,1.1,1.0" gives {"1.0","1.1"}, since duplicates collapse. A trailing comma adds
	 * nothing, because split drops trailing empty pieces.
	 */
	private HashSet<String> parseSet(JSONObject json, String key) throws JSONException {
		HashSet<String> set = null;		
		String data = json.optString(key);
		if (data != null && !"".equals(data)) {
			set = new HashSet<String>();
			String[] datas = data.split(",");
			if (datas != null && datas.length > 0) {
				int len = datas.length;
				for (int i = 0; i < len; i++) {
					set.add(datas[i]);
				}
			}
		}
		return set;
	}
	
	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}
	
	public String getTicker() {
		return ticker;
	}
	
	public void setTicker(String ticker) {
		this.ticker = ticker;
	}
	
	public String getLink() {
		return link;
	}
	
	/**
	 * A null set from parsing is replaced here by an empty set that is stored, so later calls
	 * return the same object.
	 */
	public HashSet<String> getVersionSet() {
		if (versionSet == null) {
			versionSet = new HashSet<String>();
		}
		return versionSet;
	}

	public HashSet<String> getChannelSet() {
		if (channelSet == null) {
			channelSet = new HashSet<String>();
		}
		return channelSet;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
}
