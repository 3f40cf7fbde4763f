/*
 * Singleton that tracks the UI handlers of live BaseActivity screens and the last activity to
 * resume. Registration and unregistration also report lifecycle events to ModulesManager: code 2
 * when the first screen enters, 5 for later ones, and 1 once no screens remain. The finish methods
 * queue HANDLER_FINISH_SCREEN, and BaseActivity.handleMsg answers that by calling finish.
 */
package com.solvetec.froadsqbk.base.libs.views;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.solvetec.froadsqbk.base.libs.managers.ModuleEvent;
import com.solvetec.froadsqbk.base.libs.managers.ModulesManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class UIHandlerManger {
    
	private static UIHandlerManger mUIHandlerManger = null;
	private BaseActivity mCurrentUI;
	private boolean isSwitchingUI;//是否正在切换UI
	public static final String HANDLER_MESSAGE_MESSAGE = "com.solvetec.froadsqbk.base.libs.views.HANDLER_MESSAGE_MESSAGE";

	public static final int HANDLER_FINISH_SCREEN = 0x01000001;
	/**
	 * Kept in order of first registration; registering again does not move a handler to the end.
	 */
	public List<Handler> mActiveUIList = new ArrayList<Handler>();// 保存激活的界面Handler列表
	
	private UIHandlerManger(){}
	
	public static final synchronized UIHandlerManger getInstance(){
		if(mUIHandlerManger == null){
			mUIHandlerManger = new UIHandlerManger();
		}
		return mUIHandlerManger;
	}
	
	public void finishAllUI(){
		// Messages are only queued, so the list does not change during this loop; each screen
		// finishes later on its own thread.
		for(int i = mActiveUIList.size() - 1; i >= 0; i--){
			Handler mHandler = mActiveUIList.get(i);
			Message m = Message.obtain();
			m.what = HANDLER_FINISH_SCREEN;
			mHandler.sendMessage(m);
		}
	}
	
	public void finishAllUIBesidesCurrentUI(Handler hander){
		for(int i = mActiveUIList.size() - 1; i >= 0; i--){
			
			Handler mHandler = mActiveUIList.get(i);
			if(hander == mHandler) continue;

			Message m = Message.obtain();
			m.what = HANDLER_FINISH_SCREEN;
			mHandler.sendMessage(m);
		}
	}
	
	public void finishCurrentUI(){
		if(mCurrentUI != null){
			mCurrentUI.finish();
		}
	}
	
	public int getActiveUIListSize(){
		return mActiveUIList.size();
	}
	
	public Activity getCurrentUI(){
		return mCurrentUI;
	}
	
	/** 
	 * 找到类名包含指定名字的界面Handler
	 * @param activityName Activity名字
	 * @return 若有则返回Handler否则返回空
	 */
	public Handler getSpecifiedHandler(String activityName){
		if(TextUtils.isEmpty(activityName)) return null;
		Handler actHandler = null;
		if(mActiveUIList.size() > 0){
			for(int i = mActiveUIList.size() - 1; i >= 0; i--){
				actHandler = mActiveUIList.get(i);
				// Matches by substring of the handler's class string; for example, "class
				// a.b.Foo$1" contains "Foo".
				if(actHandler.getClass().toString().contains(activityName)) return actHandler;
			}	
		}		
		return null;
	}
	
	public boolean isSwitchingUI(){
		return isSwitchingUI;
	}
	
	public void setSwitchingUI(boolean isSwitchingUI){
		this.isSwitchingUI = isSwitchingUI;
	}
	
	/**
	 * Handlers are compared by identity. The emptiness check runs before the add, so the first
	 * screen after an empty list reports event 2.
	 */
	public final synchronized void register(Handler handler,BaseActivity currentUI){
		if(handler != null){
			mCurrentUI = currentUI;
			isSwitchingUI = false;
			boolean isExist = false;
			for(int i=0; i<mActiveUIList.size(); i++){
				if(handler == mActiveUIList.get(i)){
					isExist = true;
					break;
				}
			}
			
			boolean firstEnter = true;
			if(!mActiveUIList.isEmpty()){
				firstEnter = false;
			}
			
			if(!isExist){
				mActiveUIList.add(handler);
			}
			if(firstEnter){
				ModuleEvent event = new ModuleEvent(2, currentUI);
				ModulesManager.getInstance().handleModuleEvent(event);
			}else{//SocialBank 已经启动
				ModuleEvent event = new ModuleEvent(5,currentUI);
				ModulesManager.getInstance().handleModuleEvent(event);
			}
			
		}
	}
	
	
	public final synchronized void unRegisterHandler(Handler handler){
		if(handler != null){
			for(int i=0; i<mActiveUIList.size(); i++){
				if(handler == mActiveUIList.get(i)){
					mActiveUIList.remove(i);
					break;
				}
			}
			
		}
		// Event 1 fires whenever the list is empty after the call, including when the handler was
		// null or not found.
		if(mActiveUIList.isEmpty()){
			ModuleEvent event = new ModuleEvent(1, null);
			ModulesManager.getInstance().handleModuleEvent(event);
		}
	}
	
	
	
	
	/**
	 * Sends to the last handler in the list, or to the current activity's handler when the list is
	 * empty. It returns false for a null message or when there is nowhere to send it.
	 */
	public final synchronized boolean postToCurrentUI(Message msg){
		boolean result = false;

		if (msg != null) {
			if (mActiveUIList.size() > 0) {
				Handler h = mActiveUIList.get(mActiveUIList.size() - 1);
				result = h.sendMessage(msg);
			} else {
				if (mCurrentUI != null) {
					result = mCurrentUI.getUIhandler().sendMessage(msg);
				}
			}
		}
		return result;
	}
}
