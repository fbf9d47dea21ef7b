package com.galsaza.utils.FirmwareUpdateWithApp;

import android.content.Context;
import android.util.Log;

import com.data.model.DeviceItem;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathFactory;

/**
 * One shared thread takes at most one device from pendingQueue every 10 s and sets that device's
 * upgrade state.
 */
public class UpgradeChecker  {

	public static ConcurrentLinkedQueue<DeviceItem> pendingQueue = new ConcurrentLinkedQueue<DeviceItem>();
	public static Runnable checkTask;
	public static boolean paused = false;
	private static UpgradeChecker instance = null;
	public static Thread checkThread = null;
	XPathFactory                    xPathFactory;
	DocumentBuilderFactory          documentBuilderFactory;

	public UpgradeChecker(Context context) {
		try {
			documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setIgnoringElementContentWhitespace(true);
			documentBuilderFactory.newDocumentBuilder();
			xPathFactory = XPathFactory.newInstance();
			xPathFactory.newXPath();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		// checkTask and checkThread are static, so only the first instance creates and starts
		// them.
		if (checkTask == null) {
			checkTask = new Runnable() {
				@Override
				public void run() {
					while (true) {
						// While the queue is empty or paused is set, polling sleeps 10 s at a
						// time, and queued devices wait.
						if (pendingQueue.isEmpty() || paused) {
							try {
								Thread.sleep(10*1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						}
						try {
							DeviceItem item = pendingQueue.poll();
							// A device with a null name is taken off the queue with no state
							// change.
							if(item!=null && item.name!=null){
								Log.i("CheckFirmware", "start check upgrade"+item.name);
								currentTask = item;
								notifyUpgradeState();
							}
						Thread.sleep(10*1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
		}
		if (checkThread == null) {
			checkThread = new Thread(checkTask);
			checkThread.start();
		}
		if (!checkThread.isAlive())
			checkThread.start();

	}
	DeviceItem currentTask;
	// Reports 1 when a usable version not starting with "0" is known, 0 when the status reports no update.
	private synchronized void notifyUpgradeState() {
		if(currentTask.status.isVersionUpdate()){
			if(currentTask.deviceState!=null){
				if(!StringUtils.isEmpty(currentTask.status.newVersion))
					if(currentTask.status.newVersion.startsWith("0")==false){
						currentTask.deviceState.setUpgradeState(1);
					}
			}
				
		}else{
			if(currentTask.deviceState!=null){
				currentTask.deviceState.setUpgradeState(0);
			}
		}
	}


	
	public static synchronized UpgradeChecker getInstance() {
		if (instance == null) {
			instance = new UpgradeChecker(WAApplication.instance.getApplicationContext());
			Log.i("CheckFirmware", "getInstance");
		}
		return instance;
	}

	/**
	 * Devices already queued (by equals) are skipped. While paused, a device is dropped rather
	 * than kept for later.
	 */
	public static void addToQueue(DeviceItem dev) {
		if (!pendingQueue.contains(dev) && paused==false){
			pendingQueue.offer(dev);
			if(dev.name!=null){
				Log.i("CheckFirmware", "add "+dev.name);
			}
			
		}
	}
}
