/*
 * Finds and caches the card adapter that reaches a secure SD card through files in a storage
 * directory, and binds NFC tags to a reader. getCardAdapter first tries a directory already held
 * in config and otherwise scans each external storage path. For each directory it creates the card
 * files if they are missing, opens the dynamic-file reader and, if that fails, the fixed-file
 * reader. A failed attempt clears the config paths so the next lookup scans again. A success is
 * cached in a static field and returned on every later call.
 */
package com.cn.solvetec.apdu;

import android.nfc.Tag;
import android.util.Log;

import com.cn.solvetec.Util.ExternalStorage;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.Util.config;

import java.io.File;
import java.io.IOException;

public class CardAdapterManager {

	// 日志
	private static final String TAG = config.LOG_TAG + "/CardAdpter";

	private static ScifCardApiV1 swpSdAdapter = null; // SWP SDCard的API
	private static NfcCardReader tagAdapter = null; // NFC卡的API

	static String sdFilePath = "/mnt/sdcard/MPAYSSD0.SYS"; // swp sd卡文件路径
	static String sdDirPath = "/mnt/sdcard/"; // swp sd卡目录
	static String extraPath = "";
	static String sdFileName = "MPAYSSD0.SYS"; // 文件名
	static String dynFileName = ""; // 动态文件名

	private static CardAdapter cardAdapter = null;
	private static int mode = 2;

	/**
	 * Replaces the stored tag reader on each call and leaves the card adapter cache alone.
	 */
	public static NfcCardReader bindTag(Tag tag) {
		tagAdapter = NfcCardReader.fromTag(tag);
		return tagAdapter;
	}

	/** 清除配置的路径 */
	public static void clearConfigPaths() {
		config.swpsdFilePath = null;
		config.swpsdDirPath = null;
		config.swpsdDynFilePath = null;
	}

	/** 设置卡读取模式 */
	public static void setMode(int mode) {
		CardAdapterManager.mode = mode;
	}

	/**
	 * Adds a trailing separator if one is missing, then sets all three config paths from the
	 * directory. For example, "/storage/sdcard1" gives the directory "/storage/sdcard1/" and the
	 * card file "/storage/sdcard1/MPAYSSD0.SYS".
	 */
	public static void setSdDir(String sdDir) {
		if (!sdDir.endsWith(File.separator)) {
			sdDir += File.separator;
		}
		config.swpsdFilePath = sdDir + sdFileName;
		config.swpsdDirPath = sdDir;
		config.swpsdDynFilePath = sdDir + dynFileName;
	}

	public static CardAdapter getCardAdapter() {

		// Once found, the adapter is reused; nothing here clears it.
		if (cardAdapter != null) {
			return cardAdapter;
		}

		if (config.swpsdDirPath == null
				|| config.swpsdDirPath.isEmpty()) {// 如果已经获取到路径,不重新获取

			int cnt = 0;
			// Paths are tried in the order returned. setSdDir overwrites the config paths before
			// each try, and an exception is only logged before the loop moves to the next path.
			for (String path : ExternalStorage.getExternalStoragePaths()) {

				// 调试用
				Logger.error(TAG,
						"-------------try-----thread id="
								+ Thread.currentThread().getId());
				Logger.error(TAG,
						"-------------getSWPSSDCard time:" + String.valueOf(cnt));
				Logger.error(TAG,
						"-------------getSWPSSDCard path:" + path);

				setSdDir(path);
				try {
					cardAdapter = tryInitAdapter();
					if (cardAdapter != null) {
						return cardAdapter;
					}
				} catch (Exception e) {
					Logger.error(TAG, "getSWPSSDCard time:"
							+ String.valueOf(cnt) + " occur Exception!");
				}
				cnt++;
			}

			// No path worked, so the config is cleared and the next call scans again.
			clearConfigPaths();
			cardAdapter = null;
		} else {
			Logger.error("TAG", "get cardAdapter by shared preference date");
			cardAdapter = tryInitAdapter();
			// The configured directory failed. After clearing config, the recursive call takes the
			// scan branch, so it recurses only once.
			if (cardAdapter == null) {
				CardAdapterManager.clearConfigPaths();
				cardAdapter = getCardAdapter();
			}
		}

		return cardAdapter;
	}

	/** 尝试初始化适配器，先用动态路径，失败再用固定路径 */
	private static CardAdapter tryInitAdapter() {
		// Returns null when the directory or dynamic path is empty. It also writes the static
		// cardAdapter as it goes, and the caller then overwrites that with the return value.
		CardAdapter adapter = null;
		// 在初始化Adapter前确保SWPSSD和SDDS文件存在
		ensureSdFiles();

		if (config.swpsdDirPath != null && !config.swpsdDirPath.equalsIgnoreCase("")) {
			Logger.error(TAG,
					"--------upDirPath-" + config.swpsdDirPath);

			if (config.swpsdDynFilePath != null && !config.swpsdDynFilePath.equalsIgnoreCase("")) {
				Logger.error(TAG,
						"--------upFilePathDyn------" + config.swpsdDynFilePath);
				ScifCardApiV2.setReaderName(config.swpsdDynFilePath);
				cardAdapter = ScifCardApiV2.getInstance();
				// The dynamic-file reader is tried first. The fixed-file reader is tried only when
				// this open fails and a file path is set.
				if (ScifCardApiV2.tryOpen()) {
					Logger.error(TAG, "");
					adapter = cardAdapter;
				} else if (config.swpsdFilePath != null && !config.swpsdFilePath.equalsIgnoreCase("")) {
					// 使用api v1
					Logger.error(TAG,
							"--------upFilePath------" + config.swpsdFilePath);
					ScifCardApiV1.setReaderName(config.swpsdFilePath);
					cardAdapter = ScifCardApiV1.getInstance();

					if (ScifCardApiV1.tryOpen()) {
						Logger.error(TAG, "");
						adapter = cardAdapter;
					} else {
						Logger.error(TAG,
								"----mICard--=" + cardAdapter);
						// Both readers failed, so config is cleared and null is returned.
						CardAdapterManager.clearConfigPaths();
						cardAdapter = null;
						adapter = cardAdapter;
					}
				}
			}
		}

		return adapter;

	}

	private static void ensureSdFiles() {
		Logger.warning(TAG,
				"init swp sd file========");
		Logger.warning(TAG,
				"config.swpsdDirPath:" + config.swpsdDirPath);
		// Does nothing until setSdDir has filled in all three paths.
		if (config.swpsdFilePath == null || config.swpsdDynFilePath == null || config.swpsdDirPath == null) {
			return;
		}
		try {
			// 生成swpsd文件
			Logger.error(TAG, "swpsdFilePath = "
					+ config.swpsdFilePath);
			File swpSdFile = new File(config.swpsdFilePath);
			// Creates an empty file only when none exists; an existing file is left untouched.
			if (!swpSdFile.exists()) {
				swpSdFile.createNewFile();
			}
			// 生成动态路径文件
			Logger.error(TAG,
					"" + config.swpsdDynFilePath);
			File dynSdFile = new File(config.swpsdDynFilePath);
			if (!dynSdFile.exists()) {
				dynSdFile.createNewFile();
			}
		} catch (IOException e) {
			// Failures are only logged, so tryInitAdapter still goes on to open the readers.
			Log.e("create", "IOException", e);
			Logger.warning(TAG,
					"init swp sd file======open failed: EACCES (Permission denied)");
		} catch (Exception e) {
			Log.e("create", "Exception", e);
		}
	}
}
