/*
 * Converts typed values to and from JSON objects that carry a type code under "t", a payload under
 * "p" and, for structs, a dotted name under "n". Each value class implements serialize and
 * unserialize, and nested values recurse through them. On the way in, smartObject reads the type
 * code, and for structs the name, to build a class name. It creates that class reflectively and
 * has it unserialize the object. WebcStruct subclasses declare their members as public WebcObject
 * fields, which serialize and unserialize find by reflection and key by field name.
 */
package com.obrabex.lib.webc;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**

对WEB数据的包装

n = name
t = type
p = payload

*/
public abstract class WebcObject {
	/**
	 * Wire type codes written to and read from "t": 0x01–0x03 mark scalar values, 0x11 and 0x12
	 * mark composite values, and 0xff marks the empty value; smartObject rejects any other code.
	 */
	protected final static int TYPE_NULL = 0xff;
	protected final static int TYPE_INTEGER = 0x01;
	protected final static int TYPE_STRING = 0x02;
	protected final static int TYPE_BOOL = 0x03;
	protected final static int TYPE_STRUCT = 0x11;
	protected final static int TYPE_ARRAY = 0x12;

	/**
	 * Single-letter JSON keys used in every serialized object.
	 */
	protected final static String PROTO_KEY_TYPE = "t";
	protected final static String PROTO_KEY_NAME = "n";
	protected final static String PROTO_KEY_PAYLOAD = "p";

	/**
	 * Produces a fresh JSON object with at least the type key; composite values call serialize on
	 * each child.
	 */
	public abstract JSONObject serialize() throws Exception;
	/**
	 * Fills this instance from a JSON object. All value classes except WebcNull throw when the
	 * type code differs or the payload is absent.
	 */
	public abstract void unserialize(JSONObject data) throws Exception;

	/**
	 * Derives the struct name that serialize writes under "n". It strips the leading "Webc" plus
	 * one capitalized word, then lowercases each remaining capitalized word and joins them with
	 * dots.
	 */
	protected String getName() {
		String name = "";
		// Example: WebcStructConfigLatestResponseVersion loses "WebcStruct", leaving Config,
		// Latest, Response, Version, which gives "config.latest.response.version".
		Matcher matcher = Pattern.compile("([A-Z][a-z0-9]*)").matcher(getClass().getSimpleName().replaceFirst("^Webc[A-Z][a-z0-9]+", ""));
		while (matcher.find()) {
			// A dot is added only between words, so the result has no leading or trailing dot.
			name += name.length() > 0 ? "." : "";
			name += matcher.group(1).toLowerCase();
		}
		return name;
	}

	/**
	 * Entry point for decoding an object whose concrete type is unknown; WebcArray uses it for
	 * each element. The type code picks a class name, the class is instantiated and then
	 * unserializes the same JSON object.
	 */
	public static WebcObject smartObject(JSONObject o) throws Exception {
		// Checked before getInt, because org.json's getInt throws on a missing key.
		if (!o.has(PROTO_KEY_TYPE)) {
			throw new Exception("bad protocol");
		}

		String cls = null;
		// A "t" value that is not numeric makes getInt throw before any case is chosen.
		switch (o.getInt(PROTO_KEY_TYPE)) {
		case TYPE_BOOL:
			cls = "WebcBool";
			break;
		case TYPE_INTEGER:
			cls = "WebcInteger";
			break;
		case TYPE_STRING:
			cls = "WebcString";
			break;
		case TYPE_ARRAY:
			cls = "WebcArray";
			break;
		case TYPE_STRUCT:
			// Structs cannot be resolved without a name, so a struct object lacking "n" is
			// rejected here.
			if (!o.has(PROTO_KEY_NAME)) {
				throw new Exception("bad protocol");
			}
			// struct name "a_b_c" maps to class WebcStruct$WebcStructABC
			cls = "WebcStruct$WebcStruct";
			// Separators are skipped because find only returns the letter-digit runs. For example,
			// "article.detail.request" yields article, detail, request, which becomes
			// "WebcStruct$WebcStructArticleDetailRequest", the reverse of getName.
			Matcher matcher = Pattern.compile("_?([a-z0-9]+)").matcher(o.getString(PROTO_KEY_NAME));
			while (matcher.find()) {
				// Only the first character of each run is uppercased and the rest is kept as is,
				// so "goodupgrade" becomes "Goodupgrade".
				cls += matcher.group(1).substring(0, 1).toUpperCase() + matcher.group(1).substring(1);
			}

			break;
		case TYPE_NULL:
			cls = "WebcNull";
			break;
		default:
			throw new Exception("bad protocol");
		}

		// Classes are looked up by binary name under WebcObject, struct classes under WebcStruct. A
		// struct type therefore has to be nested in WebcStruct and be instantiable with a
		// no-argument constructor. A name with no matching class makes Class.forName throw.
		WebcObject object = (WebcObject)Class.forName("com.obrabex.lib.webc.WebcObject$" + cls).newInstance();
		// Each class's unserialize checks the type code again, so a struct object is also
		// validated against TYPE_STRUCT there.
		object.unserialize(o);
		return object;
	}

