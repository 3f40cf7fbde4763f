/*
 * Activity that is started for NFC events. It reads an NfcPayload from its launch intent and
 * forwards the payload's type and data, as "Type:" and "Data:" extras, to a home activity. Static
 * helpers let other screens do related work: build a URL from the same extras, play NFC feedback,
 * choose an NFC or normal login route, and handle a tag. The class shares state through the static
 * loginFlag and through AppConfig.secureMode and AppConfig.nfcHelper. handleNfcTag uses
 * AppConfig.nfcHelper without creating it, and startNfcSession creates it when an intent carries
 * "Type:".
 */
package com.cn.solvetec.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.solvetec.Util.CookieHolder.CookieHelper;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.mobileplatform.ActionCallback;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.codec.DesCipher;
import com.cn.solvetec.mobileplatform.doCardAction;
import com.cn.solvetec.mobileplatform.moudel.select.BaseMainActiviy;
import com.cn.solvetec.nfc.NfcFeedback;
import com.cn.solvetec.nfc.NfcManager;
import com.cn.solvetec.nfc.NfcPayload;

public class SolvetecNFCDispatcher extends Activity
{
  private NfcManager nfcReader;
  /**
   * Set to "true" by dispatchLoginRoute when a login arrives through NFC; nothing in this class
   * sets it back.
   */
  public static String loginFlag = "false";
  //以下代码是关于退出功能的
  private AlertDialog exitDialog;
  /**
   * Inflated only while it is null, so the texts and payload from the first showWaitDialog call
   * stay in place afterwards.
   */
  private LinearLayout waitDialogView;

  /**
   * Returns BaseMainActiviy for every input; the class-name check does not change the result.
   */
  private Class<?> resolveHomeActivity(String wrappedClassName) {
    if ("BankBusiness.class".equals(wrappedClassName) || "SolvetecShop.class".equals(wrappedClassName)) {
    }
    return BaseMainActiviy.class;
  }

  /**
   * Type "1" returns the data unchanged. Type "0" appends the card number as a query parameter:
   * data "a?b=1" with card number "123" gives "a?b=1&payerBankcsn=123". Any other type, or a
   * missing extra, returns null.
   */
  public static String buildNfcPayload(Intent intent, doCardAction cardAction)
  {
    if (intent.hasExtra("Type:")) {
      String extraType = intent.getStringExtra("Type:"); String extraData = intent.getStringExtra("Data:");

      if ((extraType != null) && (extraData != null)) {
        Logger.error("SolvetecNFCDispatcher", "type=" + extraType + "|" + "data=" + extraData);

        if (extraType.equals("1")) {
          return extraData;
        }

        if (extraType.equals("0")) {
          String payerBankcsn = doCardAction.readCardCsn();
          // readCardCsn can signal failure as null, an empty string or the literal "false". Each
          // of these shows the error toast and returns null.
          if ((payerBankcsn == null) || (payerBankcsn.equals("")) || ("false".equals(payerBankcsn))) {
            cardAction.showErrorToast(ResourceUtil2.getString2(R.string.froadnfcdispatcher_sdcardnumbererror));
            return null;
          }
          Logger.error("SolvetecNFCDispatcher", "payerBankcsn=" + payerBankcsn);

          String url = extraData + "&" + "payerBankcsn" + "=" + payerBankcsn;
          return url;
        }
      }
    }

    return null;
  }

  /**
   * Creates the shared NfcFeedback on first use and plays it only for intents that carry the
   * "Type:" extra.
   */
  public static void startNfcSession(Intent intent)
  {
    if (intent.hasExtra("Type:")) {
      if (AppConfig.nfcHelper == null) {
        AppConfig.nfcHelper = new NfcFeedback();
      }

      AppConfig.nfcHelper.play();
    }
  }

