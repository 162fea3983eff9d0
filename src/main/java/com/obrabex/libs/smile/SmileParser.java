/*
 * The constructor walks the xml once, resolves each smile tag's drawable name to a resource id,
 * and keeps the code-to-id pairs. replace then scans a text for every stored code and lays an
 * image span over each match.
 */
package com.obrabex.libs.smile;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.obrabex.libs.common.util.SwitchLogger;

import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads smiley codes from an xml resource of the form {@code <smile code="[微笑]" drawable="e000"/>}
 * and turns those codes in a text into the named drawables.
 */
public class SmileParser {
    private static final String TAG = SmileParser.class.getSimpleName();

    private final Context context;
    /**
     * LinkedHashMap keeps the codes in file order; a repeated code keeps its first position but
     * takes the later resource id.
     */
    private final Map<String, Integer> smiles = new LinkedHashMap<String, Integer>();

    public SmileParser(Context context, int xmlRes, String defType, String defPackage) {
        this.context = context;
        XmlResourceParser parser = context.getResources().getXml(xmlRes);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "smile".equals(parser.getName())) {
                    String code = parser.getAttributeValue(null, "code");
                    int resId = context.getResources().getIdentifier(parser.getAttributeValue(null, "drawable"),
                            defType, defPackage);
                    // A tag without a code is skipped, and so is one whose drawable name
                    // getIdentifier cannot find (id 0).
                    if (code != null && resId != 0) {
                        smiles.put(code, resId);
                    }
                }
            }
        } catch (Exception e) {
            // A broken file leaves the codes read before the error, and the parser stays usable.
            SwitchLogger.e(TAG, "smile config unreadable: " + e);
        } finally {
            parser.close();
        }
    }

    /** The text with each known code covered by its drawable, sized to the given line height. */
    CharSequence replace(CharSequence text, int size) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        String plain = text.toString();
        for (Map.Entry<String, Integer> smile : smiles.entrySet()) {
            String code = smile.getKey();
            // The search resumes after the end of each match, so in "[a][a]" the code "[a]" is
            // found at 0 and at 3.
            for (int start = plain.indexOf(code); start >= 0; start = plain.indexOf(code, start + code.length())) {
                // Each occurrence gets its own drawable, because setBounds changes the instance
                // that the span draws.
                Drawable drawable = context.getResources().getDrawable(smile.getValue());
                drawable.setBounds(0, 0, size, size);
                builder.setSpan(new ImageSpan(drawable), start, start + code.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