	/**
	 * Empty value: carries only the type code and no payload or state.
	 */
	public static class WebcNull extends WebcObject {
		@Override
		public JSONObject serialize() throws Exception {
			JSONObject o = new JSONObject();
			// No payload key is written, which is why smartObject can decode this object without
			// one.
			o.put(PROTO_KEY_TYPE, TYPE_NULL);
			return o;
		}

		@Override
		public void unserialize(JSONObject data) throws Exception {
		}
	}

	/**
	 * Wraps a Java int, sent as a JSON number in the payload.
	 */
	public static class WebcInteger extends WebcObject {
		/**
		 * Defaults to 0, so a struct field absent from the payload reads as 0.
		 */
		private int _val = 0;

		/**
		 * Returns this so a value can be set and passed on in one expression.
		 */
		public WebcInteger set(int val) {
			_val = val;
			return this;
		}

		public int get() {
			return _val;
		}

		@Override
		public JSONObject serialize() throws Exception {
			JSONObject o = new JSONObject();
			o.put(PROTO_KEY_TYPE, TYPE_INTEGER);
			o.put(PROTO_KEY_PAYLOAD, _val);
			return o;
		}

		@Override
		public void unserialize(JSONObject data) throws Exception {
			// The has checks come first so that the getInt calls run only on keys that exist.
			if (!data.has(PROTO_KEY_TYPE) || data.getInt(PROTO_KEY_TYPE) != TYPE_INTEGER || !data.has(PROTO_KEY_PAYLOAD)) {
				throw new Exception("unserialize failed, protocol mismatch");
			}
			_val = data.getInt(PROTO_KEY_PAYLOAD);
		}
	}

	/**
	 * Wraps a string, sent as a JSON string in the payload.
	 */
	public static class WebcString extends WebcObject {
		/**
		 * Defaults to an empty string, not null, so a struct field absent from the payload reads
		 * as "".
		 */
		private String _val = "";

		public WebcString set(String val) {
			_val = val;
			return this;
		}

		public String get() {
			return _val;
		}

		@Override
		public JSONObject serialize() throws Exception {
			JSONObject o = new JSONObject();
			o.put(PROTO_KEY_TYPE, TYPE_STRING);
			// If set was given null, org.json's put drops the key. The result then has no "p", and
			// unserialize on it throws.
			o.put(PROTO_KEY_PAYLOAD, _val);
			return o;
		}

		@Override
		public void unserialize(JSONObject data) throws Exception {
			if (!data.has(PROTO_KEY_TYPE) || data.getInt(PROTO_KEY_TYPE) != TYPE_STRING || !data.has(PROTO_KEY_PAYLOAD)) {
				throw new Exception("unserialize failed, protocol mismatch");
			}
			_val = data.getString(PROTO_KEY_PAYLOAD);
		}
	}

	/**
	 * Wraps a boxed Boolean, sent as a JSON boolean in the payload.
	 */
	public static class WebcBool extends WebcObject {
		/**
		 * Defaults to false; set(null) leads to the same missing-payload outcome as in WebcString.
		 */
		private Boolean _val = false;

		public WebcBool set(Boolean val) {
			_val = val;
			return this;
		}

