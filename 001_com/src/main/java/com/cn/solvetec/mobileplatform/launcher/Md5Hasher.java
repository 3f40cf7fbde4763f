/*
 * Computes the hex digest of a file's contents with one MessageDigest created when the class
 * loads, taking the algorithm name from string resources. fileMd5 maps the whole file read-only
 * into memory, feeds it to the digest and turns the result into lowercase hex through bytesToHex
 * and appendHexByte. Because the digest object is shared, calls must not run at the same time on
 * several threads; digest() resets it, so calls made one after another each start clean.
 */
package com.cn.solvetec.mobileplatform.launcher;

import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.mobileplatform.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {
	protected static MessageDigest md5Digest = null;
	static {
		try {
			md5Digest = MessageDigest.getInstance(ResourceUtil2.getString2(R.string.madef_md5));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	public static String fileMd5(String path) throws IOException {
		File f = new File(path);
		FileInputStream fis = new FileInputStream(f);
		try {
			FileChannel ch = fis.getChannel();
			// The mapping covers the file's length at this moment, and the finally block closes
			// the stream whether or not hashing succeeds.
			MappedByteBuffer buf = ch.map(FileChannel.MapMode.READ_ONLY, 0L, f.length());
			md5Digest.update(buf);

			byte[] digest = md5Digest.digest();
			return bytesToHex(digest);
		} finally {
			fis.close();
		}
	}
	protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	private static String bytesToHex(byte bytes[]) {
		return bytesToHex(bytes, 0, bytes.length);
	}

	private static String bytesToHex(byte bytes[], int start, int len) {
		// The capacity allows two characters per byte.
		StringBuffer sb = new StringBuffer(len * 2);

		int end = start + len;
		for (int i = start; i < end; i++) {
			appendHexByte(bytes[i], sb);
		}
		return sb.toString();
	}

	private static void appendHexByte(byte b, StringBuffer sb) {
		// Masking after promotion to int drops the sign bits: byte 0xA5 (-91) gives 0xA5 >> 4 =
		// 10, which is 'a', and 0x5, which is '5', so the output is "a5".
		char c0 = hexDigits[(b & 0x0F0) >> 4];
		char c1 = hexDigits[b & 0x00F];
		sb.append(c0);
		sb.append(c1);
	}
}
