/*
 * Talks to a smart card through APDU commands inherited from BaseCard, using one shared instance
 * that getInstance creates, binds to the adapter from CardAdapterManager and reconnects on every
 * call, and that disconnect resets and clears. The CardResult methods read balance, template data
 * and serial, all but getCardNumberInfo reading the card number first. They then send length-fixed
 * concatenations of template, balance and caller data to encodeCommand to get a MAC and one or
 * more PIN blocks. Any ApduException in these steps makes the method return null rather than a
 * partial result.
 */
package com.cn.solvetec.bankcard;

import com.cn.solvetec.Util.ByteHexUtil;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.Util.config;
import com.cn.solvetec.apdu.ApduException;
import com.cn.solvetec.apdu.CardAdapter;
import com.cn.solvetec.apdu.CardAdapterManager;
import com.cn.solvetec.apdu.CardConnectException;

import java.util.ArrayList;

public class BankCard extends BaseCard implements CardApi{

	private static final String logTag = config.LOG_TAG+"/BankCardAction";
	protected static BankCard instance2 = null;
	
	
	/**
	 * 获取卡实例并连接
	 */
	public static CardApi getInstance() throws ApduException {
		// Created only once; the adapter is attached only if CardAdapterManager returns one.
		if (instance2 == null) {
			instance2 = new BankCard();
			
			Logger.error(logTag, "----getInstance=====>");
			CardAdapter adpter = CardAdapterManager.getCardAdapter();
			if (adpter != null) {
				instance2.setCardAdapter(adpter);
			}	
			Logger.error(logTag, "----CardAdpter.getSWPSSDCard()=====>"+adpter);
		}

		try {
			if(instance2 == null)
			{
				throw new ApduException("");
			}
			// Runs on every call, not only on first creation, so each getInstance reconnects and
			// reads again; a connect failure is rethrown as ApduException.
			instance2.connectAndRead(); 
		} catch ( CardConnectException e) {
			e.printStackTrace();
			throw new ApduException("智能卡连接失败！");
		}
		return instance2;
	}

	private String getFixLenginStr(String padStr) {
		
		// Rounds the length up to the next multiple of 16, with an exact multiple moving to the
		// next block: 20 chars gives 32, and 16 chars also gives 32.
		int actualLen = ((padStr.length() / 16) + 1) * 16;
		
		return (padStr + "").substring(0, actualLen);
	}
	
	/**
	 * 断开
	 */
	public static void disconnect() throws ApduException {
		// Without a bound adapter no reset is attempted and the instance is simply cleared; if
		// resetCard fails, the exception leaves the instance in place.
		if (instance2 != null	&& instance2.getCardAdapter() != null) {
			try {
				instance2.resetCard();
			} catch (CardConnectException e) {
				e.printStackTrace();
				throw new ApduException("智能卡断开失败！");
			}
		}
		
		instance2 = null;
	}
	
	private String getMacFromRt(String result) {
		// Takes the 8 hex chars just before the last 8; for a 40-char response that is positions
		// 24 to 31, so the response needs at least 16 chars.
		int size = result.length();
		return result.substring(size - 16, size - 8);
	}
	
	@Override
	public CardResult getCardInfo(String smsType1, String pinBlockType1) {
		CardResult data = new CardResult();
		
        // Calls super.readCardNo directly, skipping the initSession this class adds, while
        // readSerial resolves to the override, so a session init runs just before the serial read.
        try {
            //卡号十六进制数
            data.cardNo = super.readCardNo();                       
            //卡余额
            data.balance = readBalance();            
            //模板数据
            data.templateData = getTemplateCommand(true);           
            //流水号
            data.serialNo = readSerial();
            
            //mac
          
            String mac = getFixLenginStr(data.templateData + data.balance + smsType1);
            
            // The MAC uses key type 4 with length mode 0 and is cut from the response; the PIN
            // block next uses key type 3 with length mode 3 and is kept whole.
            data.mac = getMacFromRt(encodeCommand(4, mac, 0, isEncrypted));
            
            //pin
            mac = getFixLenginStr(data.templateData + data.balance + pinBlockType1);			            
            data.pinBlock = encodeCommand(3, mac, 3, isEncrypted);

        } catch (ApduException e) {
        	e.printStackTrace();
        	// Any card error discards everything read so far and the caller gets null.
        	data = null;
        }
		return data;
	}