		public Boolean get() {
			return _val;
		}

		@Override
		public JSONObject serialize() throws Exception {
			JSONObject o = new JSONObject();
			o.put(PROTO_KEY_TYPE, TYPE_BOOL);
			o.put(PROTO_KEY_PAYLOAD, _val);
			return o;
		}

		@Override
		public void unserialize(JSONObject data) throws Exception {
			if (!data.has(PROTO_KEY_TYPE) || data.getInt(PROTO_KEY_TYPE) != TYPE_BOOL || !data.has(PROTO_KEY_PAYLOAD)) {
				throw new Exception("unserialize failed, protocol mismatch");
			}
			// getBoolean throws if the payload cannot be read as a boolean.
			_val = data.getBoolean(PROTO_KEY_PAYLOAD);
		}
	}

	/**
	 * Ordered list of values of any WebcObject kind, sent as a JSON array of fully serialized
	 * objects.
	 */
	public static class WebcArray extends WebcObject {
		private ArrayList<WebcObject> _objects = new ArrayList<WebcObject>();

		public void addObject(WebcObject object) {
			_objects.add(object);
		}

		/**
		 * Returns the list held by this instance, so changes through it affect later serialize
		 * calls.
		 */
		public ArrayList<WebcObject> getObjects() {
			return _objects;
		}

		@Override
		public JSONObject serialize() throws Exception {
			JSONArray payload = new JSONArray();
			for (WebcObject object : _objects) {
				// Each element becomes a complete object with its own type code; a null element
				// makes this call throw NullPointerException.
				payload.put(object.serialize());
			}
			JSONObject o = new JSONObject();
			o.put(PROTO_KEY_TYPE, TYPE_ARRAY);
			o.put(PROTO_KEY_PAYLOAD, payload);
			return o;
		}

		@Override
		public void unserialize(JSONObject data) throws Exception {
			if (!data.has(PROTO_KEY_TYPE) || data.getInt(PROTO_KEY_TYPE) != TYPE_ARRAY || !data.has(PROTO_KEY_PAYLOAD)) {
				throw new Exception("unserialize failed, protocol mismatch");
			}
			// The payload must be a JSON array, and each entry must be a JSON object, or
			// getJSONObject throws.
			JSONArray payload = data.getJSONArray(PROTO_KEY_PAYLOAD);
			for (int i = 0; i < payload.length(); ++i) {
				JSONObject o = payload.getJSONObject(i);
				// Elements go through smartObject, so each must carry a type code and, for
				// structs, a name that resolves to a class.
				WebcObject object = smartObject(o);
				// Elements are appended after any already held, so only a freshly created array
				// ends up with exactly the payload's elements.
				_objects.add(object);
			}
		}
	}

	/**
	 * Record type whose payload is a JSON object keyed by field name. Subclasses must be nested
	 * here and named WebcStruct plus capitalized words so that getName and smartObject map to each
	 * other.
	 */
	public static class WebcStruct extends WebcObject {
		/**
		 * Every member must be a public, non-null WebcObject field declared in the class itself; a
		 * field left null is skipped both when writing and when reading.
		 */
		public static class WebcStructArticleDetailContent extends WebcStruct {
			public WebcInteger type = new WebcInteger();
			public WebcString link = new WebcString();
			public WebcInteger linktype = new WebcInteger();
			public WebcString detail = new WebcString();
			public WebcString ratio = new WebcString();
		}

		public static class WebcStructArticleDetailResponseData extends WebcStruct {
			public WebcString title = new WebcString();
			public WebcInteger read = new WebcInteger();
			public WebcString shareimg = new WebcString();
			public WebcString from = new WebcString();
			public WebcString fromurl = new WebcString();
			public WebcInteger urltype = new WebcInteger();
			public WebcString category = new WebcString();
			/**
			 * Elements are decoded by smartObject, so nothing here limits them to one struct type.
			 */
			public WebcArray content = new WebcArray();
			public WebcBool iscollect = new WebcBool();
		}

