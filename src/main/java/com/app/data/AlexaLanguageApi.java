/*
 * Sends Alexa language commands to a device's HTTP API. Each method builds an httpapi.asp GET URL
 * from the device IP, passes it through HttpClient.toSecureUrl and sends it with the device's
 * HttpClient. Replies go to the optional TextResponseHandler: non-empty text to onSuccessText,
 * errors to onFailureError.
 */
package com.app.data;

import com.data.model.DeviceItem;
import com.h.http.TextResponseHandler;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResponse;

public class AlexaLanguageApi {
    public static void fetchLanguage(DeviceItem item,TextResponseHandler handler){

        HttpClient.forDevice(item).get(HttpClient.toSecureUrl(item,"http://"+item.ip+"/httpapi.asp?command=alexaGetLanguage"),new HttpClient.ResponseCallback(){
            @Override
            public void onSuccess(Object response) {
                HttpResponse resp = (HttpResponse) response;
                // An empty reply reaches neither handler method. A null handler makes the request
                // fire-and-forget.
                if(!StringUtils.isEmpty(resp.text) && handler !=null){
                    handler.onSuccessText(resp.text);
                }

            }

            @Override
            public void onFailure(Exception exception) {
                if(handler !=null){
                    handler.onFailureError(exception);
                }
            }
        });


    }

    public static void setLanguage(DeviceItem item,String value,TextResponseHandler handler){
        // value is appended as is after the colon, without URL encoding; for example, value
        // "de_DE" gives command=alexaSetLanguage:de_DE.
        HttpClient.forDevice(item).get(
                HttpClient.toSecureUrl(item,"http://"+item.ip+"/httpapi.asp?command=alexaSetLanguage:"+value)
                ,new HttpClient.ResponseCallback(){

            @Override
            public void onSuccess(Object response) {
                HttpResponse resp = (HttpResponse) response;
                if(!StringUtils.isEmpty(resp.text) && handler !=null){
                    handler.onSuccessText(resp.text);
                }
            }

            @Override
            public void onFailure(Exception exception) {
                if(handler !=null){
                    handler.onFailureError(exception);
                }
            }
        }
        );
    }

}
