/*
 * Contract for the card operations the app uses, plus the value types that carry results and TLV
 * input. CardResult holds the hex strings read or computed from the card, CardTlv pairs a numeric
 * tag with a hex value, and CardFactory hands out and releases the shared BankCard instance.
 */
package com.cn.solvetec.bankcard;

import com.cn.solvetec.apdu.ApduException;

import java.util.ArrayList;

public interface CardApi {
    //返回通道结果对象
    public static class CardResult {        
        /**
         * Fields left unset by a method stay null; a card error returns null in place of the whole
         * object.
         */
        public String cardNo;
        public String balance;
        public String serialNo;           
        public String templateData;        
        public String mac;        
        public String pinBlock;        
        public String extra;        
    }
    
    public static class CardTlv {
    	public int tag;
    	/**
    	 * Hex text; its encoded length field is value.length() / 2.
    	 */
    	public String value;
    }    
    
    
    static class CardFactory {
        public static CardApi getCard() throws ApduException {
            // Returns the shared instance, reconnected on each call; release resets and clears it,
            // so the next getCard builds a new one.
            return BankCard.getInstance();   
        }

        public static void release() throws ApduException {
            BankCard.disconnect();
        }
    }
    

    //智能模板读取全部数据
    CardResult getCardInfo(String sPin, String sPinSize);
    
    CardResult getCardInfo3(String smsType1, String smsType2, String smsType3);

    boolean sendTlvCommands(String prefix, String amount, ArrayList<CardTlv> tlvs,
                            String type, boolean plainProtocol);

    CardResult getTrackInfo(String smsType1, String smsType2);

    CardResult getCardNumberInfo(String map);

    String readCardNo() throws ApduException;
    String readSerial() throws ApduException;

    String computeMac(String byteHexBuffer);

    String computeMacAlt(String byteHexBuffer);

    boolean initSession() throws ApduException;
    

}
