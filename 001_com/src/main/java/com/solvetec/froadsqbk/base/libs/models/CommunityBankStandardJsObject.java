/*
 * Connects JavaScript in the host activity's WebView to native features. handWebInterface parses a
 * prompt message as JSON, reads nativeMethodName and reflectively calls the public method of that
 * name, passing the raw message. Each FFT_ handler usually turns the message's functionName into a
 * "javascript:window." callback, then either answers at once or stores the callback in a
 * per-feature field and starts native work: permission requests, activities started for a result,
 * broadcasts, worker threads or the password keyboard. Answers reach the page through invokeJS,
 * which loads the callback as a javascript: URL on the UI thread. Login handling shares static
 * flags and broadcast action names with the registered receiver.
 */
package com.solvetec.froadsqbk.base.libs.models;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.solvetec.froadsqbk.base.libs.R;
import com.solvetec.froadsqbk.base.libs.SQApplication;
import com.cn.solvetec.mobileplatform.xml.DeviceInfo;
import com.solvetec.froadsqbk.base.libs.managers.ISocialBankHandler;
import com.solvetec.froadsqbk.base.libs.managers.ISocialBankLoginHandler;
import com.solvetec.froadsqbk.base.libs.managers.ModuleEvent;
import com.solvetec.froadsqbk.base.libs.managers.ModulesManager;
import com.solvetec.froadsqbk.base.libs.managers.SocialBankOperationManager;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.solvetec.froadsqbk.base.libs.managers.permission.listener.single.DialogOnDeniedPermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.solvetec.froadsqbk.base.libs.modules.permission.PermissionRequester;
import com.solvetec.froadsqbk.base.libs.modules.pay.PayModuleManager;
import com.cn.solvetec.mobileplatform.codec.RsaPublicKeyLoader;
import com.solvetec.froadsqbk.base.libs.modules.gesturelock.GestureLockManager;
import com.solvetec.froadsqbk.base.libs.modules.gesturelock.IGestureCallbackListener;
import com.solvetec.froadsqbk.base.libs.modules.wxshare.ShareModuleManager;
import com.solvetec.froadsqbk.base.libs.services.NotificationService;
import com.solvetec.froadsqbk.base.libs.utils.JsonUtil;
import com.cn.solvetec.Util.Logger;
import android.text.TextUtils;
import com.cn.solvetec.mobileplatform.moudel.business.CommunityBankJsObject;
import com.cn.solvetec.mobileplatform.moudel.business.ValueAddedMainActivity;
import com.cn.solvetec.mobileplatform.util.GpsLocation;
import com.solvetec.froadsqbk.base.libs.widgets.CommonDialog;
import com.cn.solvetec.keyboard.SolvetecKeyboard;
import com.cn.solvetec.keyboard.PswdEntity;
import com.cn.solvetec.keyboard.PswdKeyBoardWin;
import com.cn.solvetec.keyboard.PswdKeyboard;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class CommunityBankStandardJsObject extends CommunityBankJsObject {

    private final String TAG = "CommunityBankJsObject";
    /**
     * Host activity, used as the Context for dialogs, intents and broadcasts, and as the owner of
     * the webview that every answer is sent to.
     */
    ValueAddedMainActivity mContext = null;
    SocialBank mSocialBank;
    /**
     * Text of the last InterruptedException caught in getGpsInApp; it stays set across later calls
     * because nothing in this class resets it.
     */
    String exception;
    /**
     * Each callback field holds a full "javascript:window.name" prefix, or null when the request
     * had no functionName. A new request of the same kind overwrites the stored value, so only the
     * latest pending request per feature can be answered through the getters.
     */
    private String jsQRCodeCallbackFunction = null;
    private String jsNetWorkCallbackFunction = null;
    private String jsTakePhotoCallbackFunction = null;
    private String jsShareCallbackFunction = null;
    private String jsCombLoginCallbackFunction = null;
    private String jsGestureSetCallbackFunction = null;
    /**
     * Activity class started for QR scanning. Static, so a value given to setQRScanActivity
     * applies to every instance.
     */
    static Class<?> QRScanActivity = null;
    /**
     * Unlike the callback fields, this holds the raw name from the pay-code request, with no
     * javascript:window. prefix.
     */
    private String functionName = null;
    /**
     * Password keyboard popup that is currently open, or null. showKeyBorad opens a new one only
     * while this is null, and the dismiss listener sets it back to null.
     */
    PswdKeyBoardWin keyboard = null;
    /**
     * Used on a worker thread to pin-encrypt the entered password before it is RSA-encrypted for
     * the page.
     */
    SolvetecKeyboard fkb = new SolvetecKeyboard();
    /**
     * With 3 tries and 3000 ms between them, a lookup that never succeeds blocks its thread for
     * about 9 seconds: three location reads, each followed by a sleep.
     */
    final int GPS_RETRY_TIMES = 3;
    final int GPS_RETRY_DELAY = 3000; // Milliseconds

    /**
     * Static login state shared by all instances. FFT_LoginInfo_Service sets this flag to true and
     * clears it only when login data is requested by broadcast; FFT_openLogin_Service sets it to
     * true after it launches the login activity.
     */
    public static boolean FFT_LoginInfo_Service = false;
    public static boolean loginState = false;
    /**
     * The broadcast action names are never assigned in this class. The receiver, registerBroadcast
     * and the login and logout handlers read them at call time, so they must be set before those
     * handlers run.
     */
    public static String LOGININFO_ACTION = "";
    public static String SEND_LOGININFO_ACTION = "";
    public static String SEND_OUTLOGININFO_ACTION = "";

    static {
        try {
            // The scanner activity is looked up by name when the class loads, so there is no
            // compile-time reference to it. If the class is absent, the field stays null until
            // setQRScanActivity assigns one.
            QRScanActivity = Class.forName("com.solvetec.app.zxing.activity.MipcaActivityCapture");
        } catch (ClassNotFoundException e) {
            QRScanActivity = null;
        }
    }

    /**
     * socialBank supplies the index URL that FFT_GeneratePayCode_Service shows in the error view
     * when the network is down.
     */
    public CommunityBankStandardJsObject(ValueAddedMainActivity context, SocialBank socialBank) {
        super(context);
        mContext = context;
        mSocialBank = socialBank;
    }

    /**
     * This getter and the ones below return the callback stored by the latest matching FFT_
     * request: a javascript:window. prefix, or null.
     */
    public String getJsNetWorkCallbacjFunctionName() {
        return jsNetWorkCallbackFunction;
    }

    public String getJsQRCodeCallbacjFunctionName() {
        return jsQRCodeCallbackFunction;
    }

    public String getJsTakePhotoCallbacjFunctionName() {
        return jsTakePhotoCallbackFunction;
    }

    public String getJsShareCallbacjFunctionName() {
        return jsShareCallbackFunction;
    }

    public String getJsCombLoginCallbacjFunctionName() {
        return jsCombLoginCallbackFunction;
    }

    public String getJsCombIsLoginCallbacjFunctionName() {
        return jsCombIsLoginCallbackFunction;
    }

    public String getJsCombOpenLoginCallbacjFunctionName() {
        return jsCombOpenLoginCallbackFunction;
    }

    /**
     * 解析 JSON 中的 functionName，返回 javascript:window.xxx 形式的回调
     *
     * @param str
     * @return
     */
    private String getCallbackFunctionName(String str) {
        // Logs the raw message, then builds the callback prefix. For
        // {"functionName":"returnNetworkInfo"} it returns "javascript:window.returnNetworkInfo".
        // Callers append "('{...}')" to get a URL that the WebView runs as script.
        Logger.info(TAG, "getCallbackFunctionName strJson=" + str);
        Map<String, String> map = JsonUtil.paseJson(str);
        String callbackName = (String) map.get("functionName");

        // A missing or empty functionName yields null, and most callers treat null as "do not
        // answer the page".
        if (callbackName == null || callbackName.length() == 0)
            return null;
        return "javascript:window." + callbackName;
    }

    /**
     * Encrypts the string's bytes, taken in the platform default charset, with the shared RSA
     * public key loader and returns that loader's encoded output unchanged.
     */
    public String getEncryptWord(String str) {
        String enCode = RsaPublicKeyLoader.getInstance().encrypt(str.getBytes());
        return enCode;
    }

    /**
     * js 注册 获取登录数据 监听广播
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            Logger.info(TAG, "社区 接收广播 action=" + LOGININFO_ACTION);
            // Only LOGININFO_ACTION is handled, with the same decision as FFT_LoginInfo_Service.
            // If there is no joint login data, or the handler asks to force a login, the login
            // activity is started with request code 200. Otherwise the activity is told to read
            // the login data again through funLoginNotice.
            if (arg1.getAction().equals(LOGININFO_ACTION)) {
                Logger.info(TAG,"社区 接收广播 getAction()");

                // The handler registered under id 2 is cast to ISocialBankLoginHandler, so a
                // handler of any other type there would throw ClassCastException.
                ISocialBankHandler handler = SocialBankOperationManager.getInstance().getOperationHandler(2);
                if(handler != null){
                    String logInData = ((ISocialBankLoginHandler)handler).getJointLoginData();
                    boolean isForce  = ((ISocialBankLoginHandler)handler).forceLogin();
                    if(TextUtils.isEmpty(logInData) || isForce) {
                        Logger.info(TAG,"社区 接收广播 从新跳转登陆界面");
                        // 从新跳转登陆界面
                        Class<?> loginCls = ((ISocialBankLoginHandler)handler).getJointLoginActivity();
                        // If the handler gives no login activity, nothing happens and the page
                        // gets no answer.
                        if (loginCls != null) {
                            Intent intent = new Intent(mContext,loginCls);
                            intent.putExtra("fromActivity", "ValueAddedMainActivity");
                            mContext.startActivityForResult(intent, 200);
                        }
                    }else{
                        Logger.info(TAG,"社区 接收广播 重新获取登陆数据");
                        // 从新获取登陆数据
                        mContext.funLoginNotice();
                    }
                }

            }
        }
    };

    /**
     * 获取手机网络情况
     * 
     * @param strJson
     *            : { "functionName": "returnNetworkInfo" }
     */
    public void FFT_GetNetworkInfo_Service(String strJson) {
        // Stores the callback before asking the activity for network info and passing that info to
        // pushNetworkInfo. The name stays readable through getJsNetWorkCallbacjFunctionName.
        String callbackFunctionName = getCallbackFunctionName(strJson);
        setNetWorkCallbackFunction(callbackFunctionName);
        String result = mContext.getNetworkInfo();
        mContext.pushNetworkInfo(result);
    }

    /**
     * 二维码扫描，返回二维码内容
     *
     * @param strJson
     */
    public void FFT_QRCode_Service(String strJson) {
        String callbackFunctionName = getCallbackFunctionName(strJson);
        setQRCodeCallbackFunction(callbackFunctionName);
        Map<String, String> map = JsonUtil.paseJson(strJson);
        // The message is parsed a second time here to read options beyond functionName.
        String need_manual_input  = map.get("need_manual_input");

        // Only a case-insensitive "true" turns manual input on. A missing key or any other value,
        // such as "yes", gives false.
        final boolean needManualInput = (need_manual_input == null) ? false : need_manual_input.equalsIgnoreCase("true");
        MultiplePermissionsListener multDialogListener = new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // The scanner starts only when every requested permission is granted, with request
                // code 100 and FLAG_ACTIVITY_CLEAR_TOP. A partial grant is only logged and the
                // page is not answered.
                if (report.areAllPermissionsGranted()) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, QRScanActivity);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The extra key is spelled need_maunual_input, unlike the JSON key; a
                    // receiving activity must read this exact spelling.
                    intent.putExtra("need_maunual_input", needManualInput);
                    mContext.startActivityForResult(intent, 100);

                } else {
                    Logger.error(TAG, "FFT_QRCode_Service hasn't get permission to do the operation");
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, final PermissionToken token) {
                // Rationale dialog. Each button resolves the Dexter token: the positive listener
                // cancels the request and the negative one continues it. The dialog's fifth
                // argument is false.
                CommonDialog dialog = new CommonDialog(mContext,
                        mContext.getString(R.string.sq_base_permission_rationale_scan_title),
                        mContext.getString(R.string.sq_base_permission_rationale_scan_message),
                        mContext.getString(R.string.sq_alert_dialog_cancel),
                        mContext.getString(R.string.sq_alert_dialog_comfirm), false);
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        token.cancelPermissionRequest();
                    }
                });
                dialog.setNegativeListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        token.continuePermissionRequest();
                    }
                });
                dialog.show();
            }
            };

        // The permissions to ask for are chosen inside PermissionRequester.requestMultiple; only
        // the listener and the activity are passed from here.
        PermissionRequester requester = PermissionRequester.getInstance();
        requester.requestMultiple(multDialogListener, mContext);
    }

    /**
     * 生成条形码
     */
    public void FFT_GeneratePayCode_Service(String strJson) {
        Logger.debug(TAG, "FFT_GeneratePayCode_Service :" + strJson);
        final Map<String, String> map = JsonUtil.paseJson(strJson);
        // Both names are stored exactly as given, without getCallbackFunctionName's prefix.
        // qrCodeCallback goes into the same field that FFT_QRCode_Service uses.
        setFunctionName(map.get("functionName"));
        setQRCodeCallbackFunction(map.get("qrCodeCallback"));

        // Deferred pay step. When the network is connected, the whole parsed map is sent to the
        // module manager as event id 3; otherwise the activity shows its load-error view for the
        // bank's index URL.
        Runnable payAction = new Runnable() {
            @Override
            public void run() {
                if (mContext.isNetworkConnected(mContext)) {
                    ModuleEvent moduleEvent = new ModuleEvent(3, map);
                    ModulesManager.getInstance().handleModuleEvent(moduleEvent);
                } else {
                    mContext.showLoadErrorView(mSocialBank.getIndexUrl());
                }
            }
        };

        String needConfirm = map.get("requireGestureValidation");
        // Gesture validation is the default. Only a case-insensitive "false" skips it: "FALSE"
        // runs payAction at once, while a missing key or "no" wraps payAction in event id 4 and
        // hands it to the module manager instead of running it here.
        if (needConfirm == null || !needConfirm.toLowerCase().equals("false")) {
            ModuleEvent moduleEvent = new ModuleEvent(4, payAction);
            ModulesManager.getInstance().handleModuleEvent(moduleEvent);
        } else {
            payAction.run();
        }
    }

    /**
     * 拍照
     * 
     * @param strJson
     *            : { "functionName": "..." }
     */
    public void FFT_Take_Photo_Service(String strJson) {
        // The photo callback is stored before permission is requested. If the user denies, it
        // stays stored and the page gets no answer.
        setTakePhotoCallbackFunction(getCallbackFunctionName(strJson));

        PermissionListener mDialogCameraPermissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                // Photo capture starts only from the granted callback; a plain denial does nothing
                // in this listener.
                mContext.takePhotos();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, final PermissionToken token) {
                CommonDialog dialog = new CommonDialog(mContext,
                        mContext.getString(R.string.sq_base_permission_rationale_camera_title),
                        mContext.getString(R.string.sq_base_permission_rationale_camera_message),
                        mContext.getString(R.string.sq_alert_dialog_cancel),
                        mContext.getString(R.string.sq_alert_dialog_comfirm), false);
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        token.cancelPermissionRequest();
                    }
                });
                dialog.setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        token.continuePermissionRequest();
                    }
                });
                dialog.show();
            }
        };

        // Denied-dialog text: the camera denial message, a blank line, then the instructions for
        // changing the setting.
        String callPhoneDeniedDlgMsg = mContext.getString(R.string.sq_base_camera_permission_denied_dialog_msg) + "\n" + "\n"+ mContext.getString(R.string.sq_base_permission_denied_dialog_setmethod);;
        DialogOnDeniedPermissionListener deniedDialogListener = DialogOnDeniedPermissionListener.Builder.withContext(mContext)
            .withTitle(R.string.sq_base_camera_permission_denied_dialog_title)
            .withMessage(callPhoneDeniedDlgMsg)
            .withButtonText(R.string.sq_base_permission_rationale_settings_button_text)
            .withCancleButtonText(R.string.sq_base_str_cancel)
            .setRightListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    PermissionRequester requester = PermissionRequester.getInstance();
                    requester.openAppSettings(mContext);
                }
            }).setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).build();

        // The composite listener forwards each Dexter result to both listeners: the one that takes
        // the photo and the one that shows the permanent-denial dialog.
        CompositePermissionListener dialogCameraPermisstionListener = new CompositePermissionListener(mDialogCameraPermissionListener, deniedDialogListener);
        PermissionRequester requester = PermissionRequester.getInstance();
        // The camera request goes through requestSilently, while FFT_CallTel_Service uses request
        // on the same requester.
        requester.requestSilently(dialogCameraPermisstionListener);
    }


    /**
     * 获取手机店铺唯一id
     *
     * @param strJson
     *            : { "functionName": "..." }
     */
    public void FFT_GetDevicesToken_Service(String strJson) {
        Logger.debug(TAG, "FFT_GetDevicesToken_Service ：" + strJson);
        String callbackFunctionName = getCallbackFunctionName(strJson);
        // The device id is sent only when a callback was supplied, as {"devicesToken":"<Android
        // ID>"} inside single quotes.
        if (callbackFunctionName != null) {
            // 手机店铺唯一id
            String strtoken = DeviceInfo.getAndroidId(mContext);
            String jsFun = callbackFunctionName + "('{\"devicesToken\":\"" + strtoken + "\"}')";
            invokeJS(mContext.webview, jsFun);
        }
    }

    /**
     * 获取手机GPS
     *
     * @param strJson
     *            : { "functionName": "..." }
     */
    public void FFT_GPS_Service(String strJson) {
        // The callback is computed before the thread starts so the Runnable can capture it as a
        // final local.
        final String callbackFunctionName = getCallbackFunctionName(strJson);
        Logger.error(TAG, "441 GPS" + callbackFunctionName);

        // The lookup runs on its own thread because getGpsInApp may sleep for several seconds.
        // invokeJS moves the answer back to the UI thread.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                GpsLocation gps = getGpsInApp();
                String content = "";
                if (gps != null) {
                    // 成功获取GPS信息
                    content = "\"latitude\":\"" + gps.getLatitude() + "\"," +
                            "\"longitude\":\"" + gps.getLongitude() + "\"," +
                            "\"province\":\"" + gps.getProvince() + "\"," +
                            "\"city\":\"" + gps.getCity() + "\"," +
                            "\"city_code\":\"" + gps.getCityCode() + "\"," +
                                "\"district\":\"" + gps.getDistrict() + "\"," +
                                "\"street\":\"" + gps.getStreet() + "\"," +
                            "\"street_number\":\"" + gps.getStreetNumber() + "\"";

                    // Example: a callback of javascript:window.onGps gives
                    // javascript:window.onGps('{"latitude":"...","longitude":"...",...}').
                    String jsFun = callbackFunctionName + "('{" + content + "}')";
                    invokeJS(mContext.webview, jsFun);
                } else {
                    // gps获取失败时
                    content = exception;
                    // On failure the page receives an empty object instead of location fields.
                    invokeJS(mContext.webview, callbackFunctionName + "('{}')");
                }
            }
        });
        thread.start();
    }

    /**
     * Reads the activity's location up to three times and sleeps 3000 ms after each null result.
     * The counter advances only after a sleep finishes. An interrupted sleep records the exception
     * text and retries without counting, so interrupts lengthen the loop. Three null reads mean
     * three sleeps, about 9000 ms, and a null return; a first-try hit returns at once without
     * sleeping.
     */
    GpsLocation getGpsInApp() {
        GpsLocation gps = null;
        // 只有成功等待后才计入重试次数
        for (int i = 0; i < GPS_RETRY_TIMES; ) {
            gps = mContext.getLocation();
            if (gps != null)
                break;
            try {
                Thread.sleep(GPS_RETRY_DELAY);
                i++;
            } catch (InterruptedException e) {
                e.printStackTrace();
                exception = e.toString();
            }
        }

        return gps;
    }

    // 调用登陆模块
    public void FFT_LoginInfo_Service(String strJson) {
        // The flag is set before any checks and stays true unless the broadcast branch below
        // clears it, which includes the case where no login handler is registered.
        FFT_LoginInfo_Service = true;

        // 1.调用登陆接口
        // 2.注册登陆数据广播
        // 3.发送广播请求数据
        String callbackFunctionName = getCallbackFunctionName(strJson);
        setCombLoginCallbackFunction(callbackFunctionName);

        ISocialBankHandler handler = SocialBankOperationManager.getInstance().getOperationHandler(2);
        if(handler != null){
            String logInData = ((ISocialBankLoginHandler)handler).getJointLoginData();
            boolean isForce  = ((ISocialBankLoginHandler)handler).forceLogin();
            // Empty login data, or a forced login, sends the user to the login activity with
            // request code 200; the same rule is used in the receiver.
            if(TextUtils.isEmpty(logInData) || isForce){
                Class<?> loginCls = ((ISocialBankLoginHandler)handler).getJointLoginActivity();
                if (loginCls != null) {
                    Intent intent = new Intent(mContext, loginCls);
                    intent.putExtra("fromActivity", "ValueAddedMainActivity");
                    mContext.startActivityForResult(intent, 200);
                }
            }else{
                Logger.info(TAG,"社区 开始注册广播");
                FFT_LoginInfo_Service = false;
                // The receiver is registered before the request is broadcast, so a reply on
                // LOGININFO_ACTION arriving right after the send is caught.
                registerBroadcast();
                Logger.info(TAG, "社区 SEND_LOGININFO_ACTION=" + SEND_LOGININFO_ACTION);
                // Asks for the login data by broadcasting SEND_LOGININFO_ACTION with no extras.
                Intent intent = new Intent(SEND_LOGININFO_ACTION);
                mContext.sendBroadcast(intent);
            }
        }
    }

    /**
     * js注册获取登录信息广播
     */
    private void registerBroadcast() {
        Logger.info(TAG, "registerBroadcast LOGININFO_ACTION= " + LOGININFO_ACTION);
        // The filter matches only LOGININFO_ACTION. Maximum priority places this receiver first
        // when that action is sent as an ordered broadcast.
        IntentFilter filter = new IntentFilter();
        filter.addAction(LOGININFO_ACTION);
        filter.setPriority(Integer.MAX_VALUE);
        // Registered on the host activity, which therefore owns the receiver's lifetime.
        mContext.registerReceiver(myReceiver, filter);
    }

    /**
     * 提交密码键盘点击事件
     * 
     * @param strJson
     *            : { "functionName": "..." }
     */
    public void FFT_CipherKeyboard_Service(String strJson) {
        Map<String, String> map = JsonUtil.paseJson(strJson);

        // With no parsed map the request is ignored and no keyboard is shown.
        if (map != null) {
            String fftType = map.get("fft_Parameter");

            String pwdMinLength = map.get("fft_pwdMinLength");
            // Defaults apply only to missing keys: minimum length 6, maximum 20, keyboard type
            // "1", plaintext false. For example, {"fft_pwdMinLength":"4"} gives lengths 4 to 20.
            // Non-numeric values fail later in Integer.parseInt inside showKeyBorad.
            pwdMinLength = pwdMinLength == null ? "6" : pwdMinLength;
            String pwdMaxLength = map.get("fft_pwdMaxLength");
            pwdMaxLength = pwdMaxLength == null ? "20" : pwdMaxLength;
            final String mreply = getCallbackFunctionName(strJson);

            String kbytpe = map.get("fft_type");
            kbytpe = (kbytpe == null) ? "1" : kbytpe;

            boolean plaintext = false;
            String strplaintext = map.get("fft_plaintext");
            strplaintext = (strplaintext == null) ? "false" : strplaintext;
            // Boolean.valueOf is true only for a case-insensitive "true"; any other text gives
            // false.
            plaintext = Boolean.valueOf(strplaintext);

            // fft_Parameter is passed through unchanged and echoed back to the page with the
            // encrypted password.
            showKeyBorad(fftType, pwdMinLength, pwdMaxLength, mreply, kbytpe, plaintext);
        }
    }

    /**
     * 查询是否已设置手势密码
     *
     * @param strJson
     *            : []
     */
    public void FFT_IsSetGesturePwd_Service(String strJson) {
        Logger.debug(TAG, "FFT_IsSetGesturePwd_Service :" + strJson);
        GestureLockManager mgr = GestureLockManager.getModuleManager();
        String callbackFunctionName = getCallbackFunctionName(strJson);
        boolean isSet = false;
        // Without a gesture lock module, the answer is "not set".
        if (mgr != null) {
            isSet = mgr.hasSetGestureLock();
        }

        if (callbackFunctionName != null) {
            // Answers {"state":"1"} when a gesture lock is set and {"state":"0"} otherwise. If no
            // callback was given, the page gets no answer.
            String jsonResp = "{\"state\":\"" + (isSet ? "1" : "0") + "\"}";
            String jsFun = callbackFunctionName + "('" + jsonResp + "')";
            invokeJS(mContext.webview, jsFun);
        }
    }
    /**
     * 设置手势密码
     *
     * @param strJson
     *            : []
     */
    public void FFT_SetGesturePwd_Service(String strJson) {
        Logger.debug(TAG, "FFT_IsSetGesturePwd_Service :" + strJson);
        Map<String, String> map = JsonUtil.paseJson(strJson);

        GestureLockManager mgr = GestureLockManager.getModuleManager();
        String callbackFunctionName = getCallbackFunctionName(strJson);
        // Set js Callback function
        setJsGestureSetCallbackFunction(callbackFunctionName);
        if (mgr != null) {
            IGestureCallbackListener listener = new IGestureCallbackListener() {
                // A completed setup answers state "0"; the key bytes passed in are not sent to the
                // page.
                @Override public void onGestureLockSetupDone(byte[] gesturePasswordKey) {
                    String callbackFunctionName = getJsGestureSetCallbackFunction();
                    if (callbackFunctionName != null) {
                        String jsonResp = "{\"state\":\"" + "0" + "\"}";
                        String jsFun = callbackFunctionName + "('" + jsonResp + "')";
                        invokeJS(mContext.webview, jsFun);
                    }
                }

                // Failed attempts and the verify events produce no answer; only completion or
                // cancellation reaches the page.
                @Override public void onGestureLockSetupFail(byte retryLeft) {

                }

                @Override
                public void onGestureLockSetupCanceled() {
                    // Cancelling setup answers state "1".
                    String callbackFunctionName = getJsGestureSetCallbackFunction();
                    if (callbackFunctionName != null) {
                        String jsonResp = "{\"state\":\"" + "1" + "\"}";
                        String jsFun = callbackFunctionName + "('" + jsonResp + "')";
                        invokeJS(mContext.webview, jsFun);
                    }
                }

                @Override
                public void onGestureLockVerifyPass() {

                }
                @Override public void onGestureLockVerifyFail(byte retryLeft) {

                }

                @Override
                public void onGestureLockCanceled() {

                }
            };
            // The gesture setup screen is opened with this listener, which reports the outcome
            // asynchronously.
            mgr.gotoSetGestureLock(mContext, listener);
        } else {
            // Without a gesture lock module, the page is told state "1", the same as a cancelled
            // setup.
            if (callbackFunctionName != null) {
                String jsonResp = "{\"state\":\"" + "1" + "\"}";
                String jsFun = callbackFunctionName + "('" + jsonResp + "')";
                invokeJS(mContext.webview, jsFun);
            }
        }
    }

    /**
     * 第三方平台支付
     * 
     * @param strJson
     */
    public void FFT_ThirdPlatformPay_Service(String strJson) {
        Map<String, String> map = JsonUtil.paseJson(strJson);
        // An unparseable message is ignored. Otherwise the whole map goes to the pay module, and
        // no callback is stored here.
        if (map == null) {
            return;
        }
        PayModuleManager.getInstance().startPay(map);
    }

    /**
     * 多渠道选择接口
     *
     * @param strJson
     *            : []
     */
    public void FFT_openLogin_Service(String strJson) {
        // Unlike FFT_LoginInfo_Service, this opens the login activity without checking for
        // existing login data. The flag is set only after the activity has actually been started.
        setCombOpenLoginCallbackFunction(getCallbackFunctionName(strJson));

        ISocialBankHandler handler = SocialBankOperationManager.getInstance().getOperationHandler(2);
        if(handler != null){
            Class<?> loginCls = ((ISocialBankLoginHandler)handler).getJointLoginActivity();
            if (loginCls != null) {
                Intent intent = new Intent(mContext, loginCls);
                intent.putExtra("fromActivity", "ValueAddedMainActivity");
                mContext.startActivityForResult(intent, 200);
                FFT_LoginInfo_Service = true;
            }
        }
    }

    /**
     * 判断是否登录接口
     *
     * @param strJson
     *            : []
     */
    public void FFT_isLogin_Service(String strJson) {
        // Stores the callback and asks the activity to report the login state through
        // funIsLoginNotice.
        setCombIsLoginCallbackFunction(getCallbackFunctionName(strJson));
        mContext.funIsLoginNotice();
    }

    /**
     * 拨打电话
     *
     * @param strJson
     *            : []
     */
    public void FFT_CallTel_Service(String strJson) {
        Map<String, String> map = JsonUtil.paseJson(strJson);
        if (map != null) {
            // The number comes from fft_Tell and is appended to "tel:" unchanged.
            final String phone = map.get("fft_Tell");
            Logger.debug(TAG, "The called telphone number is " + phone);

            PermissionListener mDialogCallPhonePermissionListener = new PermissionListener() {
                @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                    // CALL_PHONE is checked again before ACTION_CALL, which dials without user
                    // confirmation. If it is not granted the method returns without placing the
                    // call.
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        return;
                    } else {
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        mContext.startActivity(callIntent);
                    }
                }

                @Override public void onPermissionDenied(PermissionDeniedResponse response) {

                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, final PermissionToken token) {
                    CommonDialog dialog = new CommonDialog(mContext,
                            mContext.getString(R.string.sq_base_permission_rationale_callphone_title),
                            mContext.getString(R.string.sq_base_permission_rationale_callphone_message),
                            mContext.getString(R.string.sq_alert_dialog_cancel),
                            mContext.getString(R.string.sq_alert_dialog_comfirm), false);
                    // Same button wiring as the other rationale dialogs: positive cancels the
                    // request, negative continues it.
                    dialog.setPositiveListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            token.cancelPermissionRequest();
                        }
                    });
                    dialog.setNegativeListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            token.continuePermissionRequest();
                        }
                    });
                    dialog.show();
                }
            };

            String callPhoneDeniedDlgMsg = mContext.getString(R.string.sq_base_callphone_permission_denied_dialog_msg) + "\n" + "\n" + mContext.getString(R.string.sq_base_permission_denied_dialog_setmethod);
            DialogOnDeniedPermissionListener callPhoneDeniedDialogListener = DialogOnDeniedPermissionListener.Builder.withContext(mContext)
                .withTitle(R.string.sq_base_callphone_permission_denied_dialog_title)
                .withMessage(callPhoneDeniedDlgMsg)
                .withButtonText(R.string.sq_base_permission_rationale_settings_button_text)
                .withCancleButtonText(R.string.sq_base_str_cancel)
                .setRightListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        PermissionRequester requester = PermissionRequester.getInstance();
                        requester.openAppSettings(mContext);
                    }
                }).setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // 点取消不需要做干预，取消对话框自动消失
                }
                }).build();

            // Combines the dialing listener with the permanent-denial dialog so both receive each
            // permission result. This request uses request rather than requestSilently.
            CompositePermissionListener callPhonePermisstionListener = new CompositePermissionListener(mDialogCallPhonePermissionListener, callPhoneDeniedDialogListener);
            PermissionRequester requester = PermissionRequester.getInstance();
            requester.request(callPhonePermisstionListener);
        }
    }

    /**
     * 退出接口
     *
     * @param strJson
     *            : []
     */
    public void FFT_loginOut_Service(String strJson) {
        // Logout only broadcasts SEND_OUTLOGININFO_ACTION with no extras and sends no callback to
        // the page.
        Logger.info(TAG, "SEND_OUTLOGININFO_ACTION==" + SEND_OUTLOGININFO_ACTION);
        Intent intent = new Intent(SEND_OUTLOGININFO_ACTION);
        mContext.sendBroadcast(intent);
    }

    // 分享
    public void FFT_Share_Service(String strJson) {
        Map<String, String> shareMap = JsonUtil.paseJson(strJson);
        // Types "2" and "3" are handled by the parent's FFT_Share_Service. Every other type,
        // including a missing one, goes to the share module.
        if (shareMap != null && ("2".equals(shareMap.get("type")) || "3".equals(shareMap.get("type")))) {
            super.FFT_Share_Service(strJson); // QQ 好友、QQ 空间：由第一版的桥分享
            return;
        }
        ShareModuleManager manager = ShareModuleManager.getModuleManager();
        // If the message fails to parse or no share module is configured, the request is only
        // logged.
        if (shareMap != null && manager != null) {
            manager.processShareRequest(shareMap, mContext);
        } else {
            Logger.debug(TAG, "ShareModuleManager or share content is null, please check the config whether it support share.");
        }
    }

    // 返回手机根主界面
    public void FFT_BackPhoneHomePage_Service(String strJson) {
        // Both of these handlers ignore their argument and delegate straight to the activity.
        mContext.goBaseMainActiviy();
    }

    // js界面触发原生模拟点击
    public void FFT_Analog_Click(String strJson) {
        mContext.analogClick();
    }

    // 获取照片
    public void FFT_Get_Photo_Service(String strJson) {
        // Passes the prefixed callback, or null, to the activity's setImage.
        String functionName = getCallbackFunctionName(strJson);
        mContext.setImage(functionName);
    }

    // js 获取信息公告
    public void FFT_Notice_Service(String strJson) {
        String functionName = getCallbackFunctionName(strJson);
        Intent intent = new Intent();
        // Forwards the raw request JSON to the notification service by broadcast under
        // NOTIFICATION_PARAM_JSON.
        intent.setAction(NotificationService.NOTIFICATION_MIAO_SHA);
        intent.putExtra(NotificationService.NOTIFICATION_PARAM_JSON, strJson);
        mContext.sendBroadcast(intent);
        // 异步调用
        if (functionName != null) {
            // Answers {"success":"true"} right after sending. sendBroadcast returns before any
            // receiver runs, so success means only that the broadcast was sent.
            String jsoncom = "{\"success\":\"" + "true" + "\"}";
            String jsResult = functionName + "('" + jsoncom + "')";
            invokeJS(mContext.webview, jsResult);
        }
    }

    /**
     * 接口错误返回提示
     * errtype 区分本地错误 还是 ajax返回
     */
    public void errorNotice(String errtype, String errMsg) {
        // Type "0" reloads the current page; any other type shows errMsg in a short toast.
        if (errtype.equals("0")) {
            mContext.webview.reload();
        } else {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
        }
    }

    // 扫描二维码 回调
    private void setQRCodeCallbackFunction(String strCallBack) {
        // These private setters are the only writers of their callback fields.
        jsQRCodeCallbackFunction = strCallBack;
    }

    // 设置 js 网络 回调
    private void setNetWorkCallbackFunction(String strCallBack) {
        Logger.info(TAG, "setNetWorkCallbackFunction strCallBack=" + strCallBack);
        jsNetWorkCallbackFunction = strCallBack;
    }

    // 设置 js 拍照  回调
    private void setTakePhotoCallbackFunction(String strCallBack) {
        jsTakePhotoCallbackFunction = strCallBack;
    }
    public String getJsGestureSetCallbackFunction() {
        return jsGestureSetCallbackFunction;
    }

    /**
     * Public, unlike the other callback setters. The gesture listener reads this field back
     * through getJsGestureSetCallbackFunction when setup finishes.
     */
    public void setJsGestureSetCallbackFunction(String jsGestureSetCallbackFunction) {
        this.jsGestureSetCallbackFunction = jsGestureSetCallbackFunction;
    }

    // 设置 js分享 回调
    private void setShareCallbackFunction(String strCallBack) {
        jsShareCallbackFunction = strCallBack;
    }

    // 设置 js 登录 回调
    private void setCombLoginCallbackFunction(String strCallBack) {
        jsCombLoginCallbackFunction = strCallBack;
    }

    // 设置 js 判断是否登录 回调
    private String jsCombIsLoginCallbackFunction = null;

    private void setCombIsLoginCallbackFunction(String strCallBack) {
        jsCombIsLoginCallbackFunction = strCallBack;
    }

    // 设置 js 多渠道登陆 回调
    private String jsCombOpenLoginCallbackFunction = null;

    private void setCombOpenLoginCallbackFunction(String strCallBack) {
        jsCombOpenLoginCallbackFunction = strCallBack;
    }

    /**
     * Static, so the assigned class is used for QR scanning by every instance, replacing the one
     * looked up when the class loaded.
     */
    public static void setQRScanActivity(Class<?> qrscanactivity) {
        QRScanActivity = qrscanactivity;
    }

    /**
     * 设置网页执行的方法名
     *
     * @param functionName
     */
    public void setFunctionName(String functionName) {
        // Holds the raw name from the pay-code request and is exposed by getFunctionName.
        this.functionName = functionName;
    }

    public String getFunctionName() {
        return functionName;
    }

    /**
     * js 调用原生方法
     * 
     * @param view
     * @param url
     * @param message
     * @param defaultValue
     * @param result 
     * @return
     */
    public boolean handWebInterface(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Dispatch entry. getMethod finds any public method, including inherited ones, that takes
        // exactly one String, and passes it the whole message so the handler can parse it again.
        // For {"nativeMethodName":"FFT_isLogin_Service","functionName":"cb"}, it calls
        // FFT_isLogin_Service and stores javascript:window.cb.
        Map<String, String> map = JsonUtil.paseJson(message);
        if (map != null) {
            String requestMethodName = map.get("nativeMethodName");
            if (requestMethodName != null) {
                Class<?> cls = this.getClass();
                try {
                    Method method = cls.getMethod(requestMethodName, String.class);
                    // Returns true only when the call finishes. A missing method, an access
                    // problem or an exception thrown inside the handler (wrapped in
                    // InvocationTargetException) is printed and gives false.
                    method.invoke(this, message);
                    return true;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 在 UI 线程中执行 js
     * 
     * @param view
     * @param jsStr
     */
    public void invokeJS(final WebView view, final String jsStr) {
        // WebView must be used on the UI thread, so the load is posted there. This lets the GPS
        // and keyboard worker threads answer through this method.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(jsStr);
            }
        });
    }

    /**
     * 显示密码键盘
     * 
     * @param fftType
     * @param mpwdMinLength
     * @param mpwdMaxLength
     * @param mreply
     * @param kboardtype
     * @param plaintext
     */
    private void showKeyBorad(final String fftType, final String mpwdMinLength, final String mpwdMaxLength, final String mreply, String kboardtype, boolean plaintext) {
        // While a keyboard is open, further requests are ignored.
        if (keyboard == null) {
            // 键盘的现实需要在点击‘密码键盘的控件’之后隐藏软键盘.
            InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            View focusView = mContext.getCurrentFocus();
            if (focusView != null) {
                manager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            keyboard = new PswdKeyBoardWin("", mContext);
            // Clearing the field on dismiss lets the next request open a new keyboard, whether it
            // closed by OK, cancel or outside action.
            keyboard.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    keyboard = null;
                }
            });
            // Integer.parseInt throws NumberFormatException for non-numeric length or type values,
            // after the popup has been created but before it is shown.
            keyboard.show(mContext.getWindow().getDecorView(), Integer.parseInt(mpwdMinLength), Integer.parseInt(mpwdMaxLength), Integer.parseInt(kboardtype), plaintext);
            keyboard.setONokLister(new PswdKeyboard.OkClickListener() {

                @Override
                public void onOkClick(final PswdEntity entity) {
                    entity.getText();
                    // Encryption runs off the UI thread. The pin-encrypted password is
                    // RSA-encrypted again, and the page receives pwd, length (the entity's current
                    // index) and the echoed fft_Parameter.
                    new Thread() {
                        public void run() {
                            String pwd = fkb.pinEncrypt(entity);

                            String resultData = "{\"pwd\":\"" + RsaPublicKeyLoader.getInstance().encrypt(pwd.getBytes()) + "\"," + "\"length\":\"" + String.valueOf(entity.getCurrentIndex()) + "\"," + "\"fft_Parameter\":\"" + fftType + "\"" + "}";
                            String jsFun = mreply + "('" + resultData + "')";
                            invokeJS(mContext.webview, jsFun);
                        }
                    }.start();
                    // The popup is dismissed right after the worker starts; the worker holds its
                    // own reference to the entry, so it is unaffected.
                    keyboard.dismiss();
                }

            });
            keyboard.setCancelLister(new PswdKeyboard.CancelListener() {

                @Override
                public void onCancel() {
                    // Cancel only closes the popup; the page is not called back.
                    keyboard.dismiss();
                }
            });
        }
    }

    /**
     * 退出
     *
     * @param strJson
     * @return [] 使用说明: 退出、注销接口
     * @return void
     */
    public void FFT_AccountOperate_Service(String strJson) {
        Logger.debug(TAG, "FFT_AccountOperate_Service ："+strJson);
        Map<String, String> map = JsonUtil.paseJson(strJson);
        // 退出
        if (map != null) {
            // optType "2" notifies the application of a real logout. "1" sends the map to the
            // module manager as event id 6. Other values or a missing key do nothing.
            String optType = map.get("optType");
            if (optType != null) {
                // 退出
                if ("2".equals(optType)) {
                    // 表明是真正的退出，即不再继续进入手势解锁界面了
                    SQApplication.getApp().logoutAccountNotify();
                }
                // 注销
                else if ("1".equals(optType)) {
                    ModuleEvent moduleEvent = new ModuleEvent(6, map);
                    ModulesManager.getInstance().handleModuleEvent(moduleEvent);
                }
            }
        }
    }
}
