/*
 * Startup activity that checks storage and card state, refreshes the web UI resources and then
 * hands the user to the login route. onResume picks the path. Before config is loaded it goes
 * straight to start code 0, or to the card-key route when launched from ValueAddedMainActivity.
 * After config is loaded it asks for storage permission, and a grant runs checkEnvironment and
 * then startCardCheck, which also ends in start code 0. Code 0 records screen size and the
 * resource version, then either runs loadMainTask on a worker thread when the network flag is set,
 * or passes the launch Intent to the NFC dispatcher after a delay. Handlers carry results from
 * worker threads back to the UI thread, and static AppConfig fields are the state shared along the
 * way.
 */
package com.cn.solvetec.UI;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn.solvetec.UI.ctrls.ViewCtrl;
import com.cn.solvetec.Util.ExternalStorage;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.Util.NetworkMonitor;
import com.cn.solvetec.Util.config;
import com.cn.solvetec.Util.CookieHolder.CookieHelper;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.apdu.ApduException;
import com.cn.solvetec.apdu.CardAdapterManager;
import com.cn.solvetec.bankcard.CardApi.CardFactory;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.Preload;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.application.SolvetecAnhuiApplication;
import com.cn.solvetec.mobileplatform.codec.DesCipher;
import com.cn.solvetec.mobileplatform.launcher.CmbcUtils;
import com.cn.solvetec.mobileplatform.doCardAction;
import com.cn.solvetec.mobileplatform.net.WebUiUpdater;
import com.cn.solvetec.mobileplatform.permission.PermissionRequestListener;
import com.cn.solvetec.mobileplatform.store.VersionDao;
import com.cn.solvetec.mobileplatform.update.UpdateUtil;
import com.cn.solvetec.mobileplatform.xml.DeviceInfo;
import com.cn.solvetec.nfc.NfcManager;
import com.cn.solvetec.page.UiAnalyzer;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.solvetec.froadsqbk.base.libs.managers.permission.listener.single.DialogOnDeniedPermissionListener;
import com.karumi.dexter.utils.MyDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Members such as cardFlag, preferences, restoreLastPath, readCardCsn, updateCardKey and the exit
 * and error dialogs are inherited from Preload rather than declared here.
 */
public class Splash extends Preload implements ControlListener
{

    private final String tag = "Splash";

    private TextView splashText;
    private ProgressBar progressBar;

    private Context context;

    public NetworkMonitor loader;

    /**
     * Both are created in startLoadApp, and loadMainTask dereferences both, so start code 1 must
     * only be sent after startLoadApp has run, as it is on that path.
     */
    public WebUiUpdater netManager = null;
    public UpdateUtil updateManager2 = null;

    /**
     * Read from the launching Intent's "fromActivity" extra and copied back into the dispatched
     * Intent; it is null when the extra is absent, which is why each comparison checks for null
     * first.
     */
    private String fromActivity = "";

    /**
     * Set once storage permission has been asked for, so later onResume calls do not ask again;
     * the settings button of the denial dialog resets it, so coming back from system settings asks
     * once more.
     */
    private boolean permissionRequested = false;

    /**
     * Held so that both rationale buttons can dismiss the dialog before answering the permission
     * token.
     */
    private Dialog permissionDialog;

    private PermissionListener permissionListener;

    /**
     * Static handle to the live activity: set in onCreate and cleared in onDestroy, so it is null
     * whenever no Splash exists.
     */
    public static Splash instance;

    /**
     * Runs loadMainTask; it is created and started only by start code 1.
     */
    Thread loadThread;

    public static String sharedMessage = "";

