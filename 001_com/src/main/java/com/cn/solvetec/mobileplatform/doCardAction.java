/*
 * Base activity for the mobile banking screens that runs login, identity checks, PIN changes,
 * payment signing, device binding and card key updates against one server URL. Each operation
 * builds an XML request in one of two modes, chosen by AppConfig.isConfigLoaded(): with a card, a
 * CardApi session is opened, used and released around each step; without one, NoCardAdapter
 * encrypts the PIN in software. Replies come from HttpManager.sendRequest, whose special results
 * (null, the certificate error marker, "-3", "-5") are checked before XmlParser turns the body
 * into a map read by RESPCODE and RESPMSG. Device identifiers, the last username and the progress
 * dialog are static and shared by every instance. The request methods block on the network and
 * post their toasts and dialogs through runOnUiThread.
 */
package com.cn.solvetec.mobileplatform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.cn.solvetec.Util.AppState;
import com.cn.solvetec.Util.ByteHexUtil;
import com.cn.solvetec.Util.CookieHolder.CookieHelper;
import com.cn.solvetec.Util.EncodeUtil;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.Util.XmlParser;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.apdu.ApduException;
import com.cn.solvetec.apdu.CardAdapterManager;
import com.cn.solvetec.bankcard.CardApi;
import com.cn.solvetec.bankcard.CardApi.CardResult;
import com.cn.solvetec.bankcard.CardApi.CardTlv;
import com.cn.solvetec.mobileplatform.application.SolvetecAnhuiApplication;
import com.cn.solvetec.mobileplatform.b.HttpManager;
import com.cn.solvetec.mobileplatform.request.ChangePwdRequest;
import com.cn.solvetec.mobileplatform.request.LoginRequest;
import com.cn.solvetec.mobileplatform.codec.DesCipher;
import com.cn.solvetec.mobileplatform.codec.NoCardAdapter;
import com.cn.solvetec.mobileplatform.codec.NoCardResult;
import com.cn.solvetec.mobileplatform.codec.NoCardSessionRequest;
import com.cn.solvetec.mobileplatform.permission.PermissionRequestActivity;
import com.cn.solvetec.mobileplatform.update.UpdateUtil;
import com.cn.solvetec.mobileplatform.xml.DeviceInfo;
import com.cn.solvetec.mobileplatform.xml.Toaster;
import com.cn.solvetec.mobileplatform.moudel.business.TimeoutService;
import com.cn.solvetec.mobileplatform.xml.TopActivityChecker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.InputSource;

public abstract class doCardAction extends PermissionRequestActivity {
    /**
     * Holds the parsed reply of the most recent login, bind, unbind or bind query call; each of
     * those calls replaces it, so readers see only the last one.
     */
    public HashMap<String, String> responseMap = null;
    /**
     * Filled only by checkSession, kept apart from responseMap so a session check does not
     * overwrite the login reply stored there.
     */
    public HashMap<String, String> sessionResponseMap = null;
    /**
     * Set only on a successful card or no-card login, from the welcome text, USER_NAME and
     * LASTTIME; it stays empty until then and is not cleared by a later failed login.
     */
    public String welcomeMessage = "";

    /**
     * Written by showErrorDialog just before it posts the dialog; the posted runnable reads this
     * field when it runs rather than a local copy of the text.
     */
    private String errorMessage = ResourceUtil2.getString2(R.string.checkboxadapter_noerror);
    /**
     * Set only by noCardLogin after a successful login; the no-card PIN change and
     * buildSignedRequest send it, so they rely on that login having run earlier in this process.
     */
    public static String lastUsername = "";
    /**
     * Sent as VERSION in the no-card requests, where the card path sends the serial read from the
     * card instead.
     */
    public static String version = "01";

    /**
     * Device identifiers shared by all screens. The login methods fill the empty ones once and
     * then keep them, except phoneMac and ipAddress, which they read again on every call; the
     * bind, unbind and bind query requests send them as they stand, so before any login they carry
     * empty strings.
     */
    public static String imei = "";
    public static String phoneMac = "";
    public static String ipAddress = "";
    public static String sysInfo = "";
    public static String serialNumber = "";
    public static String androidId = "";
    public static String phoneNumber = "";
    /**
     * Singleton update helper; checkForUpdate is the only shown user.
     */
    public UpdateUtil updateManager = UpdateUtil.getInstance();
    /**
     * One dialog reference shared by all instances: each showProgressDialog call replaces it, and
     * handlePdfResult dismisses only the one stored last.
     */
    private static ProgressDialog progressDialog;

    public SharedPreferences preferences;
    /**
     * Plain preference key; it is DES-encrypted to hex before every read and write, so the stored
     * key is never written in clear.
     */
    protected final String lastSdPathKey = "last time sd path key";
    protected static boolean cardFlag = false;

