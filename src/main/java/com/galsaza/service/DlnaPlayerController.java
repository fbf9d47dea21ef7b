/*
 * Keeps one networked player's DeviceItem in step with the device over UPnP, using the Cling
 * control point. It does this in two ways: by subscribing to the device's AVTransport,
 * RenderingControl and play-queue events, and by polling it through two timers. Each incoming
 * event or poll result becomes a string map, built by ResponseParser or returned by the action
 * helpers, and its values are written into playerInfo.deviceState or playerInfo.status. After
 * that, broadcasts and singletons tell the UI. Every action first re-resolves the shared device
 * field from DeviceListManager by uuid, so a player that has left that list turns most calls into
 * no-ops. stop() sets a flag that silences the timer tasks, cancels both timers and releases the
 * UART client.
 */
package com.galsaza.service;

import android.content.Intent;
import android.util.Log;

import com.data.model.DeviceItem;
import com.data.model.DeviceListManager;
import com.data.model.DeviceProperty;
import com.data.model.DeviceState;
import com.data.model.PlayQueueMessage;
import com.h.e.device.DeviceActionNotifier;
import com.app.data.event.EventBus;
import com.core.model.menu.MenuModel;
import com.quatetia.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.service.upnp.ControlInfoCallback;
import com.galsaza.service.avtransport.AvTransportActions;
import com.galsaza.service.device.DeviceControlActions;
import com.galsaza.service.login.LoginActions;
import com.galsaza.service.parser.ResponseParser;
import com.galsaza.utils.FirmwareUpdateWithApp.UpgradeChecker;
import com.galsaza.utils.Logger2;
import com.galsaza.utils.LocalSource;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.mcu.NIOUartClient;

import config.AppConfig;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.c.c_2;
import org.teleal.cling.c.n.a_2;
import org.teleal.cling.c.n.b_2;
import org.teleal.cling.c.o.i;
import org.teleal.cling.controlpoint.d_2;
import org.teleal.cling.e.b.a.d.e_2;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.t;
import org.teleal.cling.model.types.y;
import org.teleal.cling.model.types.z;

