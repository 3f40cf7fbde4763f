package com.cn.solvetec.mobileplatform.net;

import com.cn.solvetec.Util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * ZIP包的解压缩工具类
 * 
 */
public class ZipUtils {
	/**
	 * 解压缩一个文件
	 * 
	 * @param zipString 压缩文件路径
	 * @param folderPath 解压缩的目标目录
	 * @throws IOException 当解压缩过程出错时抛出
	 */
	public static void unzip(String zipString, String folderPath) throws IOException {
		ZipFile zipFile = new ZipFile(zipString);
		Enumeration<?> zList = zipFile.entries();
		ZipEntry ze = null;
		byte[] buf = new byte[1024];
		String basePath = new File(folderPath).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		while (zList.hasMoreElements()) {
			ze = (ZipEntry) zList.nextElement();
			if (ze.isDirectory()) {
				continue;
			}
			String targetPath = new File(folderPath, ze.getName()).getCanonicalPath();
			if (!targetPath.startsWith(basePath)) {
				zipFile.close();
				throw new IOException("Entry is outside of the target directory: " + ze.getName());
			}
			OutputStream os = new BufferedOutputStream(new FileOutputStream(
					getEntryFile(folderPath, ze.getName())));
			InputStream is = new BufferedInputStream(zipFile.getInputStream(ze));
			int readLen = 0;
			while ((readLen = is.read(buf, 0, 1024)) != -1) {
				os.write(buf, 0, readLen);
			}
			is.close();
			os.close();
		}
		Logger.error("Zip", "release zipFile is completed.....");
		zipFile.close();
	}

	/**
	 * Given an extraction path and a zip entry, create a file represented by the
	 * entry. In other words, for a zip entry such as "foo/bar/hello.txt", we'll make
	 * sure "foo/bar/" exists, then return a File object representing
	 * path/foo/bar/hello.txt. Note that we do not actually create a file.
	 * 
	 * This logic is required because a zip file can contain just a file entry with no
	 * associated directory entry. Therefore, the only way to know about the foo/bar/
	 * directory is to parse the name of the file entry.
	 * 
	 * @param extractionPath The file system directory files are being extracted to.
	 * @param zipEntry The zip entry being extracted.
	 * 
	 * @return A File object that corresponds to the zip entry.
	 */
	private static File getEntryFile(String extractionPath, String zipEntry) {
		File effectiveFile;

		String[] dirSegments = zipEntry.split("/");

		if (dirSegments.length > 1) {
			// There are directories in the zip file above the current
			// entry. Iterate down the file system tree and create directories that
			// don't exist.
			effectiveFile = new File(extractionPath);
			for (int i = 0; i < dirSegments.length - 1; i++) {
				effectiveFile = new File(effectiveFile, dirSegments[i]);
			}
		} else {
			effectiveFile = new File(extractionPath);
		}
		if (!effectiveFile.exists()) {
			effectiveFile.mkdirs();
		}
		return new File(effectiveFile, dirSegments[dirSegments.length - 1]);
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

}
