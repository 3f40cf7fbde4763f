/*
 * Holds a list view's string settings, filled by reflection from a key-to-value map; ListViewCtrl
 * shows its name as the list title.
 */
package com.cn.solvetec.UI.ctrls;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class FListViewAttr {
    public String name;
    public String id;
    public String check;
    public String type;
    public String style;

    public FListViewAttr(HashMap<String,String> map) throws IllegalAccessException, NoSuchFieldException {
        Class c = this.getClass();

        for(Map.Entry<String, String> entry: map.entrySet()) {
            // Keys must match declared field names or NoSuchFieldException is thrown; null values
            // become empty strings, and fields absent from the map stay null.
            Field f = c.getDeclaredField(entry.getKey());
            if(entry.getValue()==null) {
                f.set(this, new String(""));
            }
            else{
                f.set(this, entry.getValue());
            }
        }

    }
}
