/*
 * Talks to a card reader through the native send and recv calls. Each command is framed with a
 * sequence number, a command code and a hex payload, and the code then polls for the matching
 * reply. Every request goes through the synchronized transmit. bind resets the shared sequence
 * counter from the reader's reply, and later commands increment it, so transceive relies on an
 * earlier bind. The reader name and the sequence are static, so all instances share one channel.
 */
package com.cn.solvetec.apdu;

import com.cn.solvetec.Util.ByteHexUtil;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.Util.config;
import com.cn.solvetec.jni.solvetecJni;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ScifCardReaderV1 {
	
	private static final String tag = config.LOG_TAG;
	
	public static String readerName = "";
	
	static solvetecJni jni = new solvetecJni();

	static int sequence = 0;
	
	private String  slotId = "96";
	
	static private class ApduRequestV1 {
		int cmd;
		int arg;
		byte[] payload;
		
		/**
		 * Frame layout, big-endian: cmd, arg and payload length as two-byte fields, then the
		 * payload, then an XOR of all earlier bytes. For a 2-byte payload, bytes 0 to 7 are XORed
		 * and the result lands at index 8. The rest of the 512-byte buffer stays zero, and a
		 * payload over 505 bytes overflows it.
		 */
		public byte[] toBytes() {
			
			byte[] buf = new byte[512];
			ByteBuffer bb = ByteBuffer.wrap(buf);
			bb.order(ByteOrder.BIG_ENDIAN);
			
			bb.putShort((short) cmd);
			bb.putShort((short) arg);
			bb.putShort((short) payload.length);
			bb.put(payload);
			
			// XOR checksum over the whole frame
			byte lrc = buf[0];
			for (int i = 1; i < 6 + payload.length; i++) {
				lrc ^= buf[i];
			}
			bb.put(lrc);
			
			return buf;
		}
	}

	static private class ApduResponseV1 {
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
	 * The poll delay grows with the square of the retry: 10, 40, 90, 160, 250 and 360, which is
	 * 910 in total over six polls.
	 */
	private static int timeoutFor(int retry) {
		return 10 * (retry + 1) * (retry + 1);
	}
	
	private static synchronized ApduResponseV1 transmit(int seq, int ssc, String data, String desc) throws CardProtocolException {
		
		long start = System.nanoTime();
		
		ApduRequestV1 request = new ApduRequestV1();
		request.cmd = seq;
		request.arg = ssc;
		request.payload = ByteHexUtil.hexToBytes(data);
		
		ApduResponseV1 response = null;
		byte[] bs;
		if (1 == Logger.level) {
			Logger.error(tag,desc + " req:=" + ByteHexUtil.bytesToHex(request.toBytes()));
		}
		send(request.toBytes());
		// The request is sent once; each poll only rereads, and the loop stops at the first reply
		// carrying this sequence and status 0.
		for (int tries = 0; tries < 6; tries++) {
			ByteHexUtil.sleep(timeoutFor(tries));
			bs = receive();
			if (1 == Logger.level) {
			Logger.error(tag,"SSCApdu r:=" + ByteHexUtil.bytesToHex(bs));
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

	public static ApduResponseV1 parseResponse(byte[] buf) {
		ApduResponseV1 response = new ApduResponseV1();

		ByteBuffer bb = ByteBuffer.wrap(buf);
		bb.order(ByteOrder.BIG_ENDIAN);

		response.sscType = bb.getShort();
		response.status = bb.getShort();
		response.length = bb.getShort();

		// An out-of-range length, including a negative one from a short with its high bit set,
		// leaves data null; so does a length of 0.
		if (response.length >= 256 || response.length < 0) {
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
		bind();
		String cardInfo = queryInfo();
		String atr = queryAtr();
		return cardInfo+"|"+atr;
	}
	
	private static int nextSequence() {
		sequence++;
		// Wraps from 4095 back to 1, so the 0 used by bind is never reused by later commands.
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
		ApduResponseV1 response = transmit(0, 258, "00", "SCIF_CONNECT");
		
		if (response.data == null || response.data.length() <= 3) {
			throw new CardProtocolException("智能卡通讯异常");
		}
		
		// The first four hex digits become the new counter; for example, 0A1F gives 2591, so the
		// next command carries 2592.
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
		bind();
	}

	public String getCardInfo() throws CardProtocolException {
		return queryCard(slotId);
	}
	
	public void setReaderName(String name) {
		readerName = name;
	}

	public void disconnectCard() throws CardProtocolException {
		Logger.error(tag, "---------disconnectSWPSDCard-------------");
		disconnect();
	}
}
