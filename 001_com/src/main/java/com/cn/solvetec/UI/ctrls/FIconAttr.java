/*
 * Holds one icon's string settings, filled by reflection from a key-to-value map; IconCtrl reads
 * type and url to decide what a click does, and style and the two picture paths to build its view.
 */
package com.cn.solvetec.UI.ctrls;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class FIconAttr {
    public String name;
    public String id;
    public String picNormalPath;
    public String picPressPath;
    public String check;
    public String lable;
    public String position;
    public String style;
    public String type;
    public String url;

    public FIconAttr(HashMap<String,String> map) throws IllegalAccessException, NoSuchFieldException {
        Class c = this.getClass();

        for(Map.Entry<String, String> entry: map.entrySet()) {
            // Each key must match a declared field name, or NoSuchFieldException aborts
            // construction; a null value is stored as an empty string.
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
