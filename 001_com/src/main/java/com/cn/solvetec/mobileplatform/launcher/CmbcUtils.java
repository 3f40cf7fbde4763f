/*
 * Supplies launcher-wide constants and a timestamp helper. The string keys and component names are
 * read from string resources once, when the class first loads, so the application's resources must
 * be reachable by then. getCurrentDateString formats the current time with a pattern that also
 * comes from resources.
 */
package com.cn.solvetec.mobileplatform.launcher;

import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.mobileplatform.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CmbcUtils {

    /**
     * Two view-mode codes, 1 and 2; they are public and not final, so any code can reassign them.
     */
    public static int viewModeWeb = 1;
    public static int viewModeNative = 2;

    public static final String fromWebuiExtraKey = ResourceUtil2.getString2(R.string.cmbcutils_fromWebuiextrakey);
    public static final String fromWebXmlExtraKey = ResourceUtil2.getString2(R.string.cmbcutils_fromWebxmlextrakey);
    public static final String mainViewIntentKey = ResourceUtil2.getString2(R.string.cmbcutils_mainviewintentkey);
    public static final String mainViewCloseApp = ResourceUtil2.getString2(R.string.cmbcutils_mainViewcloseapp);
    public static final String mainViewComponentName = ResourceUtil2.getString2(R.string.cmbcutils_mainViewcomponentname);
    public static final String mainViewBankComponentName = ResourceUtil2.getString2(R.string.cmbcutils_mainViewbankcomponentname);
    public static final String loginPageComponentName = ResourceUtil2.getString2(R.string.cmbcutils_loginpagecomponentname);
    public static final String mainViewBankLoginComponentName = ResourceUtil2.getString2(R.string.cmbcutils_mainviewbanklogincomponentname);
    public static final String welcomePageCloseKey = ResourceUtil2.getString2(R.string.cmbcutils_welcomepageclosekey);
    public static final String fromOrderPay = ResourceUtil2.getString2(R.string.cmbcutils_fromorderpay);
    public static final String mainBankViewClassify = ResourceUtil2.getString2(R.string.cmbcutils_mainBankviewclassify);
    public static final String loginTimeout = ResourceUtil2.getString2(R.string.cmbcutils_logintimeout);
    public static final String nfcComponentName = ResourceUtil2.getString2(R.string.cmbcutils_nfccomponentname);

    public static String getCurrentDateString() {
        // A new SimpleDateFormat is built on each call, so concurrent callers never share a
        // formatter; the output uses the device's default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ResourceUtil2.getString2(R.string.cmbcutils_format));
        return simpleDateFormat.format(new Date());
    }

}