    /**
     * Built with no Looper argument during activity construction, so it binds to the main thread's
     * looper. The three codes are tested by separate ifs, but since they differ at most one branch
     * runs, and other codes are ignored.
     */
    public Handler startHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Logger.debug(tag, "handleMessage what:" + msg.what);
            if (msg.what == 0)
            {
                // The screen size and the resource version row are recorded before either loading
                // path starts. Example: a true network flag leads to startLoadApp, while a false
                // one, as left by loadMainTask, leads to handleNfcLaunch.
                recordResolution();
                insertResVersion();
                Logger.debug(tag, "configUrl.loadOnce：" + AppConfig.networkAvailable);
                if (AppConfig.networkAvailable)
                {
                    startLoadApp();
                }
                else
                {
                    handleNfcLaunch();
                }
            }
            if (msg.what == 9)
            {
                // Code 9 shows the timeout toast and exits the app.
                showErrorToast(ResourceUtil2.getString2(R.string.timeout_conntionagain));
                exitApp();
            }
            if (msg.what == 1)
            {
                // Code 1 starts loadMainTask on a new thread so that its network and file work
                // stays off the UI thread.
                Splash.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loadThread = new Thread(loadMainTask);
                        loadThread.start();
                    }
                });
            }
        }
    };

    /**
     * Passed to WebUiUpdater in startLoadApp. Code 3 shows the bar with arg1 as its progress, code
     * 2 hides the bar and shows the updating text, and any other code is ignored.
     */
    public Handler progressHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 3)
            {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(msg.arg1);
            }
            else if (msg.what == 2)
            {
                progressBar.setVisibility(View.GONE);
                showStatus(ResourceUtil2.getString2(R.string.mainviewbankpage_updating));
            }
        }
    };

    /**
     * Code 0 runs updateCardKey off the UI thread. Only the result "0" dispatches the login route;
     * any other result goes to showErrorDialog.
     */
    private Handler nfcHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            String updateKeyRes = updateCardKey();
                            Logger.debug(tag, "updateKeyRes:" + updateKeyRes);
                            if ("0".equals(updateKeyRes))
                            {
                                Intent intent = getIntent();
                                intent.putExtra("fromActivity", fromActivity);
                                SolvetecNFCDispatcher.dispatchLoginRoute(intent, context, MainViewBankPage.class, LoginPage.class);
                                finish();
                            }
                            else
                            {
                                showErrorDialog(updateKeyRes);
                            }
                        }
                    }).start();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // context must be set before initViews, because the thread started by initMobileInfo reads
        // it.
        instance = this;
        context = this;

        Logger.error(tag, "onCreate...." + this.getIntent().getAction());
        Logger.error(tag, "cookie---session====" + CookieHelper.getCookie());
        setContentView(R.layout.splash);

        initViews();
        // The permission listener is built here, in onCreate, so it exists before onResume can
        // call requestSdPermission.
        setupPermissionListener();
    }

    private void setupPermissionListener()
    {
        // The message is two format strings, each filled with the app name and joined by a blank
        // line.
        String message = String.format(ResourceUtil2.getString2(R.string.sd_permission_denied_dialog_msg), ResourceUtil2.getString2(R.string.app_name)) + "\n\n" + String.format(ResourceUtil2.getString2(R.string.permission_denied_dialog_setmethod), ResourceUtil2.getString2(R.string.app_name));
        // Each Dexter result goes to both listeners: the request listener bound to this activity
        // and a dialog shown on denial.
        PermissionRequestListener listenerRequest = new PermissionRequestListener(this);
        DialogOnDeniedPermissionListener listenerDialog = DialogOnDeniedPermissionListener.Builder.withContext(this)
                .withTitle(R.string.sd_permission_denied_dialog_title)
                .withMessage(message)
                .withButtonText(R.string.permission_rationale_settings_button_text)
                .withCancleButtonText(R.string.button_cancel)
                .setRightListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Dialog dialog = DialogOnDeniedPermissionListener.getPerDialog();
                        // Reset so that the next onResume, after the user returns from settings,
                        // asks for the permission again.
                        permissionRequested = false;
                        if (dialog != null)
                        {
                            dialog.dismiss();
                        }
                        // Opens this app's details page in system settings, where the user can
                        // grant the permission by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).setLeftListener(new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        Dialog dialog = DialogOnDeniedPermissionListener.getPerDialog();
                        if (dialog != null)
                        {
                            dialog.dismiss();
                        }
                        // The cancel button closes the splash screen without going on with
                        // startup.
                        finish();
                    }
                }).build();
        permissionListener = new CompositePermissionListener(listenerRequest, listenerDialog);
    }

    @Override
    public void addControl(ViewCtrl c)
    {

    }

    /**
     * 申请SD卡读权限
     */
    private void requestSdPermission()
    {
        Logger.debug(tag, "requestSDPermission");
        permissionRequested = true;
        // Below Android 6.0 there are no runtime permissions, so the grant path runs at once with
        // an empty permission name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            showPermissionGranted("");
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Logger.debug(tag, "isRequestOngoing:" + Dexter.isRequestOngoing());
            // A request already in flight is left to finish rather than starting a second one;
            // permissionRequested is already true, so onResume does not retry either.
            if (!Dexter.isRequestOngoing())
            {
                Dexter.checkPermission(permissionListener, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
    }

    private void initViews()
    {
        // fromActivity must be read before anything else uses it.
        readFromActivity();
        progressBar = (ProgressBar) findViewById(R.id.solvetec_progressBar);
        splashText = (TextView) findViewById(R.id.splash_text);
        // initMobileInfo returns at once, since its work runs on its own thread.
        initMobileInfo();
    }

    private void readFromActivity()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            fromActivity = intent.getStringExtra("fromActivity");
        }
    }

    /**
     * 开始加载应用
     */
    private void startLoadApp()
    {
        Logger.debug(tag, "loadapp...");
        // WebUiUpdater gets progressHandler so its download progress reaches the bar.
        netManager = new WebUiUpdater(context, progressHandler);

        updateManager2 = new UpdateUtil(this, loadMainTask, startHandler);
        loader = new NetworkMonitor(Splash.this);
        // checkEnvironment may read the card, so it runs on a worker thread. Success sends start
        // code 1, which starts loadMainTask; failure shows the exit dialog on the UI thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                boolean result = checkEnvironment();
                if (result)
                {
                    startHandler.sendEmptyMessage(1);
                }
                else
                {
                    Splash.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showExitDialog();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 检查环境
     *
     */
    private boolean checkEnvironment()
    {
        Logger.debug(tag, "hasCard...");
        boolean result = false;
        // When config is not loaded yet, the card and storage checks are skipped and the result is
        // true.
        if (AppConfig.isConfigLoaded())
        {
            Logger.debug(tag, "isNeedNetCardPath:" + cardFlag);

            if (cardFlag)
            {
                // In card mode a null or empty UpdateUtil.sdCardPath leaves the result false
                // without reading any card.
                if (UpdateUtil.sdCardPath != null && !UpdateUtil.sdCardPath.equals(""))
                {
                    try
                    {
                        // The card connection is released before the adapter is pointed at
                        // sdCardPath; an ApduException is only logged and the check goes on.
                        CardFactory.release();
                    }
                    catch (ApduException apduException)
                    {
                        Logger.error(tag, "ApduException:" + apduException);
                    }
                    CardAdapterManager.setSdDir(UpdateUtil.sdCardPath);
                    String csn = readCardCsn();
                    // The CSN alone decides the result: null or "" gives false, and any other
                    // value gives true.
                    if (csn == null || csn.equalsIgnoreCase(""))
                    {
                        result = false;
                    }
                    else
                    {
                        result = true;
                    }
                }
            }
            else
            {
                // On API 19 and later, getExternalFilesDir(null) is called for its side effect of
                // creating the app's external files directory; its return value is ignored before
                // the <package>/files subdirectory is set.
                if (Build.VERSION.SDK_INT >= 19)
                {
                    //兼容KITKAT
                    getExternalFilesDir(null);
                    ExternalStorage.setAppSubdir(true, getPackageName() + "/files");
                }

                // If no usable external storage is found, the result is false and no card is read.
                result = ExternalStorage.isExternalStorageAvailable();
                if (!result)
                {
                    Logger.error(tag, "isHaveNormalSDCard false...");
                }
                else
                {
                    // restoreLastPath is called twice, once for the log and once for the decision.
                    Logger.debug(tag, "getSDState:" + restoreLastPath());
                    if (!restoreLastPath())
                    {
                        result = false;
                    }
                    else
                    {
                        String csn = readCardCsn();
                        if (csn == null || csn.equalsIgnoreCase(""))
                        {
                            Logger.debug(tag, "csn is null...");
                            result = false;
                        }
                        else
                        {
                            Logger.debug(tag, "csn is not null...");
                            result = true;
                        }
                    }
                }
            }
        }
        else
        {
            result = true;
        }
        return result;
    }

    /**
     * 处理nfc方式启动
     */
    private void handleNfcLaunch()
    {
        final Intent intent = getIntent();
        // The NFC session starts at once, and only the dispatch waits for the delay below.
        SolvetecNFCDispatcher.startNfcSession(intent);
        Logger.error(tag, "********************nfc方式启动**********************");
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Waits 2 seconds (2000 ms) before dispatching, on a worker thread so the
                    // UI thread stays responsive.
                    Thread.sleep(2000L);
                }
                catch (InterruptedException e)
                {
                    // An interruption is only logged, and the dispatch still goes ahead.
                    Logger.error(tag, "Interrupted:" + e);
                }
                intent.putExtra("fromActivity", fromActivity);
                SolvetecNFCDispatcher.dispatchLoginRoute(intent, Splash.this, MainViewBankPage.class, LoginPage.class);
                // finish is called right after the dispatch, so the splash screen closes once the
                // login route starts.
                finish();
            }
        }).start();
    }

    /**
    * 显示检测权限通过的提示信息
    */
    @Override
    public void showPermissionGranted(String permission)
    {
        Logger.debug(tag, "showPermissionGranted");
        // Also called directly by requestSdPermission below Android 6.0. It runs checkEnvironment
        // on a worker thread, then on the UI thread takes the card-key route for
        // ValueAddedMainActivity or starts startCardCheck otherwise; a failed check shows the exit
        // dialog.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                boolean isEnvOk = checkEnvironment();
                if (isEnvOk)
                {
                    Splash.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Logger.debug(tag, "fromActivity:" + Splash.this.fromActivity);
                            if (fromActivity != null && fromActivity.equals("ValueAddedMainActivity"))
                            {
                                Logger.debug(tag, "ValueAddedMainActivity login...");
                                nfcHandler.sendEmptyMessage(0);
                            }
                            else
                            {
                                startCardCheck();
                            }
                        }
                    });
                }
                else
                {
                    Splash.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showExitDialog();
                        }
                    });
                }
            }
        }).start();
    }

    /**
    * 显示不通过的提示信息
    *
    * @param permission
    * @param isPermanentlyDenied
    */
    @Override
    public void showPermissionDenied(String permission, boolean isPermanentlyDenied)
    {
        // Only logs; no startup step follows a denial here.
        Logger.debug(tag, "showPermissionDenied");
    }

    /**
    * 显示等待检测权限的提醒信息，这里使用自定义的弹框
    */
    @Override
    public void showPermissionRationale(final PermissionToken token)
    {
        Logger.debug(tag, "showPermissionRationale");
        // The OK button resumes the pending Dexter request and the cancel button cancels it; each
        // dismisses the dialog first.
        permissionDialog = MyDialog.createPermissionDialog(this, ResourceUtil2.getString2(R.string.permission_rationale_sd_title), ResourceUtil2.getString2(R.string.permission_rationale_sd_message), ResourceUtil2.getString2(android.R.string.ok), ResourceUtil2.getString2(android.R.string.cancel), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                permissionDialog.dismiss();
                token.continuePermissionRequest();
            }
        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                permissionDialog.dismiss();
                token.cancelPermissionRequest();
            }
        }, false);
        permissionDialog.show();
    }

    private Runnable loadMainTask = new Runnable()
    {
        public void run()
        {
            // Runs on loadThread, and its string result from updateWebUi decides what follows.
            UiAnalyzer analysis = new UiAnalyzer();
            showStatus(ResourceUtil2.getString2(R.string.mainviewbankpage_getdataing));
            String isWebResource = "";
            Logger.error(tag, "loadMain 开始.....");
            isWebResource = netManager.updateWebUi();
            // On "9" the signature check runs with startHandler and the update is tried once more;
            // the second result is used as it is, so another "9" falls through to the bank XML
            // check.
            if (isWebResource.equals("9"))
            {
                updateManager2.verifySignature(context, startHandler);
                isWebResource = netManager.updateWebUi();
            }
            if (isWebResource.equals("6"))
            {
                // https证书校验失败
                Logger.error(tag, "https cer verify error...");
                showErrorToast(ResourceUtil2.getString2(R.string.basemainactivity_verifyCerError));
                exitApp();
                return;
            }
            else if (isWebResource.equals("false"))
            {
                Logger.error(tag, "isResouce is false...");
                showErrorToast(ResourceUtil2.getString2(R.string.mainviewbankpage_getdataerror));
                exitApp();
                return;
            }
            // The bank XML must exist after the update; if it does not, the else branch shows a
            // toast and exits.
            File bankXmlFile = new File(AppConfig.getBankXmlPath());
            if (bankXmlFile.exists())
            {
                File usualXmlFile = new File(AppConfig.getUsualXmlPath());
                // The usual-functions XML must import; if it fails, a toast is shown and the app
                // exits.
                boolean b = netManager.importConfigFile(usualXmlFile);
                if (!b)
                {
                    Logger.error(tag, "new File(configUrl.getWebUi_Bank_xml_RootDirectory()).exists() = true");
                    showErrorToast(ResourceUtil2.getString2(R.string.mainviewbankpage_getdataerrors));
                    exitApp();
                }
                else
                {
                    Logger.error(tag, "常用功能解析结束.....");
                    // Clearing the flag means a later start code 0 takes handleNfcLaunch instead
                    // of loading again.
                    AppConfig.networkAvailable = false;
                    SharedPreferences.Editor editor = preferences.edit();
                    // Both the key and the value are stored as DES-encrypted hex, and commit
                    // writes them synchronously.
                    editor.putString(DesCipher.encryptToHex(CmbcUtils.welcomePageCloseKey), DesCipher.encryptToHex("true"));
                    editor.commit();
                    showStatus(getResources().getString(R.string.welcome_enterwebview));
                    try
                    {
                        Logger.error(tag, "configUrl.webUiSdBankXmlPath = " + AppConfig.bankXmlPath);
                        // The bankXmlPath field is checked again here, apart from the
                        // getBankXmlPath() check above.
                        File f = new File(AppConfig.bankXmlPath);
                        if (f.exists())
                        {
                            File xmlFile = new File(AppConfig.bankXmlPath);

                            InputStream inStrm = new BufferedInputStream(new FileInputStream(xmlFile));
                            byte[] buffer;
                            try
                            {
                                // The whole file is read into one buffer, and the stream is closed
                                // in finally even if the read throws.
                                buffer = new byte[inStrm.available()];
                                inStrm.read(buffer);
                            }
                            finally
                            {
                                inStrm.close();
                            }
                            String groupStr = new String(buffer);

                            analysis.analyze(groupStr.replace("\t|\n| ", ""));
                            Logger.error("splash ui zip analysis", "sd ui analysis solvetec finish");
                            // After the UI is parsed, jQuery and the web resources are loaded, and
                            // nfcHandler code 0 then updates the card key and dispatches.
                            loadJquery();
                            loadWebRes(AppConfig.webResDirectory);
                            nfcHandler.sendEmptyMessage(0);
                        }
                        else
                        {
                            showErrorToast(ResourceUtil2.getString2(R.string.mainviewbankpage_getfileerror));
                            exitApp();
                        }
                    }
                    catch (IOException e)
                    {
                        // An IOException is only logged: no toast, exit or dispatch follows in
                        // this case.
                        Logger.error(tag, ResourceUtil2.getString2(R.string.mainviewbankpage_readdataerror) + e);
                    }
                }
            }
            else
            {
                Logger.error(tag, "new File(configUrl.getWebUi_Bank_xml_RootDirectory()).exists() = false");
                showErrorToast(ResourceUtil2.getString2(R.string.mainviewbankpage_getdataerrors));
                exitApp();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key returns false without calling super, so the default back handling does not
        // run; every other key goes to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void showStatus(final String a)
    {
        // The text change is posted to the UI thread, so worker threads such as loadMainTask may
        // call this.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                splashText.setText(a);
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cleared so the static field does not keep a destroyed activity.
        instance = null;

        Logger.error(tag, "cookie---session====" + CookieHelper.getCookie());
    }

    /**
     * 记录分辨率
     */
    private void recordResolution()
    {
        Logger.debug(tag, "getResolution");
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Stored as height*width: for example, 1920 by 1080 pixels gives "1920*1080".
        AppConfig.screenResolution = metrics.heightPixels + "*" + metrics.widthPixels;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Logger.error(tag, "onResume>>>cookie---session====" + CookieHelper.getCookie());
        // This runs on every resume, including a return from system settings or from the rationale
        // dialog.
        if (!AppConfig.isConfigLoaded())
        {
            if (fromActivity != null && fromActivity.equals("ValueAddedMainActivity"))
            {
                Logger.debug(tag, "ValueAddedMainActivity login...");
                nfcHandler.sendEmptyMessage(0);
            }
            else
            {
                // Before config is loaded, the app's internal files directory is used as the SD
                // root.
                AppConfig.setSdRootDirectory(getFilesDir().getAbsolutePath());
                startHandler.sendEmptyMessage(0);
            }
        }
        else if (!permissionRequested)
        {
            requestSdPermission();//申请权限
        }

    }

    /**
     * 初始化数据
     */
    private void initMobileInfo() {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Loads the discovered_tag_notification raw resource through nfcHelper, off the UI
                // thread.
                AppConfig.nfcHelper.load(context, R.raw.discovered_tag_notification, 100);
                // nfcAvailable is true only when the device model equals the one string compared
                // here, ignoring case, and false otherwise; since this runs on its own thread, it
                // may finish after onResume has started work.
                boolean bool = DeviceInfo.getModel().equalsIgnoreCase("HTC S715e");
                Logger.error(tag, "--------initMobileInfo--------------isHTCS715e---" + bool);
                if (bool == true)
                {
                    NfcManager.nfcAvailable = true;
                }
                else
                {
                    NfcManager.nfcAvailable = false;
                }
            }
        }).start();
    }

    /**
     * 确认卡及权限，发送异步消息
     */
    private void startCardCheck()
    {
        // Repeats the storage setup from checkEnvironment's non-card branch. Failures here show
        // the exit dialog or call onSessionExpired rather than returning false, and the CSN comes
        // from doCardAction rather than the inherited readCardCsn.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (Build.VERSION.SDK_INT >= 19)
                {
                    //兼容KITKAT
                    getExternalFilesDir(null);
                    ExternalStorage.setAppSubdir(true, getPackageName() + "/files");
                }

                boolean isHaveNormalSDCard = ExternalStorage.isExternalStorageAvailable();

                if (!isHaveNormalSDCard)
                {
                    Logger.error(tag, "isHaveNormalSDCard false...");
                    showExitDialog();
                }
                else
                {
                    Logger.error(tag, "isHaveNormalSDCard true...");
                    boolean sdState = Splash.this.restoreLastPath();
                    if (!sdState)
                    {
                        // A failed restore of the last path ends startup through onSessionExpired.
                        onSessionExpired();
                    }
                    else
                    {
                        String csn = doCardAction.readCardCsn();
                        if (csn == null || csn.equalsIgnoreCase(""))
                        {
                            Logger.debug(tag, "csn is null...");
                            onSessionExpired();
                        }
                        else
                        {
                            Logger.debug(tag, "csn is not null...");
                            // The CSN is stored, auto login is enabled, and config.swpsdDirPath is saved and
                            // used as the root before start code 0 is sent.
                            AppConfig.cardCsn = csn;
                            // The CSN is stored, auto login is switched on, and
                            // config.swpsdDirPath is saved and set as the SD root before start
                            // code 0 is sent.
                            AppConfig.autoLoginEnabled = true;
                            Splash.this.saveLastSdPath(config.swpsdDirPath);
                            AppConfig.setSdRootDirectory(config.swpsdDirPath);
                            Splash.this.startHandler.sendEmptyMessage(0);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 更新数据库配置信息
     */
    private void insertResVersion()
    {
        Logger.error(tag, "insertResVersion");
        // The minimum UI version from the environment config is the target that the stored version
        // is compared against.
        String uiVersion = SolvetecAnhuiApplication.envConfig.getMinVersion();
        Logger.error(tag, "uiVersion：" + uiVersion);
        VersionDao resVersionDao = new VersionDao(context);
        VersionDao.VersionInfo version = new VersionDao.VersionInfo();
        // The row type is the encrypted "1" when config is loaded and "2" otherwise; loadVersion
        // below gets the same 1 or 2, so the lookup and the version read refer to the same row.
        version.type = DesCipher.encryptToHex(String.valueOf(AppConfig.isConfigLoaded() ? 1 : 2));
        version.versionName = DesCipher.encryptToHex(WebUiUpdater.uiSqlteVersionName);
        version.version = DesCipher.encryptToHex(SolvetecAnhuiApplication.envConfig.getMinVersion());
        boolean isExist = resVersionDao.exists(version.type);
        Logger.debug(tag, "isExist:" + isExist);
        // A type that has no row yet is inserted with the current version, and nothing is
        // compared.
        if (!isExist)
        {
            resVersionDao.insert(version);
            resVersionDao.reset();
        }
        else
        {
            String sqlUiVersion = DesCipher.decryptFromHex(WebUiUpdater.loadVersion(AppConfig.isConfigLoaded() ? 1 : 2));
            Logger.error(tag, "sqlUIVersion：" + sqlUiVersion);
            // Compared as base-10 integers. For example, a stored "3" against a minimum of "5"
            // deletes the client config directory and updates the row, while "5" against "5"
            // changes nothing. A non-numeric value throws NumberFormatException, which is not
            // caught here.
            if (Integer.parseInt(sqlUiVersion, 10) < Integer.parseInt(uiVersion, 10))
            {
                String unZipPath = AppConfig.getClientConfigDirectory();
                Logger.error(tag, "unZipPath：" + unZipPath);
                File unZipFile = new File(unZipPath);
                if (unZipFile.exists())
                {
                    Logger.error(tag, "unZipFile.delete");
                    readFile(unZipFile);
                }
                resVersionDao.update(version, version.type);
                resVersionDao.reset();
            }
        }
    }

    /**
     * 遍历删除文件或文件夹及其下的所有内容
     *
     * @param file
     */
    public void readFile(File file)
    {
        // Deletes depth-first: a file is removed at once, and a directory only after all its
        // children. The results of delete are not checked, so a failed delete goes unnoticed.
        if (file.isFile())
        {
            file.delete();
        }
        else if (file.isDirectory())
        {
            File[] file2 = file.listFiles();
            // listFiles returns null on an I/O error, so a null or empty listing is treated alike:
            // the directory is deleted directly.
            if (file2 == null || file2.length == 0)
            {
                file.delete();
                return;
            }
            for (int i = 0; i < file2.length; i++)
            {
                readFile(file2[i]);
            }
            file.delete();
        }
    }
}
