package com.galsaza.utils.FirmwareUpdateWithApp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.galsaza.utils.StringUtils;
import com.galsaza.utils.FirmwareUpdateWithApp.download.DownloadListener;
import com.galsaza.utils.FirmwareUpdateWithApp.download.FileDownloader;
import com.quatetia.DebugLog;
import config.AppConfig;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareDownloadService extends Service {
	private Context				appContext;
	CancellableTask				pendingTask		= null;
	Thread						downloadThread	= null;
	public final static String	DOWNLOAD_DIR	= AppConfig.FIRMWARE_DIR;
	public final static String	downloadRecordPath	= DOWNLOAD_DIR + "/downloadrecord.txt";
	String currentFileName = "";
	String currentVersion = "";
	/**
	 * Returning null means this service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d("FirmwareDownloadService", "onCreate() executed");
		super.onCreate();
		appContext = FirmwareDownloadService.this;
		if (downloadThread == null) {
			// The loop waits 30 s while the record file is missing or the network is not ready,
			// and 2 s between passes otherwise. An interrupt ends the loop.
			downloadThread = new Thread(new Runnable() {
				@Override
				public void run() {
					File temp = new File(downloadRecordPath);
					while (!Thread.currentThread().isInterrupted()) {
						try {
							if (!temp.exists())
								Thread.sleep(30000);
							else {
								if (!NetworkUtils.isNetworkReady(appContext)) {
									Thread.sleep(30000);
									continue;
								}
								byte[] data;
								// Reading under FileTool.lockObject keeps this from seeing a
								// record that markFinished is halfway through rewriting.
								synchronized (FileTool.lockObject) {
									Log.i("FirmwareDownloadService", "get FileTool.lockObject");
									data = FileTool.readFile(downloadRecordPath);
								}
								String result = new String(data, "UTF8");
								if (StringUtils.isEmpty(result)) {
									Thread.sleep(2000);
									continue;
								} else {
									// The record maps each file to download to the version folder it belongs to
									JSONObject jsonObject = new JSONObject(result);
									Iterator<String> keys = jsonObject.keys();
									while (keys.hasNext()) {
										currentFileName = keys.next();
										currentVersion = jsonObject.getString(currentFileName);
										// Each record entry "file": "version" downloads into
										// FIRMWARE_DIR/version; for example "x.bin": "2.1" lands
										// in FIRMWARE_DIR/2.1.
										File dir = new File(AppConfig.FIRMWARE_DIR + "/" + currentVersion);
										FileDownloader downloader = new FileDownloader(appContext, currentFileName, dir, 1);
										Log.i("FirmwareDownloadService", "start download " + currentFileName + "  file size="+ downloader.getFileSize());
										downloader.start(new DownloadListener() {
											@Override
											public void onProgress(int currentSize) {
												Log.i("FirmwareDownloadService", "down size =" + currentSize);
											}

											@Override
											public void onComplete() {
												Log.i("FirmwareDownloadService", "download complete");
												DebugLog.log("download complete  " + currentFileName + "-----" + currentVersion);
												markFinished(currentFileName, currentVersion);
											}
										});
									}
								}
								Thread.sleep(2000);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e){
							e.printStackTrace();
							DebugLog.log("Exception   " + currentFileName+ "-----" + currentVersion);
							if (currentFileName.contains("jffs2")) {
								DebugLog.log("Exception delete  " + currentFileName+ "-----" + currentVersion);
								markFinished(currentFileName, currentVersion);
							}

						}
					
					}
				}
			});
			downloadThread.start();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("FirmwareDownloadService", "onDestroy() executed");
		if (pendingTask != null)
			pendingTask.cancel();
		if (downloadThread != null)
			downloadThread.interrupt();
	}

	// Removes the file from the download record; once no file of the version is left, marks the version finished.
	private void markFinished(String fileName, String version) {
		// Holding the lock across the read, edit and write keeps the download loop from reading
		// the record in between.
		synchronized (FileTool.lockObject) {
			Log.i("FirmwareDownloadService", "get FileTool.lockObject");
			try {
				// Example: the record holds {"a.bin":"1.2","b.bin":"1.2"}. Finishing a.bin leaves
				// b.bin under 1.2, so only the record is rewritten. Finishing b.bin then sets
				// "finish":"YES" in FIRMWARE_DIR/1.2/productinfo.txt.
				byte[] data = FileTool.readFile(downloadRecordPath);
				String result = new String(data, "UTF8");
				JSONObject jsonObject = new JSONObject(result);
				jsonObject.remove(fileName);
				boolean exist = false;
				Iterator<String> keys = jsonObject.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					String val = jsonObject.getString(key);
					if (val.equals(version)) {
						exist = true;
						break;
					}
				}

				if (!exist) {
					String productInfoFile = AppConfig.FIRMWARE_DIR + "/" + version + "/productinfo.txt";
					data = FileTool.readFile(productInfoFile);
					result = new String(data, "UTF8");
					// An empty product info returns before the record is written back, so the file
					// stays listed.
					if (StringUtils.isEmpty(result))
						return;
					JSONObject productInfo = new JSONObject(result);
					productInfo.put("finish", "YES");
					FileTool.writeFile(productInfo.toString(), productInfoFile);
				}
				FileTool.writeFile(jsonObject.toString(), downloadRecordPath);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			

		}
	}
}
