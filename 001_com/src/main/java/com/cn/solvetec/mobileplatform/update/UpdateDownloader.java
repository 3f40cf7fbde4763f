/*
 * Downloads an update APK in the background with an AsyncTask, resuming a partial file when
 * SharedPreferences record one for the same version, and reports progress and outcome to
 * DownLoadService.handler. startDownload stores the URL and preferences in static fields, creates
 * a fresh UpdateUtil holder and runs a DownloadTask. doInBackground picks the HTTPS or HTTP
 * routine, and each retries failed connections up to maxRetries times with a five-second pause.
 * The routines write the target path into updateInfo.tempUrl and persist temp-file records under
 * DesCipher-encoded keys as progress grows, and onPostExecute turns the returned string into a
 * success or failure message. startDownload must run first, because the task reads preferences and
 * updateInfo without null checks.
 */
package com.cn.solvetec.mobileplatform.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Message;
import android.webkit.URLUtil;

import com.cn.solvetec.Util.AppState;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.codec.DesCipher;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * The static fields hold the last URL, task and preferences, so a later startDownload replaces
 * them for the whole class, while each instance keeps its own progress and updateInfo.
 */
public class UpdateDownloader {

	private static String downloadUrl = "";
	private static UpdateDownloader instance = null;
	private static DownloadTask downloadTask = null;

	/**
	 * Created once when the class loads.
	 */
	public static Factory helper = Factory.create(); 

	// 最大尝试次数
	private final int maxRetries = 5; 
	/**
	 * Read timeout in milliseconds for the plain HTTP connection only; the HTTPS path sets its own
	 * 5000 ms connect and 6000 ms read values.
	 */
	private final int timeout = 5000;
	// 临时文件路径
	private String tmpFilePath = ""; 

	/**
	 * These three strings double as result codes: the download routines return them and
	 * handleResult compares with equals, so success is recognised only when a routine returns
	 * successMessage itself.
	 */
	private final String successMessage = ResourceUtil2.getString2(R.string.downloadfileactivity_sucess); 
	private final String stopMessage = ResourceUtil2.getString2(R.string.downloadfileactivity_stop); 
	private final String exceptionMessage = ResourceUtil2.getString2(R.string.downloadfileactivity_exception); 

	/**
	 * Set to true when preferences show a temp file for UpdateUtil.newVersion. It decides whether
	 * the local file length is kept as the resume offset, and only the two download routines
	 * assign it.
	 */
	private boolean resumeDownload = false;
	/**
	 * The last percentage sent to the handler; a new message is sent only when the computed value
	 * exceeds it by at least one.
	 */
	public int progress = 0;

	/**
	 * Chooses deleteTempFile's branch: true keeps the partial file and records it, while false
	 * clears the records and deletes the file.
	 */
	private boolean hasTempFile = false;

	// 保存下载状态的SharedPreferences
	public static SharedPreferences preferences;

	/**
	 * Holds tempUrl, the absolute path of the APK being written; startDownload replaces it before
	 * each run.
	 */
	private UpdateUtil updateInfo = null;

	public UpdateDownloader() {
		updateInfo = null;
	}

	private void setTmpFilePath(String mTmpFilePath) {
		tmpFilePath = mTmpFilePath;
	}

	/**
	 * Order matters here: preferences and updateInfo are assigned before execute because
	 * doInBackground reads both on the worker thread.
	 */
	public void startDownload(Context context, String url, SharedPreferences sp) {
		downloadUrl = url;
		preferences = sp;
		updateInfo = new UpdateUtil();
		DownloadTask dt = new DownloadTask(context);
		downloadTask = dt;
		downloadTask.execute(new String[]{downloadUrl});
	}

	/**
	 * This is a raw AsyncTask, so parameters and results arrive as Object arrays and are cast back
	 * to String and Integer in each callback. The download runs on the worker thread, and
	 * handleResult runs from onPostExecute.
	 */
	class DownloadTask extends AsyncTask {

		Context context;
		/**
		 * This is the default that download returns when the URL fails URLUtil.isNetworkUrl, so
		 * that case reaches handleResult as a failure.
		 */
		String result = ResourceUtil2.getString2(R.string.downloadfileactivity_result); 
		/**
		 * Polled inside the read loops. When it is true, the routine returns stopMessage, which
		 * handleResult treats like any other failure.
		 */
		boolean stopRequested = false;

