/*
 * Stands in for the missing UPnP library type GetMediaInfo: the AVTransport GetMediaInfo action
 * on instance 0; success hands the outputs on as a MediaInfo.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.c.m.d_2;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.b0;
import org.teleal.cling.support.model.MediaInfo;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class GetMediaInfo extends org.teleal.cling.controlpoint.a_2 {

    public GetMediaInfo(Service service) {
        super(new d_2<>(service.a("GetMediaInfo")));
        a().a("InstanceID", new b0(0L));
    }

    @Override
    public void a(d_2 invocation) {
        a(invocation, new MediaInfo(invocation.c()));
    }

    /**
     * The media info was received.
     */
    public abstract void a(d_2 invocation, MediaInfo mediaInfo);
}