/**
 * rawtypes and unchecked are suppressed because ControlInfoCallback hands results over as a raw
 * Map, read here with get and containsKey.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class DlnaPlayerController {
    // Owned only through setUartClient; stop() releases it but does not clear the reference.
    private NIOUartClient uartClient;
    private DeviceItem playerInfo;
    // Both timers are public and created lazily by startPolling. stop() cancels them and sets them
    // to null, so a later startPolling builds fresh Timer objects instead of reusing cancelled
    // ones.
    public Timer progressTimer;
    public Timer pollTimer;
    // Once true, every task on both timers returns without work. Nothing in this class sets it
    // back to false.
    private boolean stopped = false;
    private long lastUpdateTime;
    // Read and cleared only by the upnp_version >= 1000 branch of getTransportInfo, so the work it
    // guards runs once per controller instance.
    private boolean firstUpdate;
    // Cache written by resolveDevice. It is null whenever DeviceListManager has no entry for
    // playerInfo.uuid, and each public action refreshes it before use.
    Device device;
    // Wall-clock time in ms of the last volume command that setVolume actually sent; 0 means none
    // yet, so the first call always passes the throttle.
    long lastVolumeSentTime;
    // Consecutive failure counts for the two event subscriptions. They drive the retry limit in
    // subscribeAvTransport and subscribeRenderingControl, and a received event resets each one to
    // 0.
    int avTransportFailCount;
    int renderingControlFailCount;

    // Stores the player and resets the counters. It makes no network call; subscriptions and
    // polling start only when subscribeAll or startPolling is called.
    public DlnaPlayerController(DeviceItem playerInfo) {
        new LocalSource();
        lastUpdateTime = 0;
        firstUpdate = true;
        lastVolumeSentTime = 0;
        avTransportFailCount = 0;
        renderingControlFailCount = 0;
        this.playerInfo = playerInfo;
        // This overwrites the 0 set above and starts the 9000 ms window during which both info
        // polls ignore the InternetAccess flag.
        lastUpdateTime = System.currentTimeMillis();

    }

    // Subscribes to the RenderingControl service and, on failure, retries itself recursively until
    // the counter check above stops it. Received events update volume, mute, channel, slave
    // masking and naming on playerInfo and on other stored devices.
    private void subscribeRenderingControl() {
        // give up after repeated failures and reset the counter for the next attempt
        if (renderingControlFailCount > 4) {
            renderingControlFailCount = 0;
            return;
        }

        resolveDevice();
        if (device == null) {
            return;
        }
        // The service is matched by the short name "RenderingControl". With no such service the
        // method returns quietly and schedules no retry.
        Service service = device.a(new y("RenderingControl"));
        if (service == null) {
            return;
        }

        // The anonymous subclass keeps this controller's playerInfo and counters reachable, so
        // every callback writes to the same shared state as the controller that created it.
        d_2 sub = new d_2(service) {

            @Override
            protected void a(b_2 subscription, i responseStatus,
                             Exception exception, String defaultMsg) {

                Logger2.logError("subscription", "RenderingControl Subscription failed  :" + playerInfo.ssidName);

                // Incrementing before the retry makes the counter reach 5 after five failures in a
                // row. The sixth call then sees 5 > 4, resets the counter to 0 and stops retrying.
                renderingControlFailCount++;

                // The retry runs at once, from inside the failure callback. It builds a new
                // anonymous subscription and looks up the device again.
                subscribeRenderingControl();
            }

            @Override
            protected void b(b_2 subscription) {
                // Any event resets the failure count, so the five-attempt limit applies only to
                // failures in a row.
                renderingControlFailCount = 0;
                Map<String, String> values = ResponseParser.parseRenderingState(subscription);
                if (values == null) {
                    return;
                }
                Logger2.logInfo("M23", "makeDlnaSubscriptionRenderingControl eventReceived:" + values.toString());
                try {
                    // This is one else-if chain, so each event is handled by the first key group
                    // it contains. For example, an event carrying Mute, Volume and Channel updates
                    // only the volume.
                    if (values.containsKey("Mute") && values.containsKey("Volume")) {
                        String Volume = values.get("Volume");
                        int vol = Integer.parseInt(Volume);
                        // upnp_version must be numeric. A null or non-numeric value throws, the
                        // catch below swallows it, and neither the volume nor the broadcast is
                        // applied.
                        int upnpVersion = Integer.parseInt(playerInfo.status.upnpVersion);

                        if (upnpVersion < 1000) {
                            if (playerInfo != null)
                                playerInfo.deviceState.updateVolume(vol);
                        } else if (upnpVersion >= 1000) {
                            // Without a TimeStamp key, "0" is passed to setVolumeIfNewer. That
                            // method then decides whether this reading replaces the stored one.
                            String timeStamp = "0";
                            if (values.containsKey("TimeStamp")) {
                                timeStamp = values.get("TimeStamp").toString();
                            }
                            if (playerInfo != null)
                                playerInfo.deviceState.setVolumeIfNewer(vol, timeStamp);
                        }

                        // The broadcast goes out after the volume branch runs, even when
                        // playerInfo is null. In that case the next line throws, and the catch
                        // handles it.
                        WAApplication.instance.sendBroadcast(new Intent("volume button open and update infos"));
                        playerInfo.deviceState.notifyVolumeSync();
                    } else if (values.containsKey("slave_rm")) {
                        Logger2.logInfo("slave_rm", "slave_rm:" + values.get("slave_rm"));
                    } else if (values.containsKey("slave_add")) {
                        Logger2.logInfo("slave_add", "slave_add:" + values.get("slave_add"));

                    } else if (values.containsKey("SlaveMask")) {
                        String maskStatus = values.get("SlaveMask");
                        // The mask is written only when UpnpDeviceManager knows this uuid. Both
                        // the looked-up item and playerInfo get the same value, because they can
                        // be different objects.
                        DeviceItem slave = UpnpDeviceManager.getInstance().getDevice(playerInfo.uuid);
                        if (slave != null) {
                            // Only "0" means unmasked. For example, "0" gives "unmask", while "1"
                            // or "2" gives "mask".
                            slave.maskStatus = maskStatus.equals("0") ? "unmask" : "mask";
                            playerInfo.maskStatus = maskStatus.equals("0") ? "unmask" : "mask";
                        }

                        DeviceActionNotifier.getInstance().notifyDeviceAdded();
                    } else if (values.containsKey("Channel")) {
                        String channel = values.get("Channel");
                        if (playerInfo != null) {
                            int iChannel = 0;

                            // The channel string is mapped to an index. "0" gives 0, "1" gives 1,
                            // and any other value, such as "5" or "", gives 2.
                            if (channel.equals("0")) {
                                iChannel = 0;
                            } else if (channel.equals("1")) {
                                iChannel = 1;
                            } else {
                                iChannel = 2;
                            }

                            playerInfo.deviceState.setChannel(iChannel);
                        }
                        WAApplication.instance.sendBroadcast(new Intent("volume button open and update infos"));
                    } else if (values.containsKey("Slave")) {
                        Log.i("HARMAN-UI", "MC.containsKey(Slave)");
                        // The Slave branch reports a change on another group member, named by
                        // slaveUUID. That member is fetched from DeviceStore, not from playerInfo,
                        // and without slaveUUID the event is dropped.
                        if (values.containsKey("slaveUUID")) {

                            String slaveUUID = values.get("slaveUUID");
                            if (values.containsKey("volumechange")) {

                                String volumechange = values.get("volumechange");
                                String timeStamp = values.get("volumechangeTimeStamp");
                                if (playerInfo != null) {

                                    // The volume and its timestamp are applied to the other member
                                    // through setVolumeIfNewer. A non-numeric volumechange throws,
                                    // and the outer catch handles it.
                                    DeviceItem dev = DeviceStore.getInstance().getDevice(slaveUUID);
                                    if (dev != null) {
                                        Log.i("HARMAN-UI", "dev != null ");
                                        dev.deviceState.setVolumeIfNewer(Integer.parseInt(volumechange), timeStamp);
                                        WAApplication.instance.sendBroadcast(new Intent("volume button open and update infos"));
                                        playerInfo.deviceState.notifyVolumeSync();

                                    }

                                }
                            } else if (values.containsKey("channelchange")) {
                                String volumechange = values.get("channelchange");
                                String timeStamp = values.get("channelchangeTimeStamp");
                                if (playerInfo != null) {

                                    // This uses the same lookup as the volume case, but it applies
                                    // channelchange with its own timestamp and does not call
                                    // notifyVolumeSync.
                                    DeviceItem dev = DeviceStore.getInstance().getDevice(slaveUUID);
                                    if (dev != null) {
                                        dev.deviceState.setChannelIfNewer(Integer.parseInt(volumechange), timeStamp);
                                        WAApplication.instance.sendBroadcast(new Intent("volume button open and update infos"));

                                    }

                                }
                            }
                        }
                    } else if (values.containsKey("DeviceName")) {
                        // A DeviceName event can also carry GroupName, which is stored in
                        // deviceModel. After either is updated, three notifications are sent:
                        // device list, alias, and album-info broadcast.
                        if (values.containsKey("DeviceName")) {
                            String deviceName = values.get("DeviceName");
                            if (playerInfo != null) {
                                playerInfo.name = deviceName;
                            }
                        }
                        if (values.containsKey("GroupName")) {
                            String groupName = values.get("GroupName");
                            if (playerInfo != null) {

                                playerInfo.deviceModel = groupName;

                            }
                        }
                        DeviceActionNotifier.getInstance().notifyDeviceAdded();
                        EventBus.getInstance().notifyAlias();
                        WAApplication.instance.sendBroadcast(new Intent("album info update "));
                    }
                } catch (Exception e) {
                    // Exceptions from number parsing or missing values end handling of this event
                    // at that point. Fields already set by then stay set.
                    e.printStackTrace();
                }
            }

            @Override
            protected void a(b_2 sub) {
                Logger2.logError("subscription", "RenderingControl:Subscription:established:" + sub.h());
            }

            @Override
            protected void a(b_2 sub, a_2 e,
                             i responseStatus) {
                Logger2.logError("subscription", "RenderingControl:Subscription:ended:" + sub.h());
            }

            @Override
            protected void a(b_2 sub,
                             int numberOfMissedEvents) {
                Logger2.logError("subscription", "RenderingControl:Subscription:missed:" + sub.h());
            }
        };


        // If the UPnP service is not bound yet, no subscription is registered and no retry
        // follows, so subscribeAll has to be called again later.
        AndroidUpnpService service1 = WAApplication.instance.upnpService;
        if (service1 != null) {
            service1.c().a(sub);
        }
    }

    // Refreshes the shared device field and also returns it. Callers can then pass the result
    // straight to the action helpers, which may receive null.
    private Device resolveDevice() {
        device = DeviceListManager.getInstance().findDeviceByUuid(playerInfo.uuid);
        return device;
    }

    // Starts all three subscriptions in this order. Each one independently returns early when the
    // device or its service cannot be found, so one missing service does not block the others.
    public void subscribeAll() {
        subscribeAvTransport();
        subscribeRenderingControl();
        subscribePlayQueue();
    }

    // Subscribes to the vendor play-queue service. Events update the queue name and play mode and
    // are forwarded to MenuModel. Unlike the other two subscriptions, a failure triggers no retry,
    // and any exception here is swallowed.
    public void subscribePlayQueue() {
        try {
            resolveDevice();
            if (device == null) {
                return;
            }

            // Unlike the other two services, this one is looked up by its full service id through
            // ServiceLookup.
            Service service = ServiceLookup.playQueueService(device);
            if (service == null) {
                return;
            }

            d_2 sub = new d_2(service) {

                // The failure handler is empty, so a failed play-queue subscription stays failed
                // until subscribePlayQueue is called again.
                @Override
                protected void a(b_2 sub, i responseStatus,
                                 Exception exception, String defaultMsg) {
                }


                @Override
                protected void b(b_2 subscription) {

                    Map<String, String> values = ResponseParser.parsePlayListInfo(subscription);
                    if (values == null) {
                        return;
                    }
                    Logger2.logInfo("M23", "makeDlnaSubscriptionPlayQueue eventReceived:" + values.toString());
                    // Only one message is sent per event. If both the list name and CurrentIndex
                    // are present, the CurrentIndex message replaces the name message, but
                    // queueName has already been stored.
                    PlayQueueMessage message = null;
                    if (playerInfo != null) {
                        String uuid = playerInfo.uuid;
                        // Keys are matched verbatim against the parsed map, so their spelling must
                        // stay in step with the keys ResponseParser produces.
                        if (values.containsKey("CurretPlayListName")) {
                            String listName = values.get("CurretPlayListName");
                            playerInfo.deviceState.queueName = listName;
                            message = new PlayQueueMessage(uuid, PlayQueueMessage.MessageType.CurretPlayListName, listName);
                        }

                        if (values.containsKey("LoopMpde") && playerInfo != null) {
                            playerInfo.deviceState.setPlayMode(Integer.parseInt(values.get("LoopMpde")));

                        }

                        // The index is passed on as the raw string. Any parsing is left to the
                        // MenuModel listeners.
                        if (values.containsKey("CurrentIndex")) {
                            String currentIndex = values.get("CurrentIndex");
                            message = new PlayQueueMessage(uuid, PlayQueueMessage.MessageType.CurrentIndex, currentIndex);
                        }
                        if (message != null) {
                            MenuModel.getInstance().notifyPlayQueue(message);

                        }

                        if (values.containsKey("online")) {
                            String onlinemode = values.get("online");

                        }
                    }

                }

                @Override
                protected void a(b_2 sub) {
                    Logger2.logError("subscription", "PlayQueue:Subscription:established:" + sub.h());
                }

                @Override
                protected void a(b_2 sub, a_2 e,
                                 i responseStatus) {
                    Logger2.logError("subscription", "PlayQueue:Subscription:ended:" + sub.h());
                }

                @Override
                protected void a(b_2 sub,
                                 int numberOfMissedEvents) {
                }
            };

            AndroidUpnpService service1 = WAApplication.instance.upnpService;
            if (service1 != null) {
                service1.c().a(sub);
            }
        } catch (Exception e) {
        }
    }

    // Order matters: the flag is set first, so any task already running on the timer threads sees
    // stopped and skips its work. Only then are the timers cancelled and the UART client released.
    public void stop() {
        stopped = true;
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (uartClient != null) {
            uartClient.release();
        }
    }

    public NIOUartClient getUartClient() {
        return uartClient;
    }


    // Lets the owner attach the UART client that stop() will later release. Passing null means
    // stop() skips the release.
    public void setUartClient(NIOUartClient uartClient) {
        this.uartClient = uartClient;
    }

    // Starts two repeating jobs. Every 5000 ms a status poll runs through getTransportInfo, and
    // every 1000 ms a local play position is advanced. Both start at once (delay 0) and run on
    // Timer background threads, not the UI thread.
    public void startPolling() {
        if (pollTimer == null) {
            pollTimer = new Timer();
        }

        // The poll task runs only for connection modes 0, 1 and 2, and only while the app is in
        // the foreground. Any other mode skips the poll.
        pollTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (!stopped && playerInfo != null) {
                    int mode = WAApplication.connectionMode;

                    if (mode == 2 || mode == 1 || mode == 0) {
                        if (!WAApplication.instance.isAppInForeground()) return;
                        // Masters always poll. Slaves poll only when the app is not connecting and
                        // their maskStatus is "mask". Any other role, or an unmasked slave, is
                        // never polled by this timer.
                        if (playerInfo.role.equals("master")) {
                            getTransportInfo(null);
                        } else if ((playerInfo.role.equals("slave"))) {
                            if (!WAApplication.instance.connecting) {
                                // maskStatus and role are compared with equals on the field
                                // itself, so a null value throws on the timer thread.
                                if (playerInfo.maskStatus.equals("mask")) {
                                    getTransportInfo(null);
                                }
                            }

                        }
                    }
                }
            }
        }, 0, 5000);


        if (progressTimer == null) {
            progressTimer = new Timer();
        }

        // advance the local play position between polls
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (!stopped) {
                    // Ticks only when in mode 1 and this player's uuid equals
                    // WAApplication.instance.versionNameCache, so at most the player matching that
                    // value advances between polls.
                    if (WAApplication.connectionMode == 1 && playerInfo.uuid.equals(WAApplication.instance.versionNameCache)) {
                        if (!WAApplication.instance.isAppInForeground()) return;
                        DeviceState deviceState = playerInfo.deviceState;
                        // The tick never goes past the track duration. For example, tick 199 with
                        // duration 200 while "PLAYING" becomes 200, and after that it stays at 200
                        // until a poll or event moves it.
                        if (deviceState.getTickTime() < deviceState.getTrackDuration()
                                && deviceState.getPlayStatus().equals("PLAYING")) {
                            deviceState.setTickTime(deviceState.getTickTime() + 1);
                        }
                    }
                }
            }
        }, 0, 1000);
    }

    // Sends a volume command and ignores the response. Calls closer together than the throttle
    // below are dropped, not queued, so the last value in a fast drag may never be sent.
    public void setVolume(int volume) {
        try {
            // The gap must be strictly more than 150 ms. For example, with the last send at
            // t=1000, a call at 1100 or 1150 is dropped and a call at 1151 is sent.
            if (System.currentTimeMillis() - lastVolumeSentTime > 150) {
                lastVolumeSentTime = System.currentTimeMillis();
                DeviceControlActions.setVolume(volume, resolveDevice(), new ControlInfoCallback() {
                    @Override
                    public void onSuccess(Map result) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    public void setMute(int mute) {
        try {

            DeviceControlActions.setChannel(mute, resolveDevice(), new ControlInfoCallback() {
                @Override
                public void onSuccess(Map result) {
                }

                @Override
                public void onError(Throwable e) {
                }
            });
        } catch (Exception e) {
        }
    }

    public void refreshPlayback() {
        try {
            AvTransportActions.pause(resolveDevice(), new ControlInfoCallback() {
                @Override
                public void onSuccess(Map result) {

                }

                @Override
                public void onError(Throwable e) {

                }
            });
        } catch (Exception e) {
        }
    }

    public void refreshQueue() {
        try {
            AvTransportActions.play(resolveDevice(), new ControlInfoCallback() {
                @Override
                public void onSuccess(Map result) {


                }

                @Override
                public void onError(Throwable e) {

                }
            });
        } catch (Exception e) {
        }
    }

    // Subscribes to AVTransport with the same five-attempt retry scheme as RenderingControl.
    // Events update transport state, track source, cover, metadata, duration and play position,
    // and the current track number is forwarded to the play queue.
    public void subscribeAvTransport() {

        // give up after repeated failures and reset the counter for the next attempt
        if (avTransportFailCount > 4) {
            avTransportFailCount = 0;
            return;
        }

        resolveDevice();
        if (device == null) {
            return;
        }
        // The service is matched by the short name "AVTransport". A missing service returns
        // quietly without touching the counter.
        Service service = device.a(new y("AVTransport"));
        if (service == null) {
            return;
        }

        d_2 sub = new d_2(service) {
            @Override
            protected void a(b_2 subscription, i responseStatus,
                             Exception exception, String defaultMsg) {

                Logger2.logError("subscription", "AVTransport:Subscription:failed +" + playerInfo);

                // This follows the same count-then-retry order as RenderingControl: after five
                // failures in a row, the next call resets the counter and gives up.
                avTransportFailCount++;
                subscribeAvTransport();
            }

            @Override
            protected synchronized void b(b_2 subscription) {
                avTransportFailCount = 0;
                // A null map, from a payload ResponseParser could not use, ends handling before
                // the closing log line is written.
                Map<String, String> values = ResponseParser.parseXmlPayload(subscription);
                if (values == null) {
                    return;
                }

                try {
                    // Events carrying duration or metadata are treated as full track-change
                    // events. Each field present is applied, and absent fields leave the earlier
                    // values in place.
                    if (values.containsKey("CurrentTrackDuration") || values.containsKey("CurrentTrackMetaData")) {
                        String PlaybackStorageMedium = values.get("PlaybackStorageMedium");
                        String TransportState = values.get("TransportState");
                        String TrackSource = values.get("TrackSource");
                        String CurrentTrackMetaData = values.get("CurrentTrackMetaData");
                        String CurrentTrackDuration = values.get("CurrentTrackDuration");
                        try {
                            if (playerInfo != null) {
                                if (PlaybackStorageMedium != null) {
                                    playerInfo.deviceState.setTrackSource(PlaybackStorageMedium);
                                }

                                if (TrackSource != null) {
                                    // TrackSource is passed through e_2.a before being stored as
                                    // the cover URL. The metadata below goes through a separate
                                    // helper before being stored as album JSON.
                                    playerInfo.deviceState.setCoverUrl(e_2.a(TrackSource));
                                }

                                if (CurrentTrackMetaData != null) {
                                    String info = org.teleal.cling.e.b.a.b_2.a(CurrentTrackMetaData);
                                    playerInfo.deviceState.setAlbumJson(info);
                                }
                                playerInfo.deviceState.setPlayStatus(TransportState);
                                if (CurrentTrackDuration != null) {
                                    // The duration string is converted by c_2.b, and the same
                                    // helper converts every time string in this class.
                                    long durationms = c_2.b(CurrentTrackDuration);
                                    playerInfo.deviceState.setTrackDuration(durationms);
                                }
                            }

                            // The current track number is sent as a CurrentIndex play-queue
                            // message. This puts AVTransport track changes through the same
                            // MenuModel path as play-queue events.
                            if (values.containsKey("CurrentTrack")) {
                                String currentTrack = values.get("CurrentTrack");
                                PlayQueueMessage message = new PlayQueueMessage(playerInfo.uuid,
                                        PlayQueueMessage.MessageType.CurrentIndex, currentTrack);
                                MenuModel.getInstance().notifyPlayQueue(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    else if (values.containsKey("TransportState")) {
                        // If an event has TransportState but no track fields and carries
                        // A_ARG_TYPE_SeekTarget, the seek target becomes the new play position
                        // along with the state.
                        if (values.containsKey("A_ARG_TYPE_SeekTarget")) {
                            String transportState = values.get("TransportState");
                            long timestamp = c_2.b(values.get("A_ARG_TYPE_SeekTarget"));
                            if (playerInfo != null) {
                                playerInfo.deviceState.setPlayStatus(transportState);
                                playerInfo.deviceState.updateTickTime(timestamp);
                            }
                        } else if (values.containsKey("CurrentTrackDuration")) {
                            String transportState = values.get("TransportState");
                            long timestamp = c_2.b(values.get("CurrentTrackDuration"));
                            if (playerInfo != null) {
                                playerInfo.deviceState.setPlayStatus(transportState);
                                playerInfo.deviceState.setTrackDuration(timestamp);
                            }
                        } else {
                            // If neither a seek target nor a duration is present, only the
                            // transport state is applied.
                            String transportState = values.get("TransportState");
                            if (playerInfo != null) {
                                playerInfo.deviceState.setPlayStatus(transportState);
                            }
                        }
                    }

                    else if (values.containsKey("TransportState")) {
                        if (values.containsKey("A_ARG_TYPE_SeekTarget")) {
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Written after every event with a non-null map, including events whose handling
                // stopped on an exception.
                Logger2.logError("subscription", "\nAVTransport:Subscription:received---- parse end---");
            }

            @Override
            protected void a(b_2 sub) {
                Logger2.logError("subscription", "AVTransport:Subscription:established:" + sub.h());
            }

            @Override
            protected void a(b_2 sub, a_2 e,
                             i responseStatus) {
                Logger2.logError("subscription", "AVTransport:Subscription:ended:" + sub.h());
            }

            @Override
            protected void a(b_2 sub,
                             int numberOfMissedEvents) {
                Logger2.logError("subscription", "AVTransport:Subscription:missed:" + sub.h());
            }
        };

        // As with RenderingControl, nothing is registered while the UPnP service is unbound.
        AndroidUpnpService service1 = WAApplication.instance.upnpService;
        if (service1 != null) {
            service1.c().a(sub);
        }
    }

    // Runs the GetInfoEx poll used by the timer. The raw result goes to the optional caller
    // callback, and the result is then applied to playerInfo, with the update path depending on
    // upnp_version. It can also resubscribe events, queue a firmware update and fetch full device
    // status.
    public void getTransportInfo(final ControlInfoCallback callback) {
        try {
            // Any exception thrown while sending the request goes to the outer catch, which
            // reports it through callback.onError. Parse errors inside onSuccess are only printed.
            AvTransportActions.getInfoEx(resolveDevice(), new ControlInfoCallback() {
                @Override
                public void onError(Throwable e) {
                    if (callback != null) callback.onError(e);
                }

                @Override
                public void onSuccess(Map result) {
                    // The caller is notified before deviceState is updated, so the callback sees
                    // the raw map while the old state is still in place.
                    if (callback != null) callback.onSuccess(result);
                    // Once UPnP has started, the uuid is recorded in sharedStrings as both key and
                    // value, marking this player as having answered a poll.
                    if (WAApplication.upnpStarted) {
                        WAApplication.sharedStrings.put(playerInfo.uuid, playerInfo.uuid);
                    }
                    try {
                        // These keys are required. If any of them is missing, toString throws, the
                        // catch prints it, and nothing from this poll reaches deviceState. The
                        // variables coverUrl and artistName actually hold TrackMetaData and
                        // TrackURI.
                        String transportState = result.get("CurrentTransportState").toString();
                        String totalTrackTime = result.get("TrackDuration").toString();
                        String coverUrl = result.get("TrackMetaData").toString();
                        String artistName = result.get("TrackURI").toString();
                        String currentTime = result.get("RelTime").toString();
                        String playMode = result.get("LoopMode").toString();
                        String volume = result.get("CurrentVolume").toString();
                        // Optional keys get defaults when absent: TimeStamp "0", SubNum "0",
                        // PlayMedium "", InternetAccess "1", battery flag and percent "0", and
                        // update flag "0".
                        String timeStamp = "0";
                        if (result.containsKey("TimeStamp")) {
                            timeStamp = result.get("TimeStamp").toString();
                        }

                        String subNum = "0";
                        if (result.containsKey("SubNum")) {
                            subNum = result.get("SubNum").toString();
                            // A SubNum below 2 triggers an event resubscription through the
                            // registered controller for this uuid, which is created and registered
                            // if missing. For example, "1" resubscribes, "2" does not, and a
                            // non-numeric value throws, skipping the rest of this poll.
                            if (Integer.parseInt(subNum) < 2) {
                                if (playerInfo != null) {
                                    // The registry is used instead of this instance, so the
                                    // resubscription runs on the one controller stored for this
                                    // uuid, which may be a different object.
                                    DlnaPlayerController controller = PingThreadRegistry.getInstance().get(playerInfo.uuid);
                                    if (controller == null) {
                                        controller = new DlnaPlayerController(playerInfo);
                                        PingThreadRegistry.getInstance().register(playerInfo.uuid, controller);

                                    }
                                    controller.subscribeAll();
                                    playerInfo.deviceState.setChannelTimestamp("0");

                                }
                            }
                        }


                        // CurrentChannel, SlaveList and TrackSource are read after the
                        // resubscription step, so a missing key here stops the update even though
                        // subscribeAll has already run.
                        String currentChannel = result.get("CurrentChannel").toString();
                        String multiInfo = result.get("SlaveList").toString();

                        String trackSource = result.get("TrackSource").toString();
                        String playMedium = "";
                        if (result.containsKey("PlayMedium")) {
                            playMedium = result.get("PlayMedium").toString();
                        }

                        String internetStatus = "1";
                        if (result.containsKey("InternetAccess")) {
                            internetStatus = result.get("InternetAccess").toString();
                        }


                        String batter_flag = "0";
                        if (result.containsKey("BatteryFlag")) {
                            batter_flag = result.get("BatteryFlag").toString();
                        }

                        String batter_percent = "0";
                        if (result.containsKey("BatteryPercent")) {
                            batter_percent = result.get("BatteryPercent").toString();
                        }
                        String versionUpdate = "0";
                        if (result.containsKey("VerUpdateFlag")) {
                            versionUpdate = result.get("VerUpdateFlag").toString();
                        }

                        // Queuing happens only when upgrades are enabled in AppConfig and the flag
                        // is exactly "1". It runs before the playerInfo null check, so the checker
                        // may receive a null player.
                        if (AppConfig.upgradeEnabled) {
                            if (versionUpdate.equals("1")) {
                                UpgradeChecker checker = UpgradeChecker.getInstance();
                                checker.addToQueue(playerInfo);
                            }
                        }

                        if (playerInfo != null) {

                            playerInfo.status.versionUpdate = versionUpdate;

                            // fetch the full status when an update is flagged but the new version is unknown
                            if (versionUpdate.equals("1") && (StringUtils.isEmpty(playerInfo.status.newVersion)
                                    || playerInfo.status.newVersion.startsWith("0"))) {
                                // The status fetch is asynchronous. The rest of this poll
                                // continues with the current status object, and the parsed
                                // DeviceProperty replaces playerInfo.status only when the reply
                                // arrives.
                                DlnaPlayerController.getDeviceStatus(resolveDevice(), new ControlInfoCallback() {
                                    @Override
                                    public void onError(Throwable e) {
                                    }

                                    @Override
                                    public void onSuccess(Map result) {
                                        if (result.containsKey("Status")) {
                                            String statusInJson = result.get("Status").toString();
                                            DeviceProperty prop = DeviceProperty.fromJson(statusInJson);
                                            // The whole status object is replaced, not merged.
                                            // Fields written to the old object earlier in this
                                            // poll, such as versionUpdate, are not carried over.
                                            playerInfo.status = prop;
                                        }
                                    }
                                });

                            }

                            DebugLog.log(" DD   " + playerInfo.name + "  ==  " + playerInfo.status.isVersionUpdate());
                            DeviceState deviceState = playerInfo.deviceState;

                            int internetFlag = Integer.parseInt(internetStatus);

                            // The InternetAccess flag is ignored for the first 9000 ms after this
                            // controller was constructed, because lastUpdateTime is set only in
                            // the constructor. For example, a poll at 8 s changes nothing, and one
                            // at 10 s applies the flag.
                            if ((System.currentTimeMillis() - lastUpdateTime) > 9000) {
                                playerInfo.status.setInternetStatus(internetFlag);
                            }

                            // The upnp_version value selects how the volume is applied. Below
                            // 1000, the polled volume always overwrites the stored one. At 1000 or
                            // above, it goes through setVolumeIfNewer with the poll's TimeStamp.
                            int upnpVersion = Integer.parseInt(playerInfo.status.upnpVersion);

                            if (upnpVersion < 1000) {
                                deviceState.setCoverUrl(trackSource);
                                deviceState.setTrackSource(playMedium);
                                deviceState.setArtistName(artistName);
                                deviceState.setPlayStatus(transportState);
                                deviceState.updateVolume(Integer.parseInt(volume));
                                Logger2.logInfo("M23", "GetInfoEx upnp_version<1000");
                                deviceState.setPlayMode(Integer.parseInt(playMode));
                                deviceState.updateTickTime(c_2.b(currentTime));
                                deviceState.setTrackDuration(c_2.b(totalTrackTime));
                                deviceState.setSlaveConfig(multiInfo);
                                deviceState.setAlbumJson(coverUrl);
                                deviceState.setChannel(Integer.parseInt(currentChannel));
                                Logger2.logInfo("mbattery", playerInfo.name + "    " + batter_flag + "    " + batter_percent);

                                deviceState.setBattery(Integer.parseInt(batter_flag), Integer.parseInt(batter_percent));

                            } else if (upnpVersion >= 1000) {
                                deviceState.setArtistName(artistName);
                                deviceState.setPlayMode(Integer.parseInt(playMode));
                                deviceState.setCoverUrl(trackSource);
                                deviceState.setTrackSource(playMedium);
                                deviceState.setArtistName(artistName);
                                deviceState.setPlayStatus(transportState);
                                Logger2.logInfo("M23", "GetInfoEx upnp_version >= 1000");
                                deviceState.setSlaveConfig(multiInfo);

                                Logger2.logInfo("mbattery", playerInfo.name + "    " + batter_flag + "    " + batter_percent);
                                deviceState.setBattery(Integer.parseInt(batter_flag), Integer.parseInt(batter_percent));

                                deviceState.updateTickTime(c_2.b(currentTime));
                                deviceState.setTrackDuration(c_2.b(totalTrackTime));
                                deviceState.setAlbumJson(coverUrl);
                                deviceState.setVolumeIfNewer(Integer.parseInt(volume), timeStamp);
                                // play mode and channel are only taken from the first poll
                                if (firstUpdate) {
                                    firstUpdate = false;
                                    deviceState.setPlayMode(Integer.parseInt(playMode));
                                    deviceState.setChannel(Integer.parseInt(currentChannel));
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            if (callback != null) callback.onError(e);
        }
    }

    //can return null
    public static class ServiceLookup {
        /**
         * These lookups use the z service type, while the subscribe methods build y values. Both
         * approaches search the device for a service by the same short name.
         */
        public static Service avTransportService(Device device) {
            return device.a(new z("AVTransport"));
        }

        public static Service renderingControlService(Device device) {
            return device.a(new z("RenderingControl"));
        }

        /**
         * The play-queue service is matched by its exact service id string, so a device that uses
         * another id has no play-queue subscription.
         */
        public static Service playQueueService(Device device) {
            return device.a(t.a("urn:wiimu-com:serviceId:PlayQueue"));
        }
    }

    // Static, so it can be called with any Device, including the one this class resolved. A
    // synchronous exception is sent to the callback's onError, so callers handle failure in one
    // place.
    public static void getDeviceStatus(Device device, final ControlInfoCallback callback) {
        try {
            DeviceControlActions.getDeviceInfo(device, callback);
        } catch (Exception e) {
            if (callback != null) callback.onError(e);
        }
    }

    // Sends the same GetInfoEx request as getTransportInfo but applies the result more simply.
    // Every field is written on each call, and the volume always goes through setVolumeIfNewer
    // regardless of upnp_version. It does no sharedStrings update, no status fetch and no
    // first-poll gating.
    public void getInfoEx(final ControlInfoCallback callback) {
        try {
            AvTransportActions.getInfoEx(resolveDevice(), new ControlInfoCallback() {
                @Override
                public void onError(Throwable e) {
                    if (callback != null) callback.onError(e);

                }

                @Override
                public void onSuccess(Map result) {
                    if (callback != null) callback.onSuccess(result);
                    try {
                        // Uses the same required keys as getTransportInfo. A missing key ends the
                        // update silently after the caller's callback has already received the
                        // map.
                        String transportState = result.get("CurrentTransportState").toString();
                        String totalTrackTime = result.get("TrackDuration").toString();
                        String coverUrl = result.get("TrackMetaData").toString();
                        String artistName = result.get("TrackURI").toString();
                        String currentTime = result.get("RelTime").toString();
                        String playMode = result.get("LoopMode").toString();
                        String volume = result.get("CurrentVolume").toString();
                        String timeStamp = "0";
                        if (result.containsKey("TimeStamp")) {
                            timeStamp = result.get("TimeStamp").toString();
                        }

                        String subNum = "0";
                        if (result.containsKey("SubNum")) {
                            subNum = result.get("SubNum").toString();
                            if (Integer.parseInt(subNum) < 2) {
                                if (playerInfo != null) {
                                    DlnaPlayerController controller = PingThreadRegistry.getInstance().get(playerInfo.uuid);
                                    if (controller == null) {
                                        controller = new DlnaPlayerController(playerInfo);
                                        PingThreadRegistry.getInstance().register(playerInfo.uuid, controller);

                                    }

                                    controller.subscribeAll();
                                    playerInfo.deviceState.setChannelTimestamp("0");
                                }
                            }
                        }

                        String currentChannel = result.get("CurrentChannel").toString();
                        String multiInfo = result.get("SlaveList").toString();
                        String trackSource = result.get("TrackSource").toString();
                        String playMedium = "";
                        if (result.containsKey("PlayMedium")) {
                            playMedium = result.get("PlayMedium").toString();
                        }

                        String internetStatus = "1";
                        if (result.containsKey("InternetAccess")) {
                            internetStatus = result.get("InternetAccess").toString();
                        }

                        String batter_flag = "0";
                        if (result.containsKey("BatteryFlag")) {
                            batter_flag = result.get("BatteryFlag").toString();
                        }

                        String batter_percent = "0";
                        if (result.containsKey("BatteryPercent")) {
                            batter_percent = result.get("BatteryPercent").toString();
                        }
                        String versionUpdate = "0";
                        if (result.containsKey("VerUpdateFlag")) {
                            versionUpdate = result.get("VerUpdateFlag").toString();
                        }
                        // Here the upgrade condition is a single test: upgrades enabled and the
                        // flag exactly "1".
                        if (AppConfig.upgradeEnabled && versionUpdate.equals("1")) {
                            UpgradeChecker checker = UpgradeChecker.getInstance();
                            checker.addToQueue(playerInfo);
                        }
                        if (playerInfo != null) {
                            DeviceState deviceState = playerInfo.deviceState;

                            int internetFlag = Integer.parseInt(internetStatus);

                            // This uses the same 9000 ms start-up window as getTransportInfo,
                            // measured from construction.
                            if ((System.currentTimeMillis() - lastUpdateTime) > 9000) {
                                playerInfo.status.setInternetStatus(internetFlag);
                            }

                            // Channel and play mode are applied on every call, unlike the
                            // upnp_version >= 1000 path of getTransportInfo, where the channel is
                            // taken only once.
                            deviceState.setCoverUrl(trackSource);
                            deviceState.setTrackSource(playMedium);
                            deviceState.setArtistName(artistName);
                            deviceState.setPlayStatus(transportState);
                            deviceState.setVolumeIfNewer(Integer.parseInt(volume), timeStamp);
                            deviceState.setPlayMode(Integer.parseInt(playMode));
                            deviceState.updateTickTime(c_2.b(currentTime));
                            deviceState.setTrackDuration(c_2.b(totalTrackTime));
                            deviceState.setSlaveConfig(multiInfo);
                            deviceState.setAlbumJson(coverUrl);
                            deviceState.setChannel(Integer.parseInt(currentChannel));

                            deviceState.setBattery(Integer.parseInt(batter_flag), Integer.parseInt(batter_percent));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            if (callback != null) callback.onError(e);
        }
    }

    // Requests media info and applies only the keys present, leaving other deviceState fields
    // unchanged. Errors are ignored, and nothing is reported to any caller.
    public void fetchMediaInfo() {
        try {
            AvTransportActions.getMediaInfo(resolveDevice(), new ControlInfoCallback() {
                @Override
                public void onSuccess(Map result) {

                    // Returns before any key is read when the controller has no player. The result
                    // is therefore discarded.
                    if (playerInfo == null) return;
                    DeviceState deviceState = playerInfo.deviceState;
                    if (result.containsKey("TrackSource")) {
                        String trackSource = result.get("TrackSource").toString();
                        deviceState.setCoverUrl(trackSource);
                    }

                    if (result.containsKey("CurrentURI")) {
                        String currentTrackURI = result.get("CurrentURI").toString();
                        deviceState.setArtistName(currentTrackURI);
                        Logger2.logVerbose("CurrentTrackURI", "CurrentTrackURI:" + currentTrackURI);
                    }

                    if (result.containsKey("CurrentURIMetaData")) {
                        String currentURIMetaData = result.get("CurrentURIMetaData").toString();
                        deviceState.setAlbumJson(currentURIMetaData);
                    }

                    // PlayMedium is stored through setTrackSource, while TrackSource is stored as
                    // the cover URL above. These two keys fill different fields.
                    if (result.containsKey("PlayMedium")) {
                        String trackSource = result.get("PlayMedium").toString();
                        deviceState.setTrackSource(trackSource);

                    }
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        } catch (Exception e) {
        }
    }

    // Passes the command string and callback to LoginActions.userLogin for the freshly resolved
    // device. There is no try/catch here, so a synchronous exception reaches the caller rather
    // than the callback.
    public void sendCommand(String cmd, ControlInfoCallback callback) {
        LoginActions.userLogin(resolveDevice(), cmd, callback);
    }
}
