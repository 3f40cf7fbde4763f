/*
 * Writes a bitmap as a full-quality PNG into a "myImg" folder, placed under external storage when
 * SystemUtil reports an SD card. The file is named by the current time to the second. It returns
 * the file path, or null if any IOException occurs.
 */
package com.solvetec.froadsqbk.base.libs.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class FileUtils {
	@SuppressLint("SimpleDateFormat")
	public String saveBitmap(Bitmap bitmap) {
		String path = null;
		try {
			String basePath = SystemUtil.hasSdCard() ? (Environment.getExternalStorageDirectory()
					.getPath()) : "";

			basePath += "/myImg/";
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			// Two saves within the same second get the same name; the second save overwrites the
			// first file.
			path = basePath + format.format(date) + ".png";

			File m = new File(basePath);
			if (!m.exists()) {
				m.mkdirs();
			}
			File file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			path = null;
		}

		return path;
	}
}
