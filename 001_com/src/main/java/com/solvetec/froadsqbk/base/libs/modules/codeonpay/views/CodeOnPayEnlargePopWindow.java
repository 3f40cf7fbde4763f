/*
 * Full-screen popup that redraws the pay code larger: a square QR code across the screen width, or
 * a barcode stretched along the screen height with its layout turned 90 degrees. The constructor
 * inflates the layout and draws once, setCodeOnPayPayNum redraws when the activity gets a new
 * code, and a tap anywhere on the layout closes the popup.
 */
package com.solvetec.froadsqbk.base.libs.modules.codeonpay.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvetec.froadsqbk.base.libs.R;
import com.solvetec.froadsqbk.base.libs.utils.QrCodeUtil;
import com.solvetec.froadsqbk.base.libs.utils.SystemUtil;
import com.solvetec.froadsqbk.base.libs.views.BaseActivity;
import com.google.zxing.WriterException;

public class CodeOnPayEnlargePopWindow extends PopupWindow {

	/**
	 * The type passed to the constructor; any value other than CODE_ON_PAY_QR draws a barcode.
	 */
	public static final int CODE_ON_PAY_BAR = 0;
	public static final int CODE_ON_PAY_QR = 1;

	private BaseActivity context;
	private LinearLayout enlargeLayout;
	private TextView barCodeText;
	private ImageView codeImage;
	public int mCodeOnPayCodeType;
	public String mPayCode;

	public CodeOnPayEnlargePopWindow(BaseActivity context,
			int mCodeOnPayCodeType, String mPayCode) {
		super();
		this.context = context;
		this.mCodeOnPayCodeType = mCodeOnPayCodeType;
		this.mPayCode = mPayCode;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.sq_code_on_pay_enlarge_pop, null);
		setContentView(view);

		codeImage = (ImageView) view.findViewById(R.id.code_on_pay_code_img);
		barCodeText = (TextView) view.findViewById(R.id.code_on_pay_bar_code_txt);

		enlargeLayout=(LinearLayout) view.findViewById(R.id.code_on_pay_enlarge_layout);
		enlargeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		refreshCodeImage();
		
		this.setTouchable(true);
		this.setFocusable(true);
		// The background drawable and setOutsideTouchable together let a tap outside the content
		// close the window.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void refreshCodeImage(){
		int screenWidth = Math.abs(SystemUtil.getScreenWidth(context));
		int screenHeight = Math.abs(SystemUtil.getScreenHeight(context));
		// In QR mode the digits are hidden, and the square image uses the full screen width.
		if (mCodeOnPayCodeType == CODE_ON_PAY_QR) {
			try {
				codeImage.setImageBitmap(QrCodeUtil.encodeAsQRBitmap(mPayCode,
						screenWidth, screenWidth));
			} catch (WriterException e) {
				e.printStackTrace();
			}
			barCodeText.setVisibility(View.GONE);
		} else {
			try {
				// The barcode's width is the screen height and its height is half the screen
				// width. For example, a 1080x1920 screen gives 1920x540, which fits once the
				// layout is turned.
				codeImage.setImageBitmap(QrCodeUtil.encodeAsBarBitmap(mPayCode,
						screenHeight, screenWidth / 2));
			} catch (WriterException e) {
				e.printStackTrace();
			}
			StringBuffer buffer = new StringBuffer(mPayCode);
			// Groups the digits in fours just like CodeOnPayActivity.showPayCode, so both screens
			// show the same text.
			if (mPayCode.length() > 20) {
				buffer.insert(4, " ");
				buffer.insert(9, " ");
				buffer.insert(14, " ");
				buffer.insert(19, " ");
			}
			barCodeText.setText(buffer.toString());
			// Turning the layout 90 degrees makes the barcode run along the long side of the
			// screen.
			enlargeLayout.setRotation(90);
			barCodeText.setVisibility(View.VISIBLE);
		}
	}
	
	
	public void setCodeOnPayPayNum(String mPayNum) {
		this.mPayCode = mPayNum;
		// Redraws with the new code in the same mode; setting the rotation again leaves it at 90
		// degrees.
		refreshCodeImage();
	}

	public void showPopWindow() {
		showAtLocation(context.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
	}

}
