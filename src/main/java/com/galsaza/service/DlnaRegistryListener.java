/*
 * Reacts to UPnP registry events. Each added device becomes a DeviceItem whose host comes from its
 * descriptor URL, and a DeviceInfoFetcher thread requests its status, retrying every two seconds
 * on failure. A reply sets the role from MultiType. When the reply has a status, it filters by
 * project and uuid prefix and copies the status fields. Masters, with their listed slaves stored
 * in DeviceStore, and slaves are then registered in UpnpDeviceManager. Three callback overrides
 * pass devices to removeMediaServer and one to addDevice. Removal reaches removeDeviceByUuid,
 * which tears down the polling controller, list entries and current-device selection.
 */
package com.galsaza.service;

import android.app.Application;
import android.content.Intent;

import com.app.data.DeviceNameApi;
import com.player.common.logging.debug.DebugLog;
import com.h.http.TextResponseHandler;
import com.data.model.DeviceItem;
import com.data.model.DeviceListManager;
import com.data.model.DeviceProperty;
import com.h.e.device.DeviceActionNotifier;
import com.core.model.menu.MenuModel;
import com.galsaza.app.WAApplication;
import com.galsaza.service.upnp.ControlInfoCallback;
import com.galsaza.service.ipscan.util.IpScanUtil;
import com.galsaza.utils.DeviceCommands;
import com.galsaza.utils.mcu.NIOUartClient;
import com.galsaza.view.pagesmsccontent.DashboardFragment;

import config.AppConfig;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.a_2;

@SuppressWarnings("deprecation")
public class DlnaRegistryListener extends a_2 {
	private String logTag = "UpnpBrowseRegistryListener ";
	/**
	 * Guards only removeDeviceByUuid, so concurrent removals run one at a time.
	 */
	private ReentrantLock lock = new ReentrantLock();
	/**
	 * Monitor shared by the add callback and the error-path removal callback, so those two do not
	 * interleave.
	 */
	private Object syncLock = new Object();

	/**
	 * The Application argument is not stored.
	 */
	public DlnaRegistryListener(Application context) {
	}

	/**
	 * One thread per discovery: it holds the Device used for the status request and the DeviceItem
	 * that the reply fills in.
	 */
	private class DeviceInfoFetcher extends Thread {

		Device device;
		DeviceItem deviceItem;
		DeviceItem slaveItem;

		public DeviceInfoFetcher(Device device, DeviceItem item) {
			this.device = device;
			deviceItem = item;
		}

		@Override
		public void run() {
			super.run();

			fetchDeviceInfo();
		}

