/*
 * Keeps a process-wide channel id that callers set through the static setter.
 */
package com.cn.solvetec.mobileplatform.channel;

/**
 * 渠道
 */
public class Channel {
	private static final String tag = Channel.class.getSimpleName();

	private static String channelId = null;
	private static String extraChannel = null;

	public static void setChannelId(String channelId) {
		Channel.channelId = channelId;
	}

}
