package com.galsaza.service.ipscan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galsaza.app.WAApplication;
import com.galsaza.service.ipscan.entity.IpEntity;
import com.galsaza.service.ipscan.util.IpScanUtil;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

/**
 * Handles IPSCAN_NOTIFY_DEVICE: the address in "ip" is added to the UPnP searches as a unicast
 * target and a search is sent, so a speaker there answers and is discovered. When the broadcast
 * carries a "uuid", the entry is kept in IpScanUtil.entities for the saved scan list.
 */
public class IPScanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String ip = intent.getStringExtra("ip");
        if (ip == null || ip.length() == 0) return;

        String uuid = intent.getStringExtra("uuid");
        if (uuid != null) {
            IpScanUtil.entities.put(uuid, new IpEntity(ip, uuid, intent.getStringExtra("statUUID")));
        }

        AndroidUpnpServiceImpl.addUnicastTarget(ip);
        AndroidUpnpService upnp = WAApplication.instance.upnpService;
        if (upnp != null) {
            upnp.c().c();
        }
    }
}
