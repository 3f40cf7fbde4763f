/*
 * Wraps a password keyboard view in a popup shown at the bottom of a parent view. The constructor
 * fixes height and background. Each call to show builds a fresh PswdKeyboard, sets width,
 * background alpha and an optional scale-in animation, then displays it. The page name "LoginPage"
 * switches to a transparent background and to the other PswdKeyboard constructor. Listeners are
 * forwarded to the keyboard made by show, so they must be set after show.
 */
package com.cn.solvetec.keyboard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;

import com.cn.solvetec.mobileplatform.R;

public class PswdKeyBoardWin extends PopupWindow{
	private PswdKeyboard pkb = null;
	private Context con = null;
	private PswdEntity ent = null;
	private String fromPage = "";
	public PswdKeyBoardWin(String pageName,Context con){
		super(con);
		this.con = con;
		this.fromPage = pageName;
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// pageName must not be null. For the login page the popup's default background is kept but
		// made fully transparent.
		if(fromPage.equals("LoginPage")){
			this.getBackground().setAlpha(0);
		}else{
			this.setBackgroundDrawable(new ColorDrawable(con.getResources().getColor(R.color.keyboard_bg_e)));
		}
		
	}
	/**
	* 返回类型：PswdEntity
	 */
	public PswdEntity getEnt() {
		return ent;
	}

	
	/**
	 * 设置取消事件
	* 返回类型：void
	* @param l
	 */
	public void setCancelLister(PswdKeyboard.CancelListener l){
		// pkb is only created in show, so calling this before show throws a NullPointerException.
		// A later show replaces pkb, and the new keyboard does not carry this listener.
		pkb.setOnCancelLinstener(l);
	}
	/**
	 * 设置确定事件
	* 返回类型：void
	* @param l
	 */
	public void setONokLister(PswdKeyboard.OkClickListener l){
		pkb.setOnOKClickListener(l);
	}
	/**
	 * 显示
	* 返回类型：void
	* @param parent
	* @param size
	* @param caiLine
	* @param FullOrHalf
	* @param b
	 */
	public void show(View parent,int size,int caiLine,int FullOrHalf,boolean b){
		
		// FullOrHalf 0 means wrap-content width on the login page and full width elsewhere. Any
		// other value gives full width, with the login background at alpha 100 of 255.
		if(FullOrHalf == 0){
			if(fromPage.equals("LoginPage")){
				this.setWidth(LayoutParams.WRAP_CONTENT);
				this.getBackground().setAlpha(0);
			}else{
				this.setWidth(LayoutParams.FILL_PARENT);
			}
		}
		else{
			this.setWidth(LayoutParams.FILL_PARENT);
			if(fromPage.equals("LoginPage")){
				this.getBackground().setAlpha(100);
			}
		}
		
		if(fromPage.equals("LoginPage")){
			pkb = new PswdKeyboard(fromPage, con, size, caiLine,FullOrHalf, b);
			
		}else{
			pkb =  new PswdKeyboard(con,size,caiLine,FullOrHalf, b);
		}
		
		this.setContentView(pkb);
		//动画
		
		if(FullOrHalf == 0){
			// Grows from zero to full size around the absolute pivot point (200, 200) in pixels
			// over 500 ms.
			ScaleAnimation animationmi = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 200.0F, 200.0F);
			animationmi.setDuration(500L);
			pkb.setAnimation(animationmi);
			animationmi.start();
		}
		this.setFocusable(true);
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

}
