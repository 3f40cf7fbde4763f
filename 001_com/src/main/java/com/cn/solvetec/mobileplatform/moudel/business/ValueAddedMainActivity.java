/*
 * Hosts the value-added service web page and connects it to native features. onCreate picks a
 * start URL, finds the views, shows a loading spinner and calls setupWebView, which loads the page
 * and attaches the chrome and page clients. Page prompts go to jsObject, and native results go
 * back to the page as "javascript:" URLs through callJs. Camera, gallery, QR scan, GPS and login
 * results come back through onActivityResult, keyed by request code. Network changes and
 * base-library messages reach ShareCallbackHandler, which is registered in onCreate and removed in
 * onDestroy. QQ sharing uses the static tencent instance and reports back through
 * FFT_Share_Service_CallBack.
 */
package com.cn.solvetec.mobileplatform.moudel.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.SolvetecGeneralInterFace;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.application.SolvetecAnhuiApplication;
import com.cn.solvetec.mobileplatform.codec.RsaPublicKeyLoader;
import com.cn.solvetec.mobileplatform.net.NetworkConnectionChangeReceiver;
import com.cn.solvetec.mobileplatform.util.GpsLocation;
import com.cn.solvetec.mobileplatform.wxapi.WXEntryActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.solvetec.froadsqbk.base.libs.SQApplication;
import com.solvetec.froadsqbk.base.libs.models.CommunityBankStandardJsObject;
import com.solvetec.froadsqbk.base.libs.models.IJsCallback;
import com.solvetec.froadsqbk.base.libs.modules.pay.PayModuleManager;
import com.solvetec.froadsqbk.base.libs.modules.pay.models.AllinPayResponse;
import com.solvetec.froadsqbk.base.libs.modules.pay.models.ModuleResponse;
import com.solvetec.froadsqbk.base.libs.modules.pay.models.PayChannel;
import com.solvetec.froadsqbk.base.libs.views.BaseActivity;
import com.solvetec.froadsqbk.base.libs.views.UIHandlerManger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 增值服务
 */
public class ValueAddedMainActivity extends SolvetecBusinessBaseActivity implements View.OnClickListener, IJsCallback
{
    /**
     * Log tag passed to every Logger call in this class.
     */
    static final String TAG = ValueAddedMainActivity.class.getSimpleName();
 
    private final String imageMimeType = "image/*";
    /**
     * Request code for the gallery picker. It is a constant expression, so it can serve as a case
     * label in onActivityResult.
     */
    private final int pickImageCode = 3;
    /**
     * Request code whose branch in onActivityResult checks GPS and starts a background location
     * wait.
     */
    private final int gpsRequestCode = 6;
    private String tempImagePath = Environment.getExternalStorageDirectory().getPath() + "/temp_image";
    public String extraParam = "";
    public int loadState = 1;
    /**
     * Sent as the "cflag" value in every QQ share bundle built by shareToQq.
     */
    public int shareFlag = 0;
    private Bitmap photoBitmap; // 打开相机的缩略图
    private File photoFile; // 为打开摄像头准备的文件
    private Button backButton;
    private ImageView titleLogo;
    private RelativeLayout titleLayout;
    String pendingCallback = null;  
    private boolean isCommunityBank = true;  
    private String pendingParam = ""; 
    /**
     * Created in onCreate and shared by the network receiver and the UIHandlerManger active list,
     * so messages from both arrive in handleMessage.
     */
    private ShareCallbackHandler messageHandler; 
    /**
     * Replaced on each setupWebView call. It supplies the page-side callback function names that
     * the JS builders in this class read.
     */
    CommunityBankStandardJsObject jsObject; 
    /**
     * Public alias of the inherited webView, assigned in initViews so both names point to the same
     * view.
     */
    public WebView webview;
    private final String scanWebFunctionName = ResourceUtil2.getString2(R.string.valueaddedmainactivity_scan_web_function_name);
    private String pendingData = "";
    private boolean pendingFlag = false;
    /**
     * Static, so one SDK instance is shared by every instance of this activity. It is created
     * lazily in shareToQq, and onActivityResult and onDestroy only touch it when it is non-null.
     */
    public static Tencent tencent;
    public static String tencentAppId = "YOUR_QQ_APP_ID"; 
    /**
     * Created in onCreate after initViews. getNetworkType dereferences it, so it must not be
     * called before onCreate finishes.
     */
    private NetworkConnectionChangeReceiver networkReceiver = null; 
    /**
     * URL the page loads. onCreate sets it, readIntentExtras can override it, showLoadErrorView
     * replaces it, and the error button reloads it.
     */
    String startUrl = "";
    RelativeLayout loadWaitLayout;
    ImageView loadWaitImg;
    LinearLayout webLayout;
    private Animation loadWaitAnimation;
    
