/*
 * Broadcast receiver that, on each broadcast, reads the active network from ConnectivityManager,
 * turns it into a small JSON string and posts it to the handler given at construction.
 * resolveNetworkType turns the type and subtype into a label. getNetworkStatusJson builds the JSON
 * and can also be called directly. onReceive ties the two together.
 */
package com.cn.solvetec.mobileplatform.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Handler;

public class NetworkConnectionChangeReceiver extends BroadcastReceiver {
	
	/**
	 * Handler that receives the JSON. It may be null, and then broadcasts are read but nothing is
	 * posted.
	 */
	private Handler handler;

	public NetworkConnectionChangeReceiver(Handler handler) {
		this.handler = handler;
	}
		
	/**
	 * 判断网络类型(cmwap、wap、other net、wifi)
	 * @param type 网络类型
	 * @param subtype 网络子类型
	 */
	private String resolveNetworkType(int type,int subtype){
		String typeStr = "wifi";
		// Type 1 gives "wifi". Type 0 gives an empty label whether or not a proxy host is set. Any
		// other type keeps the "wifi" default.
		switch (type) {
			case 1:
				typeStr = "wifi";
				break;
			case 0:
				String proxyHost = Proxy.getDefaultHost();
				if(proxyHost != null && proxyHost.length() !=0){//cmwap或wap	
					typeStr = "";
				}else{//非代理类型
					switch (subtype) {
						case 1://GPRS
							typeStr = "";
						break;
						case 2://EDGE
							typeStr = "";
							break;
						case 4://CDMA
							typeStr = "";
							break;
						case 7://1xRTT
							typeStr = "";
							break;
						case 11 ://iDen
							typeStr = "";
							break;
						case 3 ://UMTS
							typeStr = "";
							break;
						case 5 ://EVDO_0
							typeStr = "";
							break;
						case 6 ://EVDO_A
							typeStr = "";
							break;
						case 8 ://HSDPA
							typeStr = "";
							break;
						case 9 ://HSUPA
							typeStr = "";
							break;
						case 10 ://HSPA
							typeStr = "";
							break;	
						case 12 ://EVDO_B
							typeStr = "";
							break;	
						case 14 ://eHRPD
							typeStr = "";
							break;
						case 15 ://HSPAP
							typeStr = "";
							break;
						case 13 ://LTE
							typeStr = "";
							break;
						default:
							typeStr = "";
							break;
					}
				}
				break;
		}
		return typeStr;
	}
	
	/**
	 * 检测网络连接类型，并生成Json
	 * @param context
	 * @return
	 */
	public String getNetworkStatusJson(Context context){
		// Starts empty, so a null ConnectivityManager returns an empty string rather than JSON.
		String result = new String();
		boolean netState = false;
		ConnectivityManager conn_manager = (ConnectivityManager)context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		//判断网络连接类型
		if(conn_manager != null){
			NetworkInfo networkInfo = conn_manager.getActiveNetworkInfo();

			// A network counts as connected only when there is an active NetworkInfo in state
			// CONNECTED. A connecting or suspended network takes the else branch.
			if(networkInfo != null && networkInfo.getState()== NetworkInfo.State.CONNECTED){//网络已连接到
				netState = true;
				String typeStr = resolveNetworkType(networkInfo.getType(),networkInfo.getSubtype());
				// %s renders the boolean as a quoted string. For example, type 1 gives
				// {"connected":"true","type":"wifi"} and the disconnected branch gives
				// {"connected":"false","type":""}.
				result = String.format("{\"connected\":\"%s\",\"type\":\"%s\"}", netState,typeStr);
			}else{
				result = String.format("{\"connected\":\"%s\",\"type\":\"%s\"}", netState,"");
			}
		}
		return result;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		//网络发生变化，通知上层
		String result = getNetworkStatusJson(context);
        if(handler != null){
        	// Posts the JSON as message what=1 with obj set to the string, so the handler must
        	// check what==1 and cast obj to String.
        	handler.obtainMessage(1, result).sendToTarget();
        }
	}
	
}