    public static boolean getCardFlag() {
        return cardFlag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opened in private mode on each create; getLastSdPath, saveLastSdPath and restoreLastPath
        // dereference it, so they can only run after onCreate.
        preferences = this.getSharedPreferences("anhuifroad", Activity.MODE_PRIVATE);
        // The receiver registration and the task list entry made here are undone in onDestroy, in
        // the reverse order.
        registerFinishReceiver();
        SolvetecAnhuiApplication.getInstance2().addActivityToTask(this);
        Logger.error("doCardAction", "Product Model: [" + android.os.Build.MODEL + "],[" + android.os.Build.VERSION.SDK + "],[" + android.os.Build.VERSION.SDK_INT + "],["
                + android.os.Build.VERSION.RELEASE + "]");
        // When the debug flag is "0", FLAG_SECURE blocks screenshots and screen recording of this
        // window and hides its content in the recent apps view; with any other flag value the
        // window stays capturable.
        if (SolvetecAnhuiApplication.envConfig.getDebugFlag().equals("0") && android.os.Build.VERSION.SDK_INT >= 14) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Finishes the hosting activity when the app sends the CloseAllActivity broadcast, so one
     * broadcast closes every open screen built on this class. It unregisters itself first;
     * onDestroy then tries again, and its try/catch absorbs the exception a second unregister
     * raises.
     */
    protected BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.error("doCardAction", "***doCardAction***********mFinishBroadcast************");
            try {
                unregisterReceiver(this);
            } catch (Exception e) {
                Logger.error("doCardAction", "unregisterReceiver(this) Exception");
            }
            ((Activity) context).finish();
        }
    };

    private void registerFinishReceiver() {
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("CloseAllActivity");
        // From Android 13 the receiver is registered as not exported, so only broadcasts sent from
        // inside this app reach it; older versions have no such flag argument and use the
        // two-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishReceiver, filter2, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter2);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(this.finishReceiver);
        } catch (Exception e) {
            Logger.error("doCardAction", "unregisterReceiver(mFinishBroadcast) Exception");
        }
        SolvetecAnhuiApplication.getInstance2().removeActivityFromTask(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Reports this activity to the application as resumed before the framework's own onResume
        // work runs.
        SolvetecAnhuiApplication.getInstance2().onActivityResumed(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        Logger.debug("doCardAction", "onStop");
        // Records this screen as the last one stopped before the background check below runs.
        SolvetecAnhuiApplication.getInstance2().setLastActivity(this);
        super.onStop();

        // Only when another app is in front does the user get the reminder toast and the timeout
        // service start; a stop caused by moving between screens of this app skips both when the
        // checker reports false.
        boolean isBac = TopActivityChecker.isOtherAppOnTop(this);
        Logger.debug("doCardAction", "isBac:" + isBac);
        if (isBac) {
            String text = String
                    .format(ResourceUtil2.getString2(R.string.ahrcu_prompt_text_run),
                            ResourceUtil2.getString2(R.string.app_name));
            Toaster.showToast(text);
            // 转入后台：超时未回到手机银行则需重新登录（回到界面时 SolvetecGeneralInterFace.onResume 取消）
            startService(new Intent(this, TimeoutService.class));
        }
    }

    /**
     * Opens MuPDFActivity with the path as its data; a plain absolute file path parses into a Uri
     * with no scheme, and that Uri is what the viewer receives.
     */
    public static void showPdfView(Context context, String path) {
        Logger.info("doCardAction", "showPDFView");
        Uri uri = Uri.parse(path);
        Intent intent = new Intent(context, MuPDFActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static void downloadPdf(final Context context, final String urlStr, String fileName) {
        Logger.info("doCardAction", "downPdfFile>>>urlStr:" + urlStr);
        if (urlStr == null || urlStr.equals("") || (!urlStr.startsWith("http://") && !urlStr.startsWith("https://"))) {
            return;
        }
        // The dialog goes up before the thread starts; each handled outcome on the thread
        // (certificate rejection, non-200 reply, IOException, success) ends in handlePdfResult,
        // which dismisses it.
        showProgressDialog(context, ResourceUtil2.getString2(R.string.pro_parsePdfing));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String dirPath = SolvetecAnhuiApplication.getInstance2().getCacheDir()
                            .getAbsolutePath() + "/AnHuiSolvetecBank";
                    Logger.info("doCardAction", "dirPath:" + dirPath);
                    File file = new File(dirPath);
                    if (!file.isDirectory()) {
                        file.mkdirs();
                    }
                    // The old file is deleted first so a failed download never leaves an earlier
                    // document to be opened under the same name.
                    final File pdfFile = new File(dirPath + "/tmPDFFile.pdf");
                    if (pdfFile.exists() && pdfFile.isFile()) {
                        pdfFile.delete();
                    }
                    // HTTPS URLs are checked with AppState.verifyServerCert before any connection
                    // is opened; a false result ends the download as a failure with the failure
                    // toast.
                    if (urlStr.startsWith("https")) {
                        boolean verRes = AppState.verifyServerCert(urlStr);
                        Logger.debug("doCardAction", "verRes:" + verRes);
                        if (!verRes) {
                            handlePdfResult(context, false);
                            return;
                        }
                    }
                    URL url = new URL(urlStr);
                    HttpURLConnection httpUrl = (HttpURLConnection) url.openConnection();
                    httpUrl.setDoInput(true);
                    httpUrl.setDoOutput(false);
                    httpUrl.setUseCaches(false);
                    // Connect and read each time out after 30 seconds; a timeout arrives as an
                    // IOException and ends in the failure toast.
                    httpUrl.setConnectTimeout(30000);
                    httpUrl.setReadTimeout(30000);
                    httpUrl.setRequestMethod("GET");
                    httpUrl.connect();
                    int responseCode = httpUrl.getResponseCode();
                    // Only a 200 reply is written to disk; any other status code is treated as a
                    // failed download.
                    if (responseCode == 200) {
                        InputStream is = httpUrl.getInputStream();
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(pdfFile);
                            byte buffer[] = new byte[1024];
                            int count;
                            // Copies in 1 KB chunks; for example a 2,500-byte body is written as
                            // 1024, 1024 and 452 bytes, and the loop ends when read returns -1.
                            while ((count = is.read(buffer)) > 0) {
                                fos.write(buffer, 0, count);
                            }
                            fos.flush();
                        } finally {
                            try {
                                if (fos != null) {
                                    fos.close();
                                }
                            } finally {
                                is.close();
                                httpUrl.disconnect();
                            }
                        }
                        Logger.info("doCardAction", "pdf File down success...");
                        // The worker thread cannot touch the dialog or start an activity itself,
                        // so both steps are posted to the current activity's UI thread, with the
                        // dialog dismissed before the viewer opens.
                        SolvetecAnhuiApplication.getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handlePdfResult(context, true);
                                showPdfView(context, pdfFile.getAbsolutePath());
                            }
                        });
                    } else {
                        Logger.error("doCardAction", "downPDFFile fail...");
                        handlePdfResult(context, false);
                    }
                } catch (IOException e1) {
                    Logger.error("doCardAction", "downPDFFile fail...");
                    e1.printStackTrace();
                    handlePdfResult(context, false);
                }
            }
        }).start();
    }

    /**
     * Dismisses the shared dialog if it is showing and shows a failure toast only when success is
     * false. It is called both from the worker thread and from an already posted runnable, so it
     * always posts to the UI thread itself; exceptions from a dialog whose window is gone are
     * logged, not thrown.
     */
    public static void handlePdfResult(final Context context, final boolean success) {
        SolvetecAnhuiApplication.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!success) {
                        Toast.makeText(context, R.string.pro_parsePdf_fail, Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                    Logger.error("doCardAction", "Dialog无法隐藏" + e);
                }
            }
        });
    }

    /**
     * Copies four reply fields into AppConfig; each setter receives the value of the key written
     * beside it, and a key absent from the reply passes null.
     */
    private void saveUserInfo(HashMap<String, String> map) {
        AppConfig.setUserCode(map.get("MOBILE"));
        AppConfig.setUserPhone(map.get("IDCARD_TYPE"));
        AppConfig.setUserAccount(map.get("IDCARD"));
        AppConfig.setBankName(map.get("LASTTIME"));
    }

    /**
     * Releases the card session and logs any ApduException instead of throwing it, so callers can
     * use it in finally blocks without replacing their own return value.
     */
    private static void releaseCardSession() {
        try {
            CardApi.CardFactory.release();
        } catch (ApduException e) {
            Logger.error("doCardAction", "ApduException:" + e);
        }
    }

    /**
     * Prefixes one "0" when the length is odd so the result always has even length; for example
     * "12345" becomes "012345", while "1234" and null are returned unchanged.
     */
    private String padToEvenLength(String str) {
        if (str != null && str.length() % 2 != 0) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * Builds a new indeterminate dialog on the current activity's UI thread and stores it in the
     * shared field; the back key can cancel it but a touch outside cannot. A failure to show, such
     * as on a finished activity, is logged.
     */
    public static void showProgressDialog(final Context context, final String message) {
        SolvetecAnhuiApplication.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage(message);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                } catch (Exception e) {
                    Logger.error("doCardAction", "Dialog无法显示" + e);
                }
            }
        });
    }

    /**
     * Fetches the token that every card and no-card cryptographic step is computed under. Returns
     * null for no reply, an empty reply, a parse that gives no map, or a reply without TOKEN;
     * returns the certificate error marker unchanged so callers can map it to -6; otherwise
     * returns the TOKEN value. The request's other fields are sent as single-space placeholders.
     */
    public static String requestToken() {
        Logger.info("doCardAction", "url=" + AppConfig.getUniformUrl());
        String token_request_xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT><TYPE>TOKEN</TYPE>"
                + "<SIGN> </SIGN><RAND> </RAND><LOGINPIN> </LOGINPIN><CSN> </CSN></ROOT>";
        Logger.info("doCardAction", "token_request_xml=" + token_request_xml.replace("><", ">\n<"));
        String raw = HttpManager.sendRequest(AppConfig.getUniformUrl(), token_request_xml);
        if (raw == null) {
            return null;
        }
        if (AppState.httpsCerError.equals(raw))
            return AppState.httpsCerError;
        if (raw != null && !raw.equals("")) {
            Logger.info("doCardAction", "--token_response_xml=" + raw.replace("><", ">\n<"));
            try {
                // The reply is encoded as UTF-8 here, while the other methods in this class use
                // getBytes() with the platform default charset.
                InputStream in = new ByteArrayInputStream(raw.getBytes("UTF-8"));
                HashMap<String, String> map = XmlParser.parse(new InputSource(in));
                if (map != null) {
                    String token = map.get("TOKEN");
                    return token;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the cached card number unless it is null, empty, "0000" or "-1"; in those cases it
     * reads the card directly and releases the session. The value read is not stored back in
     * AppConfig.cardCsn, so each such call reads the card again, and an ApduException gives the
     * empty string.
     */
    public static String readCardCsn() {
        if (AppConfig.cardCsn != null && !AppConfig.cardCsn.equals("") && !AppConfig.cardCsn.equals("0000") && !AppConfig.cardCsn.equals("-1")) {
            return AppConfig.cardCsn;
        } else {
            CardApi bankCard = null;
            String csn = "";
            try {
                bankCard = CardApi.CardFactory.getCard();
                csn = bankCard.readCardNo();
            } catch (ApduException e) {
                Logger.error("doCardAction", "ApduException:" + e);
            } finally {
                if (bankCard != null) {
                    releaseCardSession();
                }
            }
            return csn;
        }
    }

    /**
     *
     * @return 0:已登陆 1：未获取到数据 2:无网络 7:已退出
     */
    public int checkSession() {
        // Besides the documented codes: a certificate error gives -6; a "-3" transport result
        // shows the timeout toast and gives 1; "-5" gives 1 with no message; an empty reply shows
        // the data error toast and gives 1; and any RESPCODE other than 0 or 1 also gives 1.
        String uniformUrl = AppConfig.getUniformUrl();
        String xml_request = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT><TYPE>SESSION</TYPE></ROOT>";
        String response_xml = HttpManager.sendRequest(uniformUrl, xml_request);
        if (response_xml == null) {
            dismissProgressDialog();

            return 2;
        }

        if (AppState.httpsCerError.equals(response_xml)) {
            dismissProgressDialog();

            return -6;
        }

        // "-3" and "-5" are transport results from HttpManager, checked before parsing so they are
        // never handed to the XML parser.
        if (response_xml.equals("-3")) {
            showErrorToast(ResourceUtil2.getString2(R.string.docardaction_connection_timeout));
            return 1;
        }

        if (response_xml.equals("-5")) {
            dismissProgressDialog();
            return 1;
        }

        Logger.error("doCardAction", "--enterChangPassword_response_xml=" + response_xml.replace("><", ">\n<"));
        if (response_xml != null && !response_xml.equals("")) {
            InputStream is = new ByteArrayInputStream(response_xml.getBytes());
            sessionResponseMap = XmlParser.parse(new InputSource(is));
            if (sessionResponseMap.get("RESPCODE").equals("0")) {
                dismissProgressDialog();
                return 0;
            } else if (sessionResponseMap.get("RESPCODE").equals("1")) {
                showErrorToast(ResourceUtil2.getString2(R.string.docardaction_loginagain));
                dismissProgressDialog();
                return 7;
            }
        } else {
            showErrorToast(ResourceUtil2.getString2(R.string.docardaction_getdataerror));
        }

        return 1;
    }

    /**
     * Posts closeMobileBankModule to the UI thread, so it can be called from dialog callbacks and
     * from worker threads alike.
     */
    protected void exitApp() {
        doCardAction.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                SolvetecAnhuiApplication.getInstance2().closeMobileBankModule();
            }
        });
    }

    /**
     * Shows a modal dialog built around AppConfig.bankInfoTitle whose single button closes the
     * module. The builder is not cancelable and outside touches are ignored, so the back key does
     * nothing and the cancel listener runs only if the dialog is cancelled from code.
     */
    public void showExitDialog() {
        doCardAction.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(doCardAction.this);
                builder.setTitle(ResourceUtil2.getString2(R.string.froadbusinessbaseactivity_showdialog_title));

                builder.setMessage(ResourceUtil2.getString2(R.string.docardaction_sorryno) + AppConfig.bankInfoTitle
                        + ResourceUtil2.getString2(R.string.docardaction_please));

                builder.setPositiveButton(ResourceUtil2.getString2(R.string.docardaction_enter),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitApp();
                            }
                        });

                builder.setCancelable(false);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        exitApp();
                    }
                });

                AlertDialog ad = builder.create();
                ad.setCanceledOnTouchOutside(false);
                ad.show();
            }

        });
    }

    /**
     * Both key and value are stored as DesCipher hex, so the lookup finds the saved entry only
     * while encryptToHex gives the same output for the same input each time. A missing entry falls
     * back to the encrypted empty value and so decrypts the same as a saved empty path.
     */
    protected String getLastSdPath() {
        return DesCipher.decryptFromHex(preferences.getString(DesCipher.encryptToHex(lastSdPathKey), DesCipher.encryptToHex("")));
    }

    /**
     * commit writes synchronously and blocks the calling thread until the preference file is
     * saved.
     */
    protected void saveLastSdPath(String path) {
        preferences.edit()
                .putString(DesCipher.encryptToHex(lastSdPathKey), DesCipher.encryptToHex(path))
                .commit();
    }

    /**
     * Returns true in every case, so callers cannot tell from the result whether a path was
     * restored. When the stored path is empty or no longer exists, AppConfig is left untouched;
     * otherwise the SD root and CardAdapterManager both point at that path and automatic login is
     * switched on.
     */
    public boolean restoreLastPath() {
        String lastPath = getLastSdPath();
        Logger.debug("doCardAction", "lastPath:" + lastPath);
        if ("".equals(lastPath) || !new File(lastPath).exists()) {
            return true;
        }
        AppConfig.sdRootDirectory = lastPath;
        AppConfig.autoLoginEnabled = true;
        CardAdapterManager.setSdDir(lastPath);
        return true;
    }

    /**
     * The default reaction to an expired session is the exit dialog; subclasses can override
     * either overload, and the int overload ignores its argument and delegates here.
     */
    protected void onSessionExpired() {
        showExitDialog();
    }

    public void onSessionExpired(int type) {
        onSessionExpired();
    }

    /**
     * Empty in this class; the error paths in the request methods call it, and subclasses can
     * override it to close whatever progress indicator they show.
     */
    public void dismissProgressDialog() {
    }

    /**
     * Asks whether this device is bound, identified by the static IMEI, Android ID, serial and
     * phone number. Returns "0" for RESPCODE 0, "-1" for no or empty reply, and otherwise RESPCODE
     * and RESPMSG joined by "*": code 3 with message x gives "3*x", and a missing field shows as
     * "null". The parsed reply replaces responseMap.
     */
    public String bindQuery() {
        Logger.error("doCardAction", "bindQuery");
        String bindquery_xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT><TYPE>BINDQUERY</TYPE><IMEI>" + imei
                + "</IMEI><ANDROID_ID>" + androidId + "</ANDROID_ID><SERIAL>" + serialNumber
                + "</SERIAL><PHONENUMBER>" + phoneNumber + "</PHONENUMBER></ROOT>";
        String response_xml = null;
        String message = "";
        response_xml = HttpManager.sendRequest(AppConfig.getUniformUrl(), bindquery_xml);
        if (response_xml != null && !response_xml.equals("")) {
            InputStream is = new ByteArrayInputStream(response_xml.getBytes());
            responseMap = XmlParser.parse(new InputSource(is));
            String respCode = responseMap.get("RESPCODE");
            String respMsg = responseMap.get("RESPMSG");
            Logger.debug("doCardAction", "respCode:" + respCode + ">>>respMsg:" + respMsg);
            if (!"0".equals(respCode)) {
                message = respCode + "*" + respMsg;
            } else {
                message = "0";
            }
        } else {
            Logger.error("doCardAction", "response_xml is null");
            message = "-1";
        }
        return message;
    }

    /**
     * Same reply handling as bindQuery, but sends a BINDING request with OPERTYPE 2 and the same
     * four identifiers; bindAccount sends OPERTYPE 1 with more fields.
     */
    public String unbindAccount() {
        Logger.error("doCardAction", "bindQuery");
        String binduserid_xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT><TYPE>BINDING</TYPE><OPERTYPE>2</OPERTYPE><IMEI>"
                + imei + "</IMEI><ANDROID_ID>" + androidId + "</ANDROID_ID><SERIAL>" + serialNumber
                + "</SERIAL><PHONENUMBER>" + phoneNumber + "</PHONENUMBER></ROOT>";
        String response_xml = null;
        String message = "";
        response_xml = HttpManager.sendRequest(AppConfig.getUniformUrl(), binduserid_xml);
        if (response_xml != null && !response_xml.equals("")) {
            InputStream is = new ByteArrayInputStream(response_xml.getBytes());
            responseMap = XmlParser.parse(new InputSource(is));
            String respCode = responseMap.get("RESPCODE");
            String respMsg = responseMap.get("RESPMSG");
            Logger.debug("doCardAction", "respCode:" + respCode + ">>>respMsg:" + respMsg);
            if (!"0".equals(respCode)) {
                message = respCode + "*" + respMsg;
            } else {
                message = "0";
            }
        } else {
            Logger.error("doCardAction", "response_xml is null");
            message = "-1";
        }
        return message;
    }

    /**
     * Logs in without a card: NoCardAdapter encrypts the password under the token, the username is
     * DES-encrypted to hex, and LoginRequest serialises both with the device fields. Returns -6
     * for a certificate error, 0 on success, 10 when FORCEPIN is "1", 9 for RESPCODE 9, 6 for any
     * other RESPCODE after showing RESPMSG, and 2 for no or empty reply.
     */
    public int noCardLogin(String token, String username, String password) {
        NoCardAdapter adapter = NoCardAdapter.getInstance();
        NoCardResult loginResult = adapter.encryptPinRequest(token, password);
        String userId = DesCipher.encryptToHex(username);

        // IMEI, system info, serial, Android ID and phone number are read only while empty and
        // then kept in the static fields; MAC and IP are read again on every call.
        if (imei == null || "".equals(imei)) {
            imei = DeviceInfo.getImei(this);
        }
        phoneMac = DeviceInfo.getPhoneMac(this);
        ipAddress = DeviceInfo.getIpAddress(this);
        if (sysInfo == null || "".equals(sysInfo)) {
            sysInfo = DeviceInfo.getModel() + "_" + DeviceInfo.getOsVersion();
        }
        if (serialNumber == null || "".equals(serialNumber)) {
            serialNumber = DeviceInfo.getSerialNumber();
        }

        if (androidId == null || "".equals(androidId)) {
            androidId = DeviceInfo.getAndroidId(this);
        }

        if (phoneNumber == null || "".equals(phoneNumber)) {
            phoneNumber = DeviceInfo.getPhoneNumber(this);
        }

        Logger.debug("doCardAction", "imeiStr:" + imei + "|macStr:" + phoneMac + "|ipStr:" + ipAddress + "|sysInfoStr:" + sysInfo + "|androidIDStr:" + androidId + "|phoneNumStr:" + phoneNumber + "|serialStr:" + serialNumber);

        LoginRequest loginRequest = new LoginRequest(
                "NOCARDLOGIN", userId, loginResult.getPin(), loginResult.getMac(), loginResult.getSessionKeySuffix(), version, loginResult.getSessionKeyPrefix()
                , SolvetecAnhuiApplication.getClientVersion(), imei, phoneMac, ipAddress, sysInfo, androidId, phoneNumber, serialNumber
        );
        // The same LoginRequest object is passed to its own toXml, which returns the XML sent
        // below.
        String loginRequestXml = loginRequest.toXml(loginRequest);
        Logger.debug("doCardAction", "req = " + loginRequestXml);
        String loginResponse = HttpManager.sendRequest(AppConfig.getUniformUrl(), loginRequestXml);
        Logger.debug("doCardAction", "loginResponse:" + loginResponse);
        if (loginResponse != null && !loginResponse.equals("")) {
            if (AppState.httpsCerError.equals(loginResponse)) {
                dismissProgressDialog();
                return -6;
            }
            InputStream is = new ByteArrayInputStream(loginResponse.getBytes());
            responseMap = XmlParser.parse(new InputSource(is));
            String respCode = responseMap.get("RESPCODE");
            String respMsg = responseMap.get("RESPMSG");
            if (respCode.equals("0")) {
                saveUserInfo(responseMap);
                AppConfig.setExtraInfo(responseMap.get("USER_ID"));
                try {
                    // Integer.parseInt throws NumberFormatException on a missing or non-integer
                    // TIMEOUT, such as null or "90.5", and the timeout then falls back to 60000.
                    AppConfig.setRequestTimeout(Integer.parseInt(responseMap.get("TIMEOUT")));
                } catch (NumberFormatException ex) {
                    Logger.error("doCardAction", "NumberFormatException");
                    AppConfig.setRequestTimeout(60000);
                }
                // Stored only after RESPCODE 0, so a failed login keeps the previous username.
                lastUsername = username;
                welcomeMessage = ResourceUtil2.getString2(R.string.docardaction_welcome) + responseMap.get("USER_NAME")
                        + ResourceUtil2.getString2(R.string.docardaction_logintime) + responseMap.get("LASTTIME");

                // With FORCEPIN "1" the method returns before the menu items and session token are
                // set, so this call leaves both unset while user info, timeout and welcome text
                // are already saved.
                if ("1".equals(responseMap.get("FORCEPIN"))) {
                    return 10;
                }
                AppConfig.setLoginHideItems(responseMap.get("MENUID"));
                // The card login in this class stores a different constant, so the two login modes
                // leave different session token values.
                AppConfig.setSessionToken("1002");
                return 0;
            } else if (respCode.equals("9")) {
                return 9;
            } else {
                showErrorToast(respMsg);
                return 6;
            }
        }
        return 2;
    }

    /**
     * @param idCardNum（身份证件号）
     * @param bankNum（银行卡号）
     * @param loginpin（登录密码）
     */
    // 返回 -2: 登录失败
    // 返回 -1：token 获取失败
    // 返回 0：登录成功
    // 返回 1：验证失败
    // 返回 5：卡未初始化
    // 返回 6：用户密码错误
    public int validateIdentity(String token, String idCardNum, String bankNum, String loginpin) {
        // The token argument is not used: a fresh one is requested first, giving -1 when none
        // comes back and -6 on a certificate error. With a card, PIN block, MAC and counter come
        // from getTrackInfo and VERSION from readSerial; without one, NoCardAdapter fills the same
        // tags and VERSION is the static version. The reply also maps RESPCODE 9 to 9 and a
        // certificate error to -6.
        CardApi bankCard = null;
        CardResult subResult;
        token = requestToken();
        if (token == null) {
            return -1;
        }
        if (AppState.httpsCerError.equals(token)) {
            return -6;
        }
        String login_xml = null;
        if (AppConfig.isConfigLoaded()) {
            try {
                bankCard = CardApi.CardFactory.getCard();
                bankCard.initSession();
                String enc_pinFill1 = ByteHexUtil.toHex(EncodeUtil.buildPinBytes(loginpin));
                Logger.debug("doCardAction", "enc_pinFill_1 ready");
                subResult = bankCard.getTrackInfo(token, enc_pinFill1);

                // A null track result is treated as the javadoc's code 5 and no request is sent.
                if (subResult == null) {
                    Logger.error("doCardAction", "----------login---卡片未初始化秘钥-----------------");
                    return 5;
                }
                subResult.serialNo = bankCard.readSerial();

                login_xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT><TYPE>IDENTITYVALIDATE</TYPE><IDCARDNUM>"
                        + idCardNum + "</IDCARDNUM><BANKNUM>" + bankNum + "</BANKNUM><BANKPIN>" + subResult.pinBlock
                        + "</BANKPIN><SIGN>" + subResult.mac + "</SIGN><RAND>" + subResult.balance + "</RAND><COUNTER>"
                        + subResult.templateData + "</COUNTER><VERSION>" + subResult.serialNo + "</VERSION></ROOT>";
            } catch (ApduException e) {
                Logger.error("doCardAction", "----------login---卡片读取异常-----------------");
                return -2;
            } finally {
                if (bankCard != null) {
                    try {
                        CardApi.CardFactory.release();
                    } catch (ApduException e) {
                        Logger.error("doCardAction", "----------login---卡片断开异常-----------------");
                        return -2;
                    }
                }
            }
        } else {
            NoCardAdapter adapter = NoCardAdapter.getInstance();
            NoCardResult result = adapter.encryptPinRequest(token, loginpin);
            login_xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT><TYPE>IDENTITYVALIDATE</TYPE><IDCARDNUM>"
                    + idCardNum + "</IDCARDNUM><BANKNUM>" + bankNum + "</BANKNUM><BANKPIN>" + result.getPin()
                    + "</BANKPIN><SIGN>" + result.getMac() + "</SIGN><RAND>" + result.getSessionKeySuffix()
                    + "</RAND><COUNTER>" + result.getSessionKeyPrefix() + "</COUNTER><VERSION>" + version
                    + "</VERSION></ROOT>";
        }
        String uniformUrl = AppConfig.getUniformUrl();
        String response_xml = HttpManager.sendRequest(uniformUrl, login_xml);

        // No reply here shows the data error toast and gives 1, unlike checkSession, which gives 2
        // for the same case.
        if (null == response_xml) {
            showErrorToast(ResourceUtil2.getString2(R.string.docardaction_getdataerror));
            return 1;
        }
        if (AppState.httpsCerError.equals(response_xml)) {
            dismissProgressDialog();
            return -6;
        }
        if (response_xml.equals("-3")) {
            showErrorToast(ResourceUtil2.getString2(R.string.docardaction_connection_timeout));
            return 1;
        }

        if (response_xml.equals("-5")) {
            Logger.error("doCardAction", "-------与后台验证失败，请重新输入密码-------");
            showErrorToast(ResourceUtil2.getString2(R.string.docardaction_vererror));
            return 1;
        }

        Logger.error("doCardAction", "--modifyPWD_response_xml=" + response_xml.replace("><", ">\n<"));
        InputStream is = new ByteArrayInputStream(response_xml.getBytes());
        if (null == is) {
            showErrorToast(ResourceUtil2.getString2(R.string.updateutil_service_dataerror));
            return 1;
        }
        HashMap<String, String> map = XmlParser.parse(new InputSource(is));
        // A non-zero RESPCODE other than 9 shows the server's RESPMSG before returning 6.
        if (map.get("RESPCODE").equals("0")) {
            return 0;
        } else if (map.get("RESPCODE").equals("9")) {
            return 9;
        } else {
            showErrorToast(map.get("RESPMSG"));
            return 6;
        }
    }

    /**
     * @param oldPwd       旧密码
     * @param newPwd       新密码
     * @param isLoginPasswo 是否是登陆密码
     */
    // 返回 -1：token 获取失败
    // 返回 0 :修改密码成功
    // 返回 1：验证失败
    // 返回 2：修改密码失败
    // 返回 3：旧密码不正确
    public int changePin(String oldPwd, String newPwd, boolean isLoginPasswo) {
        // Besides the documented codes, -6 means a certificate error on the token or reply and -2
        // means the card step threw. The server's RESPMSG is shown as a toast on success as well
        // as on failure, and any non-zero RESPCODE gives 3.
        String token = doCardAction.requestToken();
        if (token == null) {
            return -1;
        }
        if (AppState.httpsCerError.equals(token)) {
            return -6;
        }
        String enc_oldPin = null;
        String enc_newPin = null;
        CardResult result = null;
        if (AppConfig.isConfigLoaded()) {
            padToEvenLength(token);

            // Both passwords are turned into PIN bytes and hex before the card computes the old
            // and new PIN blocks under the token.
            enc_oldPin = ByteHexUtil.toHex(EncodeUtil.buildPinBytes(oldPwd));// 对当前密码加密
            enc_newPin = ByteHexUtil.toHex(EncodeUtil.buildPinBytes(newPwd));// 对新密码加密

            CardApi bankCard = null;
            try {
                bankCard = CardApi.CardFactory.getCard();
                bankCard.initSession();
                // If the card throws, the finally block releases the session and then -2 is
                // returned; no request is sent.
                result = bankCard.getCardInfo3(token, enc_oldPin, enc_newPin);

            } catch (ApduException e) {
                e.printStackTrace();
                return -2;
            } finally {
                if (bankCard != null) {
                    releaseCardSession();
                }
            }

            // From the card result, balance fills RAND, pinBlock fills OLDPIN, extra fills NEWPIN
            // and templateData fills COUNTER; PWDTYPE is "0" for the login password and "1"
            // otherwise, and USER_ID is the value stored at login.
            String req_xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT><TYPE>PIN</TYPE><CSN>" + result.cardNo
                    + "</CSN><USER_ID>" + AppConfig.getExtraInfo() + "</USER_ID><PWDTYPE>" + (isLoginPasswo ? "0" : "1")
                    + "</PWDTYPE><SIGN>" + result.mac + "</SIGN><RAND>" + result.balance + "</RAND><OLDPIN>"
                    + result.pinBlock + "</OLDPIN><NEWPIN>" + result.extra + "</NEWPIN><VERSION>" + result.serialNo
                    + "</VERSION><COUNTER>" + result.templateData + "</COUNTER></ROOT>";

            String uniformUrl = AppConfig.getUniformUrl();
            String response_xml = HttpManager.sendRequest(uniformUrl, req_xml);
            if (null == response_xml) {
                showErrorToast(ResourceUtil2.getString2(R.string.docardaction_getdataerror));
                return 1;
            }

            if (AppState.httpsCerError.equals(response_xml)) {
                dismissProgressDialog();
                return -6;
            }
            if (response_xml.equals("-3")) {
                showErrorToast(ResourceUtil2.getString2(R.string.docardaction_connection_timeout));
                return 1;
            }

            if (response_xml.equals("-5")) {
                Logger.error("doCardAction", "-------与后台验证失败，请重新输入密码-------");
                showErrorToast(ResourceUtil2.getString2(R.string.docardaction_vererror));
                return 1;
            }

            Logger.error("doCardAction", "--modifyPWD_response_xml=" + response_xml.replace("><", ">\n<"));
            InputStream is = new ByteArrayInputStream(response_xml.getBytes());
            if (null == is) {
                return 2;
            }
            HashMap<String, String> map = XmlParser.parse(new InputSource(is));
            if (map.get("RESPCODE").equals("0")) {
                showErrorToast(map.get("RESPMSG"));
                return 0;
            } else {
                showErrorToast(map.get("RESPMSG"));
                return 3;
            }
        } else {
            NoCardAdapter adapter = NoCardAdapter.getInstance();
            // Both passwords are encrypted together under the token; ChangePwdRequest carries
            // lastUsername, so this path relies on a prior noCardLogin having stored it.
            NoCardResult noCardResult = adapter.encryptPinChangeRequest(token, oldPwd, newPwd);

            ChangePwdRequest changePwdRequest = new ChangePwdRequest("PIN", lastUsername, AppConfig.getExtraInfo(), isLoginPasswo ? "0" : "1",
                    noCardResult.getMac(), noCardResult.getSessionKeySuffix(), noCardResult.getSessionKeyPrefix(), version, noCardResult.getPin(), noCardResult.getNewPin()
            );
            String changePwdRequestXml = changePwdRequest.toXml(changePwdRequest);

            String response_xml = HttpManager.sendRequest(AppConfig.getUniformUrl(), changePwdRequestXml);
            if (null == response_xml) {
                showErrorToast(ResourceUtil2.getString2(R.string.docardaction_getdataerror));
                return 1;
            }
            if (AppState.httpsCerError.equals(response_xml)) {
                dismissProgressDialog();
                return -6;
            }
            if (response_xml.equals("-3")) {
                showErrorToast(ResourceUtil2.getString2(R.string.docardaction_connection_timeout));
                return 1;
            }

            if (response_xml.equals("-5")) {
                Logger.error("doCardAction", "-------与后台验证失败，请重新输入密码-------");
                showErrorToast(ResourceUtil2.getString2(R.string.docardaction_vererror));
                return 1;
            }

            Logger.error("doCardAction", "--modifyPWD_response_xml=" + response_xml.replace("><", ">\n<"));
            InputStream is = new ByteArrayInputStream(response_xml.getBytes());
            if (null == is) {
                return 2;
            }
            HashMap<String, String> map = XmlParser.parse(new InputSource(is));
            if (map.get("RESPCODE").equals("0")) {
                showErrorToast(map.get("RESPMSG"));
                return 0;
            } else {
                showErrorToast(map.get("RESPMSG"));
                return 3;
            }
        }
    }

    /**
     * Joins order number, orderAt, time, amount and receiver with no separators, then left-pads to
     * even length: parts "A1", "B", "2", "10" and "R" give "A1B210R", seven characters, which
     * becomes "0A1B210R". The card computes the result from that data and the PIN bytes; an
     * ApduException gives null, and a release failure is only logged.
     */
    public CardResult buildCardSignCommand(String orderNum, String orderAt, String orderTime, String payAmount, String Receiver, String pin) {
        String signSource = orderNum + orderAt + orderTime + payAmount + Receiver;
        signSource = padToEvenLength(signSource);
        Logger.error("doCardAction", "body = " + signSource);
        CardApi bankCard = null;
        try {
            bankCard = CardApi.CardFactory.getCard();
            bankCard.initSession();
            CardResult cardResult = bankCard.getCardInfo(signSource, ByteHexUtil.toHex(EncodeUtil.buildPinBytes(pin)));
            return cardResult;
        } catch (ApduException e) {
            Logger.error("doCardAction", "ApduException:" + e);
        } finally {
            if (bankCard != null) {
                try {
                    CardApi.CardFactory.release();
                } catch (ApduException e) {
                    Logger.error("doCardAction", "-------ApduException-------");
                }
            }
        }
        return null;
    }

    /**
     * Software counterpart of buildCardSignCommand: the signed data also includes the description
     * and pay type, NoCardAdapter encrypts the PIN with that data in the place of a token, and the
     * stored username is placed in the result's newPin slot.
     */
    public NoCardResult buildSignedRequest(String orderNum, String orderAt, String orderTime, String amt, String receiveAccount, String pin, String orderDescUs, String payType) {
        String signSource = orderNum + orderAt + orderTime + amt + receiveAccount + orderDescUs + payType;
        signSource = padToEvenLength(signSource);
        Logger.error("doCardAction", "body = " + signSource);
        NoCardAdapter adapter = NoCardAdapter.getInstance();
        NoCardResult noCardResult = adapter.encryptPinRequest(signSource, pin);
        noCardResult.setNewPin(lastUsername);
        return noCardResult;
    }

    /**
     * Sends the operation type and code as a GETMSGCODE request; the result is "0", "-1" or
     * "RESPCODE*RESPMSG" exactly as in bindQuery, but the parsed reply is kept local and
     * responseMap is left as it was.
     */
    public String requestMsgCode(int operType, String msgCode) {
        Logger.error("doCardAction", "dealMsgCode");
        String msgcode_xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT><TYPE>GETMSGCODE</TYPE><OPERTYPE>"
                + operType + "</OPERTYPE><MSGCODE>" + msgCode + "</MSGCODE></ROOT>";
        String response_xml = null;
        String message = "";
        response_xml = HttpManager.sendRequest(AppConfig.getUniformUrl(), msgcode_xml);
        if (response_xml != null && !response_xml.equals("")) {
            InputStream is = new ByteArrayInputStream(response_xml.getBytes());
            HashMap<String, String> map = XmlParser.parse(new InputSource(is));
            String respCode = map.get("RESPCODE");
            String respMsg = map.get("RESPMSG");
            Logger.debug("doCardAction", "respCode:" + respCode + ">>>respMsg:" + respMsg);
            if (!"0".equals(respCode)) {
                message = respCode + "*" + respMsg;
            } else {
                message = "0";
            }
        } else {
            Logger.error("doCardAction", "response_xml is null");
            message = "-1";
        }
        return message;
    }

    /**
     * Hands the signature check to the update manager, which reports back through the given
     * handler.
     */
    public void checkForUpdate(Context context, Handler handler) {
        updateManager.verifyAppSignature(context, handler, true);
    }

    /**
     * Runs the callback's onDone on this activity's UI thread, so a worker thread can hand a
     * result back to the screen.
     */
    public void postCallback(final ActionCallback callback) {

        doCardAction.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                callback.onDone();
            }

        });

    }

    /**
     * Behaves like showErrorToast: the progress indicator is dismissed before the toast appears on
     * the UI thread.
     */
    protected void showToastOnUiThread(final String message) {

        doCardAction.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissProgressDialog();
                Toast.makeText(doCardAction.this,
                        message,
                        Toast.LENGTH_SHORT).show();
            }

        });
    }

    // 返回 2：登录失败
    // 返回 4：密钥更新失败
    // 返回 5：卡未初始化
    // 返回 6：用户密码错误
    // 返回 0:登录成功
    public int login(String customerCode, String password) {
        // Entry point for both modes. Without a card, a session handshake runs first: no or empty
        // reply gives 2, certificate error -6, RESPCODE 9 gives 9, and a rejected session shows a
        // toast and gives 6; the token is then fetched (-1 when null or empty, -6) and noCardLogin
        // does the rest. With a card, the card produces the login fields and the reply may demand
        // a key update before login succeeds.
        CardApi bankCard = null;

        Logger.error("doCardAction", "Login>>>cookie---session====" + CookieHelper.getCookie());
        if (!AppConfig.isConfigLoaded()) {
            String loginResponse = null;
            NoCardSessionRequest sessionRequest = new NoCardSessionRequest();
            String sessionRequestXml = sessionRequest.buildSessionRequestXml();
            loginResponse = HttpManager.sendRequest(AppConfig.getUniformUrl(), sessionRequestXml);
            if (loginResponse == null || "".equals(loginResponse)) {
                return 2;
            }
            if (AppState.httpsCerError.equals(loginResponse))
                return -6;
            InputStream stream = new ByteArrayInputStream(loginResponse.getBytes());
            if (stream == null) {
                return 2;
            }
            HashMap<String, String> map2 = XmlParser.parse(new InputSource(stream));
            // RESPCODE 9 is checked on the raw parse before handleSessionResponse, so that code is
            // returned without the session reply being applied.
            if ((map2.get("RESPCODE")).equals("9")) {
                return 9;
            }
            boolean sessionRes = sessionRequest.handleSessionResponse(loginResponse);
            if (!sessionRes) {
                showErrorToast(ResourceUtil2.getString2(R.string.docardaction_showtoastone));
                return 6;
            }
        }

        String token = requestToken();
        String loginXml = null;
        if (token == null || token.equals(""))
            return -1;
        if (AppState.httpsCerError.equals(token))
            return -6;
        String signInfo = null;
        CardResult result;
        // Same device field caching as in noCardLogin; on the no-card path noCardLogin runs it
        // again with the values already filled.
        if (imei == null || "".equals(imei)) {
            imei = DeviceInfo.getImei(this);
        }
        phoneMac = DeviceInfo.getPhoneMac(this);
        ipAddress = DeviceInfo.getIpAddress(this);
        if (sysInfo == null || "".equals(sysInfo)) {
            sysInfo = DeviceInfo.getModel() + "_" + DeviceInfo.getOsVersion();
        }
        if (serialNumber == null || "".equals(serialNumber)) {
            serialNumber = DeviceInfo.getSerialNumber();
        }

        if (androidId == null || "".equals(androidId)) {
            androidId = DeviceInfo.getAndroidId(this);
        }

        if (phoneNumber == null || "".equals(phoneNumber)) {
            phoneNumber = DeviceInfo.getPhoneNumber(this);
        }
        if (AppConfig.isConfigLoaded()) {
            try {
                bankCard = CardApi.CardFactory.getCard();
                bankCard.initSession();
                String enc_pinFill1 = ByteHexUtil.toHex(EncodeUtil.buildPinBytes(password));
                Logger.debug("doCardAction", "enc_pinFill_1 ready");
                result = bankCard.getTrackInfo(token, enc_pinFill1);
                // A null track result gives 5, but the finally block still runs, and a release
                // failure there turns the result into -2.
                if (result == null) {
                    Logger.error("doCardAction", "----------login---卡片未初始化秘钥-----------------");
                    return 5;
                }
                result.serialNo = bankCard.readSerial();
            } catch (ApduException e) {
                Logger.error("doCardAction", "----------login---卡片读取异常-----------------");
                return -2;
            } finally {
                if (bankCard != null) {
                    try {
                        CardApi.CardFactory.release();
                    } catch (ApduException e) {
                        Logger.error("doCardAction", "----------login---卡片断开异常-----------------");
                        return -2;
                    }
                }
            }
            // signInfo here only feeds the log; the same card values go into the LOGIN request
            // built next, and the variable is reused below for the key update data.
            signInfo = "sign:" + result.mac +
                    "|rand:" + result.balance +
                    "|epin:" + result.pinBlock + "|csn:" + result.cardNo +
                    "|version:" + result.serialNo + "|imeiStr:" + imei + "|macStr:" + phoneMac +
                    "|ipStr:" + ipAddress + "|sysInfoStr:" + sysInfo;
            Logger.error("doCardAction", "login=" + signInfo);
            loginXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT><TYPE>LOGIN</TYPE><SIGN>" + result.mac
                    + "</SIGN><RAND>" + result.balance + "</RAND><LOGINPIN>" + result.pinBlock
                    + "</LOGINPIN><CLIENTVERSION>" + SolvetecAnhuiApplication.getClientVersion() + "</CLIENTVERSION><CSN>"
                    + result.cardNo + "</CSN><VERSION>" + result.serialNo + "</VERSION><COUNTER>"
                    + result.templateData + "</COUNTER><IMEI>" + imei + "</IMEI><PHONEMAC>" + phoneMac
                    + "</PHONEMAC><IP>" + ipAddress + "</IP><SYSMESSAGE>" + sysInfo + "</SYSMESSAGE><ANDROID_ID>"
                    + androidId + "</ANDROID_ID><PHONENUMBER>" + phoneNumber + "</PHONENUMBER><SERIAL>"
                    + serialNumber + "</SERIAL></ROOT>";

            String response_xml = HttpManager.sendRequest(AppConfig.getUniformUrl(), loginXml);
            if (response_xml != null) {
                Logger.error("doCardAction", "--login_response_xml length=" + response_xml.length());
            }
            if (response_xml != null && !response_xml.equals("")) {
                if (AppState.httpsCerError.equals(response_xml))
                    return -6;
                InputStream is = new ByteArrayInputStream(response_xml.getBytes());
                responseMap = XmlParser.parse(new InputSource(is));
                String respCode = responseMap.get("RESPCODE");
                String respMsg = responseMap.get("RESPMSG");
                Logger.debug("doCardAction", "KEYFLAG:" + responseMap.get("KEYFLAG"));
                // KEYFLAG "1" is checked before RESPCODE. The server then sends new keys with a
                // SIGN, and the card recomputes a MAC over COUNTER, RAND, COUNTER, RAND, VERSION,
                // TRNKEY, PINKEY and MACKEY joined in that order, a missing field entering as
                // "null". Only a matching MAC lets the keys be written; a mismatch gives 5.
                if ("1".equalsIgnoreCase(responseMap.get("KEYFLAG"))) {
                    signInfo = responseMap.get("COUNTER") + responseMap.get("RAND") +
                            responseMap.get("COUNTER") + responseMap.get("RAND") + responseMap.get("VERSION")
                            + responseMap.get("TRNKEY") + responseMap.get("PINKEY") +
                            responseMap.get("MACKEY");
                    Logger.error("doCardAction", "SIGN: " + responseMap.get("SIGN"));
                    String sd;
                    try {
                        bankCard = CardApi.CardFactory.getCard();
                        bankCard.initSession();
                        // A fresh card session is opened for the MAC and released straight after;
                        // a card error, including one during release, releases again and gives -2.
                        sd = bankCard.computeMacAlt(signInfo);

                        Logger.error("doCardAction", "SIGN>>>sd=: " + sd);
                        if (bankCard != null) {
                            CardApi.CardFactory.release();
                        }
                    } catch (ApduException e) {
                        e.printStackTrace();
                        releaseCardSession();
                        return -2;
                    }
                    // equalsIgnoreCase lets the card's MAC and the server's SIGN differ only in
                    // the case of hex letters.
                    if (sd.equalsIgnoreCase(responseMap.get("SIGN"))) {
                        boolean isUpdateSucessed;
                        // The keys are written as TLV items tagged 2, 3 and 4 for TRNKEY, PINKEY
                        // and MACKEY; updateCardKey also writes OTAKEY as tag 1, which this path
                        // does not.
                        ArrayList<CardTlv> list = new ArrayList<>();
                        CardTlv item1 = new CardTlv();
                        item1.tag = 2;
                        item1.value = (String) responseMap.get("TRNKEY");
                        Logger.error("doCardAction", "--------2------");
                        list.add(item1);
                        item1 = new CardTlv();
                        item1.tag = 3;
                        item1.value = (String) responseMap.get("PINKEY");
                        Logger.error("doCardAction", "--------3------");
                        list.add(item1);
                        item1 = new CardTlv();
                        item1.tag = 4;
                        item1.value = (String) responseMap.get("MACKEY");
                        Logger.error("doCardAction", "--------4------");
                        list.add(item1);
                        String str100 = "";
                        for (CardTlv item : list) {
                            Logger.error("doCardAction", "--------5------" + item.tag);
                            str100 = str100 + ByteHexUtil.toHex(item.tag) + ByteHexUtil.toHex(item.value.length() / 2) + item.value;
                            Logger.error("doCardAction", "--------90------" + str100.length());
                        }
                        try {
                            bankCard = CardApi.CardFactory.getCard();
                            bankCard.initSession();
                            isUpdateSucessed = bankCard.sendTlvCommands((String) responseMap.get("COUNTER"),
                                    (String) responseMap.get("RAND"), list, (String) responseMap.get("VERSION"), false);
                            Logger.error("doCardAction", "isUpdateSucessed=: " + isUpdateSucessed);
                            if (bankCard != null) {
                                CardApi.CardFactory.release();
                            }
                        } catch (ApduException e) {
                            e.printStackTrace();
                            releaseCardSession();
                            return -2;
                        }
                        if (isUpdateSucessed) { // 发起登录请求
                            // After a successful key write the whole login runs again from the
                            // start with the same credentials, fetching a new token and using the
                            // card's new keys; if the server again answers KEYFLAG "1" with a
                            // valid SIGN, the method recurses once more.
                            return login(customerCode, password);
                        }
                        Logger.error("doCardAction", "--------------更新密钥--密钥更新失败！-------");
                        return 4;
                    }
                    return 5;
                }
                // On success TIMEOUT is parsed as a float and truncated, so "90.7" gives 90; an
                // absent TIMEOUT keeps the earlier timeout, and an unparsable one sets 120000,
                // twice noCardLogin's fallback.
                if (respCode.equals("0")) {
                    AppConfig.setExtraInfo(responseMap.get("USER_ID"));
                    saveUserInfo(responseMap);
                    try {
                        if ((String) responseMap.get("TIMEOUT") != null) {
                            AppConfig.setRequestTimeout((int) Float.parseFloat(responseMap.get("TIMEOUT")));
                        }
                    } catch (NumberFormatException ex) {
                        Logger.error("doCardAction", "NumberFormatException");
                        AppConfig.setRequestTimeout(120000);
                    }
                    welcomeMessage = ResourceUtil2.getString2(R.string.docardaction_welcome) + responseMap.get("USER_NAME")
                            + ResourceUtil2.getString2(R.string.docardaction_logintime) + responseMap.get("LASTTIME");

                    if ("1".equals(responseMap.get("FORCEPIN"))) {
                        return 10;
                    }
                    AppConfig.setLoginHideItems(responseMap.get("MENUID"));
                    AppConfig.setSessionToken("1003");
                    return 0;
                }
                // Any RESPCODE other than 0 and 9 shows the server message and gives 6.
                if (respCode.equals("9")) {
                    return 9;
                }
                showErrorToast(respMsg);
                return 6;
            }
            // Reached only when the reply is null or empty; the request and reply are logged
            // before returning 2.
            Logger.debug("doCardAction", "login_request_xml:" + loginXml);
            Logger.debug("doCardAction", "login_response_xml:" + response_xml);
            return 2;
        } else {
            // Reached after the session handshake above, with the token already fetched and
            // checked.
            return noCardLogin(token, customerCode, password);
        }

    }

    /**
     * Posts to the UI thread, so the request methods can call it from their worker threads; the
     * progress indicator is closed before the toast appears.
     */
    public void showErrorToast(String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                Toast.makeText(doCardAction.this,
                        error,
                        Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Turns the status strings "1" and "-1" to "-6" into fixed messages and shows any other string
     * as given, such as a server RESPMSG; "-3" reuses the timeout text and "-6" the certificate
     * error text. The dialog can only be left through its button, which calls exitApp and closes
     * the module.
     */
    public void showErrorDialog(String error) {
        if ("1".equals(error)) {
            this.errorMessage = ResourceUtil2.getString2(R.string.docardaction_errordecone);
        } else if ("-1".equals(error)) {
            this.errorMessage = ResourceUtil2.getString2(R.string.docardaction_errordectwo);
        } else if ("-2".equals(error)) {
            this.errorMessage = ResourceUtil2.getString2(R.string.docardaction_errordecthree);
        } else if ("-3".equals(error)) {
            this.errorMessage = ResourceUtil2.getString2(R.string.docardaction_connection_timeout);
        } else if ("-4".equals(error)) {
            this.errorMessage = ResourceUtil2.getString2(R.string.docardaction_errordecfive);
        } else if ("-5".equals(error)) {
            this.errorMessage = ResourceUtil2.getString2(R.string.docardaction_errordecfour);
        } else if ("-6".equals(error)) {
            this.errorMessage = ResourceUtil2.getString2(R.string.basemainactivity_verifyCerError);
        } else {
            this.errorMessage = error;
        }
        doCardAction.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(doCardAction.this);
                builder.setTitle(ResourceUtil2.getString2(R.string.froadbusinessbaseactivity_showdialog_title));

                builder.setMessage(doCardAction.this.errorMessage);

                builder.setPositiveButton(ResourceUtil2.getString2(R.string.docardaction_enter), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitApp();
                    }
                });

                builder.setCancelable(false);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        exitApp();
                    }
                });

                AlertDialog ad = builder.create();
                ad.setCanceledOnTouchOutside(false);
                ad.show();
            }

        });
    }

    /**
     * Sends a FORCEPIN request with the new PIN encrypted under a fresh token, by card or in
     * software as in validateIdentity. It returns -1 for no token, -6 for a certificate error, 5
     * for a null track result, -2 for a card error, 1 for transport failures, 0 for success, 9 for
     * RESPCODE 9, and 6 otherwise after showing RESPMSG.
     */
    public int forceChangePin(final String newPin) {
        String requestToken = doCardAction.requestToken();
        if (requestToken == null) {
            return -1;
        }
        if (AppState.httpsCerError.equals(requestToken)) {
            return -6;
        }
        String forcepin_xml = null;
        if (AppConfig.isConfigLoaded()) {
            CardResult result2;
            CardApi pinCard = null;
            try {
                pinCard = CardApi.CardFactory.getCard();
                pinCard.initSession();
                String enc_pinFill = ByteHexUtil.toHex(EncodeUtil.buildPinBytes(newPin));
                Logger.debug("doCardAction", "enc_pinFill_1 ready");
                result2 = pinCard.getTrackInfo(requestToken, enc_pinFill);
                if (result2 == null) {
                    Logger.error("doCardAction", "----------login---卡片未初始化秘钥-----------------");
                    return 5;
                }
                result2.serialNo = pinCard.readSerial();

                forcepin_xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT><TYPE>FORCEPIN</TYPE><SIGN>" + result2.mac
                        + "</SIGN><RAND>" + result2.balance + "</RAND><NEWPIN>" + result2.pinBlock + "</NEWPIN><VERSION>"
                        + result2.serialNo + "</VERSION><COUNTER>" + result2.templateData + "</COUNTER></ROOT>";
            } catch (ApduException e) {
                Logger.error("doCardAction", "----------login---卡片读取异常-----------------");
                return -2;
            } finally {
                // As in validateIdentity, a release failure here returns -2 from the finally block
                // and replaces any earlier return, discarding the built request.
                if (pinCard != null) {
                    try {
                        CardApi.CardFactory.release();
                    } catch (ApduException e) {
                        Logger.error("doCardAction", "----------login---卡片断开异常-----------------");
                        return -2;
                    }
                }
            }
        } else {
            NoCardAdapter instance = NoCardAdapter.getInstance();
            NoCardResult result2 = instance.encryptPinRequest(requestToken, newPin);
            // Without a card, the session key prefix goes in COUNTER, the suffix in RAND and the
            // static version in VERSION.
            forcepin_xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT><TYPE>FORCEPIN</TYPE><SIGN>" + result2.getMac()
                    + "</SIGN><RAND>" + result2.getSessionKeySuffix() + "</RAND><NEWPIN>" + result2.getPin()
                    + "</NEWPIN><VERSION>" + version + "</VERSION><COUNTER>" + result2.getSessionKeyPrefix()
                    + "</COUNTER></ROOT>";
        }

        String uniformUrl = AppConfig.getUniformUrl();
        String response_xml = HttpManager.sendRequest(uniformUrl, forcepin_xml);

        if (null == response_xml) {
            showErrorToast(ResourceUtil2.getString2(R.string.docardaction_getdataerror));
            return 1;
        }

        if (AppState.httpsCerError.equals(response_xml)) {
            dismissProgressDialog();
            return -6;
        }
        if (response_xml.equals("-3")) {
            showErrorToast(ResourceUtil2.getString2(R.string.docardaction_connection_timeout));
            return 1;
        }

        if (response_xml.equals("-5")) {
            Logger.error("doCardAction", "-------与后台验证失败，请重新输入密码-------");
            showErrorToast(ResourceUtil2.getString2(R.string.docardaction_vererror));
            return 1;
        }

        Logger.error("doCardAction", "--modifyPWD_response_xml=" + response_xml.replace("><", ">\n<"));
        InputStream is = new ByteArrayInputStream(response_xml.getBytes());
        if (null == is) {
            showErrorToast(ResourceUtil2.getString2(R.string.updateutil_service_dataerror));
            return 1;
        }
        HashMap<String, String> map = XmlParser.parse(new InputSource(is));
        if (map.get("RESPCODE").equals("0")) {
            return 0;
        } else if (map.get("RESPCODE").equals("9")) {
            return 9;
        } else {
            showErrorToast(map.get("RESPMSG"));
            return 6;
        }
    }

    /**
     * Binds the device to the given ID card number and sends the static device fields; in this
     * class MAC, IP and system info are filled only by the login methods, so before a login they
     * are sent empty. Replies map as in bindQuery, and the parsed reply replaces responseMap.
     */
    public String bindAccount(String idCardNo) {
        Logger.error("doCardAction", "bindAccount");
        String binduserid_xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT><TYPE>BINDING</TYPE><OPERTYPE>1</OPERTYPE><IMEI>"
                + imei + "</IMEI><IDCARDNUM>" + idCardNo + "</IDCARDNUM><PHONEMAC>" + phoneMac + "</PHONEMAC><IP>"
                + ipAddress + "</IP><SYSMESSAGE>" + sysInfo + "</SYSMESSAGE><ANDROID_ID>" + androidId
                + "</ANDROID_ID><SERIAL>" + serialNumber + "</SERIAL><PHONENUMBER>" + phoneNumber
                + "</PHONENUMBER></ROOT>";
        String response_xml = null;
        String message = "";
        response_xml = HttpManager.sendRequest(AppConfig.getUniformUrl(), binduserid_xml);
        if (response_xml != null && !response_xml.equals("")) {
            InputStream is = new ByteArrayInputStream(response_xml.getBytes());
            responseMap = XmlParser.parse(new InputSource(is));
            String respCode = responseMap.get("RESPCODE");
            String respMsg = responseMap.get("RESPMSG");
            Logger.debug("doCardAction", "respCode:" + respCode + ">>>respMsg:" + respMsg);
            if (!"0".equals(respCode)) {
                message = respCode + "*" + respMsg;
            } else {
                message = "0";
            }
        } else {
            Logger.error("doCardAction", "response_xml is null");
            message = "-1";
        }
        return message;
    }

    /**
     * 返回 0：成功
     * <p/>
     * 返回 -1:验证失败
     * <p/>
     * 返回 -2：更新密钥--密钥更新失败
     * <p/>
     * 返回 -3：与后台联网失败
     * <p/>
     * 返回 -4：卡片读取异常
     * <p/>
     * 返回 -5：与后台联网失败
     * <p/>
     * 返回 -6：证书校验失败
     * <p/>
     * 返回1：服务器返回失败且无提示信息，否则返回服务器的提示信息
     */
    public String updateCardKey() {
        // Returns "0" without contacting the server when there is no card configuration or when
        // the card's key version is not "00". Otherwise it requests UPDATEKEY with a token-based
        // card result, checks the server's SIGN on the card, and writes four keys. The card
        // session stays open across the network request and is released in the finally block,
        // where a release failure is only logged.
        Logger.debug("doCardAction", "isNeedSdCard:" + AppConfig.isConfigLoaded());
        if (AppConfig.isConfigLoaded()) {
            String updatekey_xml = "";
            CardApi pinCard = null;
            String message = "";
            try {
                pinCard = CardApi.CardFactory.getCard();
                // The CSN is stored before any other step, so readCardCsn can reuse it afterwards
                // even if the update itself fails.
                AppConfig.cardCsn = pinCard.readCardNo();
                Logger.debug("doCardAction", "getCSN:" + AppConfig.cardCsn);
                String getKeyVer = pinCard.readSerial();
                Logger.debug("doCardAction", "getKeyVer:" + getKeyVer);

                // Only the certificate error result is checked; the token is fetched even when the
                // key version then turns out to need no update.
                String token = doCardAction.requestToken();
                if (AppState.httpsCerError.equals(token)) {
                    return "-6";
                }

                if (getKeyVer.equalsIgnoreCase("00")) {// 需要刷卡更新信息的卡片
                    showToastOnUiThread(ResourceUtil2.getString2(R.string.docardaction_once));
                    CardResult result = null;
                    pinCard.initSession();
                    // The card number in the result is replaced by the CSN read above, so CSN in
                    // the request always comes from readCardNo.
                    result = pinCard.getCardNumberInfo(token);
                    result.cardNo = AppConfig.cardCsn;
                    String signInfo = "sign:" + result.mac + "|rand:" + result.balance + "|epin:" + result.pinBlock + "|csn:" + result.cardNo + "|version:" +
                            result.serialNo;
                    Logger.error("doCardAction", "login=" + signInfo);
                    updatekey_xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT><TYPE>UPDATEKEY</TYPE><SIGN>" + result.mac
                            + "</SIGN><RAND>" + result.balance + "</RAND><CSN>" + result.cardNo + "</CSN><COUNTER>"
                            + result.templateData + "</COUNTER></ROOT>";
                } else { // 不需要刷卡更新密钥的
                    return "0";
                }

                String uniformUrl = AppConfig.getUniformUrl();
                // No reply and a "-5" transport result both give "-5"; "-3" gives "-3", and all
                // three skip the toast.
                String response_xml = HttpManager.sendRequest(uniformUrl, updatekey_xml);
                if (response_xml == null)
                    return "-5";
                if (AppState.httpsCerError.equals(response_xml))
                    return "-6";

                if (response_xml.equals("-3")) {
                    Logger.error("doCardAction", "-------SocketTimeoutException-------");
                    return "-3";
                }

                if (response_xml.equals("-5")) {
                    Logger.error("doCardAction", "--------------更新密钥联网失败-------");
                    return "-5";
                }

                Logger.error("doCardAction", "--login_response_xml length=" + response_xml.length());
                InputStream is = new ByteArrayInputStream(response_xml.getBytes());
                HashMap<String, String> map = XmlParser.parse(new InputSource(is));

                message = map.get("RESPMSG");
                if (((String) map.get("RESPCODE")).equals("0")) {
                    // The expected SIGN covers COUNTER, RAND, COUNTER, RAND, VERSION, OTAKEY,
                    // TRNKEY, PINKEY and MACKEY in that order, and it is computed with computeMac
                    // on the session still open from the start, not with the computeMacAlt used in
                    // login.
                    String signInfo = map.get("COUNTER") + map.get("RAND") + map.get("COUNTER")
                            + map.get("RAND") + map.get("VERSION") + map.get("OTAKEY")
                            + map.get("TRNKEY") + map.get("PINKEY") + map.get("MACKEY");
                    String sd = pinCard.computeMac(signInfo);
                    if (((String) map.get("SIGN")).equalsIgnoreCase(sd)) {
                        boolean isUpdateSucessed = false;
                        // Four keys are written as TLV items tagged 1 to 4 for OTAKEY, TRNKEY,
                        // PINKEY and MACKEY in one sendTlvCommands call; a false result gives
                        // "-2".
                        ArrayList<CardTlv> list = new ArrayList<CardTlv>();
                        CardTlv item1 = new CardTlv();
                        item1.tag = 1;
                        item1.value = (String) map.get("OTAKEY");
                        Logger.error("doCardAction", "--------1------");
                        list.add(item1);
                        item1 = new CardTlv();
                        item1.tag = 2;
                        item1.value = (String) map.get("TRNKEY");
                        Logger.error("doCardAction", "--------2------");
                        list.add(item1);
                        item1 = new CardTlv();
                        item1.tag = 3;
                        item1.value = (String) map.get("PINKEY");
                        Logger.error("doCardAction", "--------3------");
                        list.add(item1);
                        item1 = new CardTlv();
                        item1.tag = 4;
                        item1.value = (String) map.get("MACKEY");
                        Logger.error("doCardAction", "--------4------");
                        list.add(item1);
                        String str100 = "";
                        Iterator<CardTlv> it = list.iterator();
                        while (it.hasNext()) {
                            CardTlv item = it.next();
                            Logger.error("doCardAction", "--------5------" + item.tag);
                            str100 += ByteHexUtil.toHex(item.tag);
                            str100 += ByteHexUtil.toHex(item.value.length() / 2);
                            str100 += item.value;
                            Logger.error("doCardAction", "--------90------" + str100.length());
                        }
                        isUpdateSucessed = pinCard.sendTlvCommands((String) map.get("COUNTER"),
                                (String) map.get("RAND"), list, (String) map.get("VERSION"), true);
                        if (isUpdateSucessed) {
                            return "0";
                        } else {
                            Logger.error("doCardAction", "--------------更新密钥--密钥更新失败！-------");
                            return "-2";
                        }
                    }
                    {
                        // Reached when the server's SIGN does not match the card's MAC; no key is
                        // written and "-1" is returned.
                        Logger.error("doCardAction", "--------------更新密钥--服务器返回后验签失败！-------");
                        return "-1";
                    }
                } else {
                    // A non-zero RESPCODE shows RESPMSG and returns it, or "1" when it is null or
                    // empty, so callers receive either a status code or server text in the same
                    // string.
                    Logger.error("doCardAction", "--------------更新密钥--服务器验签失败！-------");
                    showErrorToast(message);

                    if (null == message || "".equals(message)) {
                        return "1";
                    } else {
                        return message;
                    }
                }
            } catch (ApduException e) {
                // Any card exception gives "-4", including one from getCard or readCardNo before
                // the token is requested.
                Logger.error("doCardAction", "---------------卡片读取异常---------------");
                return "-4";
            } finally {
                if (pinCard != null) {
                    try {
                        CardApi.CardFactory.release();
                    } catch (ApduException e) {
                        Logger.error("doCardAction", "---------------卡片断开异常---------------");
                    }
                }

            }
        } else {
            // Without a card configuration there are no card keys to update, so this mode always
            // reports success.
            return "0";
        }
    }

}