    private Button leftButton;
    private Button rightButton;
    private TextView middleText;
    private ImageView errorImg;
    private Button errorButton; 
    private TextView errorMsg;
    private LinearLayout errorLayout;
    SharedPreferences preferences = null;
    TextView titleText = null;
    ProgressBar progressBar = null;
    long lastTime = 0L;
    /**
     * Handles messages from the network receiver and from the base library. Each case is its own
     * if, tested in turn against msg.what.
     */
    private class ShareCallbackHandler extends Handler
    {  
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg); 
            if(msg.what==1)
            {
                // The string in obj is handed to the page unchanged through the FFT_GetNetworkInfo
                // callback.
                String notifyMsg = (String)msg.obj;
                notifyNetworkInfo(notifyMsg);
            }
            // 基础库界面的消息：付款码界面转来的订单结果或扫码结果、关闭界面、第三方支付的结果页
            if(msg.what==RESULT_OK)
            {
                // An Intent that carries "status" is treated as an order result. For example,
                // status "ok" and orderId "7" become
                // javascript:window.<fn>('{"status":"ok","orderId":"7"}'). Any other Intent is
                // replayed as a scan result through the request-code-100 branch of
                // onActivityResult.
                Intent result = (Intent) msg.getData().getParcelable("request_for_activity_switch");
                if(result.hasExtra("status"))
                    callJs(webView, "javascript:window." + jsObject.getFunctionName() + "('{\"status\":\"" + result.getStringExtra("status")
                            + "\",\"orderId\":\"" + result.getStringExtra("orderId") + "\"}')");
                else
                    onActivityResult(100, RESULT_OK, result);
            }
            if(msg.what==UIHandlerManger.HANDLER_FINISH_SCREEN)
                finish();
            if(msg.what==BaseActivity.THIRD_PAY_ALLI_PAY_FLAG)
            {
                // For the third-party pay channel, the module response supplies a URL that
                // replaces the current page.
                ModuleResponse response = PayModuleManager.getInstance().getResponse(PayChannel.alli_pay, msg);
                if(response != null)
                    webView.loadUrl(((AllinPayResponse) response).getUrl());
            }
          
        }

    } 
    
    private void postShareRequest(final Bundle bundle){
        // The share request is posted as a Runnable to a handler obtained from the Tencent SDK
        // rather than run inline, so shareToQQ executes where that handler's looper runs.
        com.tencent.open.d.m.a().post(new ShareRequestRunnable(this,bundle));
    }
    
    public static final boolean isGpsEnabled(Context context) {
        // Reports whether the GPS provider is enabled. The gpsRequestCode branch of
        // onActivityResult uses the result to decide whether to start waiting for a fix.
        LocationManager locationManager
                         = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps;
    }
    
    final void sendShareCallback(String resultMsg) {
        // resultMsg is placed between single quotes unescaped, so it must not contain a single
        // quote or a backslash. For example, {"result":"true"} becomes
        // javascript:window.FFT_Share_Service_CallBack('{"result":"true"}').
        String js = String.format("javascript:" +
                            "window.%s('%s')",  
                            "FFT_Share_Service_CallBack", resultMsg); 
        callJs(webView, js);
    }
    
    final void showLoadError(String msg)
    {
        // Switches the screen to the error layout and stops the spinner.
        // WebViewHandler.onPageFinished checks errorLayout visibility, so a page that finishes
        // after an error does not bring the web layout back.
        errorLayout.setVisibility(View.VISIBLE);
        loadWaitLayout.setVisibility(View.GONE);
        webLayout.setVisibility(View.GONE);
        loadWaitImg.clearAnimation();
        leftButton  .setVisibility(View.INVISIBLE);
        rightButton .setVisibility(View.INVISIBLE);
        middleText.setText(R.string.load_error_title_str);
        errorMsg.setText(msg);      
    }
    private void recycleBitmap()
    {
      // 回收Bitmap
      if (photoBitmap != null) {
        // Frees the camera thumbnail's pixel memory. It runs before each new photo and in
        // onDestroy, so only one decoded photo is held at a time.
        photoBitmap.recycle();
        photoBitmap = null;
      }
    }
    private void showLoading()
    {
        // Loads a fresh rotate animation on each call. The linear interpolator keeps the spin at a
        // constant speed instead of easing in and out.
        loadWaitLayout.setVisibility(View.VISIBLE);
        loadWaitAnimation=AnimationUtils.loadAnimation(this,
                R.anim.load_wait_rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        loadWaitAnimation.setInterpolator(lin);
        loadWaitImg.startAnimation(loadWaitAnimation);
        webLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }
    private void initViews()
    {
        // Every view must be looked up before showLoading and setupWebView run, because both touch
        // these fields. setupWebView also loads startUrl, so readIntentExtras has to run first,
        // which onCreate does.
        String filename = ResourceUtil2.getString2(R.string.valueaddedmainactivity_init_filename);
        preferences = getSharedPreferences(filename, Context.MODE_PRIVATE);         
    	titleLayout=( RelativeLayout) findViewById(R.id.solvetec_title_title);
    	backButton=(Button)findViewById(R.id.solvetec_title_back);        
        progressBar = (ProgressBar) findViewById(R.id.pb);
        webView = (WebView)this.findViewById(R.id.webview);
        webview = webView;
        titleText = (TextView)findViewById(R.id.solvetec_title_text);
        titleLogo=(ImageView)findViewById(R.id.solvetec_title_logo);
        
        loadWaitLayout=(RelativeLayout)findViewById(R.id.valueadded_load_wait_layout);
        loadWaitImg=(ImageView)findViewById(R.id.load_wait_img);
        webLayout=(LinearLayout)findViewById(R.id.valueadded_load_web_layout);
        errorLayout=(LinearLayout)findViewById(R.id.valueadded_laod_error_layout);
        
        leftButton=(Button)findViewById(R.id.title_left_btn);
        rightButton=(Button)findViewById(R.id.title_right_btn);
        middleText=(TextView)findViewById(R.id.title_middle_text);
        errorImg=(ImageView)findViewById(R.id.load_error_img);
        errorButton=(Button)findViewById(R.id.load_error_btn);
        errorMsg=(TextView)findViewById(R.id.load_error_msg);        
        titleText.setText(R.string.base_valueadded_service);
        titleText.setVisibility(View.VISIBLE);
        titleLogo.setVisibility(View.GONE);
        // Hides the whole title bar; the title text and back button set below sit inside that
        // hidden layout.
        setTitleBarVisible(false);
        progressBar.setVisibility(View.GONE); 
        showLoading();
        errorButton.setOnClickListener(this);
        backButton.setBackgroundResource(R.drawable.solvetec_title_index_bg);
        backButton.setOnClickListener(this); 
        setupWebView();
    }
    
    private void readIntentExtras(){
        // When the caller is "BaseMainActiviy", the isCommuntiyBank extra (default true) chooses
        // the social bank index URL or the environment web URL. A callbackUrl extra, or else the
        // default-URL extra, then overrides either choice when present.
        Intent intent=getIntent();
        if(intent.getStringExtra("fromActivity") != null && intent.getStringExtra("fromActivity").equals("BaseMainActiviy")){
            isCommunityBank = intent.getBooleanExtra("isCommuntiyBank", true);
            startUrl = isCommunityBank ? SQApplication.getApp().getSocialBank().getIndexUrl() : SolvetecAnhuiApplication.envConfig.getWebUrl();  
            
        }
        // 其他界面指定的网页：通知的回调网页，或默认网页
        String url = intent.getStringExtra(intent.hasExtra("callbackUrl") ? "callbackUrl" : "com.solvetec.froadsqbk.base.libs.views.ValueAddedStandardMainActivity.INTENT_WEBVIEW_LOAD_DEFAULT_URL");
        if (url != null) {
            startUrl = url;
        }
    }
    
    private void setupWebView(){
        // Called from initViews and again for request code 10000. Each call reloads startUrl and
        // installs a new jsObject and new clients.
        Logger.verbose(TAG, "webSet..."); 
        webView.loadUrl(startUrl); 
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); 
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setSupportZoom(true); 

        webView.getSettings().setDatabaseEnabled(true);  
        webView.getSettings().setDomStorageEnabled(true);  
        // LOAD_NO_CACHE makes every load go to the network instead of the HTTP cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);    
        webView.getSettings().setAppCacheEnabled(false); 
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); 
        // The geolocation database is kept in an app-private directory, whose name comes from a
        // string resource.
        String dir = this.getApplicationContext().getDir(ResourceUtil2.getString2(R.string.valueaddedmainactivity_dir), 
                Context.MODE_PRIVATE).getPath(); 
        webSettings.setGeolocationDatabasePath(dir);
        webView.getSettings().setGeolocationEnabled(true); 
        // jsObject is built before the chrome client, and WebChromeHandler reads activity.jsObject
        // whenever a prompt arrives.
        jsObject = new CommunityBankStandardJsObject(this, SQApplication.getApp().getSocialBank());
        webView.setWebChromeClient(new WebChromeHandler(this)); 
        webView.setWebViewClient(new WebViewHandler(this)); 
        
            
    }
    
    private String buildMacJson()
    { 
        // Builds the login JSON by string concatenation with short keys. AppConfig values are not
        // escaped, so a value containing a double quote would break the JSON.
        String jsonString = "{\"p\":\"" + AppConfig.getUserCode() + "\",\"i\":\""
                + AppConfig.getUserAccount() + "\",\"b\":\"0001\",\"c\":\"CB_P_ANDROID\",\"d\":\"" + AppConfig.getBankName()
                 + "\",\"t\":\"" + AppConfig.getUserPhone()+ "\",\"n\":\""+
                AppConfig.getSessionToken()+"\"}"; 
        // The JSON bytes are RSA-encrypted with the loaded public key, and the resulting string is
        // what the page receives as "mac".
        String macString = RsaPublicKeyLoader.getInstance().encrypt(jsonString.getBytes());  
        Logger.debug(TAG, "mac_data" + jsonString);
        return macString;
    }
    
    
    
    /**
     * Back navigation is handed to the page through FFT_Back_Service_CallBack; the activity itself
     * does not close here.
     */
    @Override
    protected void goBack()
    {
        Logger.info(TAG, "goBack...");
        webView.loadUrl("javascript:window.FFT_Back_Service_CallBack()");
    }
    
    public void shareToQq(int type, String title, String summary, String imgUrl, String targetUrl)
    { 
        // When QQ is not installed, a toast is shown and the page gets a failure JSON through
        // sendShareCallback, so the share callback always fires.
        if (!isPackageInstalled("com.tencent.mobileqq")) {
            Toast.makeText(this, "请先安装qq", Toast.LENGTH_LONG).show();
            sendShareCallback("{\"result\":\"false\",\"err_msg\":\"未安装qq\"}");
        } else
        {
            if (tencent == null) {
                tencent = Tencent.createInstance(tencentAppId, this); 
            }
            
            Bundle params = new Bundle();
            // 5 为纯图片分享
            if (type != 5) { 
                params.putString("title", title); 
                params.putString("targetUrl", targetUrl); 
                params.putString("summary", summary); 
            }

            if (type == 5) { 
                params.putString("imageLocalUrl", imgUrl); 
            } else {
                params.putString("imageUrl", imgUrl); 
            }

            params.putString("imageUrl", imgUrl);
            params.putString("appName", title);
            params.putInt("req_type", type); 
            params.putInt("cflag",shareFlag);
            // 2 为音乐分享
            if (type == 2) { 
                params.putString("audio_url", targetUrl); 
            }
            // tencent is assigned above before the request is posted, so ShareRequestRunnable can
            // read the static field.
            postShareRequest(params);
        }
    }
    
    public void callJs(WebView webView,String url)
    {
        // WebView calls must happen on the UI thread. runOnUiThread runs the load at once when
        // already on that thread and queues it otherwise.
        runOnUiThread(new JsCallRunnable(this, url, webView));
    }
    
    public void startWxEntry(String url,String type)
    {
            // Passes the URL as "param" and the type as "pic" to WXEntryActivity.
            Intent it=new Intent();
            it.putExtra("param", url);
            it.putExtra("pic", type);
            it.setClass(this, WXEntryActivity.class);
            startActivity(it);
    }
    
    public boolean isNetworkConnected(Activity ct) {  
        // Returns true as soon as any reported network is CONNECTED. A null manager or an empty
        // list returns false.
        boolean netStatus = false;
        ConnectivityManager manager = (ConnectivityManager) ct.getApplicationContext()  
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
      
        if (manager != null) {  
            NetworkInfo networkinfo[] = manager.getAllNetworkInfo(); 
            if (networkinfo != null && networkinfo.length > 0) {  
                for (int i = 0; i < networkinfo.length; i++) {  
                    System.out.println(i + "===状态===" + networkinfo[i].getState());  
                    System.out.println(i + "===类型===" + networkinfo[i].getTypeName());  
                    // 判断当前网络状态是否为连接状态  
                    if (networkinfo[i].getState() == NetworkInfo.State.CONNECTED) {  
                        netStatus = true;
                        break;
                      
                    }  
                }  
            }  
        }  
        return netStatus;  
    }  
    
    /**
     * Shows or hides the title layout and returns the flag it was given.
     */
    @Override
    public boolean setTitleBarVisible(boolean b)
    {
        if(b)
        {
        	titleLayout.setVisibility(View.VISIBLE);	
        }else
        {
        	titleLayout.setVisibility(View.GONE);			
        }

    	return b;
    }
 
    /**
     * 将Bitmap转换成Base64编码的字节数组，失败时返回null
     */
    public byte[] bitmapToBase64(Bitmap bit) {
        // The PNG quality value is ignored because PNG is lossless. NO_WRAP leaves out line
        // breaks, so the Base64 text fits inside a single-line JS string. Any exception, including
        // a null bitmap, ends in a null return.
        ByteArrayOutputStream baos = null;
        byte[] bit64=null;
        try {
            baos = new ByteArrayOutputStream();
            bit.compress(Bitmap.CompressFormat.PNG, 100, baos);
            baos.flush();
            baos.close(); 

            bit64=Base64.encode(baos.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.i("info", "base64编码=="+e.toString());
            e.printStackTrace();
            bit64 = null;
        }

        return bit64;
    }
    
 
    /**
     * Clears the login state and finishes this screen before asking the application to exit.
     */
    @Override
    protected void exitApp()
    { 
        SolvetecGeneralInterFace.clearLoginState();
        finish();
        SolvetecAnhuiApplication.getInstance2().exitApp();
        
        
    }
    public boolean isPackageInstalled(String packagename) {
        PackageInfo packageInfo;
        // Any lookup failure, such as the package not being found, counts as not installed.
        try {
            packageInfo = getPackageManager().getPackageInfo(packagename, 1);
        } catch (Exception e) {
            packageInfo = null;
            e.printStackTrace();
        } 
        
        if (packageInfo == null)
            return false;
        return true;
    }
     
    public void pickImage(String callbackName){
        // Stores the page's callback name for the pickImageCode branch of onActivityResult. A
        // later call overwrites an earlier pending name.
        pickCallbackName = callbackName;
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
        startActivityForResult(intent, pickImageCode);
    }
    public void notifyNetworkInfo(String arg0) { 
        // Sends network info to the fixed page function FFT_GetNetworkInfo_Service_CallBack. arg0
        // sits inside single quotes unescaped.
        String js = String.format("javascript:" +
                "window.%s('%s')",  
                "FFT_GetNetworkInfo_Service_CallBack", arg0); 
        callJs(webView, js);
    }

    /** 页面指定了回调时回调页面，否则用固定的网络状态回调 */
    public void pushNetworkInfo(String networkInfo) {
        // Uses the callback the page registered through jsObject when there is one, and otherwise
        // falls back to notifyNetworkInfo.
        String callback = jsObject.getJsNetWorkCallbacjFunctionName();
        if (callback == null) {
            notifyNetworkInfo(networkInfo);
        } else {
            callJs(webView, callback + "('" + networkInfo + "')");
        }
    }

    /**
     * The methods below are thin entry points that delegate to the inherited or local
     * implementations.
     */
    public String getNetworkInfo() {
        return getNetworkType();
    }

    public void takePhotos() {
        takePhoto();
    }

    public void setImage(String callbackName) {
        pickImage(callbackName);
    }

    public GpsLocation getLocation() {
        return getGpsLocation();
    }

    public void goBaseMainActiviy() {
        exitApp();
    }

    /** 联合登录的数据交给页面 */
    public void funLoginNotice() {
        // Sends the encrypted login payload to the page's combined-login callback.
        sendMacToJs();
    }

    /** 告诉页面是否已登录：{"state":"1"} 已登录，{"state":"0"} 未登录 */
    public void funIsLoginNotice() {
        // Sends {"state":"1"} when AppConfig.loggedIn is true and {"state":"0"} otherwise, to the
        // callback name jsObject reports.
        callJs(webView, jsObject.getJsCombIsLoginCallbacjFunctionName() + "('{\"state\":\"" + (AppConfig.loggedIn ? "1" : "0") + "\"}')");
    }

    /** 无网络时显示错误页，重新加载时打开 url */
    public void showLoadErrorView(String url) {
        // Stores the URL so the error button's reload opens it, then shows the no-network message.
        startUrl = url;
        showLoadError(getString(R.string.welcome_nonet_message));
    }

    /** 页面请求的模拟点击：在网页中央按下并抬起 */
    public void analogClick() {
        // Sends a DOWN and then an UP at the same timestamp at the view's centre. For a 1080x1920
        // WebView that is (540, 960). Each event is recycled once it has been dispatched.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            MotionEvent event = MotionEvent.obtain(now, now, action, webView.getWidth() / 2f, webView.getHeight() / 2f, 0);
            webView.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * JS built by jsObject is run on the UI thread through callJs.
     */
    @Override
    public void onResponseJs(String js) {
        callJs(webView, js);
    }

    public void takePhoto() {
            // Writes to a fixed savings.png under external storage "/dir". The old file is deleted
            // and recreated so the camera writes to a fresh file. The result comes back as request
            // code 1.
            recycleBitmap();
        // 创建文件夹
            String state = Environment.getExternalStorageState();
            String com = Environment.getExternalStorageDirectory() + "/dir";
            // Without mounted external storage, only a toast is shown and the camera is not
            // started.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
              photoFile = new File(com);
              if (!photoFile.exists()) {
                photoFile.mkdirs(); // 创建文件夹
              }
              photoFile = new File(com + "/savings.png");
              if (photoFile.exists()) { // 删除之前打开的相片
                photoFile.delete();
              }
              try {
                photoFile.createNewFile();
              } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "照片创建失败!", Toast.LENGTH_LONG).show();
              }
              Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
              intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
              startActivityForResult(intent, 1);

            } else {
              Toast.makeText(this, "sdcard无效或没有插入!", Toast.LENGTH_SHORT).show();
            }
    }
     
    
    GpsLocation waitForGps(){
        // Tries up to retryCount (3) times, sleeping retryDelay (3000 ms) after each miss, so it
        // waits at most about 9 s before returning null. An interrupted sleep does not advance
        // count. It blocks, so GpsRunnable runs it off the UI thread.
        int count = 0;
        GpsLocation gps=null;
        while(count < retryCount){
            gps=getGpsLocation();
            if(gps!=null){
                break;
            }
            try {
                Thread.sleep(retryDelay);
                count++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Logger.debug("getGpsInApp","time:"+count);
        }
        if(gps==null){
            return null;
        }else{
            return gps;
        }
    }
    
    public void sendMacToJs() {    
        // The payload is wrapped as {"mac":"<ciphertext>"} and passed to the combined-login
        // callback name from jsObject.
        Logger.debug(TAG, "getmac ===   "+ buildMacJson());
        String callBackFunction = jsObject.getJsCombLoginCallbacjFunctionName(); 
        String jsonString = "{\"mac\":\"" + buildMacJson() + "\"}"; 
        String js = callBackFunction + "('" + jsonString + "')";
        callJs(webView, js);
    }
     
    public String getNetworkType(){
        // Network status JSON is produced by the receiver created in onCreate.
        return networkReceiver.getNetworkStatusJson(this);
    }
    public void scheduleDelayedRefresh() {
        // The Handler binds to the calling thread's looper, which is the main thread when called
        // from onResume, so refreshUi runs again 500 ms after the immediate refresh.
        Handler handler = new Handler();
        long delay = 500;
        handler.postDelayed(new RefreshRunnable(this), delay);
    }
    
    /**
     * Results reach tencent first when it exists. The two SDK request codes then route successful
     * data to the share or login listener before the switch handles this activity's own codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if(tencent != null)
            tencent.onActivityResult(requestCode, resultCode, intent);
        // QQ 回调结果交给对应的监听处理
        if(requestCode == 10104){
            if(resultCode == RESULT_OK){
                Tencent.handleResultData(intent, qqShareListener);
            }          
        }
        if(requestCode == 10103){
            if(resultCode == RESULT_OK){
                Tencent.handleResultData(intent, qqLoginListener);
            }          
        }
        switch (requestCode) {
          /**
           * 相机
           */
          case 1: {
            // Request code 1 is the camera. resultCode 0 is RESULT_CANCELED and -1 is RESULT_OK.
            // Any other outcome leaves data empty, so the page receives ''.
            String data = "";
            if (resultCode == 0) { // 用户取消
                data = "{\"cancel\":\"true\"}";
            }
            if (resultCode == -1 && photoFile != null) {
              if (photoFile.exists()) {
                // 解码拍摄的图片
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 halves each dimension, so a 4000x3000 photo decodes to 2000x1500,
                // a quarter of the pixels.
                options.inSampleSize = 2;
                photoBitmap = BitmapFactory.decodeFile(
                                photoFile.getPath(), options);

                // 转成 base64码
                byte[] datas = this.bitmapToBase64(photoBitmap);
                if (datas == null || datas.length == 0) {
                  Toast.makeText(this, "data为空", Toast.LENGTH_LONG).show();
                  data = "{\"cancel\":\"true\"}";
                } else {
                  Toast.makeText(this, "data  不为空", Toast.LENGTH_LONG).show();
                  // The Base64 bytes are plain ASCII, so new String gives the same text, which is
                  // embedded under "img".
                  data = "{\"name\":\"temp.png\",\"img\":\"" + new String(datas) + "\"}";
                }  
              }
            }
            String js = String.format("javascript:" +
                                "window.%s('%s')", 
                                "FFT_Take_Photo_Service_CallBack", data); 
            callJs(webView, js);
          }
            break;

          case pickImageCode: { 
              // Only RESULT_OK produces a callback; a cancelled pick calls nothing on the page.
              if (resultCode == RESULT_OK) {
                  getContentResolver();
                  String data = "";

                  // Any failure while resolving or decoding leaves data as "", so the stored
                  // callback is still called, with an empty string.
                  try {
                      Uri originalUri = intent.getData();
                      String[] proj = { MediaStore.Images.Media.DATA };  
                      Cursor cursor = managedQuery(originalUri, proj, null,null, null);  
                      int column_index = cursor .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
                      cursor.moveToFirst();  
                      String path = cursor.getString(column_index);
                       
                      // 解码选中的图片
                      BitmapFactory.Options options = new BitmapFactory.Options();
                      options.inSampleSize = 2;
                      Bitmap bitmap = BitmapFactory.decodeFile(path,options);

                      // 转成 base64码
                      byte[] datas = bitmapToBase64(bitmap);
                      String imgName = "test.png";
                      if(!"".equals(path) && path != null){
                          // The file name is the last path segment, so "/sdcard/DCIM/a.jpg" gives
                          // "a.jpg". "test.png" is used only when the path is empty or null.
                          imgName = path.substring(path.lastIndexOf("/") + 1);
                      } 
                      data = "{\"name\":\"" + imgName + "\",\"img\":\"" + new String(datas) + "\"}";
                  } catch (Exception e) { 
                      // 读取失败时回调空数据
                  }
                  // pickCallbackName is the name stored by pickImage.
                  String js = pickCallbackName + "('" + data + "')";
                  callJs(webView, js);
              }
          }
            break;
          case gpsRequestCode:
              
              
              // A disabled GPS provider only produces a toast. Otherwise the blocking wait runs on
              // a new thread so the UI thread does not sleep.
              if(!isGpsEnabled(context)){
                  Toast.makeText(this, "gps 没开启", Toast.LENGTH_LONG).show();
              }else{
                  
                  showToast(ResourceUtil2.getString2(R.string.froadbusinessjsobject_getappgps_toasttwo));
                  new Thread(new GpsRunnable(this)).start(); 
              }

          break;
          // Request code 100 handles a scan result.
          case 100: {
              
              if (resultCode == RESULT_OK) { 
                  Bundle bundle = intent.getExtras(); 
                  String scanResult = bundle.getString(ResourceUtil2.getString2(R.string.valueaddedmainactivity_scanresult)); 
                  Logger.verbose(TAG, "scanResult:"+scanResult);
                  String callBackFunction = jsObject.getJsQRCodeCallbacjFunctionName();
                  // JSONObject.quote produces a valid JSON string. Backslashes are escaped before
                  // single quotes for the JS literal, so the backslashes added before quotes are
                  // not doubled. For example, it's becomes "it's" and then "it\'s".
                  String jsonString = "{\"crcodeResult\":" + JSONObject.quote(scanResult) + "}";
                  webView.loadUrl(callBackFunction + "('" + jsonString.replace("\\", "\\\\").replace("'", "\\'") + "')"); 
              }
          }
            break;
          case 200:
          {
            // Resends the login payload only when the user is logged in.
            if(AppConfig.loggedIn)
                sendMacToJs();
          }
            break;
            // Request code 10000 rebuilds the WebView setup and reloads startUrl.
            case 10000:
            	setupWebView();
                break;
          default:
            break;
        }
    }

    @Override
    public void onClick(View v)
    {
        // The error button shows the spinner, clears isGoBaseMain and reloads startUrl. The title
        // back button exits the app.
        switch(v.getId())
        {
        	case R.id.load_error_btn:
            {
                showLoading();
                isGoBaseMain=false;
                Logger.info(TAG, "load_error_btn>>>loadUrl:"+startUrl);
                webView.loadUrl(startUrl);
                break;
            }
        	case R.id.solvetec_title_back:
        	{

        	    exitApp();
        		break;
        	}
            default:
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The no-title feature is requested before setContentView, as the platform requires.
        // startUrl gets the social bank index as a default that readIntentExtras may override
        // before initViews loads it.
        super.onCreate(savedInstanceState);
        Logger.verbose(TAG, "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_valueadded_main_activity);
        startUrl = SQApplication.getApp().getSocialBank().getIndexUrl(); 
        readIntentExtras();  
        initViews();
        messageHandler = new ShareCallbackHandler();
        // The receiver posts to messageHandler, so the handler must exist first. Registration here
        // is matched by unregisterReceiver in onDestroy.
        networkReceiver = new NetworkConnectionChangeReceiver(messageHandler);
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));       
        UIHandlerManger.getInstance().mActiveUIList.add(messageHandler);
        
		 
    }

 
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    protected void onDestroy()
    {
    	// Removes session cookies, clears the application's valueAddedActivity reference and
    	// destroys the WebView. It also unregisters the receiver and removes the handler that
    	// onCreate added.
    	super.onDestroy();
    	Logger.verbose(TAG, "onDestroy");  
    	recycleBitmap();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        SolvetecAnhuiApplication.getInstance2().valueAddedActivity = null; 
        if(webView != null)
        {
            webView.clearFormData();
            webView.stopLoading();
            webView.destroy(); 
        }
        unregisterReceiver(networkReceiver);
        UIHandlerManger.getInstance().mActiveUIList.remove(messageHandler);
        Logger.debug(TAG, "**********onDestroy***********");
        if(tencent != null)
            tencent.a();   
   }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {   
        // On the first back press without any connected network, it sets isGoBaseMain before the
        // inherited key handling runs.
        if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            if(!isNetworkConnected(this))
            {
                isGoBaseMain=true;
            } 
        }  
        Logger.info(TAG, "isGoBaseMain:"+isGoBaseMain); 
        return super.onKeyDown(keyCode, event);
    }
    

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        switch (item.getItemId())
        {
        	
        }
        return super.onMenuItemSelected(featureId, item);
    }
    
    // 收到新的Intent时加载其中的回调地址
    @Override
    protected void onNewIntent(Intent intent)
    {
        // setIntent makes later getIntent calls see this Intent. Only a callbackUrl extra triggers
        // a load here.
        super.onNewIntent(intent);
        setIntent(intent); 
        String callBackUrl = intent.getStringExtra("callbackUrl");
        Logger.info(TAG, "onNewIntent 通知url" + callBackUrl);
        if (callBackUrl != null)
        { 
            webView.loadUrl(callBackUrl); 
      }
    }

    @Override
    protected void onResume()
    {
        // The UI is refreshed right away and once more through the delayed Runnable.
        super.onResume();
        Logger.debug(TAG, "onResume..........");
        refreshOnResume();
        scheduleDelayedRefresh();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Logger.verbose(TAG, "onStop");
    }
    /**
     * Listeners are created at construction and passed to the SDK for share and login results.
     */
    IUiListener qqShareListener = new QqShareListener(this);
    IUiListener qqLoginListener =  new QqLoginListener(this); 
       
    
    /**
     * Attempt limit and delay in milliseconds for waitForGps.
     */
    final int retryCount = 3;
    final int retryDelay = 3000;
    AlertDialog dialog = null;
    private final String mallSpKey = ResourceUtil2.getString2(R.string.valueaddedmainactivity_mall_sp_key); 
    private final String mallIp = ResourceUtil2.getString2(R.string.valueaddedmainactivity_mall_ip);
    /**
     * Set by pickImage and read when the gallery result arrives. It starts empty.
     */
    private String pickCallbackName = ""; 

    /** 回到页面时刷新界面 */
    void refreshOnResume() {
        // Called from onResume; RefreshRunnable calls refreshUi again later.
        refreshUi();
    }

    static class ShareRequestRunnable implements Runnable {
        /**
         * Reads the static tencent, which shareToQq assigns before posting this Runnable.
         */
        private final ValueAddedMainActivity activity;
        private final Bundle params;

        ShareRequestRunnable(ValueAddedMainActivity activity, Bundle params) {
            this.activity = activity;
            this.params = params;
        }

        @Override
        public void run() {
            tencent.shareToQQ(activity, params, activity.qqShareListener);
        }
    }

    static class JsCallRunnable implements Runnable {
        /**
         * Loads a "javascript:" URL into the given WebView. callJs posts it to the UI thread.
         */
        private final String url;
        private final WebView webView;

        JsCallRunnable(ValueAddedMainActivity activity, String url, WebView webView) {
            this.url = url;
            this.webView = webView;
        }

        @Override
        public void run() {
            webView.loadUrl(url);
        }
    }

    static class RefreshRunnable implements Runnable {
        /**
         * Calls refreshUi on the activity when the delayed post fires.
         */
        private final ValueAddedMainActivity activity;

        RefreshRunnable(ValueAddedMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.refreshUi();
        }
    }

    /** 页面的prompt交给CommunityBankJsObject按nativeMethodName处理 */
    static class WebChromeHandler extends WebChromeClient {
        /**
         * When jsObject handles the prompt, result.confirm() ends it with no value and true stops
         * the default dialog. Otherwise the prompt goes to the default WebChromeClient handling.
         */
        private final ValueAddedMainActivity activity;

        WebChromeHandler(ValueAddedMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            if (activity.jsObject.handWebInterface(view, url, message, defaultValue, result)) {
                result.confirm();
                return true;
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    /** 页面加载完成后显示网页，加载出错时显示错误页 */
    static class WebViewHandler extends WebViewClient {
        /**
         * onPageFinished shows the page only if the error layout is not visible. onReceivedError
         * switches to the error layout with the error description.
         */
        private final ValueAddedMainActivity activity;

        WebViewHandler(ValueAddedMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (activity.errorLayout.getVisibility() != View.VISIBLE) {
                activity.loadWaitImg.clearAnimation();
                activity.loadWaitLayout.setVisibility(View.GONE);
                activity.webLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            activity.showLoadError(description);
        }
    }

    /** 打开定位后等待定位结果 */
    static class GpsRunnable implements Runnable {
        /**
         * Runs the blocking waitForGps on its own thread.
         */
        private final ValueAddedMainActivity activity;

        GpsRunnable(ValueAddedMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.waitForGps();
        }
    }

    /** QQ分享结果回调页面 */
    static class QqShareListener implements IUiListener {
        /**
         * Maps success, error and cancel to result JSON for FFT_Share_Service_CallBack. The error
         * message is inserted without escaping.
         */
        private final ValueAddedMainActivity activity;

        QqShareListener(ValueAddedMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onComplete(Object response) {
            activity.sendShareCallback("{\"result\":\"true\"}");
        }

        @Override
        public void onError(String message) {
            activity.sendShareCallback("{\"result\":\"false\",\"err_msg\":\"" + message + "\"}");
        }

        @Override
        public void onCancel() {
            activity.sendShareCallback("{\"result\":\"false\",\"err_msg\":\"取消分享\"}");
        }
    }

    /** 本应用不发起QQ登录，结果不作处理 */
    static class QqLoginListener implements IUiListener {
        /**
         * All three callbacks are empty, so QQ login results produce no effect.
         */
        QqLoginListener(ValueAddedMainActivity activity) {
        }

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(String message) {
        }

        @Override
        public void onCancel() {
        }
    }
}
