package com.cn.EldeRen;

public final class R {

	public static final class layout {
		public static final int activity_main = 2130968604;
	}

	public static final class id {
		public static final int readcard = 2131755150;
	}
	
}