		public static class WebcStructArticleDetailResponse extends WebcStruct {
			/**
			 * A struct-typed field is serialized with its own "n", "t" and "p", but on input it is
			 * filled in place by its own unserialize, so its name is not checked.
			 */
			public WebcStructArticleDetailResponseData data = new WebcStructArticleDetailResponseData();
		}

		public static class WebcStructArticleDetailRequest extends WebcStruct {
			public WebcString id = new WebcString();
			public WebcString auth = new WebcString();
			public WebcString pauth = new WebcString();
		}

		public static class WebcStructAccountPhoneResponse extends WebcStruct {
			public WebcString userid = new WebcString();
			public WebcString auth = new WebcString();
			public WebcString pauth = new WebcString();
		}

		public static class WebcStructAccountPhoneRequest extends WebcStruct {
			public WebcString phone = new WebcString();
			public WebcInteger code = new WebcInteger();
			public WebcString nickname = new WebcString();
			public WebcString password = new WebcString();
			public WebcString avatar = new WebcString();
			public WebcString deviceid = new WebcString();
		}

		public static class WebcStructArticleListData extends WebcStruct {
			public WebcString id = new WebcString();
			public WebcInteger ispin = new WebcInteger();
			public WebcInteger read = new WebcInteger();
			public WebcString img = new WebcString();
			public WebcString title = new WebcString();
			public WebcString desc = new WebcString();
			public WebcInteger label = new WebcInteger();
			public WebcString category = new WebcString();
		}

		public static class WebcStructArticleListResponse extends WebcStruct {
			/**
			 * Decoded element by element through smartObject; the field type does not say which
			 * struct the elements are.
			 */
			public WebcArray data = new WebcArray();
			public WebcInteger track = new WebcInteger();
		}

		public static class WebcStructArticleListRequest extends WebcStruct {
			public WebcInteger track = new WebcInteger();
			public WebcString auth = new WebcString();
			public WebcString pauth = new WebcString();
		}

		public static class WebcStructCaptchaLoginQuickResponse extends WebcStruct {
			public WebcBool isphoneexist = new WebcBool();
		}

		public static class WebcStructCaptchaLoginQuickRequest extends WebcStruct {
			public WebcString phone = new WebcString();
		}

		public static class WebcStructCaptchaRegisterPhoneResponse extends WebcStruct {
			public WebcBool isphoneexist = new WebcBool();
		}

		public static class WebcStructCaptchaRegisterPhoneRequest extends WebcStruct {
			public WebcString phone = new WebcString();
		}

		public static class WebcStructCaptchaValidatePhoneRequest extends WebcStruct {
			public WebcString phone = new WebcString();
			public WebcInteger code = new WebcInteger();
		}

		public static class WebcStructCollectListResponse extends WebcStruct {
			//数据体 collectdata
			public WebcArray data = new WebcArray();
		}

		public static class WebcStructCollectListRequest extends WebcStruct {
			public WebcString auth = new WebcString();
			public WebcString pauth = new WebcString();
			public WebcString beforeid = new WebcString();
		}

		public static class WebcStructCollectDelRequest extends WebcStruct {
			public WebcString auth = new WebcString();
			public WebcString pauth = new WebcString();
			public WebcString id = new WebcString();
		}

		public static class WebcStructCollectData extends WebcStruct {
			public WebcString id = new WebcString();
			public WebcString img = new WebcString();
			public WebcString title = new WebcString();
			public WebcInteger read = new WebcInteger();
		}

		public static class WebcStructCollectAddRequest extends WebcStruct {
			public WebcString auth = new WebcString();
			public WebcString pauth = new WebcString();
			public WebcString id = new WebcString();
		}

		public static class WebcStructConfigLatestResponseApprecommend extends WebcStruct {
			public WebcBool isexist = new WebcBool();
			public WebcString title = new WebcString();
			public WebcString apkname = new WebcString();
			public WebcString content = new WebcString();
			public WebcString link = new WebcString();
		}

		public static class WebcStructConfigLatestResponseVersion extends WebcStruct {
			public WebcString date = new WebcString();
			public WebcString download = new WebcString();
			public WebcString ver = new WebcString();
			public WebcString vername = new WebcString();
			public WebcString lowest = new WebcString();
			public WebcString size = new WebcString();
			public WebcString updates = new WebcString();
		}

