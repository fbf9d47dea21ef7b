/*
 * Sends one action, built from a caller-supplied string, to the service returned by
 * ServiceLookup.playQueueService and reports the result to a ControlInfoCallback through the same
 * lookup, execute and report flow as the other action classes.
 */
package com.galsaza.service.login;

import com.galsaza.service.DlnaPlayerController;
import com.galsaza.service.upnp.ActionBase;
import com.galsaza.service.upnp.ControlInfoCallback;

import org.teleal.cling.c.m.d_2;
import org.teleal.cling.c.o.i;
import org.teleal.cling.e.b.a.a_2;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;

public class LoginActions extends ActionBase
{
    
    public static void userLogin(Device device, String out, final ControlInfoCallback callback)
	{
		try
		{
			Service service = DlnaPlayerController.ServiceLookup.playQueueService(device);
			if(service!=null)
			execute(new a_2(service, out)
				{

					@Override
					public void a(d_2 paramActionInvocation,
							i paramUpnpResponse, String paramString)
					{
						reportFailure("UserLoginTask", paramUpnpResponse, paramString, callback);
					}

					@Override
					public void a(d_2 invocation)
					{
						reportSuccess(invocation.c(), callback);
					}
				});
			else
				reportError(new Exception("UserLoginTask Error"), callback);
		}
		catch (Exception e)
		{
		    // The stack trace is printed before reportError, so a thrown failure shows up in the
		    // log output as well as at the callback.
		    e.printStackTrace();
			reportError(e, callback);
		}
	}
}
