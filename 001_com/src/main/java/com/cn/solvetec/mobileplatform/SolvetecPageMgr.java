/*
 * Abstract base holding protected references to a header with title and navigation icons, a bottom
 * bar with three more icons, and the content, loading and web containers. Subclasses must supply
 * three steps: initialise views, load data and bind events. No field is assigned here.
 */
package com.cn.solvetec.mobileplatform;

import android.app.ProgressDialog;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class SolvetecPageMgr extends doCardAction {
	
	protected RelativeLayout headerLayout;
	protected RelativeLayout titleBar;
	protected ImageView navIcon1;
	protected ImageView navIcon2;
	protected ImageView headerIcon;
	protected TextView titleText;
	protected Button actionButton;
	protected TextView leftText;
	
	protected RelativeLayout bottomBar;
	protected ImageView navIcon3;
	protected ImageView navIcon4;
	protected ImageView navIcon5;
	
	protected LinearLayout inflateParent;
	protected LinearLayout loadingLayout;
	protected FrameLayout webContainer;
	
	protected ProgressDialog progressDialog2;
	
	public boolean dismissed = false;
	
	
	/**
	 * 初始化页面控件
	 */
	protected abstract void initViews();
	
	/**
	 * 加载处理页面数据
	 */
	protected abstract void loadData();
	
	/**
	 * 处理页面逻辑及事件
	 */
	protected abstract void bindEvents();

}