		public DownloadTask(Context mContext) {
			context = mContext;
			// Clearing the shared flag here means each new task starts with deleteTempFile on its
			// clearing branch.
			hasTempFile = false;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground(Object[] urls) {
			return download((String[]) urls);
		}

		@Override
		protected void onProgressUpdate(Object[] iProgress) {
			handleProgress((Integer[]) iProgress);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Only strPath[0] is used. A path containing "https" anywhere goes to downloadByHttps, and
		 * any other network URL goes to downloadByHttp.
		 */
		protected String download(String... strPath) {
			String path = strPath[0];
			if (!URLUtil.isNetworkUrl(path)) {
				Logger.info("DownloadFileActivity", "getDataSource() It's a wrong URL!"); 
			} else {
				Logger.error("DownloadFileActivity", "------------download-file-strPath=" + path); 
				if (path.contains("https")) { 
					result = downloadByHttps(path);
				} else {
					result = downloadByHttp(path);
				}
			}
			return result;
		}

		/**
		 * On success, this records the finished APK path and sends empty message 5. Any other
		 * result, including stopMessage and the certificate error text, first runs deleteTempFile,
		 * then waits 500 ms, then sends message 1 with the result string as obj.
		 */
		protected void handleResult(String result) {
			Logger.error("onPostExecute", "result = " + result + "tmpFilePath==" + tmpFilePath); 

			// 如果下载成功则保存文件路径
			if (successMessage.equals(result)) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(DesCipher.encryptToHex("temp file path"), DesCipher.encryptToHex(updateInfo.tempUrl)); 
				editor.commit();

				Logger.error("DownloadFileActivity", "下载完成保存APK路径： " + updateInfo.tempUrl); 
				DownLoadService.handler.sendEmptyMessage(5);
			} else {
				// 下载失败处理
				deleteTempFile();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Logger.error("DownloadFileActivity", "-------InterruptedException-------" + e); 
				}

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				DownLoadService.handler.sendMessage(msg);
			}
		}

		protected void handleProgress(Integer... iProgress) {

		}

		/**
		 * There are two outcomes, chosen by hasTempFile. One keeps the file and writes records
		 * naming its path and the current UpdateUtil.newVersion. The other blanks the records and
		 * deletes the file. The keeping branch opens a stream only to log the size, and it returns
		 * without writing records if the file cannot be opened or measured.
		 */
		private void deleteTempFile() {
			Logger.error("DownloadFileActivity", "--------------DeleteTempFile------------"); 
			if (hasTempFile) {
				// 保留已有的临时文件并记录其信息
				File tempFile = new File(updateInfo.tempUrl);
				Logger.error("DeleteTempFile", "temp file size1 = " + tempFile.length()); 
				FileInputStream fis;
				try {
					fis = new FileInputStream(tempFile);
					Logger.error("DeleteTempFile", "get temp file sucessed"); 
				} catch (FileNotFoundException e) {
					Logger.error("DeleteTempFile", "get temp file false"); 
					return;
				}
				try {
					Logger.error("DeleteTempFile", "temp file size2 = " + fis.available());  
				} catch (IOException e) {
					Logger.error("DeleteTempFile", "get file size false"); 
					return;
				}
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(DesCipher.encryptToHex("have temp file"), DesCipher.encryptToHex("true")); 
				editor.putString(DesCipher.encryptToHex("temp file path"), DesCipher.encryptToHex(updateInfo.tempUrl)); 
				editor.putString(DesCipher.encryptToHex("temp file version"), DesCipher.encryptToHex(UpdateUtil.newVersion)); 
				// Size is recorded as "0" here; resuming takes the offset from the file's own
				// length, not from this entry.
				editor.putString(DesCipher.encryptToHex("temp file size"), DesCipher.encryptToHex("0")); 
				editor.commit();
				Logger.error("DeleteTempFile", "save temp file path sucessed"); 
			} else {
				// 清除临时文件记录并删除文件
				SharedPreferences.Editor editor = preferences.edit();
				// "have temp file" is the record both routines check for "true" before they resume
				// from a stored path.
				editor.putString(DesCipher.encryptToHex("have temp file"), DesCipher.encryptToHex("false")); 
				editor.putString(DesCipher.encryptToHex("temp file path"), ""); 
				editor.putString(DesCipher.encryptToHex("temp file version"), ""); 
				editor.putString(DesCipher.encryptToHex("temp file size"), DesCipher.encryptToHex("0")); 
				editor.commit();

				deleteFile(updateInfo.tempUrl);
			}
		}

