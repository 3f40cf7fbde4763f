/*
 * Single-method callback that receives an int position through onPosition.
 */
package com.cn.solvetec.mobileplatform;

public interface PositionListener {

	void onPosition(int position);
	
}
