package com.cn.solvetec.keyboard;

import java.io.Serializable;

/**
 * 
* 类描述：保存键盘操作状态
*
 */
public class PswdEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private char[] passkey ;
	private String text = null;
	public PswdEntity() {
	}
	
	/**
	 * Stores the given arrays as they are, without copying; text stays null.
	 */
	public PswdEntity(char[] pwd, char[] pk, int currentIndex) {
		this.password = pwd;
		this.passkey = pk;
		this.currentIndex = currentIndex;
	}
	
	private char[] password;
	private int currentIndex;


	/**
	 * @return the currentIndex
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}


	/**
	 * @return the passkey
	 */
	public char[] getPasskey() {
		// Returns the stored array itself, so callers can read or overwrite its characters.
		return passkey;
	}


	/**
	 * @return the password
	 */
	public char[] getPassword() {
		// Returns the stored array itself, so callers can read or overwrite its characters.
		return password;
	}


	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}


	/**
	 * @param currentIndex the currentIndex to set
	 */
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}


	/**
	 * @param passkey the passkey to set
	 */
	public void setPasskey(char[] passkey) {
		this.passkey = passkey;
	}


	/**
	 * @param password the password to set
	 */
	public void setPassword(char[] password) {
		this.password = password;
	}


	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}




}
