/*
 * Holds a typed NFC payload as one string, "Type:<type>|<data>", and splits it back into type and
 * data. parse checks this form, decodes the data part with ByteHexUtil and builds a new payload.
 * The static maps turn a type code into a label or class name.
 */
package com.cn.solvetec.nfc;

import com.cn.solvetec.Util.ByteHexUtil;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.Util.config;

import java.util.HashMap;
import java.util.Map;

public class NfcPayload {
    private final static String tag = config.LOG_TAG;
    static Map<String, String> typeNames = new HashMap<String, String>();
    /**
     * getClassName looks a type code up here, and codes other than "0" to "3" give null.
     */
    static HashMap<String, String> classNames;
    private static String separator = "|";
    static {
        typeNames.put("1", "Direct URL");
        typeNames.put("0", "Indirect URL");
        typeNames.put("2", "IsoDep URL");
        typeNames.put("3", "静音");
    }
    static {
        classNames = new HashMap<String, String>();
        classNames.put("0", "BankBusiness.class");
        classNames.put("1", "BankBusiness.class");
        classNames.put("2", "SolvetecShop.class");
        classNames.put("3", "Type_SilentAction.class");
    }

    /**
     * Index where the type ends inside content, so the separator sits at typeEnd.
     */
    private int typeEnd = 0;
    private StringBuilder content = new StringBuilder();

    /**
     * For type "2" and data "abc", content is "Type:2|abc" and typeEnd is 6. getType then returns
     * "2" and getData returns "abc".
     */
    public NfcPayload(String type, String data) {
        content.append("Type:").append(type).append(separator).append(data);
        typeEnd = ("Type:").length() + type.length();
    }

    public static NfcPayload parse(String payload) {
        // The string must start with "Type:" and contain a "|". The first "|" ends the type, so a
        // type cannot contain one. Because "." does not match line breaks, a payload holding one
        // is rejected.
        if (!payload.matches("Type:.*\\|{1}.*")) {
            return null;
        }
        int index = payload.indexOf(separator);
        String type = payload.substring("Type:".length(), index);
        String nfcData = payload.substring(index + 1);
        String data = new String(ByteHexUtil.decode(nfcData));
        Logger.error(tag, "--<<---transfer--data----=" + data);
        
        return new NfcPayload(type, data);
    }

    public String getType() {

        Logger.error(tag, "nfc---StringB" + content + "getType==" + content.substring("Type:".length(), typeEnd));
        return content.substring("Type:".length(), typeEnd);
    }

    public String getData() {
        return content.substring(typeEnd + 1);
    }

    public String getClassName() {
        Logger.error(tag, "getType=" + getType());
        Logger.error(tag, "className=" + classNames.get(getType()));
        return classNames.get(getType());
    }

    @Override
    public  String toString() {
        return  content.toString();
    }

}
