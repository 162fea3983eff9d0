/*
 * Round-trips a WebcArray through serialize and unserialize. It fills one array with an integer, a
 * string, a boolean, a null, an empty nested array and a struct, then decodes that output into a
 * fresh array. It checks each element's type and value by position, so the order of the addObject
 * calls fixes the indexes asserted below.
 */
package com.obrabex.lib.webc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructArticleDetailContent;

import org.junit.Test;

import java.util.List;

public class WebcObjectTest {
    @Test
    public void anArrayDecodesEveryKindOfElement() throws Exception {
        WebcObject.WebcArray sent = new WebcObject.WebcArray();
        sent.addObject(new WebcObject.WebcInteger().set(7));
        // A non-ASCII value, so the round trip also checks how string text is encoded and decoded.
        sent.addObject(new WebcObject.WebcString().set("七"));
        sent.addObject(new WebcObject.WebcBool().set(true));
        sent.addObject(new WebcObject.WebcNull());
        sent.addObject(new WebcObject.WebcArray());
        WebcStructArticleDetailContent content = new WebcStructArticleDetailContent();
        content.detail.set("正文");
        sent.addObject(content);

        WebcObject.WebcArray received = new WebcObject.WebcArray();
        received.unserialize(sent.serialize());
        List<WebcObject> objects = received.getObjects();
        assertEquals(7, ((WebcObject.WebcInteger) objects.get(0)).get());
        assertEquals("七", ((WebcObject.WebcString) objects.get(1)).get());
        assertTrue(((WebcObject.WebcBool) objects.get(2)).get());
        assertTrue(objects.get(3) instanceof WebcObject.WebcNull);
        assertTrue(objects.get(4) instanceof WebcObject.WebcArray);
        assertEquals("正文", ((WebcStructArticleDetailContent) objects.get(5)).detail.get());
    }
}