		/**
		 * 删除指定路径的文件
		 * 
		 * @param delfilePath 文件路径
		 */
		private void deleteFile(String delfilePath) {
			Logger.info("SampleApp delFile()", "The TempFile(" + delfilePath + ") was deleted."); 
			File file = new File(delfilePath);
			if (file.exists()) {
				file.delete();
			}
		}

		/**
		 * Used in finally blocks. Under the Closeable contract, closing an already closed stream
		 * has no effect, so calling this after the normal-path close does nothing more.
		 */
		private void closeQuietly(Closeable c) {
			if (c == null) {
				return;
			}
			try {
				c.close();
			} catch (IOException e) {
				Logger.error("DownloadFileActivity", "close stream false");
			}
		}

		/**
		 * The certificate check comes first, and a failed check returns the error string at once
		 * with no retry. After that there are up to maxRetries attempts. Each attempt sets up the
		 * connection, picks a resumed or fresh file, streams to disk and returns a result string.
		 */
		private String downloadByHttps(String path) {
			Logger.debug("DownloadFileActivity", "downloadFileByhttps");
			if (path.startsWith("https")) {
				if (!AppState.verifyServerCert(path)) {
					Logger.error("DownloadFileActivity", "downloadFileByhttps>>>verifyCer error");
					return ResourceUtil2.getString2(R.string.basemainactivity_verifyCerError); 
				}
			}
			int i = 0;
			String mResult = "";
			HttpsURLConnection conn2 = null;
			while (i < maxRetries) {

				Logger.info("DownloadFileActivity", "下载异常尝试重新下载次数："+i); 
				// Reset on each attempt so that a retry sends its first percentage even when it is
				// lower than the one the previous attempt reached.
				progress = 0;
				long currentSize = 0;
				File myTempFile = null;
				InputStream is = null;
				FileOutputStream fos = null;

				try {
					URL myURL = new URL(path);
					conn2 = (HttpsURLConnection) myURL.openConnection();
					Logger.error("DownloadFileActivity", "conn2.toString()" + conn2.toString()); 
					conn2.setConnectTimeout(5 * 1000);
					conn2.setReadTimeout(6 * 1000);

					Logger.error("DownloadFileActivity", "------------doInBackground--------https----------"); 
					// Resuming needs both records: "have temp file" must decode to "true" and the
					// stored version must equal UpdateUtil.newVersion. The defaults "no version"
					// and "false" apply when nothing is stored.
					String tempversion = DesCipher.decryptFromHex(preferences.getString(DesCipher.encryptToHex("temp file version"), 
							"no version")); 
					Logger.debug("DownloadFileActivity", "newVersion="+UpdateUtil.newVersion+"---tempversion:"+tempversion);
					// 存在临时文件，并且版本与需要下载的版本一致时续传
					if (DesCipher.decryptFromHex(preferences.getString(
							DesCipher.encryptToHex("have temp file"), "false")) //$NON-NLS-1$
							.equals("true") && UpdateUtil.newVersion.equals(tempversion)) {
						resumeDownload = true;
					}

					conn2.setRequestProperty("Accept-Encoding", "*");
					// The default "no file" marks an absent record; the resume branch also
					// requires the path to be an existing regular file.
					String tempPath = DesCipher.decryptFromHex(preferences
							.getString(
									DesCipher.encryptToHex("temp file path"), 
									"no file"));	
					Logger.debug("DownloadFileActivity", "path:" + tempPath);
					if (resumeDownload && !tempPath.equals("no file") && new File(tempPath).isFile()) {
						// 从上次下载开始的地方开始
						myTempFile = new File(tempPath);
						Logger.error("DownloadFileActivity", "continue download path = " + tempPath); 
						updateInfo.tempUrl = myTempFile.getAbsolutePath();
						currentSize = myTempFile.length();
						// Example: a 300000-byte partial file gives "Range: bytes=300000-", which
						// asks the server for the rest. Those bytes are appended because
						// currentSize is above zero when the output stream opens.
						String sProperty = "bytes=" + currentSize + "-";
						Logger.error("DownloadFileActivity", "URLConnection sProperty = " + sProperty); 
						conn2.setRequestProperty("Range", sProperty);
						
					} else {
						String fileNa = "";
						String fileEx = "";
						int lastSlash = path.lastIndexOf("/");
						int lastDot = path.lastIndexOf(".");
						if (path.contains(".apk")) {
							lastDot = path.lastIndexOf(".apk");
						}
						// Example: a path ending in /app.apk?ver=1.0 puts lastSlash just before
						// app and lastDot at ".apk" rather than in "1.0". fileNa is therefore
						// "app", and the file becomes updateapk/app.apk under the cache directory.
						fileNa = path.substring(lastSlash + 1, lastDot);
						fileEx = ".apk";

						File sdPath = new File(AppConfig.getCacheDirectory()+"/updateapk/"); 
						if (!sdPath.exists()) {
							sdPath.mkdirs();
						}
						myTempFile = new File(sdPath.getAbsolutePath() + File.separator + fileNa + fileEx);
						updateInfo.tempUrl = myTempFile.getAbsolutePath();
						Logger.error("downloadFileByhttps", "APK下载前保存路径： " + updateInfo.tempUrl); 
					}

					Logger.error("DownloadFileActivity", "tempsize = " + currentSize + "|tempversion = " + tempversion + "|new version = "
							+ UpdateUtil.newVersion);
					setTmpFilePath(myTempFile.getAbsolutePath());
					Logger.error("DownloadFileActivity", "------------------tmpFilePath-----" + tmpFilePath); 
					// The expected full size, used as the denominator for every percentage.
					long fileLength = UpdateUtil.apkSize;
					if (!resumeDownload) {
						currentSize = 0;
					}
					// Only a resumed file can reach this: if its length already equals the
					// expected size, success is returned without connecting.
					if (fileLength > 0 && currentSize == fileLength) {
						Logger.error("DownloadFileActivity", "apk exist"); 
						mResult = successMessage;
						return mResult;
					}
					conn2.connect();
					is = conn2.getInputStream();
					// Appends when resuming, so the received range follows the existing bytes;
					// otherwise the file is truncated and written from the start.
					fos = new FileOutputStream(myTempFile, currentSize > 0);
					byte[] buffer = new byte[1024];
					int numread = 0;
					// Reads 1024-byte chunks until end of stream, until the stop flag is set, or
					// until the byte count equals fileLength exactly.
					while (!stopRequested) {
						numread = is.read(buffer);
						if (numread == -1) {
							Logger.error("DownloadFileActivity", "file overcurrentLength = " + currentSize); 
							break;
						}
						fos.write(buffer, 0, numread);
						currentSize += numread;
						if (currentSize != fileLength) {
							// Example: 512000 of 1024000 bytes gives (100 * 512000) / 1024000 =
							// 50, with the multiplication done in long arithmetic before the
							// division.
							int iProgress = (int) ((100 * currentSize) / fileLength);
							// The records and the handler message are refreshed only when the
							// percentage rises by a whole point, which keeps preferences commits
							// to about one per percent. publishProgress still fires on every
							// chunk.
							if (iProgress - progress >= 1) {
								progress = iProgress;
								Message msg = DownLoadService.handler.obtainMessage(3, iProgress);
								// Persisting path, version and byte count here lets a later run
								// find this file and resume from it if this one does not finish.
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString(DesCipher.encryptToHex("have temp file"), 
										DesCipher.encryptToHex("true")); 
								editor.putString(DesCipher.encryptToHex("temp file path"), 
										DesCipher.encryptToHex(updateInfo.tempUrl)); 
								editor.putString(DesCipher.encryptToHex("temp file version"), 
										DesCipher.encryptToHex(UpdateUtil.newVersion)); 
								editor.putString(DesCipher.encryptToHex("temp file size"), 
										DesCipher.encryptToHex(currentSize + "")); 
								editor.commit();
								DownLoadService.handler.sendMessage(msg);
							}
							Logger.info("DownloadFileActivity", "download file" + "currentLength = " + currentSize + 
									" fileLength=" + fileLength + "  iProgress=" + iProgress); 
							publishProgress(new Integer[]{iProgress});
						} else {
							// Reaching exactly fileLength ends the loop without waiting for end of
							// stream, and the percentage for that last chunk is not published.
							Logger.error("DownloadFileActivity", "file overcurrentLength = " + currentSize); 
							break;
						}

					}
					// The stop case returns before flushing; the finally block still closes both
					// streams.
					if (stopRequested) {
						Logger.error("DownloadFileActivity", "file stop download currentLength = " 
								+ currentSize); 
						mResult = stopMessage;
						return mResult;
					}
					fos.flush();
					fos.close();
					is.close();
					conn2.disconnect();
					mResult = successMessage;
					return mResult;
				} catch (SocketTimeoutException e) {
					conn2.disconnect();
					Logger.error("DownloadFileActivity", "SocketTimeoutException  次数:" + (i + 1)); 
					deleteTempFile();
					i++;
					// 超时等待5秒
					try {
						Thread.sleep(5 * 1000);
					} catch (InterruptedException e1) {
						Logger.error("DownloadFileActivity", "-------InterruptedException-------"); 
					}

					continue;
				} catch (ConnectException e) {
					conn2.disconnect();
					e.printStackTrace();
					Logger.error("DownloadFileActivity", "ConnectException  次数:" + (i + 1)); 
					deleteTempFile();
					i++;
					// 超时等待5秒
					try {
						Thread.sleep(5 * 1000);
					} catch (InterruptedException e1) {
						Logger.error("DownloadFileActivity", "-------InterruptedException-------"); 
					}
					continue;
				} catch (FileNotFoundException e) {
					conn2.disconnect();
					Logger.error("DownloadFileActivity", "FileNotFoundException  次数:" + (i + 1)); 
					if (hasTempFile) {
						hasTempFile = false;
						deleteTempFile();
						hasTempFile = true;
					} else {
						deleteTempFile();
					}
					try {
						Thread.sleep(5 * 1000);
					} catch (InterruptedException e1) {
						Logger.error("DownloadFileActivity", "-------InterruptedException-------"); 
					}
					mResult = exceptionMessage + "," + ResourceUtil2.getString2(R.string.downloadfileactivity_fileexception); 
					return mResult;
				} catch (IOException e) {
					conn2.disconnect();
					Logger.error("DownloadFileActivity", "IOException  次数:" + (i + 1)); 
					deleteTempFile();
					i++;
					// 超时等待5秒
					try {
						Thread.sleep(5 * 1000);
					} catch (InterruptedException e1) {
						Logger.error("DownloadFileActivity", "-------InterruptedException-------"); 
					}

					continue;
				} finally {
					closeQuietly(fos);
					closeQuietly(is);
					Logger.error("DownloadFileActivity", "-------**********************-------"); 
				}
			}

			// Reached after maxRetries counted failures.
			mResult = exceptionMessage + "," + ResourceUtil2.getString2(R.string.downloadfileactivity_connection_exception); 
			return mResult;

		}