		public static class WebcStructConfigLatestResponse extends WebcStruct {
			public WebcBool adalliance = new WebcBool();
			public WebcBool appwall = new WebcBool();
			/**
			 * Nested records are created with the parent, so unserialize always has an instance to
			 * fill.
			 */
			public WebcStructConfigLatestResponseVersion version = new WebcStructConfigLatestResponseVersion();
			public WebcStructConfigLatestResponseApprecommend apprecommend = new WebcStructConfigLatestResponseApprecommend();
		}

		public static class WebcStructConfigLatestRequest extends WebcStruct {
			public WebcString channel = new WebcString();
			public WebcString ver = new WebcString();
		}

		public static class WebcStructLoginPhoneResponse extends WebcStruct {
			public WebcString userid = new WebcString();
			public WebcString auth = new WebcString();
			public WebcString pauth = new WebcString();
		}

		public static class WebcStructLoginPhoneRequest extends WebcStruct {
			public WebcString phone = new WebcString();
			public WebcString password = new WebcString();
			public WebcString deviceid = new WebcString();
		}

		public static class WebcStructLoginQuickResponse extends WebcStruct {
			public WebcString userid = new WebcString();
			public WebcString auth = new WebcString();
			public WebcString pauth = new WebcString();
		}

		public static class WebcStructLoginQuickRequest extends WebcStruct {
			public WebcString phone = new WebcString();
			public WebcInteger code = new WebcInteger();
		}

		public static class WebcStructPostListData extends WebcStruct {
			public WebcString userid = new WebcString();
			public WebcInteger userlevel = new WebcInteger();
			public WebcStructPostListDataUserinfo userinfo = new WebcStructPostListDataUserinfo();
			public WebcString pid = new WebcString();
			public WebcString dateline = new WebcString();
			public WebcString content = new WebcString();
		}

		public static class WebcStructPostListDataUserinfo extends WebcStruct {
			public WebcString name = new WebcString();
			public WebcString icon = new WebcString();
		}

		public static class WebcStructPostListResponse extends WebcStruct {
			public WebcArray data = new WebcArray();
			public WebcInteger total = new WebcInteger();
		}

		public static class WebcStructPostListRequest extends WebcStruct {
			public WebcString id = new WebcString();
			public WebcString beforeid = new WebcString();
			public WebcString auth = new WebcString();
			public WebcString pauth = new WebcString();
		}

		public static class WebcStructQiniuAvatarData extends WebcStruct {
			public WebcString filename = new WebcString();
			public WebcString key = new WebcString();
			public WebcString token = new WebcString();
		}

		public static class WebcStructQiniuAvatarResponse extends WebcStruct {
			public WebcArray data = new WebcArray();
		}

		public static class WebcStructQiniuAvatarRequest extends WebcStruct {
			public WebcString filename = new WebcString();
			public WebcString scope = new WebcString();
		}

		public static class WebcStructReportShareRequest extends WebcStruct {
			public WebcString id = new WebcString();
			public WebcString auth = new WebcString();
			public WebcString pauth = new WebcString();
		}

		public static class WebcStructUserDevicebindRequest extends WebcStruct {
			public WebcString deviceid = new WebcString();
			public WebcString screen = new WebcString();
			public WebcString system = new WebcString();
			public WebcString model = new WebcString();
			public WebcString auth = new WebcString();
			public WebcString pauth = new WebcString();
		}

		public static class WebcStructUserEntryResponseDataGoodupgrade extends WebcStruct {
			public WebcInteger upgradelevel = new WebcInteger();
			public WebcInteger rewardcoin = new WebcInteger();
			public WebcInteger needcnt = new WebcInteger();
		}

		public static class WebcStructUserEntryResponseDataExtra extends WebcStruct {
			public WebcString businessman = new WebcString();
			public WebcString phone = new WebcString();
			public WebcString qq = new WebcString();
			public WebcString productdesc = new WebcString();
		}