  /**
   * With NFC extras, it resends type and data to classUI with FLAG_ACTIVITY_CLEAR_TOP. Without
   * them, it opens defultClassUI and passes "fromActivity" along. If "Type:" is present but either
   * value is null, it starts nothing.
   */
  public static void dispatchLoginRoute(Intent intent, Context context, Class<?> classUI, Class<?> defultClassUI) {
    Logger.error("SolvetecNFCDispatcher", "cookie---session====" + CookieHelper.getCookie());
    if (intent.hasExtra("Type:")) {
      Logger.error("SolvetecNFCDispatcher", "*************nfc登陆****************");

      String type = intent.getStringExtra("Type:");
      String data = intent.getStringExtra("Data:");
      if ((type != null) && (data != null)) {
        loginFlag = "true";
        AppConfig.secureMode = true;
        Intent intent2 = new Intent();
        Logger.error("SolvetecNFCDispatcher", "type=~|~=" + type + "___________" + classUI);
        Logger.error("SolvetecNFCDispatcher", "data=~|~=" + data + "___________");
        intent2.putExtra("Type:", type);
        intent2.putExtra("Data:", data);
        intent2.setClass(context, classUI);
        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //添加标识位表示通过nfc跳转
        SharedPreferences p=context.getSharedPreferences("anhuifroad", Context.MODE_PRIVATE); 
	        p.edit().putString(DesCipher.encryptToHex("intent action"), DesCipher.encryptToHex("url intent")).commit();
        context.startActivity(intent2);
      }
    } else {
      Logger.error("SolvetecNFCDispatcher", "*************正常登陆****************");
      Logger.error("SolvetecNFCDispatcher", "cookie---session====" + CookieHelper.getCookie());

      Intent nIntent = new Intent(context, defultClassUI);
      nIntent.putExtra("fromActivity", intent.getStringExtra("fromActivity"));
      context.startActivity(nIntent);
    }
  }

  /**
   * Only types "1", "0" and "2" are forwarded. Any other type does nothing and leaves this
   * activity open. A null payload shows the wait dialog with no payload, so its OK button only
   * closes the activity.
   */
  private void dispatchNfcData(NfcPayload payload)
  {
    Logger.error("SolvetecNFCDispatcher", "---------dispath----------->>>---");
    Logger.error("SolvetecNFCDispatcher", "******开始处理nfc请求********dispath******************");
    if (payload != null)
    {


      if ((payload.getType().equals("1")) || (payload.getType().equals("0")) || (payload.getType().equals("2")))
      {
        Intent intent = new Intent();
        Logger.error("SolvetecNFCDispatcher", "NfcData.Type_Extra=" + payload.getType());
        Logger.error("SolvetecNFCDispatcher", "NfcData.Data_Extra=" + payload.getData());
        intent.putExtra("Type:", payload.getType());
        intent.putExtra("Data:", payload.getData());
        intent.setClass(this, resolveHomeActivity(payload.getClassName()));
        Logger.error("SolvetecNFCDispatcher", "******开始处理nfc请求********加载欢迎页面******************" + resolveHomeActivity(payload.getClassName()));
        startActivity(intent);
        // Finishing here keeps the dispatcher out of the back stack once the home activity starts.
        finish();
      }
    }
    else {
      showWaitDialog( ResourceUtil2.getString2(R.string.froadnfcdispatcher_nobankinfo),  ResourceUtil2.getString2(R.string.base_mobile_bank),null);
    }
  }