	@Override
	public CardResult getCardInfo3(String smsType1, String smsType2, String smsType3) {
		CardResult data = new CardResult();
        try {
            //卡号十六进制数
            data.cardNo = super.readCardNo();                       
            //卡余额
            data.balance = readBalance();            
            //模板数据
            data.templateData = getTemplateCommand(true);          
            //流水号
            data.serialNo = readSerial();

			//mac
            
            String mac = getFixLenginStr(data.templateData + data.balance + smsType1);
            
            data.mac = getMacFromRt(encodeCommand(4, mac, 0, isEncrypted));
            
			//pin
            
            mac = getFixLenginStr(data.templateData + data.balance + smsType2);
            
            data.pinBlock = encodeCommand(3, mac, 3, isEncrypted);
            
          	mac = getFixLenginStr(data.templateData + data.balance + smsType3);
            
            // Same key type and length mode as pinBlock, but fed with the third caller value,
            // giving a second PIN-style block in extra.
            data.extra = encodeCommand(3, mac, 3, isEncrypted);

        } catch (ApduException e) {
        	e.printStackTrace();
			data = null;
        }
        return data;
	}

	public String computeMacWithMode(String data, int keyType) {
		
		String rt = "";
		
		try {
			
			 rt = encodeCommand(keyType, getFixLenginStr(data), 0, isEncrypted);
		
         } catch (ApduException e) {
        	e.printStackTrace(); 
        	// On a card error the caller gets an empty string, not null.
        	return "";
         }
         
		return getMacFromRt(rt);
		
	}

	@Override
	public boolean sendTlvCommands(String prefix, String amount, ArrayList<CardTlv> tlvs, String type, boolean plainProtocol) {
		
		boolean result = false;
		// Plain protocol selects key type 0, otherwise 1, passed as keyType to sendCommand.
		int i = plainProtocol ? 0 : 1;
		
		// An empty list returns false without transmitting.
		if(tlvs.size() < 1)
		{
			return result;
		}
		
		String cmd = prefix + amount;
		
		for (CardTlv tlv : tlvs) {
			
			// Each TLV adds its tag, its value length in bytes (half the hex length, so "0102"
			// counts 2) and the value, after prefix and amount.
			cmd += ByteHexUtil.intToHex(tlv.tag) + ByteHexUtil.intToHex(tlv.value.length() / 2) + tlv.value;
			
		}
		
		try {
			
			// Argument order matters: type goes in as pinOrPlain and the assembled TLV string as
			// smsNumber, so only the TLV string gets a length field; the result is true only if
			// the transmit did not throw.
			sendCommand(i, type, cmd);
			result = true;
    		
		} catch (ApduException e) {
			e.printStackTrace();
		}
		
		return result;

	}

	@Override
	public CardResult getTrackInfo(String smsType1, String smsType2) {
	
		CardResult data = new CardResult();
        try {       	

            //卡号十六进制数
            data.cardNo = super.readCardNo();
            //卡余额            
            data.balance = readBalance();
            //模板数据
            data.templateData = getTemplateCommand(true);           
            //流水号
            data.serialNo = readSerial();

			//mac
            
            String mac = getFixLenginStr(data.templateData + data.balance + smsType1);
            data.mac = getMacFromRt(encodeCommand(4, mac, 0, isEncrypted));
            
			//pin
            
            mac = getFixLenginStr(data.templateData + data.balance + smsType2);
            data.pinBlock = encodeCommand(3, mac, 3, isEncrypted);

        } catch (ApduException e) {
        	e.printStackTrace();
			data = null;
        }
		return data;
	}

	@Override
	public CardResult getCardNumberInfo(String smsType1) {
		
		// Reads no card number, so cardNo stays null, and the MAC here uses key type 0 instead of
		// 4.
		CardResult data = new CardResult();
        try {

            //卡余额
            data.balance = readBalance();            
            //模板数据
            data.templateData = getTemplateCommand(true);            
            //流水号
            data.serialNo = readSerial();

			//mac
            
            String mac = getFixLenginStr(data.templateData + data.balance + smsType1);
            data.mac = getMacFromRt(encodeCommand(0, mac, 0, isEncrypted));

        } catch (ApduException e) {
        	e.printStackTrace();
			data = null;
        }
		return data;
	}

	@Override
	public String readCardNo() throws ApduException 
	{
		// Every direct read is preceded by a fresh initSession.
		initSession();
		return super.readCardNo();
	}
	
	@Override
	public String readSerial() throws ApduException 
	{
		initSession();
		return super.readSerial();
	}

	@Override
	public String computeMac(String data) {
		
		// Mode 0 and mode 1 select different key-type branches in encodeCommand.
		return computeMacWithMode(data, 0);
	}

	@Override
	public String computeMacAlt(String data) {
		
		return computeMacWithMode(data, 1);
	}

	@Override
	public boolean initSession() throws ApduException 
	{
		// Transmits initCommand, then the header with a zero-length body; failures surface only as
		// ApduException, and the return is always true.
		sendInit();
		sendWithLength("");
		
		return true;
	}
    
}
