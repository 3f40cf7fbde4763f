/*
 * Holds a grid's string settings, filled by reflection from a key-to-value map; GridViewCtrl reads
 * colum from it to choose the column count.
 */
package com.cn.solvetec.UI.ctrls;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class FGridAttr {
    public String name;
    public String title;
    public String style;
    public String colum;
    public String id;

    public FGridAttr(HashMap<String,String> map) throws IllegalAccessException, NoSuchFieldException {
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
