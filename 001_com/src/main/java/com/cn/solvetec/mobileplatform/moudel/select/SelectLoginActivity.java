/*
 * Start screen offering two login entries that both continue to Splash. Each passes along the
 * fromActivity value this screen was started with, and the two differ only in the flag stored
 * through AppConfig.setConfigLoaded. Every return to the screen marks the user as logged out. A
 * long press on the VIP entry opens a one-item options menu that leads to HceTestActivity.
 */
package com.cn.solvetec.mobileplatform.moudel.select;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.cn.solvetec.UI.Splash;
import com.cn.solvetec.Util.CookieHolder;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.anhui.util.hce.HceTestActivity;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.R;

public class SelectLoginActivity extends SolvetecSelectBaseActivity implements View.OnClickListener {

	private final String TAG = "SelectLoginActivity";

	ImageView loginBank = null;
	ImageView loginVIPBank = null;
	Button titleBack = null;

	private String fromActivity = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setContentView(R.layout.select_login_activity);
		init();
		Logger.debug(TAG, "Cookie=======session==null======" + CookieHolder.CookieHelper.getCookie());
	}

	private void init() {
		// This runs before the views are wired, so fromActivity is set before any click; if the
		// extra is absent it becomes null and is forwarded as null.
		getDataFromIntent();

		loginBank = (ImageView) findViewById(R.id.select_login);
		loginVIPBank = (ImageView) findViewById(R.id.select_login_vip);
		loginBank.setOnClickListener(this);
		loginVIPBank.setOnClickListener(this);
		loginVIPBank.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				openOptionsMenu();
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is reset on every resume, so coming back here always counts as logged out.
		AppConfig.loggedIn = false;
		refreshView();
	}

	public void refreshView() {
		// The first login image is redrawn 500 ms later through a handler on the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loginBank.invalidate();
		
			}
		}, 500);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, Splash.class);
		intent.putExtra("fromActivity", fromActivity);

		switch (v.getId()) {
		case R.id.select_login:
			// Both entries share the Splash intent, and false here versus true for the VIP entry
			// is the only difference; finishing takes this screen off the back stack.
			AppConfig.setConfigLoaded(false);
			startActivity(intent);
			finish();
			break;
		case R.id.select_login_vip:
			AppConfig.setConfigLoaded(true);
			startActivity(intent);
			finish();
			break;
		case R.id.solvetec_title_back:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back simply finishes, in place of the base class's quit confirmation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void getDataFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			fromActivity = intent.getStringExtra("fromActivity");
		}
	}

    // HCE 测试入口
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == 0){
            Intent intent = new Intent();
            intent.setClass(this, HceTestActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
            // The menu is cleared each time so repeated openings do not stack items, and item id 0
            // is the one onOptionsItemSelected matches.
            menu.clear();
            menu.add(0,0,0,R.string.hce_menu_str);
        return super.onPrepareOptionsMenu(menu);
    }
}