		/**
		 * On failure the callback sleeps two seconds and calls this method again, so the request
		 * repeats until a reply arrives.
		 */
		private void fetchDeviceInfo() {
			DebugLog.logMessage("UPNP-SEARCH", logTag + "GetControlDeviceInfo    " + deviceItem.ip + ", 请求中...");
			DlnaPlayerController.getDeviceStatus(device, new ControlInfoCallback() {

				@Override
				public void onSuccess(Map data) {
					DebugLog.logMessage("UPNP-SEARCH", logTag + "GetControlDeviceInfo Success");

					// A reply without MultiType leaves the item only in
					// UpnpDeviceManager.deviceItems, where addDevice put it.
					if (data == null || !data.containsKey("MultiType")) {
						DebugLog.logMessage("UPNP-SEARCH", logTag + "data == null || !data.containsKey(MultiType");
						return;
					}

					String multiType = data.get("MultiType").toString();
					String slaveMask = data.get("SlaveMask").toString();

					if (multiType.equals("1")) {
						if (WAApplication.instance.groupMode) {
							deviceItem.role = "master";
						} else {
							if (deviceItem.ip.equals("10.10.10.254")) {
								deviceItem.role = "master";
							} else {
								deviceItem.role = "slave";
							}
						}
					} else if (multiType.equals("0")) {
						deviceItem.role = "slave";
					} else {
						DebugLog.logMessage("UPNP-SEARCH", logTag + "multiType not 0 || 1");
						return;
					}

					// Without Status the role still applies and registration below continues with
					// the item's earlier fields.
					if (data.containsKey("Status")) {
						String status = data.get("Status").toString();
						final DeviceProperty deviceProperty = DeviceProperty.fromJson(status);
						
						DebugLog.logMessage("UPNP-SEARCH", logTag + "Device status: " + status);
						DebugLog.logMessage("UPNP-SEARCH", logTag + "currently searching dev is:" + deviceProperty.ssid);
						
						boolean isAllowed = false;

						// A project that IpScanUtil rejects removes the device everywhere and
						// stops before any registration.
						isAllowed = IpScanUtil.isAllowedProject(deviceProperty.project);
						
						if (!isAllowed) {
							removeMediaServer(device);
							return;
						}
						
						// With IP scanning on, uuids with a known prefix are dropped the same way;
						// when ipScanDisabled is set, this check is skipped.
						if (!AppConfig.ipScanDisabled) {
							final String uuid = deviceProperty.uuid;
							
							if (DeviceCommands.hasKnownPrefix(uuid)){
								removeMediaServer(device);
								return;
							}
						}
						
						deviceItem.status = deviceProperty;
						
						deviceItem.status.setInternetStatus(1);
						
						// SlaveMask "1" maps to "mask"; any other value maps to "unmask".
						deviceItem.maskStatus = (slaveMask.equals("1") ? "mask" : "unmask");
						deviceItem.ssidName = deviceProperty.ssid;
						deviceItem.name = deviceProperty.deviceName;
						deviceItem.deviceModel = deviceProperty.groupName;
						deviceItem.model = deviceProperty.project;
						// A non-numeric upnpVersion throws NumberFormatException here, which ends
						// onSuccess before registration.
						deviceItem.deviceState.pollCount = Integer.parseInt(deviceProperty.upnpVersion);
						
						// deviceItem is a new object for each discovery, so an entry already
						// registered under this uuid is given the fresh status as well.
						DeviceItem dis = UpnpDeviceManager.getInstance().getDevice(deviceItem.uuid);
						if (dis != null) {
							dis.status = deviceProperty;
						}
						
						DeviceItem current = WAApplication.instance.currentDevice;
						if (current != null) {
							if (current.uuid.equals(deviceItem.uuid)) {
								MenuModel.getInstance().refresh();
							}
						}
					}

					if (multiType.equals("1")) {

						// Before the master is re-registered, its uuid leaves DeviceStore. Any
						// stale master entry with the same uuid or the same status uuid is also
						// removed, so one physical device is listed once.
						DeviceStore.getInstance().removeDevice(deviceItem.uuid);
						// remove duplicates by uuid
						removeDuplicateDevice(deviceItem);
						
						updateDevice(deviceItem);

						// For example, {"slaves":2,"slave_list":[{...},{...}]} yields two slave
						// items routed to this master's uuid. A missing or zero "slaves" skips the
						// array, and a JSON error is printed while slaves stored earlier in the
						// loop stay stored.
						if (data.containsKey("SlaveList")) {
							try {
								String slaveListStr = data.get("SlaveList").toString();

								JSONObject jo = new JSONObject(slaveListStr);

								int slaves = 0;
								if (jo.has("slaves")) {
									slaves = jo.getInt("slaves");
								}

								if (slaves > 0) {
									JSONArray jslaves = jo.getJSONArray("slave_list");

									for (int i = 0; i < jslaves.length(); i++) {
										JSONObject jslave = jslaves.getJSONObject(i);

										final DeviceItem slaveItem = DeviceItem.parseSlave(jslave);
										slaveItem.router = deviceItem.uuid;

										// The reply arrives asynchronously and is written into the
										// same slaveItem that storeDevice stores below, so the
										// stored entry gets the status whenever it lands.
										DeviceNameApi.groupWithCallback(deviceItem, slaveItem, new TextResponseHandler() {
											@Override
											public void onSuccessText(String content) {
												super.onSuccessText(content);

												final DeviceProperty deviceProperty = DeviceProperty.fromJson(content);
												slaveItem.status = deviceProperty;
											}

											@Override
											public void onFailureError(Throwable error) {
												super.onFailureError(error);
												error.printStackTrace();
											}
										});

										slaveItem.routerAlias = deviceItem.name;

										// add to Device Store
										storeDevice(slaveItem);

										// Outside group mode, the master's registered entry gets
										// router set to its own uuid and its own name as
										// routerAlias.
										if (!WAApplication.instance.groupMode) {
											DeviceItem item = UpnpDeviceManager.getInstance().getDevice(deviceItem.uuid);
											if (item != null) {
												item.router = deviceItem.uuid;
												item.routerAlias = deviceItem.name;
											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (multiType.equals("0")) {
						// In group mode a slave is registered as-is. Otherwise it is attached to
						// the first master in UpnpDeviceManager, or registered without a router
						// when no master exists.
						if (WAApplication.instance.groupMode) {
							updateDevice(deviceItem);
						} else {
							List<DeviceItem> masters = UpnpDeviceManager.getInstance().getMasterDevices();
							if (masters.size() > 0) {
								DeviceItem master = masters.get(0);
								deviceItem.router = master.uuid;
								deviceItem.routerAlias = master.name;
								updateDevice(deviceItem);
							} else {
								updateDevice(deviceItem);
							}
						}
					}

					// The new item object replaces the current device of the same uuid, so readers
					// of currentDevice see the refreshed fields.
					DeviceItem current = WAApplication.instance.currentDevice;
					if (current != null) {
						if (current.uuid.equals(deviceItem.uuid)) {
							WAApplication.instance.currentDevice = deviceItem;
						}
					}

					// Reached for masters and slaves alike once the role is set: it clears the
					// pending name, turns enabled off and sends one device-added notification.
					UpnpDeviceManager.deviceNames.remove(deviceItem.uuid);
					UpnpDeviceManager.enabled = false;
					DeviceActionNotifier.getInstance().notifyDeviceAdded();
				}

				@Override
				public void onFailure(Throwable e) {
					DebugLog.logInfo("UPNP-SEARCH", logTag + "GetControlDeviceInfo: " + deviceItem.ip + " 请求设备状态失败：" + (e != null ? e.getMessage() : ""));
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					fetchDeviceInfo();
				}
			});
		}
	}
	
	/**
	 * Stops at the first master that matches. The same uuid drops that entry without notification
	 * and stops its controller. Otherwise a master with a different uuid but the same status uuid
	 * goes through the full removeDeviceByUuid. Needs item.status and each compared master's
	 * status to be non-null.
	 */
	private void removeDuplicateDevice(DeviceItem item) {
		List<DeviceItem> devices = UpnpDeviceManager.getInstance().getMasterDevices();
		if (devices == null || devices.isEmpty()) return;
		for (int i=0; i<devices.size(); i++) {
			DeviceItem di = devices.get(i);
			if (item.uuid.equals(di.uuid)) {
				UpnpDeviceManager.getInstance().removeDeviceWithoutNotify(item.uuid);
				PingThreadRegistry.getInstance().unregister(item.uuid);
				break;
			} else if (item.status.uuid.equals(di.status.uuid)) {
				removeDeviceByUuid(di.uuid);
				break;
			}
		}
	}

	@Override
	public void b(Registry registry, RemoteDevice device) {
		super.b(registry, device);
		removeMediaServer(device);
		DebugLog.logInfo("UPNP-SEARCH", logTag + "remoteDeviceRemoved");
	}

	@Override
	public void a(Registry registry, RemoteDevice device, Exception ex) {
		// Holding syncLock here keeps this removal from running in the middle of the add
		// callback's addDevice.
		synchronized (syncLock) {
			removeMediaServer(device);
		}
	}

	@Override
	public void d(Registry registry, RemoteDevice device) {
	}

	/**
	 * Hands the device to the registry through the overload that matches its runtime type; other
	 * types are ignored and exceptions are only printed. Does nothing before the UPnP service
	 * connects, because getRegistry returns null then.
	 */
	private void removeDevice(Device device) {
		Registry r = WAApplication.instance.upnpManager.getRegistry();
		if (r == null)
			return;

		try {
			if ((device instanceof LocalDevice)) {
				DebugLog.logInfo("UPNP-SEARCH", logTag + "Remove LocalDevice" + ((LocalDevice) device).f().b().toString());
				r.a((LocalDevice) device);
			} else if ((device instanceof RemoteDevice)) {
				DebugLog.logInfo("UPNP-SEARCH", logTag + "Remove RemoteDevice: " + ((RemoteDevice) device).f().b().toString());
				r.c((RemoteDevice) device);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void a(Registry registry, RemoteDevice device) {
		super.a(registry, device);
		synchronized (syncLock) {
			addDevice(device, true);
			DebugLog.logInfo("UPNP-SEARCH", logTag + "remoteDeviceAdded " + device.f() + "");
		}
	}

	@Override
	public void a(Registry registry, LocalDevice device) {
		super.a(registry, device);
		removeMediaServer(device);
		DebugLog.logInfo("UPNP-SEARCH", logTag + "localDeviceRemoved");
	}

	/**
	 * Synchronized on the listener instance. Media servers go to the group-device list and stop
	 * here. Renderers join the device list and continue. Other devices add only their MediaServer
	 * sub-devices, then continue. Only the continuing paths build a DeviceItem and start a
	 * fetcher.
	 */
	public synchronized void addDevice(Device device, boolean isLocal) {
		if (device == null)
			return;
		
		String deviceType = device.j().toString();

		// The type must contain MediaServer at an index above 0.
		if (deviceType.indexOf("MediaServer") > 0) {
			DeviceListManager.getInstance().addGroupDevice(device);
			return;
		} else if (deviceType.indexOf("MediaRenderer") > 0) {
			DeviceListManager.getInstance().addDevice(device);
		} else {
			Device[] ds = device.d();
			for (int j = 0; j < ds.length; j++) {
				Device d = ds[j];
				String deviceSubType = d.j().toString();
				if (deviceSubType.indexOf("MediaServer") > 0) {
					DeviceListManager.getInstance().addGroupDevice(d);
					continue;
				}
			}
		}

		
		String ip = null;
		String devUUID = null;
		try {

			DeviceIdentity di = device.f();
			String url = di.b().toString();
			devUUID = url;

			// the descriptor URL follows "Descriptor" and one separator character
			url = di.toString();
			url = url.substring(url.indexOf("Descriptor") + 10 + 1);
			URL u = new URL(url);
			ip = u.getHost();

			DebugLog.logInfo("UPNP-SEARCH", logTag + "DeviceAdded : " + ip + ", DevUUID: " + devUUID);
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.logInfo("UPNP-SEARCH", logTag + "DeviceAdded Exception : " + e.getMessage());
		}

		// If either the uuid or the host could not be read, the device is ignored and no fetcher
		// starts.
		if (devUUID != null && ip != null) {

			DeviceItem item = new DeviceItem();
			item.ip = ip;
			item.uuid = devUUID;

			// When the dashboard is blocking refresh while it waits for this uuid, the device's
			// return sets its menu-toggle flag.
			if (DashboardFragment.isRefreshBlocked && devUUID.equals(DashboardFragment.pendingSourceName)) {
				DashboardFragment.isMenuToggleOn = true;
			}
			
			// Stored before the status reply so that the fetcher and later lookups share this
			// object; each discovery starts its own fetcher thread.
			UpnpDeviceManager.deviceItems.put(item.uuid, item);
			new DeviceInfoFetcher(device, item).start();
		}
	}

	/**
	 * Tags deviceState with the uuid before storing, and putDevice then fires the slave-added
	 * notification.
	 */
	public void storeDevice(DeviceItem deviceItem) {
		if (deviceItem == null)
			return;
		deviceItem.deviceState.setDeviceUuid(deviceItem.uuid);
		DeviceStore.getInstance().putDevice(deviceItem.uuid, deviceItem);
	}

	/**
	 * Removes by uuid first, then also drops the group device when the type contains MediaServer;
	 * a null type stops after the uuid removal.
	 */
	public void removeMediaServer(Device device) {
		if (device == null)
			return;
		String uuid = device.f().b().toString();
		if (uuid != null) {
			removeDeviceByUuid(uuid);
		}

		DeviceType dt = device.j();
		if (dt == null)
			return;
		String deviceType = dt.toString();
		if (deviceType == null)
			return;
		if (deviceType.indexOf("MediaServer") > 0) {
			DeviceListManager.getInstance().removeGroupDevice(device);
		}
	}

	/**
	 * An unknown uuid returns with no side effects. Otherwise the device is removed from the
	 * registry, its polling controller is stopped, and it leaves DeviceListManager and
	 * UpnpDeviceManager, in that order, before listeners are told.
	 */
	public void removeDeviceByUuid(String uuid) {
		lock.lock();

		DeviceItem item = UpnpDeviceManager.getInstance().getDevice(uuid);
		if (item == null) {
			lock.unlock();
			return;
		}

		DeviceItem current = WAApplication.instance.currentDevice;
		boolean flag = false;
		if (current != null) {
			if (current.uuid.equals(uuid)) {
				flag = true;
			}
		}

		DebugLog.logInfo("UPNP-SEARCH", logTag + "deviceRemove: " + item.status.ssid);

		{
			// A missing current device also sets the flag, so the "device losed" broadcast goes
			// out in that case too.
			if (current == null) {
				flag = true;
			}
		}

		if (flag) {
			WAApplication.instance.currentDevice = null;
			WAApplication.instance.versionNameCache = "";
			WAApplication.instance.sendBroadcast(new Intent("device losed"));
		}

		Device d = DeviceListManager.getInstance().findDeviceByUuid(uuid);

		if (d != null && WAApplication.instance.upnpManager != null) {
			removeDevice(d);
		}
		
		PingThreadRegistry.getInstance().unregister(uuid);
		
		DeviceListManager.getInstance().removeDeviceByUuid(uuid);

		DebugLog.logError("UPNP-SEARCH", logTag + " isChecking ...remove from upnplist " + item.ssidName + ",uuid==> " + item.uuid);
		UpnpDeviceManager.getInstance().removeDevice(uuid);

		DeviceActionNotifier.getInstance().notifyDeviceRemoved();

		lock.unlock();
	}

	/**
	 * Registers the item with addDevice when the uuid is new and with addMasterDevice otherwise,
	 * then always builds a fresh controller. Any old controller is unregistered, and so stopped,
	 * first, because register ignores a uuid that is already present. register then starts the new
	 * one polling.
	 */
	public void updateDevice(DeviceItem item) {
		if (item == null)
			return;
		
		item.deviceState.setDeviceUuid(item.uuid);

		if (UpnpDeviceManager.getInstance().getDevice(item.uuid) == null) {
			UpnpDeviceManager.getInstance().addDevice(item.uuid, item);
		} else {
			UpnpDeviceManager.getInstance().addMasterDevice(item);
		}

		DebugLog.logInfo("UPNP-SEARCH", logTag + "---updateDlna devItem.uuid："+item.uuid);
		DlnaPlayerController ptt = PingThreadRegistry.getInstance().get(item.uuid);
		if (ptt != null) {
			PingThreadRegistry.getInstance().unregister(item.uuid);
			ptt = null;
		}
		// ptt is always null at this point, so a new controller is created on every call.
		if (ptt == null) {
			ptt = new DlnaPlayerController(item);
		}
		PingThreadRegistry.getInstance().register(item.uuid, ptt);
		ptt.subscribeAll();
		ptt.getInfoEx(null);
		
		ptt.fetchMediaInfo();

		// uartPassPort is a boxed value: null, zero or a negative value skips the UART link, while
		// for example 8899 opens a client to item.ip on port 8899 and attaches it to the
		// controller.
		if (item.status != null && item.status.uartPassPort != null && item.status.uartPassPort > 0) {
			NIOUartClient client = new NIOUartClient(item.uuid, item.ip, item.status.uartPassPort);
			client.startConnectThread();
			ptt.setUartClient(client);
		}
	}
}
