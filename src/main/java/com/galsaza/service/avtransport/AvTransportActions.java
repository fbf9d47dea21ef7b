/*
 * Sends transport actions to a device and reports each outcome to a ControlInfoCallback. Every
 * method looks up the service returned by DlnaPlayerController.ServiceLookup.avTransportService
 * and then takes one of two paths. If the service is null, it reports an error right away.
 * Otherwise it passes an anonymous subclass of the matching action callback to the inherited
 * execute. That subclass's failure override calls reportFailure with an action label, and its
 * success override calls super.a and then reportSuccess. Exceptions thrown by the lookup or by
 * execute are caught and sent to reportError, so they never reach the caller.
 */
package com.galsaza.service.avtransport;

import com.galsaza.service.DlnaPlayerController;
import com.galsaza.service.upnp.ActionBase;
import com.galsaza.service.upnp.ControlInfoCallback;

import org.teleal.cling.c.m.d_2;
import org.teleal.cling.c.o.i;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.avtransport.callback.GetInfoEx;
import org.teleal.cling.support.avtransport.callback.GetMediaInfo;
import org.teleal.cling.support.avtransport.callback.Pause;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.model.MediaInfo;

public class AvTransportActions extends ActionBase
{
    
    public static void getInfoEx(Device device, final ControlInfoCallback callback)
	{
		try
		{
			Service service = DlnaPlayerController.ServiceLookup.avTransportService(device);
			// A null service means the device offers nothing to call, so the callback gets a plain
			// error whose message names the action.
			if(service!=null)
				execute(new GetInfoEx(service)
					{
						// The three-argument override is the failure path: it tags the response
						// and message with the label "GetInfoEx" before handing them on.
						@Override
						public void a(d_2 paramInvocation, i arg1, String arg2)
						{
							reportFailure("GetInfoEx", arg1, arg2, callback);
						}
						
						@Override
						public void a( d_2 invocation)
						{
							// The parent class's handling runs first; reportSuccess then receives
							// whatever invocation.c() returns.
							super.a(invocation);
							reportSuccess(invocation.c(), callback);
						}
					});
			else
				reportError(new Exception("getInfoEx Error"), callback);
		}
		catch (Exception e)
		{
			// Failures from the lookup or from execute end up at the callback rather than
			// propagating out of this static method.
			reportError(e, callback);
		}
	}
    
	public static void getMediaInfo(Device device, final ControlInfoCallback callback)
	{
		try
		{
			Service service = DlnaPlayerController.ServiceLookup.avTransportService(device);
			if(service!=null)
			execute(new GetMediaInfo(service)
				{

					@Override
					public void a( d_2 paramActionInvocation, MediaInfo paramMediaInfo)
					{
						
						
					}
				
					@Override
					public void a(d_2 paramActionInvocation,
							i paramUpnpResponse, String paramString)
					{
						// Failure reporting mirrors getInfoEx, labelled "GetMediaInfo".
						reportFailure("GetMediaInfo", paramUpnpResponse, paramString, callback);
					}

					@Override
					public void a(d_2 invocation)
					{
						
						super.a(invocation);
						reportSuccess(invocation.c(), callback);
					}
				});
			else
				reportError(new Exception("GetMediaInfo Error"), callback);
		}
		catch (Exception e)
		{
			reportError(e, callback);
		}
	}
	
	public static void pause(Device device, final ControlInfoCallback callback)
	{
		try
		{
			Service service = DlnaPlayerController.ServiceLookup.avTransportService(device);
			if(service!=null)
			execute(new Pause(service)
				{

					@Override
					public void a(d_2 paramActionInvocation,
							i paramUpnpResponse, String paramString)
					{
						// Same lookup, failure and success flow as getInfoEx, labelled "Pause".
						reportFailure("Pause", paramUpnpResponse, paramString, callback);
					}
				
					
					@Override
					public void a(d_2 invocation)
					{
						
						super.a(invocation);
						reportSuccess(invocation.c(), callback);
					}
				});
			else
				reportError(new Exception("Pause Error"), callback);
		}
		catch (Exception e)
		{
			reportError(e, callback);
		}
	}
	
	public static void play(Device device, final ControlInfoCallback callback)
	{
		try
		{
			Service service = DlnaPlayerController.ServiceLookup.avTransportService(device);
			if(service!=null)
			execute(new Play(service)
				{
					
					
					@Override
					public void a(d_2 paramActionInvocation,
							i paramUpnpResponse, String paramString)
					{
						// Same flow again, labelled "Play"; success also calls super.a before
						// reportSuccess.
						reportFailure("Play", paramUpnpResponse, paramString, callback);
					}
				
					
					@Override
					public void a(d_2 invocation)
					{
						super.a(invocation);
						reportSuccess(invocation.c(), callback);
					}
				});
			else
				reportError(new Exception("Play Error"), callback);
		}
		catch (Exception e)
		{
			reportError(e, callback);
		}
	}
	
}
