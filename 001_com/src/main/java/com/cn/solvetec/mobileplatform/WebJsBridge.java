/*
 * Exposes native operations to JavaScript running in a WebView: dialogs, toasts, progress
 * indicators, navigation, device and version info, asset injection, NFC and card data, and
 * password-keyboard payment flows. Results go back to the page through callJsFunction, which
 * escapes the payload into a "javascript:window.<fn>('<payload>')" URL that invokeJs loads on the
 * UI thread. Background threads can call it the same way. Each payment flow stores its inputs and
 * the callback name in instance fields when it starts. The keyboard OK listener and the
 * ActionCallback posted to the activity read those fields later, so a second flow started before
 * the first finishes replaces the first one's data. configureLimits has to run before the keyboard
 * is shown, because the OK listeners validate against the errorMessages and pinPattern it sets.
 */
package com.cn.solvetec.mobileplatform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.cn.solvetec.Util.ByteHexUtil;
import com.cn.solvetec.Util.CookieHolder;
import com.cn.solvetec.Util.DeviceInfoUtil;
import com.cn.solvetec.Util.EncodeUtil;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.Util.config;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.apdu.ApduException;
import com.cn.solvetec.bankcard.CardApi;
import com.cn.solvetec.keyboard.SolvetecKeyboard;
import com.cn.solvetec.keyboard.PswdEntity;
import com.cn.solvetec.keyboard.PswdKeyBoardWin;
import com.cn.solvetec.keyboard.PswdKeyboard;
import com.cn.solvetec.mobileplatform.codec.DesCipher;
import com.cn.solvetec.mobileplatform.codec.NoCardResult;
import com.cn.solvetec.mobileplatform.launcher.CmbcUtils;
import com.cn.solvetec.mobileplatform.store.UsualDao;
import com.cn.solvetec.nfc.NfcManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class WebJsBridge {
    private SolvetecGeneralInterFace activity;
    private WebView webView;
    /**
     * Static, so every bridge instance shares it, and each constructor replaces it with that
     * activity's messageDialog. callPhone's buttons dismiss this dialog.
     */
    public static AlertDialog activeDialog;
    private String pin;
    /**
     * Written by most flows just before they call back into the page. Tasks that run later read
     * whichever value was stored last.
     */
    private String callbackName;
    private String account;
    private String payee;
    private double amount;
    private String token;
    private String payer;
    private String payeeName;
    private String money;
    private String data;
    static boolean cardFlag = false;
    private final boolean enabled = true;
    /**
     * Created lazily by loginWithCard and kept for the life of the class. If creation throws, it
     * stays null and the next call tries again.
     */
    static CardApi cardManager = null;
    private PswdKeyBoardWin pswdKeyboardWin;
    private PswdEntity passwordEntity;
    private int minLength = -1; // 密码最小输入位数
    private int maxLength = -1; // 密码最大输入位数
    private String typeCode = ""; // 密码框类型代码
    private String typeText = ""; // 密码框类型说明
    private String password; // 接收密码
    /**
     * Set by configureLimits for type 1 or 2. The OK listeners match it against the encrypted PIN
     * string, not against the plain text.
     */
    String pinPattern = ""; // 匹配类型所用正则表达式
    /**
     * Replaced with a fresh instance on every configureLimits call, so the messages always reflect
     * the limits of the latest flow.
     */
    private PasswordErrorMessages errorMessages;
    private String payeeTitle;
    private String extra = "";
    private String smsId; // 短信验证码id
    private String smsSeq;
    private NfcManager nfcHelper;
    /**
     * Each entity belongs to one flow: cardPinEntity to the SMS pay flow, pinEntity to
     * startPinInput, and payPinEntity to the plain pay flow. The posted callbacks encrypt them
     * only later, when they run.
     */
    private PswdEntity cardPinEntity;
    private PswdEntity pinEntity;
    private PswdEntity payPinEntity;
    private SolvetecKeyboard keyboard ;

    /**
     * 密码框错误提示信息
     *
     */
    public class PasswordErrorMessages {

        /**
         * Holds either a single count such as "6" or a range such as "6-8". The "6" default is
         * used whenever configureLimits sets neither.
         */
        private String maxLength = "6";
        private String allowedTypes = ""; // 根据type自动匹配字符串

        // 密码长度不符合输入要求时返回的错误提示信息
        public String getLengthErrorMessage() {
            // Formats the localized length template with maxLength, so limits of 6 and 8 produce a
            // message that contains "6-8".
            return String.format(ResourceUtil2.getString2(R.string.jsobject_pwderrorlength),maxLength);
        }

        // 设置密码输入框位数提示
        public void setMaxLength(String maxLength) {
            this.maxLength = maxLength;
        }

        // 密码格式错误时返回的错误提示信息
        public String getTypeErrorMessage() {
            // Fills the type template with the description configureLimits picked for type 1 or 2.
            return String.format(ResourceUtil2.getString2(R.string.jsobject_pwderrortype),allowedTypes);
        }

        // 设置密码输入类型——根据type的值动态匹配
        public void setAllowedTypes(String allowedTypes) {
            this.allowedTypes = allowedTypes;
        }
    }


    /**
     * Copies webView, nfcHelper and messageDialog from the activity once. If the activity later
     * replaces those fields, callbacks still use the copies taken here.
     */
    public WebJsBridge(
            SolvetecGeneralInterFace activity) {
        this.activity = activity;
        // One keyboard window serves all three password flows. Each flow installs its own OK and
        // cancel listeners before the user can press them.
        pswdKeyboardWin = new PswdKeyBoardWin("LoginPage", this.activity);
        keyboard = new SolvetecKeyboard();
        webView = activity.webView;

        nfcHelper = activity.nfcHelper;
        activeDialog = activity.messageDialog;
    }


    public static CardApi.CardResult loginWithCard(String random, String ebpin) {
        padToEven(random);

        Logger.error("login true card", "token = " + random);

        ByteHexUtil.toHex(EncodeUtil.buildPinBytes(ebpin));

        // Creates the card API only on the first use. A failed attempt is swallowed, and the field
        // stays null for the next call to retry.
        if (cardManager == null)
            try {
                cardManager = CardApi.CardFactory.getCard();
            } catch (ApduException e) {
            }

        return null;

    }

    /**
     * Returns null and even-length strings unchanged. An odd-length string gets a leading zero:
     * "ABC" becomes "0ABC", while "ABCD" is returned as is.
     */
    public static String padToEven(String input) {
        // 奇数长度时在前面补0
        return input == null || input.length() % 2 == 0 ? input : "0" + input;
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. Returns
     * the text "error" when the read throws IOException or the content is empty, so callers always
     * receive a non-null string.
     */
    private String readAssetFile(String assetFileName) {
        String result = "error";

        Logger.debug("MobileBankJsObject", "loadLocalfile");

        AssetManager assetManager = activity.getResources().getAssets();


        try {
            InputStream is = assetManager.open(assetFileName);

            int size = is.available();

            Logger.debug("MobileBankJsObject", "size:" + size);

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            String content = new String(buffer, "UTF-8");

            Logger.error("MobileBankJsObject", content);

            // Empty content falls through to the "error" return, so the asset cache stores "error"
            // rather than an empty string.
            if (content != null && !content.equals("")) {
                return content;
            }

        } catch (IOException e) {
        }

        return result;
    }

    public void closePage() {
        Logger.error("MobileBankJsObject", "");
        activity.finish();
    }

    /**
     * WebView.loadUrl has to run on the UI thread, so the load is posted through runOnUiThread.
     * This is why pinWaitTask and queryDeviceInfo can call back from their own threads.
     */
    public void invokeJs(final WebView webView, final String url) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Logger.error("invokeJS", "load js = " + url);

                webView.loadUrl(url);
            }
        };
        activity.runOnUiThread(run);
    }

    /**
     * The payload must be non-null, because its length is logged before escaping. With function
     * "cb" and payload "it's", the page receives javascript:window.cb('it\'s').
     */
    public void callJsFunction(final WebView webView, final String function, final String url) {
        Logger.error("MobileBankJsObject", "load js = content.length = " + url.length());

        invokeJs(webView, "javascript:" + "window." + function + "('" + escapeJsString(url) + "')");
    }

    /**
     * Escapes one character at a time, so the order of the cases does not matter. U+2028 and
     * U+2029 end a line inside a JavaScript string literal, so they are written as escapes just
     * like \n and \r. For example, a\b"c becomes a\\b\"c.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void injectJquery(String function) {
        String jquery = "";

        Logger.error("MobileBankJsObject", "getJquery>>>jquery--->" + config.assetCache.get(config.jqueryFile));
        // The first request for the jQuery file reads it from assets. Later calls reuse the cached
        // text, including an "error" result.
        if (!config.assetCache.containsKey(config.jqueryFile)) {
            config.assetCache.put(config.jqueryFile, readAssetFile(config.jqueryFile));
        }

        jquery = config.assetCache.get(config.jqueryFile);

        String encodedHtml = "";

        // Spaces become the literal word "URLEncoder" before encoding, so URLEncoder never turns
        // them into "+". Every "%" in the encoded result then becomes "<SOLVETEC>". To recover the
        // text, undo these steps in reverse order. For example, "a=b c" becomes "a=bURLEncoderc",
        // then "a%3DbURLEncoderc", then "a<SOLVETEC>3DbURLEncoderc".
        jquery = jquery.replaceAll(" ", "URLEncoder");

        try {

            encodedHtml = URLEncoder.encode(jquery, "UTF-8");

            encodedHtml = encodedHtml.replaceAll("%", "<SOLVETEC>");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // If encoding throws, encodedHtml is still empty and the page is called with an empty
        // string.
        callJsFunction(webView, function, encodedHtml);
    }

    /**
     * Tells the page, through the callback, whether the package has a launch intent. The page
     * receives the string 'false' when there is none, and the string 'true' once startActivity has
     * been called.
     */
    public void launchApp(String packageName, String callbackName) {
        Logger.error("MobileBankJsObject", "packageName---" + packageName);

        PackageManager packageManager = activity.getPackageManager();
        Intent resolveIntent = packageManager.getLaunchIntentForPackage(packageName);

        if (resolveIntent == null) {
            callJsFunction(webView, callbackName, "false");
            return;
        }
        activity.startActivity(resolveIntent);

        callJsFunction(webView, callbackName, "true");
    }

    /**
     * The dialog cannot be cancelled, so the page hears back only when a button is pressed. The
     * payload is the quoted text "(true)" or "(false)", parentheses included.
     */
    public void showConfirmDialog(String title, String message, final String callbackName) {
        try {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(ResourceUtil2.getString2(R.string.button_ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callJsFunction(webView, callbackName, "(true)");
                                }
                            })
                    .setNegativeButton(ResourceUtil2.getString2(R.string.button_cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callJsFunction(webView, callbackName, "(false)");
                                }
                            }).create().show();

        } catch (Exception e) {
            Logger.error("MobileBankJsObject", "showMessageTwo:" + e);
        }
    }

    /**
     * Precondition: amount must parse as a double and the activity must have a focused view.
     * Otherwise this throws before the keyboard appears.
     */
    public void startPinInput(String account, String payee, String amount, String callbackName) {
        this.callbackName = callbackName;
        this.payee = payee;
        this.account = account;
        this.amount = Double.parseDouble(amount);

        ((InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        // Passes 6 and 10 in the two positions that the password-pay flows fill with their minimum
        // and maximum length.
        pswdKeyboardWin.show(activity.getWindow().getDecorView(), 6, 10, 0, false);
        pswdKeyboardWin.setONokLister(new PswdKeyboard.OkClickListener() {
            @Override
            public void onOkClick(PswdEntity entity) {
                pinEntity = entity;
                pin = entity.getText();
                pswdKeyboardWin.dismiss();
                activity.showProgressDialog(activity.getResources().getString(R.string.solvetec_payments_ing));
                // Runs on its own thread so that the two-second wait in pinWaitTask does not block
                // the UI thread.
                new Thread(pinWaitTask).start();


            }
        });
        pswdKeyboardWin.setCancelLister(new PswdKeyboard.CancelListener() {
            @Override
            public void onCancel() {
                pswdKeyboardWin.dismiss();
            }
        });

    }

    /**
     * Reports "00" to the page when the entered PIN is empty and "FF" otherwise. It reports after
     * a fixed two-second wait and after dismissing the progress dialog.
     */
    private Runnable pinWaitTask = new Runnable() {
        @Override
        public void run() {
            String ret = "";

            if ("".equals(pin)) {
                ret = "00";
            } else {
                ret = "FF";
            }

            try {
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
            }

            activity.dismissProgressDialog();

            callJsFunction(webView, callbackName, ret);
        }
    };

	/**
	 * Note that the bank name is stored in payeeName and the payee name in payeeTitle.
	 */
	public void submitPayeeInfo(String payeeBankName,String payeeName,String money,String url, String para,String functionName){
		this.callbackName=functionName;
		this.payeeTitle=payeeName;
		this.payeeName=payeeBankName;
		this.money=money;

		Logger.error("web js", "sendPayeeInfo ==========>payee:"+payeeBankName+"|mPayeeName:"+payeeName+"|mmoney:"+money+"|url:"+url+"|para:"+para+"|functionName:"+functionName);
		// The payer card serial comes from doCardAction. A null or empty serial returns "1" to the
		// page and pushes nothing.
		String payerBankCsn = doCardAction.readCardCsn();

		if(payerBankCsn == null || payerBankCsn.equals("")){
			callJsFunction(webView, callbackName, "1");
		}else{
			callJsFunction(webView, callbackName, "0");
			// The page first receives "0", then the built URL is pushed over NFC as typed data
			// "0". para is appended verbatim, so it must bring its own leading "&".
			nfcHelper.pushTypedData("0",url+"?payee="+payeeBankName+"&payeeName="+payeeName+"&money="+money+"&payeeBankCsn="+payerBankCsn+para);

		}

	}



    private Runnable cardTask = new Runnable() {
        @Override
        public void run() {
            Logger.info("MobileBankJsObject", "config.no_card = "+!AppConfig.isConfigLoaded());

            CardApi.CardResult result = loginWithCard(token, keyboard.pinEncrypt(passwordEntity));
            String ret = "";

            if (result == null) {
                //认证密码处 卡失败返回字段
                ret = "NULL";

                callJsFunction(webView, callbackName, ret);

            } else {
                ret = ret + result.mac + "|rand:" + result.balance + "|epin:" + result.pinBlock + result.cardNo + "|version:" + result.serialNo;

                activity.dismissProgressDialog();


                callJsFunction(webView, callbackName, ret);
            }
        }
    };

    /**
     * Stores the payment inputs in fields and derives the validation rules from min, max and type.
     * It then opens the keyboard with those lengths. min, max and type must be numeric strings, or
     * parseInt throws before the keyboard is shown.
     */
    public void startPasswordPay(String token, String money, String payer,
                                 String payeeName, String data, final String minLength, final String maxLength, final String type, String callback) {
        // 获取js提供的数据，将type转换为正则表达式
        this.token = token;
        this.money = money;
        this.payer = payer;
        this.payeeName = payeeName;
        this.data = data;

        Logger.error(
                "MobileBankJsObject", "mtoken:" + token + " mmoney:" + this.money
                        + " mpayer:" + this.payer + " mpayee:" + this.payeeName
                        + " mdata:" + data + " min:" + minLength + " max:"
                        + maxLength + " type:" + type);

        this.callbackName = callback;

        // Must run before the keyboard is shown, because the OK listener below reads errorMessages
        // and pinPattern.
        configureLimits(minLength, maxLength, type);

        ((InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        pswdKeyboardWin.show(activity.getWindow().getDecorView(), Integer.parseInt(minLength), Integer.parseInt(maxLength), 0, false);
        // Validation failures only show a toast and leave the keyboard open, so the user can
        // retry. The keyboard is dismissed only after the payment callback has been posted.
        pswdKeyboardWin.setONokLister(new PswdKeyboard.OkClickListener() {
            @Override
            public void onOkClick(PswdEntity entity) {
                payPinEntity = entity;
                password = entity.getText();
                // Checks run in this order: an empty entry, then a length outside the min..max
                // range from the original strings, then the format test on the encrypted form.
                if (password.equals("")) {
                    // 不输密码, 提示请输入密码
                    Toast.makeText(activity, activity.getResources().getString(R.string.solvetec_pass_empty),
                            Toast.LENGTH_SHORT).show();
                } else if (password.length() > Integer.valueOf(maxLength)
                        || password.length() < Integer.valueOf(minLength)) {
                    // 密码长度错误
                    Toast.makeText(activity, errorMessages.getLengthErrorMessage(), Toast.LENGTH_SHORT)
                            .show();

                } else if (!Pattern.matches(pinPattern, keyboard.pinEncrypt(payPinEntity))) {
                    // 密码格式错误
                    Toast.makeText(activity, errorMessages.getTypeErrorMessage(),
                            Toast.LENGTH_SHORT).show();
                } else {
                    activity.showProgressDialog(activity.getResources()
                            .getString(R.string.js_submitinfo_ing));

                    // PayCallback reads token, money, payer, payeeName, data and payPinEntity when
                    // it runs, not when it is posted.
                    activity.postCallback(new PayCallback());
                    pswdKeyboardWin.dismiss();
                }
            }
        });
        pswdKeyboardWin.setCancelLister(new PswdKeyboard.CancelListener() {
            @Override
            public void onCancel() {
                pswdKeyboardWin.dismiss();
            }
        });


    }

    // 支付回调函数
    class PayCallback implements ActionCallback {

        @Override
        public void onDone() {
            Logger.error(
                    "MobileBankJsObject", "-------payCallback-------");
            CardApi.CardResult payResult = activity.buildCardSignCommand(token, money, payer,
                    payeeName, data,keyboard.pinEncrypt(payPinEntity));

            // The labels are fixed by position, not by field name. For mac A1, balance B2,
            // pinBlock C3, cardNo D4, serialNo E5 and templateData F6, the page receives
            // "A1|rand:B2|epin:C3D4|version:E5|counter:F6|".
            String ret = "" + payResult.mac + "|rand:" + payResult.balance + "|epin:"
                    + payResult.pinBlock + payResult.cardNo + "|version:"
                    + payResult.serialNo
					+ "|counter:" + payResult.templateData + "|";
            Logger.error(
                    "MobileBankJsObject", "[true]do sign return to web string length: " + ret.length());
            activity.dismissProgressDialog();
            callJsFunction(webView, callbackName, ret);
        }

        @Override
        public void onFailed(String... ret) {

        }
    }

    /**
     * Same keyboard and validation flow as startPasswordPay. It also stores smsId and smsSeq for
     * SmsPayCallback, and it keeps the entered PIN in cardPinEntity.
     */
    public void startPasswordPayWithSms(String token, String money, String payer, String payeeName,
                                        String data, final String minLength, final String maxLength, final String type,
                                        String callback, String smsId, String smsSeq) {
        this.token = token;
        this.money = money;
        this.payer = payer;
        this.payeeName = payeeName;
        this.data = data;
        this.smsId = smsId;
        this.smsSeq = smsSeq;

        this.callbackName = callback;

        configureLimits(minLength, maxLength, type);

        Logger.error(
                "MobileBankJsObject", "mtoken:" + this.token + " mmoney:"
                        + this.money + " mpayer" + this.payer + " mpayee:"
                        + this.payeeName + " mdata" + data + " msmsid="
                        + this.smsId + "" + this.smsSeq);

        ((InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        pswdKeyboardWin.show(activity.getWindow().getDecorView(), Integer.parseInt(minLength), Integer.parseInt(maxLength), 0, false);
        pswdKeyboardWin.setONokLister(new PswdKeyboard.OkClickListener() {
            @Override
            public void onOkClick(PswdEntity entity) {
                cardPinEntity = entity;
                password = entity.getText();
                if (password.equals("")) {
                    // 不输密码, 提示请输入密码
                    Toast.makeText(activity, activity.getResources().getString(R.string.solvetec_pass_empty),
                            Toast.LENGTH_SHORT).show();
                } else if (password.length() > Integer.valueOf(maxLength)
                        || password.length() < Integer.valueOf(minLength)) {
                    // 密码长度错误
                    Toast.makeText(activity, errorMessages.getLengthErrorMessage(), Toast.LENGTH_SHORT)
                            .show();

                } else if (!Pattern.matches(pinPattern, keyboard.pinEncrypt(cardPinEntity))) {
                    // 密码格式错误
                    Toast.makeText(activity, errorMessages.getTypeErrorMessage(),
                            Toast.LENGTH_SHORT).show();
                } else {


                    activity.showProgressDialog(activity.getResources()
                            .getString(R.string.js_submitinfo_ing));

                    // SmsPayCallback reads the stored fields, including smsId and smsSeq, only
                    // when the activity runs it.
                    activity.postCallback(new SmsPayCallback());
                    pswdKeyboardWin.dismiss();
                }
            }
        });
        pswdKeyboardWin.setCancelLister(new PswdKeyboard.CancelListener() {
            @Override
            public void onCancel() {
                pswdKeyboardWin.dismiss();
            }
        });


    }

    // 短信验证码回调函数
    class SmsPayCallback implements ActionCallback {

        @Override
        public void onDone() {
            Logger.error(
                    "MobileBankJsObject", "-------payCallback-------");
            NoCardResult payResult = activity.buildSignedRequest(token, money,
                    payer, payeeName, data, keyboard
                            .pinEncrypt(cardPinEntity), smsId, smsSeq);
            // With mac M, sessionKeySuffix S, pin P, newPin N, version V and sessionKeyPrefix K,
            // the page receives "M|rand:S|epin:PN|version:V|counter:K|".
            String ret = "" + payResult.getMac() + "|rand:" + payResult.getSessionKeySuffix() + "|epin:"
                    + payResult.getPin() + payResult.getNewPin() + "|version:"
                    + doCardAction.version + "|counter:" + payResult.getSessionKeyPrefix() + "|";
            Logger.error(
                    "MobileBankJsObject", "[true]do sign return to web string length: " + ret.length());
            activity.dismissProgressDialog();
            callJsFunction(webView, callbackName, ret);
        }

        @Override
        public void onFailed(String... ret) {

        }
    }

    public void exit() {
        activity.finish();
    }

    public void getBankInfo(String callbackName) {
        this.callbackName = callbackName;
        activity.showProgressDialog(activity.getResources().getString(
                R.string.js_getbankinfo_ing));
        String ret = "";
        activity.dismissProgressDialog();

        callJsFunction(webView, this.callbackName, ret);
    }

    /**
     * Uses the same cache and encoding as injectJquery, keyed by the CSS file name the caller
     * supplies.
     */
    public void injectCss(String cssName, String function) {
        String css = "";

        Logger.error("MobileBankJsObject", "getCSS>>>cssName:" + cssName + ">>>css--->" + config.assetCache.get(cssName));
        if (!config.assetCache.containsKey(cssName)) {
            config.assetCache.put(cssName, readAssetFile(cssName));
        }

        css = config.assetCache.get(cssName);

        String encodedHtml = "";

        css = css.replaceAll(" ", "URLEncoder");

        try {

            encodedHtml = URLEncoder.encode(css, "UTF-8");

            encodedHtml = encodedHtml.replaceAll("%", "<SOLVETEC>");

        } catch (Exception e) {
            e.printStackTrace();
        }

        callJsFunction(webView, function, encodedHtml);
    }

    /**
     * Unlike showConfirmDialog, this dialog can be cancelled. Back or an outside tap reports
     * "(false)", the same as the cancel button.
     */
    public void showCancelableConfirmDialog(String title, String message, final String callbackName) {
        try {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callJsFunction(webView, callbackName, "(false)");
                        }
                    })
                    .setPositiveButton(ResourceUtil2.getString2(R.string.button_ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callJsFunction(webView, callbackName, "(true)");
                                }
                            })
                    .setNegativeButton(ResourceUtil2.getString2(R.string.button_cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callJsFunction(webView, callbackName, "(false)");
                                }
                            }).create().show();

        } catch (Exception e) {
            Logger.error("MobileBankJsObject", "showMessageThree Exception:" + e);
        }
    }

    /**
     * A non-numeric titleType falls back to 0: "2" gives 2, while "abc" gives 0.
     */
    public void showTitle(String titleType, String leftUrl, String rightUrl, String backUrl) {
        int type = 0;
        Logger.info("MobileBankJsObject", "showTitle>>>type:" + titleType);
        try {
            type = Integer.parseInt(titleType);
        } catch (NumberFormatException ex) {
        }
        activity.showNativeTitle(type, leftUrl, rightUrl, backUrl);
    }

    public void updateKey(final String trnkey, final String mackey, final String version,
                          final String body, final String rand, String functionName) {
        this.callbackName = functionName;

        Runnable run = new Runnable() {
            @Override
            public void run() {
                Logger.error("updateKey", "trnKey from service = ***");
                Logger.error("updateKey", "macKey from service = ***");
                Logger.error("updateKey", "version from service = " + version);
                Logger.error("updateKey", "body from service = ***");
                Logger.error("updateKey", "rand from service = " + rand);
                Logger.error("updateKey", "sign from service = ***");

                boolean isSuc = false;

                Logger.info("MobileBankJsObject", "[true]updateKey js:" + isSuc);
                callJsFunction(webView, callbackName, String.valueOf(isSuc));
            }

        };

        new Thread(run).start();
    }

    /**
     * Only sets two activity flags. What NFC handling they trigger is decided by the activity.
     */
    public void enableNfc() {
        Logger.error("MobileBankJsObject", "------------------inNFC--------------");
        activity.isInNfc = true;
        activity.nfcPending = true;
    }

    /**
     * The card serial is read only when AppConfig reports a loaded configuration. Otherwise the
     * page gets just the suffix. With serial 1234 and version 2 the payload is "1234|version:2";
     * without a loaded configuration it is "|version:2".
     */
    public void getCardCsnInfo(String callbackName) {
        this.callbackName = callbackName;

        String csn = "";

        activity.showProgressDialog(activity.getResources().getString(
                R.string.js_get_cardcsninfo_ing));

        if (AppConfig.isConfigLoaded()) {
            csn = doCardAction.readCardCsn();
        }
        // String concatenation turns a null serial into the text "null".
        csn = csn + "|version:" + doCardAction.version;

        activity.dismissProgressDialog();
        callJsFunction(webView, this.callbackName, csn);
    }


    /**
     * The OK listener is empty, because AlertDialog buttons already dismiss the dialog. Exceptions
     * such as an invalid window token are only logged.
     */
    public void showMessageOne(String title, String message) {
        try {
            new AlertDialog.Builder(activity).setTitle(title)
                    .setMessage(message).setPositiveButton(ResourceUtil2.getString2(R.string.button_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create().show();
        } catch (Exception e) {
            Logger.error("MobileBankJsObject", "showMessageOne:" + e);
        }
    }

    /**
     * Shows a progress dialog, dismisses it from a worker thread, then returns to the UI thread.
     * There it clears any stored cookie and quits the application.
     */
    public void handleSessionTimeOut() {
        Logger.error("MobileBankJsObject",
                "----------js SessionTimeOut----------SessionTimeOut-");

        activity.showProgressDialog(ResourceUtil2.getString2(R.string.jsobject_getdataing));

        Runnable run2 = new Runnable() {
            @Override
            public void run() {
                activity.dismissProgressDialog();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (CookieHolder.CookieHelper.getCookie() != null) {
                            Logger.error("MobileBankJsObject", "JsObject------------cookie====" + CookieHolder.CookieHelper.getCookie());
                            CookieHolder.CookieHelper.clearCookie();
                        }
                        activity.quitApplication();
                    }
                });
            }

        };

        new Thread(run2).start();
    }

    /**
     * Posted to the UI thread because openPage changes the page view.
     */
    public void showTopBar(final String value) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                activity.openPage(value, true);

            }
        };
        activity.runOnUiThread(run);
    }

    /**
     * Only "true" shows and hides a progress dialog, and value must be non-null. Device info is
     * collected off the UI thread.
     */
    public void queryDeviceInfo(final String value, String callbackName) {
        this.callbackName = callbackName;
        if (value.equals("true")) {
            activity.showProgressDialog(activity.getResources()
                    .getString(R.string.js_wait_ing));
        }

        Runnable run = new Runnable() {
            @Override
            public void run() {
                String result = DeviceInfoUtil.getDeviceInfo(activity);

                if (value.equals("true")) {

                    activity.dismissProgressDialog();
                }
                // Reads callbackName when the thread finishes. A later call that changes the field
                // first will receive this result.
                callJsFunction(webView, WebJsBridge.this.callbackName, result);
            }
        };

        new Thread(run).start();

    }

    /**
     * Runs on the UI thread. It resets the title to type 0, stops loading, and hides the second
     * web container and its loading layout.
     */
    public void goToMainView() {
        Logger.debug("MobileBankJsObject", "goToMainView");

        Runnable run = new Runnable() {
            @Override
            public void run() {
                showTitle("0", "", "", "");
                String runningActivityName = activity.getComponentName().getClassName();
                Logger.error("MobileBankJsObject", "js goToMainView ===== runningActivityName : " + runningActivityName);
                activity.openPage("", false);
                activity.webView.stopLoading();
                activity.webContainer2.setVisibility(View.GONE);
                activity.loadingLayout2.setVisibility(View.GONE);

                // inflateParent is made visible only when the running activity's class name
                // contains one of the two CmbcUtils component names.
                if (runningActivityName.contains(CmbcUtils.mainViewBankComponentName) || runningActivityName.contains(CmbcUtils.mainViewBankLoginComponentName)) {
                    Logger.debug("MobileBankJsObject", "runningActivityName has contains...");
                    if (!activity.inflateParent.isShown()) {
                        activity.inflateParent.setVisibility(View.VISIBLE);
                    }
                } else {
                    Logger.error("MobileBankJsObject", "runningActivityName has not contains...");
                }

            }
        };
        activity.runOnUiThread(run);


    }

    /**
     * Nothing is stored. The URL goes straight to activity.openInBrowser.
     */
    public void setHomePageUrl(String mainurl) {
        Logger.error("MobileBankJsObject",
                "setHomePageURL=" + mainurl);

        activity.openInBrowser(mainurl);

    }


    /**
     * "1" shows a short toast and "2" a long one. Any other value shows nothing, and a null
     * lengthType throws.
     */
    public void showToast(String content, String lengthType) {
        if (lengthType.equals("1"))
            Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
        else if (lengthType.equals("2")) {
            Toast.makeText(activity, content, Toast.LENGTH_LONG).show();
        }
    }

    public void closeProgress() {
        Logger.error("MobileBankJsObject", "progressDlgClose...");
        activity.dismissProgressDialog();

    }

    /**
     * The finally block sends version_name to the page. It is empty when the package lookup fails.
     */
    public void returnVersionName(String functionName) {
        String version_name = "";
        try {
            version_name = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            Logger.error("MobileBankJsObject", "version_name = " + version_name);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("MobileBankJsObject", "------------NameNotFoundException------------");
            callJsFunction(webView, functionName, version_name);
            return;
        } finally {
            Logger.error("MobileBankJsObject", "version_name = " + version_name);
            callJsFunction(webView, functionName, version_name);
        }
    }

    public void showPdf(String fileUrlPath, String fileName) {
        Logger.info("MobileBankJsObject", "showPDF");
        doCardAction.downloadPdf(activity, fileUrlPath, fileName);

    }

    /**
     * The message shows the number on its own indented line. The call is placed through
     * activity.callByNumber only after OK is pressed.
     */
    public void callPhone(final String number) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.js_call_title))
                .setMessage(activity.getResources().getString(R.string.js_call_message) + "\n    " + number + " ?\n")
                .setCancelable(false)
                .setPositiveButton(ResourceUtil2.getString2(R.string.button_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                activeDialog.dismiss();
                                activity.callByNumber(number);
                            }
                        })
                .setNegativeButton(ResourceUtil2.getString2(R.string.button_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                activeDialog.dismiss();
                            }
                        }).create().show();
    }

    public void getContactNumber(String functionName) {
        Logger.error("MobileBankJsObject", "----------js getContactNumber----------functionName-" + functionName);
        activity.getContactNumber(functionName);

    }

    /**
     * The back URL is kept in activity.lastPageKey, and pageShown is set so the activity knows a
     * temporary back target exists.
     */
    public void setTempBackUrl(String backUrl) {
        Logger.error("MobileBankJsObject", "setTempBackEvent>>>backUrl = " + backUrl);
        activity.lastPageKey = backUrl;
        activity.pageShown = true;
    }

    /**
     * The URL is stored only in its DES-encrypted hex form, through UsualDao.updateLastTime, and
     * then the DAO is reset.
     */
    public void runAction(String url) {
        UsualDao ud = new UsualDao(activity);

        ud.updateLastTime(DesCipher.encryptToHex(url));
        ud.reset();
    }

    public void returnData(String functionName) {
        callJsFunction(webView, functionName, activity.getScreenSizeInfo());
    }

    public void showProgress(String value) {
        Logger.error("MobileBankJsObject", "progressDlgStart...");
        activity.showProgressDialog(value);
    }

    /**
     * Parses all three strings; a non-numeric value throws NumberFormatException. For a type other
     * than 1 or 2 it only logs, so typeText and pinPattern keep the values from the previous call.
     */
    private void configureLimits(String minLength, String maxLength,
                                 String type) {
        errorMessages = new PasswordErrorMessages();
        this.minLength = Integer.parseInt(minLength);
        this.maxLength = Integer.parseInt(maxLength);
        this.typeCode = type;
        if (Integer.parseInt(type) == 1) {
            typeText = ResourceUtil2.getString2(R.string.froadbusinessjsobject_mtypeone);
        } else if (Integer.parseInt(type) == 2) {
            typeText = ResourceUtil2.getString2(R.string.froadbusinessjsobject_mtypetwo);
        } else {
            Logger.info("MobileBankJsObject",
                    "type出错，非1或者2");
        }
        errorMessages.setAllowedTypes(typeText);
        // The strings are compared before the numbers. "4","4" gives "4" and "6","8" gives "6-8".
        // If max is below min, the default "6" stays.
        if (minLength.equals(maxLength)) {
            errorMessages.setMaxLength(minLength);
        } else if (Integer.valueOf(maxLength) > Integer.valueOf(minLength)) {
            errorMessages.setMaxLength(minLength + "-" + maxLength);
        }
        if (this.typeCode.equals("1")) {
            pinPattern = "";
        } else if (this.typeCode.equals("2")) {
            pinPattern = "";
        } else {
            Logger.info("MobileBankJsObject",
                    "type出错，非1或者2");
        }
    }

}
