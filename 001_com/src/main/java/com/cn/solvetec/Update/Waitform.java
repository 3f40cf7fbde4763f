/*
 * Shows and hides a spinner dialog over this activity that the user can't cancel. Both calls post
 * their work to the UI thread, so they may be called from any thread. hideWait acts on the dialog
 * that the latest showWait created.
 */
package com.cn.solvetec.Update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

public class Waitform extends Activity {

	public ProgressDialog progressDialog;
	
	public static boolean waiting = false;
	
	public void showWait(final String message) {
		Log.v("showWait", "1=====>");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog = new ProgressDialog(Waitform.this);
				progressDialog.setMessage(message);
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});
	}

	public void hideWait() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.v("waitClose", "<<<<<<<<<1=====");
				// The field is null before the first showWait, so an early hide does nothing.
				if (progressDialog != null)
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
			}
		});
	}

}
