/*
 * Permission callback for the scan button. It either asks the user in a dialog whether to go on
 * with the request or, once every requested permission is granted, opens the capture screen for a
 * result. Request code 100 is the value that CodeOnPayActivity.onActivityResult matches, and
 * needManualInput is passed unchanged from the activity's configuration.
 */
package com.solvetec.froadsqbk.base.libs.modules.codeonpay.views;

import android.content.Intent;

import com.solvetec.app.zxing.activity.MipcaActivityCapture;
import com.solvetec.froadsqbk.base.libs.R;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.cn.solvetec.Util.Logger;
import com.solvetec.froadsqbk.base.libs.widgets.CommonDialog;

import java.util.List;

class ScanPermissionsListener implements MultiplePermissionsListener {
   
   final CodeOnPayActivity   activity;
   final boolean             needManualInput;
   
   ScanPermissionsListener(CodeOnPayActivity activity, boolean needManualInput){
      this.activity = activity;
      this.needManualInput = needManualInput;
   }
   
   @Override
   public void onPermissionRationaleShouldBeShown(
            List<PermissionRequest> permissions, final PermissionToken token) {
      // Continue and cancel on this dialog map straight onto the token, so the permission request
      // resumes or ends by the user's choice.
      final CommonDialog cameraDialog = new CommonDialog(activity,
               activity.getString(R.string.sq_base_permission_rationale_scan_title),
               activity.getString(R.string.sq_base_permission_rationale_scan_message),
               activity.getString(R.string.sq_alert_dialog_cancel),
               activity.getString(R.string.sq_alert_dialog_comfirm), false);
      cameraDialog.setOnContinueClickListener(new CommonDialog.OnPermissionContinueButtonClickListener() {
         
         @Override
         public void onContinueButtonClick() {
            token.continuePermissionRequest();
         }
      });
      cameraDialog.setOnCancelClickListener(new CommonDialog.OnPermissionCancelButtonClickListener(){
         
         @Override
         public void onCancelButtonClick() {
            token.cancelPermissionRequest();
         }
      });
      cameraDialog.show();
   }
   
   @Override
   public void onPermissionsChecked(MultiplePermissionsReport report) {
      // A partial grant counts as a refusal: the scanner stays closed, and only a log line is
      // written.
      if (report.areAllPermissionsGranted()) {
         Intent intent = new Intent();
         intent.setClass(activity, MipcaActivityCapture.class);
         // FLAG_ACTIVITY_CLEAR_TOP stops a second capture screen from stacking on top of an
         // existing one.
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         // The extra key is spelled exactly as the capture screen reads it, so it must not be
         // changed on one side alone.
         intent.putExtra("need_maunual_input", needManualInput);
         activity.startActivityForResult(intent, 100);
      }
      else {
         Logger.error(CodeOnPayActivity.TAG,
                  "FFT_QRCode_Service hasn't get permission to do the operation");
      }
   }
}