  /**
   * Only type-"0" payloads are handled. The feedback plays, and after a one-second pause the card
   * number is appended to the payload data and the URL goes to callback.onFailed. runInOrder runs
   * everything synchronously, so the sleep blocks the calling thread.
   */
  public static void handleNfcTag(NfcManager sharedNfcReader, Intent intent, final doCardAction cardAction, final ActionCallback callback)
  {
    final NfcPayload payload = sharedNfcReader.readPayload(intent);
    Logger.error("SolvetecNFCDispatcher", "recvMsg.getType()=" + (payload != null ? payload.getType() : null));
    if ((payload == null) || (!payload.getType().equals("0")))
      return;

    runInOrder(AppConfig.nfcHelper.playTask, new Runnable() {
      public void run() {
        try {
          Thread.sleep(1000L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        String payerBankcsn = doCardAction.readCardCsn();
        if ((payerBankcsn == null) || (payerBankcsn.equals("")) || ("false".equals(payerBankcsn)))
        {
          cardAction.showErrorToast( ResourceUtil2.getString2(R.string.froadnfcdispatcher_sdcardnumbererror));
          return;
        }
        Logger.error("SolvetecNFCDispatcher", "payerBankcsn=" + payerBankcsn);
        String url = payload.getData() + "&" + "payerBankcsn" + "=" + payerBankcsn;
        Logger.error("SolvetecNFCDispatcher", "url=========" + url);
        callback.onFailed(url);
      }
    });
  }

  /**
   * Runs both tasks in order on the caller's thread, with no threads or handlers involved.
   */
  public static void runInOrder(Runnable leadingTask, Runnable task)
  {
    leadingTask.run();
    task.run();
  }

  //以下代码是关于退出功能的
  private void initWaitDialog(String msg_text, String btn_text, final NfcPayload payload)
  {
    waitDialogView = ((LinearLayout)LayoutInflater.from(this).inflate(R.layout.solvetec_wait_dialog, null));
    TextView wait_title_text = (TextView)waitDialogView.findViewById(R.id.wait_title_text);
    TextView wait_main_text = (TextView)waitDialogView.findViewById(R.id.wait_main_text);
    Button  base_btn_left = (Button)waitDialogView.findViewById(R.id.wait_ok_btn);
    Button base_btn_right = (Button)waitDialogView.findViewById(R.id.wait_cancel_btn);
    
    wait_main_text.setText(msg_text);
    wait_title_text.setText(btn_text);
    
    base_btn_left.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        Logger.error("SolvetecNFCDispatcher", "---------initExitView----------->>>---");
        if (payload == null) {
          SolvetecNFCDispatcher.this.exitDialog.dismiss();
          SolvetecNFCDispatcher.this.finish();
        } else {
          SolvetecNFCDispatcher.this.exitDialog.dismiss();
          Intent intent = new Intent();
          intent.putExtra("Type:", payload.getType());
          intent.putExtra("Data:", payload.getData());
          intent.setClass(SolvetecNFCDispatcher.this, SolvetecNFCDispatcher.this.resolveHomeActivity(payload.getClassName()));
          SolvetecNFCDispatcher.this.startActivity(intent);
          SolvetecNFCDispatcher.this.finish();
        }
      }
    });
    base_btn_right.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View arg0)
      {
        SolvetecNFCDispatcher.this.exitDialog.dismiss();
        SolvetecNFCDispatcher.this.finish();
      }
    });
  }

  //以下代码是关于退出功能的
  private void showWaitDialog(String str, String btn_text, NfcPayload payload)
  {
    // On a repeat call the view exists and the dialog is shown again, so the new message and
    // payload are ignored.
    if (waitDialogView == null) {
      initWaitDialog(str, btn_text,payload);
    }
    if (exitDialog != null) {
      exitDialog.show();
      return;
    }

    exitDialog = new AlertDialog.Builder(this).create();
    
	// Cancelling with back or a tap outside the dialog also ends the activity, the same as the
	// cancel button.
	exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			SolvetecNFCDispatcher.this.exitDialog.dismiss();
			SolvetecNFCDispatcher.this.finish();
			return;
		}
	});
	
	exitDialog.show();
    // This is set after show() because AlertDialog installs its own layout when it is first shown,
    // which would replace a view set earlier.
    exitDialog.setContentView(waitDialogView);
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Logger.error("SolvetecNFCDispatcher", "---------onCreate----------->>>---");
    LinearLayout layout = new LinearLayout(this);
    // -1 is MATCH_PARENT, so the background fills the window in both directions.
    layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    int res = R.mipmap.solvetec_background_ahnx_high;
    layout.setBackgroundResource(res);

    setContentView(layout);

    // Created here because onResume and onPause use it, and both run after onCreate.
    nfcReader = new NfcManager(this);
  }

  protected void onDestroy() {
    super.onDestroy();
  }

  protected void onPause() {
    super.onPause();
    // Turns foreground dispatch off while the activity is in the background; onResume turns it
    // back on.
    nfcReader.disableDispatch();
  }

  protected void onResume() {
    super.onResume();
    nfcReader.enableDispatch();

    String action = getIntent().getAction();
    Logger.debug("SolvetecNFCDispatcher", "nfcAction:" + action);
    // TECH_DISCOVERED launches are not dispatched here. For any other action the payload is read
    // from the launch intent and forwarded.
    if(!action.equalsIgnoreCase("android.nfc.action.TECH_DISCOVERED"))
    {
    	Logger.error("SolvetecNFCDispatcher", "******开始处理nfc请求********onResume******************");
        NfcPayload payload = nfcReader.readPayload(getIntent());
        dispatchNfcData(payload);
    }
  }

  protected void onStop() {
    super.onStop();
    // Finishing on stop means that leaving this screen ends it, so it is never resumed later.
    finish();
  }
}
