/*
 * Holds one article body block: text, or a picture path whose ratio (width over height) sets the
 * row height in the content adapter.
 */
package com.obrabex.apps.xinyu.hearthole.detail;

public class HeartHoleDetailContentEntity {
	public static final int TYPE_CONTENT_MSG = 0;
	public static final int TYPE_CONTENT_PIC = 1;

	public int type = TYPE_CONTENT_MSG;
	public String content = "";
	public String link = "";
	public int linkType = 0;
	public double ratio = 0.0;

	public HeartHoleDetailContentEntity() {

	}

	public HeartHoleDetailContentEntity(int type, String content) {
		this.type = type;
		this.content = content;
	}
}
