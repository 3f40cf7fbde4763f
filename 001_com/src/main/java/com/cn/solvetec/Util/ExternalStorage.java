/*
 * Decides whether primary external storage is writable and collects the mount paths of external
 * storage volumes. isExternalStorageAvailable stores its result in the public static
 * storageAvailable flag, and once that flag is true later calls return at once.
 * getExternalStoragePaths reads /proc/mounts, or /system/etc/vold.fstab only when /proc/mounts
 * does not exist. It then adds the primary storage directory and drops paths that contain "secure"
 * or "emulated". setAppSubdir must run before getExternalStoragePaths for the app subdirectory
 * form to be returned, because both read the same static fields.
 */
package com.cn.solvetec.Util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * @分类 系统处理类 外部存储
 * @用途 /sdcard
 * @功能 1. 判断外部存储是否可用 2. 从系统属性文件中获取外部存储列表
 * 
 */
public class ExternalStorage {
	private static final String TAG = ExternalStorage.class.getSimpleName();

	/**
	 * Only a true value is kept across calls; a false value is checked again on the next call.
	 */
	public static boolean storageAvailable = false;
	// 子目录是否起作用
	static boolean appSubdirEnabled = false;
	// 子目录的名字
	static String appSubdirName = null;

	/*************************************************************
	 * @功能：设置子目录的有效性和名称
	 * 		  setAppSubdir： subdirEnabled=true - 应用在根目录下新建自己名称为app的文件夹
	 *                      subdirEnabled=false - 应用所有的文件只放再原始路径下
	 * @参数：
	 * @注意：
	 * *************************************************************/
	public static void setAppSubdir(boolean subdirEnabled, String subdirName) {
		// The subdirectory form is used only if subdirName contains a dot, as in "abc.def"; a name
		// such as "abc" or null leaves the plain root paths.
		appSubdirEnabled = subdirEnabled;
		appSubdirName = subdirName;
	}

	/*************************************************************
	 * @功能：外部存储是否可用。检测系统属性中的sd卡信息
	 * *************************************************************/
	public static boolean isExternalStorageAvailable() {
		try {
			if (storageAvailable)
				return true;
			String state = Environment.getExternalStorageState();
			Logger.error(TAG, "state = " + state);
			if (Environment.MEDIA_UNMOUNTED.equals(state)
					|| Environment.MEDIA_SHARED.equals(state)
					|| Environment.MEDIA_CHECKING.equals(state)
					|| Environment.MEDIA_UNMOUNTABLE.equals(state)
					|| Environment.MEDIA_BAD_REMOVAL.equals(state)
					|| Environment.MEDIA_REMOVED.equals(state)) {
				// 没有SD卡。 手机用做U盘
				storageAvailable = false;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				// 读取sd卡 只读模式
				storageAvailable = false;
			} else {
				// Any other state not listed above, including an unknown one, counts as available.
				storageAvailable = true;
			}
		} catch (Exception e) {
			// A failing state query leaves the flag false, so the next call checks again.
			storageAvailable = false;
		}
		return storageAvailable;
	}

	/*************************************************************
	 * @功能：文件名是否包含“.”
	 * *************************************************************/
	private static boolean containsDot(String string) {
		if (string != null && string.contains("."))
			return true;
		return false;
	}

	 /*************************************************************
     * @功能：获取外部存储文件路径
     *      1. 读取 "/proc/mounts"，找不到时再使用 "/system/etc/vold.fstab"
     *      2. 补充 Environment.getExternalStorageDirectory() 的路径
     *      3. 去除包含 secure 或 emulated 的路径
     *      4. 子目录开关有效时，返回各路径下的 Android/data/<子目录名>/
     * *************************************************************/
	public static List<String> getExternalStoragePaths() {
		// Entries keep the order in which they were found.
		List<String> mDeviceList = new ArrayList<String>();
		File file = null;
		try {
			file = new File("/proc/mounts");

			if (file.exists()) {
				Scanner scanner = new Scanner(file);
				try {
				while (scanner.hasNext()) {
					String line = scanner.nextLine();
					Logger.debug(TAG, "line:" + line);
					// A /proc/mounts line reads "device mountpoint type options"; from
					// "/dev/block/vold/179:1 /mnt/sdcard vfat rw 0 0", element 1 gives
					// "/mnt/sdcard".
					if (line.startsWith("/dev/block/vold/")
							|| line.startsWith("/dev/fuse")
							|| line.startsWith("/mnt/media_rw")) {

						String[] lineElements = line.split(" ");
						String devicePath = lineElements[1];
						// 如果设备列表没有这个path 则添加到其中去
						if (!mDeviceList.contains(devicePath)) {
							mDeviceList.add(devicePath);
						}
					}
					// 进行映射。
					else if (mDeviceList != null && mDeviceList.size() > 0) {
						// The list can grow inside this loop, and size() is read again on each
						// pass, so new entries are compared as well.
						for (int i = 0; i < mDeviceList.size(); i++) {
							if (line.startsWith(mDeviceList.get(i))) {
								String devicePath = line.split(" ")[1];
								Logger.warning("/proc/mounts",
										"add by mapping dev:" + devicePath);
								if (!mDeviceList.contains(devicePath)) {
									mDeviceList.add(devicePath);
								}
							}
						}
					}
				}
				} finally {
					scanner.close();
				}
			} else {
				file = new File("/system/etc/vold.fstab");
				if (file.exists()) {
					Scanner scanner = new Scanner(file);
					try {
					while (scanner.hasNext()) {
						String line = scanner.nextLine();
						if (line.contains("dev_mount")) {
							while (line.startsWith(" ")) {
								// Leading spaces are removed so that "dev_mount" is element 0 and
								// the mount path is element 2, as in "dev_mount sdcard /mnt/sdcard
								// auto ...".
								line = line.replaceFirst(" ", "");
							}
							String[] lineElements = line.split("\\s");
							if (lineElements != null && lineElements.length > 2) {
								String mountPath = lineElements[2];
								// A suffix after ":" is cut off, so "/mnt/sdcard:1" becomes
								// "/mnt/sdcard".
								if (mountPath.contains(":"))
									mountPath = mountPath.substring(0,
											mountPath.indexOf(":"));
								mDeviceList.add(mountPath);
							}
						}
					}
					} finally {
						scanner.close();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The primary directory is added even when parsing failed, though a path such as
		// "/storage/emulated/0" is removed by the filter below.
		if (mDeviceList != null
				&& !mDeviceList.contains(Environment
						.getExternalStorageDirectory().getAbsolutePath())) {
			mDeviceList.add(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
		}

		// 去除包含 secure 或 emulated 的路径
		List<String> listRemove = new ArrayList<String>();
		for (String str : mDeviceList) {
			if (str.contains("secure")) {
				listRemove.add(str);
			} else if (str.contains("emulated")) {
				listRemove.add(str);
			}
		}
		for (String rm : listRemove) {
			mDeviceList.remove(rm);
		}
		// 如果没有定义扩展名称，返回根目录列表
		if (appSubdirEnabled && containsDot(appSubdirName)
				&& mDeviceList.size() > 0) {
			List<String> listSubdir = new ArrayList<String>();
			for (String str : mDeviceList) {
				// 路径末尾没有分隔符时加上
				if (false == str.endsWith(File.separator))
					str += File.separator;
				listSubdir.add(str + "Android" + File.separator + "data"
						+ File.separator + appSubdirName + File.separator);
			}
			return listSubdir;
		}

		return mDeviceList;
	}
}
