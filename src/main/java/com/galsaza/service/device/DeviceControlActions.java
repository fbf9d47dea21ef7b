/*
 * Issues actions against the service returned by ServiceLookup.renderingControlService and reports
 * each outcome to a ControlInfoCallback. The actions are built from the device, from a channel
 * number or from a volume. Each method follows the same shape: if the lookup returns null it
 * reports an error, and otherwise it executes an anonymous subclass whose failure override calls
 * reportFailure with an action label and whose success override passes invocation.c() to
 * reportSuccess. Exceptions raised during lookup or execution are caught and sent to reportError.
 */
package com.galsaza.service.device;

import com.galsaza.service.DlnaPlayerController;
import com.galsaza.service.upnp.ActionBase;
import com.galsaza.service.upnp.ControlInfoCallback;

import org.teleal.cling.c.m.d_2;
import org.teleal.cling.c.o.i;
import org.teleal.cling.e.c.a.a_2;
import org.teleal.cling.e.c.a.b_2;
import org.teleal.cling.e.c.a.c_2;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;

public class DeviceControlActions extends ActionBase
{
    
    
    
    public static void getDeviceInfo(Device device, final ControlInfoCallback callback)
	{
		try
		{
			Service service = DlnaPlayerController.ServiceLookup.renderingControlService(device);
			// device.f().b() is evaluated only after a non-null service is found; any exception
			// from that chain is caught below and reported through reportError.
			if(service!=null)
			execute(new a_2(service, device.f().b().toString())
				{
					
				    
					@Override
					public void a(d_2 paramActionInvocation,
							i paramUpnpResponse, String paramString)
					{
						reportFailure("GetControlDeviceInfo", paramUpnpResponse, paramString, callback);
					}
					
				    
					@Override
					public void a(d_2 invocation)
					{
					    reportSuccess(invocation.c(), callback);
					}
				});
			else
				reportError(new Exception("GetControlDeviceInfo Error"), callback);
		}
		catch (Exception e)
		{
			reportError(e, callback);
		}
	}
    
    /**
     * channel reaches b_2 unchanged; this class performs no range check, so out-of-range values
     * surface only as a failure or error report.
     */
    public static void setChannel(int channel,Device device,final ControlInfoCallback callback)
    {
        try
		{
			Service service = DlnaPlayerController.ServiceLookup.renderingControlService(device);
			if(service!=null)
			execute(new b_2(service, channel)
				{
	                
					@Override
					public void a(d_2 paramActionInvocation,
							i paramUpnpResponse, String paramString)
						{
							reportFailure("SetChannel", paramUpnpResponse, paramString, callback);
						}

						@Override
						public void a(d_2 invocation)
						{
						    reportSuccess(invocation.c(), callback);
						}
				});
			else
				reportError(new Exception("SetChannel Error"), callback);
		}
		catch (Exception e)
		{
			reportError(e, callback);
		}
    }
    
    
    /**
     * volume is a long passed straight to c_2 with no clamping; the outcome arrives through the
     * same failure and success overrides as setChannel.
     */
    public static void setVolume(long volume,Device device,final ControlInfoCallback callback)
    {
        try
		{
			Service service = DlnaPlayerController.ServiceLookup.renderingControlService(device);
			if(service!=null)
			execute(new c_2(service, volume)
                {
    				
    				@Override
    				public void a(d_2 paramActionInvocation,
    						i paramUpnpResponse, String paramString)
    					{
    						reportFailure("SetVolume", paramUpnpResponse, paramString, callback);
    					}

    					@Override
    					public void a(d_2 invocation)
    					{
    					    reportSuccess(invocation.c(), callback);
    					}
                });
			else
				reportError(new Exception("SetVolume Error"), callback);
		}
		catch (Exception e)
		{
			reportError(e, callback);
		}
    }
    
}
