/*
 * Base for APDU commands. Subclasses fill the header fields, buildCommand turns them into a hex
 * string, and transceive sends that string through the shared card adapter. transceive also
 * follows up bare status replies, checks the status word and returns the data part. The adapter,
 * the last status word and the message table are static, so all command objects share them.
 * Because transceive clears the header fields after each send, the fields must be set again before
 * every execute.
 */
package com.cn.solvetec.apdu;

import com.cn.solvetec.Util.ByteHexUtil;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.Util.config;

import java.util.HashMap;

public abstract class BaseApdu {
	private String response = "";
	/**
	 * Static: it holds the status of the last exchange by any instance, and getStatusWord and
	 * getStatusMessage read it later.
	 */
	private static short statusWord;

	private static final String LOG_TAG = config.LOG_TAG;

	/**
	 * Keys are boxed shorts, and lookups pass a short that boxes to the same type, so they match.
	 * A key put twice keeps only its last value.
	 */
	private static HashMap<Object, String> statusMessages = new HashMap<Object, String>();

	public byte cla;
	public byte ins;
	public byte p1;
	public byte p2;
	/**
	 * lc is the data length in bytes and le the expected reply length; both are zeroed again after
	 * every send.
	 */
	public byte lc = (byte) 0;
	public byte le = (byte) 0;
	public String data;
	public String commandName = "";

	public int reserved = 0;
	private static CardAdapter cardAdapter;

	static {
		statusMessages.put((short) 27033, "选择应用失败");
		statusMessages.put((short) 24832, "无剩余字节数");
		statusMessages.put((short) 28671, "");
		statusMessages.put((short) 28160, "");
		statusMessages.put((short) 27014, "不满足命令执行的条件(非当前EF)");
		statusMessages.put((short) 27009, "命令与文件格式不相容");
		statusMessages.put((short) 27013, "");
		statusMessages.put((short) 27648, "正确的长度为0");
		statusMessages.put((short) 27012, "");
		statusMessages.put((short) 25218, "");
		statusMessages.put((short) 27015, "");
		statusMessages.put((short) 27268, "文件已满或内存溢出");
		statusMessages.put((short) 27011, "认证方式被阻塞");
		statusMessages.put((short) 27266, "");
		statusMessages.put((short) 27264, "文件头不一致");
		statusMessages.put((short) 27265, "该功能不支持");
		statusMessages.put((short) 27270, "");
		statusMessages.put((short) 27904, "");
		statusMessages.put((short) 27272, "");
		statusMessages.put((short) 27073, "密钥使用错误");
		statusMessages.put((short) 25223, "数据返回不足");
		statusMessages.put((short) -28672, "命令执行成功。");
		statusMessages.put((short) -27902, "");
		statusMessages.put((short) 27267, "");
		statusMessages.put((short) 27273, "记录内容没有初始化");
		statusMessages.put((short) 27010, "安全状态不满足");
		statusMessages.put((short) 27016, "");
		statusMessages.put((short) 28416, "");
		statusMessages.put((short) 27264, "");
		statusMessages.put((short) 26368, "");
		statusMessages.put((short) 27392, "");
		cardAdapter = null;
	}

	public void setCardAdapter(CardAdapter cardAdapter) {
		Logger.error(LOG_TAG,
				"setCardAdpter---=" + cardAdapter);
		// Writes the static field, so the adapter set here serves every command object.
		this.cardAdapter = cardAdapter;
	}

	public String transceive(String commandString) throws ApduException {
		Logger.error(LOG_TAG, "" + commandName);
		Logger.error(LOG_TAG, "" + commandString);
		String rawResponse = cardAdapter.transmit(commandString);
		String statusString;
		// Clears the header right after sending and before the reply is checked, so the fields are
		// empty even if an exception is thrown later.
		reset();
		int len = rawResponse.length();
		boolean retry = true;
		// 只返回状态码时重发
		while (len == 4 && retry) {
			// A four-character reply is a bare status word. The loop continues while retry stays
			// true and the reply keeps that length.
			if (!rawResponse.startsWith("")
					&& !rawResponse.startsWith("")) {
				retry = false;
			} else {
				Logger.error(LOG_TAG, ""
						+ commandString.substring(0, 8) + rawResponse.substring(2, 4)
						+ commandString.substring(10, commandString.length()));
				// Resends the command with its fifth byte (hex characters 8–9) replaced by the
				// reply's second status byte. For example, command 00B0000000 with reply 6C1A
				// becomes 00B000001A.
				rawResponse = cardAdapter.transmit(commandString.substring(0, 8)
						+ rawResponse.substring(2, 4)
						+ commandString.substring(10, commandString.length()));
				retry = true;
			}

			// A 61xx reply means more bytes are waiting, so a follow-up command built from xx is
			// sent and the loop checks the new reply.
			if (rawResponse.startsWith("61")) { // 命令执行成功，正确的长度
				rawResponse = cardAdapter.transmit("" + rawResponse.substring(2, 4));
				retry = true;
			}
			len = rawResponse.length();
		}
		if (len < 4) // response格式错误...
		{
			throw new ApduException("");
		}

		// The last four hex characters are the status word; everything before them is data.
		statusString = rawResponse.substring(len - 4, len);
		Logger.error(LOG_TAG, "respcode:<= "
				+ statusString);
		// The hex is parsed, then narrowed to short: "9000" gives 36864, stored as -28672, which
		// matches the success key in the table.
		statusWord = (short) Integer.parseInt(statusString, 16);
		// Only 9000 passes; any other status throws with the table's message for it.
		if (!statusString.equals("9000"))// 61xx 与 9000 都是正常的
		{
			throw new ApduException(String.format("",getStatusWord())+":"+getStatusMessage());
		}

		// For example, reply "0102039000" returns "010203".
		response = rawResponse.substring(0, len - 4);
		Logger.error(LOG_TAG,
				"" + response);

		return response;
	}

	// 发送完毕重置
	public void reset() {
		cla = 0;
		ins = 0;
		p1 = 0;
		p2 = 0;
		lc = 0;
		le = 0;
		data = "";
	}

	public CardAdapter getCardAdapter() {
		return cardAdapter;
	}

	/**
	 * Builds a five-byte header. When lc is positive, the fifth byte is Lc and the hex data
	 * follows; otherwise the fifth byte is Le and no data is sent. For example, cla 84, ins 5C, p1
	 * 0, p2 0 and le 0E give the header bytes 84 5C 00 00 0E.
	 */
	public String buildCommand() {
		byte[] header;
		if (254 == le) {
			header = new byte[4];
		} else {
			header = new byte[5];
		}
		header[0] = cla;
		header[1] = ins;
		header[2] = p1;
		header[3] = p2;

		String commandString;
		if (lc > 0) {
			header[4] = lc;
			commandString = ByteHexUtil.bytesToHex(header) + data;
		} else {
			if (254 != le) {
				header[4] = le;
			}
			commandString = ByteHexUtil.bytesToHex(header);
		}
		return commandString;
	}

	public String execute() throws ApduException {
		return transceive(buildCommand());
	}

	/**
	 * Returns null for any status word not in the table.
	 */
	public String getStatusMessage() {
		return statusMessages.get(statusWord);
	}

	public short getStatusWord() {
		return statusWord;
	}
}
