/*
 * Drives a card reader over the native send and recv calls in the same way as ScifCardReaderV1,
 * with two differences. Every frame carries a fixed 32-byte prefix ahead of the command fields,
 * and a separate bind and unbind step wraps the connect and disconnect commands. transmit is
 * synchronized and polls for a reply that matches the sequence. connect reloads the shared
 * sequence counter, and later commands increment it. The reader name, bind state and sequence are
 * static and shared by all instances.
 */
package com.cn.solvetec.apdu;

import com.cn.solvetec.Util.ByteHexUtil;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.Util.config;
import com.cn.solvetec.jni.solvetecJni;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ScifCardReaderV2 {
	
	private static final String tag = config.LOG_TAG;
	
	public static String readerName = "";
    public static int bindState = 0;
	
	static solvetecJni jni = new solvetecJni();

	static int sequence = 0;
	
	private String  slotId = "95";
	
	static private class ApduRequestV2 {
		int cmd;
		int arg;
		byte[] payload;
		
		/**
		 * Layout: 32 fixed bytes, then big-endian cmd, arg and payload length, then the payload,
		 * then an XOR over bytes 32 onward. With a 2-byte payload, bytes 32 to 39 are XORed into
		 * index 40. A payload over 473 bytes overflows the 512-byte buffer.
		 */
		public byte[] toBytes() {
			
			byte[] buf = new byte[512];
			ByteBuffer bb = ByteBuffer.wrap(buf);
			bb.order(ByteOrder.BIG_ENDIAN);
			
			String tmp = "060F19161F160C0B1F1F180E1A1903021F0C0412160F050D061B0D151A031B12";
			
			bb.put(ByteHexUtil.hexToBytes(tmp));
						
			bb.putShort((short) cmd);
			bb.putShort((short) arg);
			bb.putShort((short) payload.length);
			bb.put(payload);
			
			// XOR checksum over the frame following the 32-byte header
			byte lrc = buf[32];
			for (int i = 33; i < 38 + payload.length; i++) {
				lrc ^= buf[i];
			}
			bb.put(lrc);
			
			return buf;
		}
	}

	static private class ApduResponseV2 {
		int sscType;
		int status;
		int length;
		String data;
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("ssc:").append(sscType).append(",state:").append(status).append(",len:").append(length).append(",data:").append(data);
			return sb.toString();
		}
	}

	/**
	 * Delays are 10, 40, 90, 160, 250 and 360 across the six polls, 910 in all.
	 */
	private static int timeoutFor(int retry) {
		return 10 * (retry + 1) * (retry + 1);
	}
	
	private static synchronized ApduResponseV2 transmit(int seq, int ssc, String data, String desc) throws CardProtocolException {
		
		long start = System.nanoTime();
		
		ApduRequestV2 request = new ApduRequestV2();
		request.cmd = seq;
		request.arg = ssc;
		request.payload = ByteHexUtil.hexToBytes(data);
		
		ApduResponseV2 response = null;
		byte[] bs;
		if (1 == Logger.level) {
			Logger.error(tag, desc + " req:=" + ByteHexUtil.bytesToHex(request.toBytes()));
		}
		send(request.toBytes());
		// Only rereads after the single send. The first reply with this sequence and status 0 ends
		// the loop; otherwise the last reply decides the exception below.
		for (int tries = 0; tries < 6; tries++) {
			ByteHexUtil.sleep(timeoutFor(tries));
			bs = receive();
			if (1 == Logger.level) {
			Logger.error(tag, "SSCApdu r:=" + ByteHexUtil.bytesToHex(bs));
			}
			response = parseResponse(bs);
			if (response.sscType == seq && response.status == 0) {
				break;
			}
		}
		
		if (response.sscType != seq || response.status != 0) {
			throw new CardProtocolException("卡片通讯异常！");
		}
		
		long end = System.nanoTime();
		
		long costs = (end - start) / 1000 / 1000;
		return response;
	}

	public static ApduResponseV2 parseResponse(byte[] buf) {
		ApduResponseV2 response = new ApduResponseV2();

		ByteBuffer bb = ByteBuffer.wrap(buf);
		bb.order(ByteOrder.BIG_ENDIAN);
	
		// The reply's fields are read from offset 32, past a prefix of the same size as the
		// request's.
		bb.position(32);
		response.sscType = bb.getShort();
		response.status = bb.getShort();
		response.length = bb.getShort();

		// A length above 256 or below 0 leaves data null, as does 0; a length of exactly 256 is
		// still read.
		if (response.length > 256 || response.length < 0) {
			return response;
		}
		
		byte contents[] = new byte[response.length];
		if (response.length > 0) {
			bb.get(contents, 0, response.length);
			response.data = ByteHexUtil.bytesToHex(contents);
		}

		return response;
	}
	
	private static void send(byte[] brq) {
		jni.send(readerName, 0, brq);
	}
	
	private String queryCard(String data) throws CardProtocolException {
		// Bind is sent only while bindState is 0. The disconnect and connect that follow restart
		// the session, so info and ATR use the fresh sequence.
		if(bindState == 0){
			bind();
		}
		disconnect();
		connect();
		String cardInfo = queryInfo();
		String atr = queryAtr();
		return cardInfo+"|"+atr;
	}
	
	private static int nextSequence() {
		sequence++;
		sequence = (sequence == 4096) ? 1 : sequence;
		return sequence;
	}
	
	private static String sendApdu(final String data) throws CardProtocolException {
		return transmit(nextSequence(), 260, data, "SCIF_APDU").data;
	}
	
	private static byte[] receive() {
		return jni.recv(readerName, 0, 0);
	}
	
	private static void bind() throws CardProtocolException {
		transmit(0, 2, "", "SCIF_BUND");
	}

	private static void unbind() throws CardProtocolException {
		transmit(0, 3, "", "SCIF_UNBIND");
	}
	
	private static void connect() throws CardProtocolException {
		// Sequence 0 is used here. The reply must hold at least four hex digits, which become the
		// counter; for example, 0010 gives 16 and the next command carries 17.
		ApduResponseV2 response = transmit(0, 258, "00", "SCIF_CONNECT"); 
		
		if (response.data == null || response.data.length() <= 3) {
			throw new CardProtocolException("智能卡通讯异常");
		}
		sequence = Integer.parseInt(response.data.substring(0,4), 16);
	}
	
	private String queryAtr() throws CardProtocolException {
		return transmit(nextSequence(), 259, "", "SCIF_ATR").data;
	}

	private String queryInfo() throws CardProtocolException {		
		return transmit(nextSequence(), 1, "", "SCIF_INFO").data;
	}


	private void disconnect() throws CardProtocolException {
		transmit(nextSequence(), 257, "", "SCIF_DISCONNECT");
	}
	
	public String transceive(String data) throws CardProtocolException {
		return sendApdu(data);
	}

	public void openCard() throws CardProtocolException {
		if(bindState == 0){
			bind();
		}
		connect();
	}

	public String getCardInfo() throws CardProtocolException {
		return queryCard(slotId);
	}
	
	public void setReaderName(String name) {
		readerName = name;
	}

	public void disconnectCard() throws CardProtocolException {
		Logger.error(tag, "---------disconnectSWPSDCard-------------");
		// Disconnect uses the next session sequence; unbind then goes out with sequence 0.
		disconnect();
		unbind();
	}
}
