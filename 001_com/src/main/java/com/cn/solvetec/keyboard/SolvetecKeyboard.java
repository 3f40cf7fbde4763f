/*
 * Declares native keyboard operations backed by the solvetec-keyboard library, which is loaded
 * when the class is initialised. All methods are instance natives. The load is not caught, so a
 * missing library makes class initialisation fail.
 */
package com.cn.solvetec.keyboard;

/**
 * 
* 类描述：自定义键盘类
*
 */
public class SolvetecKeyboard {
	static{
		System.loadLibrary("solvetec-keyboard");
	}
	/**
	 * 初始化键盘
	 */
	public native String initKeyboard(int UserNumber ,int WalletNumber);
	public native String pinEncrypt(PswdEntity ent);
	public native int BigEngKeyClickIndex (int keyIndex);
	public native int specialCharClickIndex (int keyIndex);
	public native int keyClickIndex(int keyIndex);
	
	public native int engKeyClickIndex(int keyIndex);
	public native PswdEntity getPassEntity();
	/**
	* 清除密码数据
	 */
	public native void pwdCleanDate();
	/**
	* 比较两次输入的密码是否一致
	* @param first
	* @param confirm
	* @return
	 */
	public native boolean isEqualPass(PswdEntity first,PswdEntity confirm);
	
}
