package com.galsaza.view.pagesmsccontent;

import com.galsaza.app.AppHost;
import com.galsaza.app.WAApplication;
import com.galsaza.service.PingThreadRegistry;
import com.galsaza.service.UpnpDeviceManager;
import com.data.model.DeviceItem;
import com.data.model.DeviceListManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScratchI4Test {
    @Test
    public void explore() throws Exception {
        AppHost host = AppHost.start("Den", "Kitchen");
        AppHost.waitFor(() -> UpnpDeviceManager.getInstance().getDeviceCount() >= 2, 15000);
        ActivityController<MusicContentPagersActivity> c = Robolectric.buildActivity(MusicContentPagersActivity.class).setup();
        for (int k = 0; k < 6; k++) {
            AppHost.waitFor(() -> false, 1000);
            System.out.println("SCRATCH current=" + WAApplication.instance.currentDevice + " fg=" + WAApplication.instance.isAppInForeground()
                    + " enabled=" + UpnpDeviceManager.enabled);
            for (DeviceItem d : UpnpDeviceManager.getInstance().getAllDevices()) {
                System.out.println("SCRATCH  " + d.name + " role=" + d.role + " dlm=" + DeviceListManager.getInstance().findDeviceByUuid(d.uuid)
                        + " ping=" + PingThreadRegistry.getInstance().get(d.uuid) + " backup=" + d.status.isBackup());
            }
        }
        c.pause().stop().destroy();
        host.stop();
    }
}
