/*
 * Builds hex APDU strings from stored command fields and caller data and sends each through
 * transmit, which hands it to the inherited transceive and returns the card's response.
 * encodeCommand assembles buffer, a segment chosen by key type, a segment chosen by length mode, a
 * byte count and the data. sendCommand and sendWithLength follow the same count-then-data pattern.
 * The read methods transmit one fixed command and return the raw response.
 */
package com.cn.solvetec.bankcard;

import com.cn.solvetec.Util.ByteHexUtil;
import com.cn.solvetec.apdu.ApduCommand;
import com.cn.solvetec.apdu.ApduException;

public abstract class BaseCard extends ApduCommand {
  
	/**
	 * Static, so shared by every card instance; isEncrypted is what BankCard passes as
	 * encodeCommand's last argument.
	 */
	protected static String sessionPrefix = "";
	protected static boolean isEncrypted = true;
	protected static boolean isDebug = false;

	/**
	 * Each read and send method transmits one of these strings as stored, adding caller data only
	 * where its method says.
	 */
	protected String initCommand = "";
	protected String cmdHeader = "";
	protected String cmdSuffix = "";
	protected String balanceCommand = "";
	protected String readCommand = "";
	protected String template = "";
	protected String cardNoCommand = "";
	protected String serialCommand = "";
	protected String buffer = "";
	protected String commandPrefix = "";
	protected String keyCommand = "";
	protected String statusCommand = "";
	
	public String encodeCommand(int keyType, String pinOrPlain, int customLen, boolean plainProtocol) throws ApduException {
    	
        String str = buffer;
        
        // Key types 0 to 4 each pick a segment; any other value adds none.
        switch (keyType) {
            case 0: //mac
                str += "";
                break;

            case 1: //mac
                str += "";
                break;

            case 2:
                str += "";
                break;
            case 4:
                str += "";
                break;
            case 3: //pin
                str += "";
                break;
            default:
                break;
        }
      
        // customLen selects among four length-mode segments, 0 to 3; any other value adds none.
        if(2 == customLen) {
             str += ""; 	 
        }else if(customLen == 0) {
            str += ""; 	            
        }else if(1 == customLen) {
            str += ""; 	
        }else if(3 == customLen) {
        	str += ""; 
	    }
        
        //添加长度指定tag
        String sLenNum = ByteHexUtil.intToHex(pinOrPlain.length() / 2); 
        String cmdBody = str + sLenNum;
        
        str = cmdBody + pinOrPlain;
        
        return transmit(str);
	}	
	
	protected String transmit(String hex) throws ApduException	{
		//Apdu transmit.
		String result = transceive(hex);
		return result;
	}
	
	public String getTemplateCommand(boolean plainProtocol) throws ApduException	{
		String cmdBody = "";
		if(plainProtocol) {
		    cmdBody = "";    		
		}
		else {
			cmdBody = "";
		}
		
		return transmit(template.replace("", cmdBody));
		
	}
    
    public boolean sendInit() throws ApduException	{
        transmit(initCommand);
        return true;
	}
	
	public boolean sendCommand(int keyType, String pinOrPlain, String smsNumber) throws ApduException {
    	// Layout is prefix, key type, pinOrPlain as given, then byte count and smsNumber; only
    	// smsNumber is length-counted.
    	String apduCmd = commandPrefix + ByteHexUtil.intToHex(keyType) + pinOrPlain +
		 	ByteHexUtil.intToHex(smsNumber.length() / 2) + smsNumber;			
        transmit(apduCmd);
        return true;
	}
	
	public boolean sendWithLength(String smsNumber) throws ApduException {		 			
        // An empty smsNumber sends the header followed by a zero count.
        transmit(cmdHeader + ByteHexUtil.intToHex(smsNumber.length() / 2) + smsNumber);
        return true;
	}
	
	
	public String readBalance() throws ApduException {
		
		return transmit(balanceCommand);
	}
	
	
	public String readCardNo() throws ApduException {
		
		return transmit(cardNoCommand);
	}
	
	public String readSerial() throws ApduException {
		
		return transmit(serialCommand);
	}
    
}
