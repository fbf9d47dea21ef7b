/*
 * Base activity that turns broadcasts about device loss and Wi-Fi into overridable hooks and
 * drives a circular volume control. The receiver is registered in onResume and unregistered in
 * onStop, with a flag guarding both calls. The volume view's up and down callbacks send the new
 * absolute level to changeVolume. changeVolume applies that level to the current device, and to
 * its slaves when it is a master, both through its player controller and in its stored state.
 * dispatchVolumeKey feeds hardware keys to the same view, so keys and touches take one path.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.app.data.DeviceNameApi;
import com.data.model.DeviceItem;
import com.core.model.menu.MenuModel;
import com.views.view.progress.VolumeCircleView;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceStore;
import com.galsaza.service.DlnaPlayerController;
import com.galsaza.service.PingThreadRegistry;
import com.galsaza.service.UpnpDeviceManager;

import java.util.List;

public class DeviceLoserFragmentActivity extends RUDY_IndicatorFragmentActivity {

    protected VolumeCircleView volumeView;

    protected void onDeviceLost() {

    }

    /**
     * Picks a hook by the broadcast's action string. Subclasses react by overriding onDeviceLost,
     * onWifiDisconnected or onWifiConnected.
     */
    BroadcastReceiver deviceStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("device losed")) {
                onDeviceLost();
            }else if (action.equals("wifi disconnected")) {
                onWifiDisconnected();
            }else if (action.equals("wifi  connected")) {
                onWifiConnected();
            }
        }
    };

    /**
     * Both callbacks pass the view's new level to changeVolume and return true. The flag only
     * matters for how slaves are stepped in the isModeTwo branch.
     */
    private void initVolumeView()
    {
        volumeView = new VolumeCircleView(this);
        volumeView.init(R.layout.volume_controller, R.id.volumeView);
        volumeView.getProgressView().setProgressColor(WAApplication.instance.getResources().getColor(R.color.white));
        volumeView.getProgressView().setImageResource(R.drawable.icon_ling);
        volumeView.setVolumeChangeListener(new VolumeCircleView.VolumeChangeListener() {

            @Override
            public boolean onVolumeUp(int progress, int max) {
                changeVolume(progress, true);
                return true;
            }

            @Override
            public boolean onVolumeDown(int progress, int max) {
                changeVolume(progress, false);
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVolumeView();
    }

    protected void onWifiDisconnected() { };

    protected void onWifiConnected() {
    }

    /**
     * Makes repeated onResume calls register only once, and stops onStop from calling
     * unregisterReceiver on a receiver that is not registered, which throws.
     */
    private boolean receiverRegistered = false;
    @Override
    protected void onResume()
    {
        super.onResume();

        if (!receiverRegistered)
        {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("device losed");
            intentFilter.addAction("wifi disconnected");
            intentFilter.addAction("wifi  connected");
            registerReceiver(deviceStateReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (receiverRegistered)
        {
            unregisterReceiver(deviceStateReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * progress is the new absolute level for the current device. The branch taken depends on group
     * support, the device role and groupMode. A null current device changes nothing.
     */
    private void changeVolume(int progress, boolean up)
    {

        // In this branch the master gets progress. Each slave instead moves one volumeStep from
        // its own level, clamped to 0..100. With a step of 10, a slave at 95 going up becomes 100,
        // and one at 5 going down becomes 0.
        if (MenuModel.getInstance().getSupportState().isModeTwo()){
            DeviceItem currentDevice = WAApplication.instance.currentDevice;
            if (null == currentDevice)
                return;
            String masterUdn = currentDevice.uuid;
            String masterRole = currentDevice.role;

            Log.v("slaveVolume", "seekvol entry:" + currentDevice);
            if (masterRole.equals("master")){
                DlnaPlayerController player = PingThreadRegistry.getInstance().get(masterUdn);
                // If no controller is registered for the master, nothing changes, the slaves
                // included.
                if (player!=null) {
                    player.setVolume(progress);
                    currentDevice.deviceState.volumeThrottle.markActive();
                    currentDevice.deviceState.setVolume(progress);
                    DeviceStore deviceStore = DeviceStore.getInstance();
                    List<DeviceItem> slaveList = deviceStore.getSlavesOf(masterUdn);

                    for(int i=0; i < slaveList.size(); i++) {
                        DeviceItem _slave = slaveList.get(i);
                        if (_slave != null) {
                            int volume = _slave.deviceState.getVolume();
                            if (!up)
                            {
                                volume = volume - MusicContentPagersActivity.volumeStep < 0 ? 0 : volume - MusicContentPagersActivity.volumeStep;
                            }else
                            {
                                volume = (volume + MusicContentPagersActivity.volumeStep) > 100 ? 100 : volume + MusicContentPagersActivity.volumeStep;
                            }
                            // In groupMode each slave is set through ungroupWithIndex
                            // together with the master. Otherwise it is set through its own
                            // controller, and a slave without one is skipped.
                            if (WAApplication.instance.groupMode){
                                _slave.deviceState.volumeThrottle.markActive();
                                DeviceNameApi.ungroupWithIndex(currentDevice, _slave, volume);
                                _slave.deviceState.volumeThrottle.markActive();
                                _slave.deviceState.setVolume(volume);
                            }else{
                                DlnaPlayerController _slavePlayer = PingThreadRegistry.getInstance().get(_slave.uuid);
                                if (_slavePlayer!=null) {
                                    _slave.deviceState.volumeThrottle.markActive();
                                    _slavePlayer.setVolume(volume);
                                    _slave.deviceState.setVolume(volume);
                                    _slave.deviceState.volumeThrottle.markActive();
                                }
                            }
                        }
                    }
                }
            }else if (masterRole.equals("slave")) {
                // A slave outside groupMode is set through its own controller. In groupMode it is
                // set through its master, which is looked up by the slave's router field.
                if (!WAApplication.instance.groupMode) {
                    DlnaPlayerController player = PingThreadRegistry.getInstance().get(masterUdn);
                    if (player != null) {
                        player.setVolume(progress);
                        currentDevice.deviceState.volumeThrottle.markActive();
                        currentDevice.deviceState.setVolume(progress);
                        currentDevice.deviceState.volumeThrottle.markActive();
                    }
                }else {
                    DeviceItem dev = UpnpDeviceManager.getInstance().getDevice(currentDevice.router);
                    Log.v("slaveVolume", "masterDev=" + dev);
                    if (dev != null) {
                        DeviceNameApi.ungroupWithIndex(dev, currentDevice, progress);
                    }
                }
                // The entry in DeviceStore with the same uuid is updated too, whichever path was
                // taken above.
                DeviceItem prev = DeviceStore.getInstance().getDevice(currentDevice.uuid);
                if (prev != null) {
                    prev.deviceState.volumeThrottle.markActive();
                    prev.deviceState.setVolume(progress);
                }
            }
        } else {
            DeviceItem currentDevice = WAApplication.instance.currentDevice;
            if (null == currentDevice)
                return;

            // The current device's own controller: the one a device-list row hands the app
            // (getListener) belongs to whichever speaker was tapped last, not to the dashboard page.
            DlnaPlayerController player = PingThreadRegistry.getInstance().get(currentDevice.uuid);
            // Here every slave gets the same absolute level as the master, not a step. The
            // master's stored state is updated even when it has no controller.
            if (currentDevice.role.equals("master")) {
                DeviceStore deviceStore = DeviceStore.getInstance();
                List<DeviceItem> slaveList = deviceStore.getSlavesOf(currentDevice.uuid);

                for (DeviceItem slave : slaveList) {
                    DeviceNameApi.ungroupWithIndex(currentDevice, slave, progress);
                    slave.deviceState.setVolume(progress);
                    slave.deviceState.volumeThrottle.markActive();
                }
                if (player != null){
                    player.setVolume(progress);
                }
                currentDevice.deviceState.volumeThrottle.markActive();
                currentDevice.deviceState.setVolume(progress);
            } else if (!WAApplication.instance.groupMode) {
                if (player != null) {
                    player.setVolume(progress);
                }
                currentDevice.deviceState.volumeThrottle.markActive();
                currentDevice.deviceState.setVolume(progress);
            }
        }
    }

    protected boolean dispatchVolumeKey(int keyCode, int volumeStep, KeyEvent event)
    {
        // With no current device it returns false, so the key is left to the caller's usual
        // handling.
        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if (null == currentDevice)
            return false;

        // Seeds the view with the stored level so that a key press steps from the device's current
        // volume. The method returns true only when the view consumed the key.
        int vol = currentDevice.deviceState.getVolume();
        if (null != volumeView) {
            volumeView.setVolume(vol);
            if ((volumeView.handleKeyEvent(keyCode, volumeStep, event))) {
                return true;
            }
        }
        return false;
    }


	/**
	 * Adds no tabs and returns index 0.
	 */
	@Override
	protected int initTabs(List<TabInfo> lstTabInfo) {
		return 0;
	}
}