		public static class WebcStructUserEntryResponseData extends WebcStruct {
			public WebcString id = new WebcString();
			public WebcString icon = new WebcString();
			public WebcString rawicon = new WebcString();
			public WebcInteger coin = new WebcInteger();
			public WebcString nickname = new WebcString();
			public WebcString about = new WebcString();
			public WebcInteger level = new WebcInteger();
			public WebcInteger receivegoodcounts = new WebcInteger();
			/**
			 * The field name is used as the JSON key exactly as written, mixed case included.
			 */
			public WebcInteger punishStatus = new WebcInteger();
			public WebcInteger recvtopicgoodcounts = new WebcInteger();
			public WebcInteger age = new WebcInteger();
			public WebcString hometown = new WebcString();
			public WebcString hometowncode = new WebcString();
			public WebcString birth = new WebcString();
			public WebcBool isbusiness = new WebcBool();
			public WebcBool isseller = new WebcBool();
			public WebcString guimiid = new WebcString();
			public WebcInteger signcount = new WebcInteger();
			public WebcBool hassignedtoday = new WebcBool();
			/**
			 * Serialized recursively, so its payload nests inside this struct's payload under
			 * "goodupgrade".
			 */
			public WebcStructUserEntryResponseDataGoodupgrade goodupgrade = new WebcStructUserEntryResponseDataGoodupgrade();
			public WebcInteger friendcount = new WebcInteger();
			public WebcInteger totalgoodcount = new WebcInteger();
			public WebcInteger totaltopiccount = new WebcInteger();
			public WebcStructUserEntryResponseDataExtra extra = new WebcStructUserEntryResponseDataExtra();
		}

		public static class WebcStructUserEntryResponse extends WebcStruct {
			public WebcStructUserEntryResponseData data = new WebcStructUserEntryResponseData();
		}

		public static class WebcStructUserEntryRequest extends WebcStruct {
			public WebcString auth = new WebcString();
			public WebcString pauth = new WebcString();
		}

		public static class WebcStructUserLocreportRequest extends WebcStruct {
			public WebcString lat = new WebcString();
			public WebcString lng = new WebcString();
			public WebcString addr = new WebcString();
			public WebcString auth = new WebcString();
			public WebcString pauth = new WebcString();
		}

		public static class WebcStructUserSaveinfoRequest extends WebcStruct {
			public WebcString birth = new WebcString();
			public WebcString about = new WebcString();
			public WebcString auth = new WebcString();
			public WebcString pauth = new WebcString();
		}

		@Override
		public JSONObject serialize() throws Exception {
			JSONObject payload = new JSONObject();
			// getDeclaredFields returns only fields declared by the concrete subclass, and
			// JSONObject does not keep their order.
			for (Field field : this.getClass().getDeclaredFields()) {
				// Every member field is public, so field.get works without setAccessible.
				Object o = field.get(this);
				// Null fields and fields of other types are left out of the payload.
				if (o instanceof WebcObject) {
					payload.put(field.getName(), ((WebcObject)o).serialize());
				}
			}

			JSONObject o = new JSONObject();
			// The name comes from the class name via getName, so renaming a struct class changes
			// what goes on the wire.
			o.put(PROTO_KEY_NAME, getName());
			o.put(PROTO_KEY_TYPE, TYPE_STRUCT);
			o.put(PROTO_KEY_PAYLOAD, payload);

			return o;
		}

		@Override
		public void unserialize(JSONObject data) throws Exception {
			if (!data.has(PROTO_KEY_TYPE) || data.getInt(PROTO_KEY_TYPE) != TYPE_STRUCT || !data.has(PROTO_KEY_PAYLOAD)) {
				throw new Exception("unserialize failed, protocol mismatch");
			}
			// The payload must be a JSON object, or getJSONObject throws.
			JSONObject payload = data.getJSONObject(PROTO_KEY_PAYLOAD);
			for (Field field : this.getClass().getDeclaredFields()) {
				// The object already held by the field is updated in place rather than replaced.
				Object o = field.get(this);
				// Keys absent from the payload leave the field's current value, and payload keys
				// without a matching field are ignored.
				if (o instanceof WebcObject && payload.has(field.getName())) {
					((WebcObject)o).unserialize(payload.getJSONObject(field.getName()));
				}
			}
		}
	}
}
