/*
 * Reads an InputStream to its end, either into a byte array or into text joined line by line. Both
 * methods close the stream they are given once reading succeeds; if a read throws, the stream is
 * left open.
 */
package com.solvetec.froadsqbk.base.libs.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtil {

	/**
	 * 读取流返回byte[]
	 * 
	 * @param inStream
	 * @return byte[]
	 * @throws IOException
	 */
	public static byte[] readStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// Copies in 1 KB chunks until read returns -1; an empty stream yields an empty array.
		while ((len = inStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, len);
		}
		outSteam.close();
		inStream.close();
		return outSteam.toByteArray();
	}
	
	
	/**
	 * 读流为String
	 * @param inStream
	 * @return
	 * @throws IOException
	 */
	public static String readStreamToString(InputStream inStream) throws IOException {
		// Decodes with the platform default charset. Lines are rejoined with '\n', so "a\r\nb\n"
		// becomes "a\nb" and the trailing line break is lost.
		BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
		StringBuilder builder = new StringBuilder();
	    String line;
	    boolean first = true;
	    while ((line= reader.readLine()) != null) {
	        if (!first) {
	            builder.append('\n');
	        }
	        builder.append(line);
	        first = false;
	    }
		inStream.close();
		
		return builder.toString();
	}
}
