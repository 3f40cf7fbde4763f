/*
 * Holds a text view's string settings, either left all null by the no-argument constructor or
 * filled by reflection from a key-to-value map.
 */
package com.cn.solvetec.UI.ctrls;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class FTextViewAttr {
    public String lable;
    public String style;
    public String type;
    public String position;
    public String name;
    public String defaultAction;
    public String focusAction;
    public String clickUrl;
    public String isSingleLine;

    public FTextViewAttr() {
    }

    public FTextViewAttr(HashMap<String, String> map) throws IllegalAccessException, NoSuchFieldException {
        Class cls = getClass();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Every key must equal a declared field name, or NoSuchFieldException stops
            // construction with fields from earlier entries already set; null values become empty
            // strings.
            Field fd = cls.getDeclaredField(entry.getKey());
            if (entry.getValue() == null) {
                fd.set(this, new String(""));
            } else {
                fd.set(this, entry.getValue());
            }
        }
    }
}