		/**
		 * Follows the same flow as downloadByHttps but without the certificate check. It uses a
		 * 3000 ms connect timeout, identity encoding and a stop check before each read, and adds a
		 * catch-all that ends retrying.
		 */
		private String downloadByHttp(String path) {
			Logger.debug("DownloadFileActivity", "downloadFileByhttp");
			int i = 0;
			String mResult = "";
			HttpURLConnection conn2 = null;
			while (i < maxRetries) {

				long currentSize = 0;
				File myTempFile = null;
				InputStream is = null;
				FileOutputStream fos = null;

				try {
					URL myURL = new URL(path);
					conn2 = (HttpURLConnection) myURL.openConnection();
					Logger.error("DownloadFileActivity", "conn2.toString()" + conn2.toString()); 
					conn2.setConnectTimeout(3000);
					conn2.setReadTimeout(timeout);

					Logger.error("DownloadFileActivity", "------------doInBackground--------http----------"); 
					// 已有临时文件版本
					String tempversion = DesCipher.decryptFromHex(preferences.getString(DesCipher.encryptToHex("temp file version"), 
							"no version")); //$NON-NLS-1$ //$NON-NLS-2$
					// "identity" asks the server not to compress the body, so received byte counts
					// line up with apkSize and with the Range offset.
					conn2.setRequestProperty("Accept-Encoding", "identity");
					Logger.error("DownloadFileActivity", "newVersion=" + UpdateUtil.newVersion + "---tempversion="
							+ tempversion);
					// 存在临时文件，并且版本与需要下载的版本一致时续传
					if (DesCipher.decryptFromHex(preferences.getString(
							DesCipher.encryptToHex("have temp file"), "false")) //$NON-NLS-1$
							.equals("true") && UpdateUtil.newVersion.equals(tempversion)) {
						resumeDownload = true;
					}
					Logger.debug("DownloadFileActivity", "isTemp:" + resumeDownload);
					String tempPath = DesCipher.decryptFromHex(preferences.getString(DesCipher.encryptToHex("temp file path"), 
							"no file"));	
					Logger.debug("DownloadFileActivity", "path:" + tempPath);
					if (resumeDownload && !tempPath.equals("no file") && new File(tempPath).isFile()) {
						// 从上次下载开始的地方开始
						myTempFile = new File(tempPath);
						updateInfo.tempUrl = myTempFile.getAbsolutePath();
						currentSize = myTempFile.length();
						String sProperty = "bytes=" + currentSize + "-";//$NON-NLS-1$ //$NON-NLS-2$
						Logger.error("DownloadFileActivity", "URLConnection sProperty = " + sProperty); 
						conn2.setRequestProperty("Range", sProperty);
					} else {
						String fileNa = "";
						String fileEx = "";
						int lastSlash = path.lastIndexOf("/");
						int lastDot = path.lastIndexOf(".");
						if (path.contains(".apk")) {
							lastDot = path.lastIndexOf(".apk");
						}
						fileNa = path.substring(lastSlash + 1, lastDot);
						Logger.error("DownloadFileActivity", "fileNa = " + fileNa + "|fileEx = " + ".apk");
						fileEx = ".apk";
						File sdPath = new File(AppConfig.getCacheDirectory()+"/updateapk/"); 
						if (!sdPath.exists()) {
							sdPath.mkdir();
						}
						myTempFile = new File(sdPath.getAbsolutePath() + File.separator + fileNa + fileEx);
						updateInfo.tempUrl = myTempFile.getAbsolutePath();
						Logger.error("DownloadFileActivity", "myTempFile.getAbsolutePath()=" + myTempFile.getAbsolutePath());
					}
					Logger.error("DownloadFileActivity", "tempsize = " + currentSize + "|tempversion = " + tempversion + "|new version = "
							+ UpdateUtil.newVersion);
					setTmpFilePath(myTempFile.getAbsolutePath());
					Logger.error("DownloadFileActivity", "------------------tmpFilePath-----" + tmpFilePath); 
					long fileLength = UpdateUtil.apkSize;
					if (!resumeDownload) {
						currentSize = 0;
					}
					if (fileLength > 0 && currentSize == fileLength) {
						Logger.error("DownloadFileActivity", "apk exist"); 
						mResult = successMessage;
						return mResult;
					}
					conn2.connect();
					is = conn2.getInputStream();
					fos = new FileOutputStream(myTempFile, currentSize > 0);
					byte[] buffer = new byte[1024];
					// 连接成功后重置重试次数
					i = 0;
					int numread = 0;
					while (true) {
						Logger.error("DownloadFileActivity", "start download while..."); 
						// Checked before each read, so a stop request takes effect within one
						// chunk.
						if (stopRequested) {
							Logger.error("DownloadFileActivity", "file stop download currentLength = " 
									+ currentSize); 
							mResult = stopMessage;
							return mResult;
						}
						numread = is.read(buffer);
						Logger.error("DownloadFileActivity", "numread:" + numread);
						if (numread == -1) {
							Logger.error("DownloadFileActivity", "file overcurrentLength = " + currentSize); 
							break;
						}
						fos.write(buffer, 0, numread);
						currentSize += numread;
						Logger.error("DownloadFileActivity", "currentLength:" + currentSize);
						if (currentSize != fileLength) {
							int iProgress = (int) ((100 * currentSize) / fileLength);
							if (iProgress - progress >= 1) {
								Logger.error("DownloadFileActivity", "iProgress:" + iProgress);
								progress = iProgress;
								Message msg = DownLoadService.handler.obtainMessage(3, iProgress);
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString(DesCipher.encryptToHex("have temp file"), 
										DesCipher.encryptToHex("true")); 
								editor.putString(DesCipher.encryptToHex("temp file path"), 
										DesCipher.encryptToHex(updateInfo.tempUrl));	
								editor.putString(DesCipher.encryptToHex("temp file version"), 
										DesCipher.encryptToHex(UpdateUtil.newVersion));
								editor.putString(DesCipher.encryptToHex("temp file size"), 
										DesCipher.encryptToHex(currentSize + ""));	
								editor.commit();
								DownLoadService.handler.sendMessage(msg);
							}
							Logger.error("DownloadFileActivity", "download file" + "\n currentLength = " + currentSize + 
									"\n fileLength=" + fileLength + "\n iProgress=" + iProgress); 
							publishProgress(new Integer[]{iProgress});
							Logger.error("DownloadFileActivity", "start next step download..."); 
						} else {
							Logger.error("DownloadFileActivity", "file overcurrentLength = " + currentSize); 
							break;
						}
					}
					fos.flush();
					fos.close();
					is.close();
					conn2.disconnect();
					mResult = successMessage;
					return mResult;
				} catch (SocketTimeoutException e) {
					conn2.disconnect();
					Logger.error("DownloadFileActivity", "SocketTimeoutException  次数:" + (i + 1)); 
					deleteTempFile();
					i++;
					// 超时等待5秒
					try {
						Thread.sleep(5 * 1000);
					} catch (InterruptedException e1) {
						// 忽略中断
					}
					continue;
				} catch (ConnectException e) {
					conn2.disconnect();
					Logger.error("DownloadFileActivity", "ConnectException  次数:" + (i + 1)); 
					deleteTempFile();
					i++;
					// 超时等待5秒
					try {
						Thread.sleep(5 * 1000);
					} catch (InterruptedException e1) {
						// 忽略中断
					}
					continue;
				} catch (FileNotFoundException e) {
					conn2.disconnect();
					Logger.error("DownloadFileActivity", "FileNotFoundException  次数:" + (i + 1)); 
					if (hasTempFile) {
						hasTempFile = false;
						deleteTempFile();
						hasTempFile = true;
					} else {
						deleteTempFile();
					}
					try {
						Thread.sleep(5 * 1000);
					} catch (InterruptedException e1) {
						// 忽略中断
					}
					mResult = exceptionMessage + ","
							+ ResourceUtil2.getString2(R.string.downloadfileactivity_fileexception); 
					return mResult;
				} catch (IOException e) {
					conn2.disconnect();
					Logger.error("DownloadFileActivity", "IOException  次数:" + (i + 1)); 
					deleteTempFile();
					i++;
					// 超时等待5秒
					try {
						Thread.sleep(5 * 1000);
					} catch (InterruptedException e1) {
						// 忽略中断
					}
					continue;
				} catch (Exception e) {
					Logger.error("DownloadFileActivity", "Exception：" + e.getMessage()); 
					break;
				} finally {
					closeQuietly(fos);
					closeQuietly(is);
					// Message 2 is sent as each attempt exits, whether it succeeded, failed or is
					// about to retry, and before onPostExecute runs.
					DownLoadService.handler.sendEmptyMessage(2);
				}
			}
			mResult = exceptionMessage + ","
					+ ResourceUtil2.getString2(R.string.downloadfileactivity_connection_exception); 
			return mResult;
		}
	}

	/**
	 * Factory holds no state; create just returns a new instance.
	 */
	public static class Factory {

		public static Factory create() {
			return new Factory();
		}

	}

}
