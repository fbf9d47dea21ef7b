/*
 * Sends device update and silent-update-window commands over HTTP, and polls the download status
 * of an update started from here. startUpdateCheck sends the start command; a PollingChecker then
 * posts status requests to the main thread every 500 ms. Each JSON reply is parsed by UpdateStatus
 * and turned into ProgressListener calls, and only some replies schedule another poll.
 * setSilenceUpdateTime converts local HH:mm times to UTC before sending them.
 */
package com.h.callback;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.data.model.DeviceItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpClient.ResponseCallback;
import com.galsaza.utils.http.HttpResponse;
import com.wiimu.util.AppLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class UpdateChecker {
    /**
     * A public static stop switch: poll returns without scheduling while it is true, and
     * startUpdateCheck clears it before starting.
     */
    public static boolean updateRunning = false;

    /**
     * Each command helper below formats the device URL from device.ip, passes it through
     * HttpClient.toSecureUrl, and issues an asynchronous GET to the given callback.
     */
    public static void cancelUpdate(DeviceItem device, ResponseCallback callback) {
        HttpClient httpManager = HttpClient.forDevice(device);
        String raw = String.format("http://%s/httpapi.asp?command=getMvRemoteUpdateCancel", device.ip);
        httpManager.get(HttpClient.toSecureUrl(device, raw), callback);
    }

    public static void querySilenceUpdateTime(DeviceItem device, ResponseCallback callback) {
        HttpClient httpManager = HttpClient.forDevice(device);
        String raw = String.format("http://%s/httpapi.asp?command=getMvRemoteSilenceUpdateTime", device.ip);
        httpManager.get(HttpClient.toSecureUrl(device, raw), callback);
    }

    private static void startUpdate(DeviceItem device, ResponseCallback callback) {
        HttpClient httpManager = HttpClient.forDevice(device);
        String raw = String.format("http://%s/httpapi.asp?command=getMvRemoteUpdateStart", device.ip);
        log("onUpdteStart  entry url==>" + raw);
        httpManager.get(HttpClient.toSecureUrl(device, raw), callback);
    }

    private static void queryUpdateStatus(DeviceItem device, ResponseCallback callback) {
        HttpClient httpManager = HttpClient.forDevice(device);
        // This status command returns the JSON that UpdateStatus.parse reads.
        String raw = String.format("http://%s/httpapi.asp?command=getMvRomDownloadV2Status", device.ip);
        log("onUpdateStatusChecking  entry url==>" + raw);
        httpManager.get(HttpClient.toSecureUrl(device, raw), callback);
    }

    private static void log(String msg) {
        Log.v("VERSION_CHECKER", msg);
    }

    public static void setSilenceUpdateTime(DeviceItem device, String startTime, String endTime, ResponseCallback callback) {
        // START and END are placeholders, replaced in turn by the converted times. The times
        // contain only digits and a colon, so the second replace cannot match the output of the
        // first.
        String endPoint = "http://%s/httpapi.asp?command=setMvRemoteSilenceUpdateTime:START_END";
        endPoint = String.format(endPoint, device.ip);
        String utcStart = toUtcTime(startTime);
        String utcEnd = toUtcTime(endTime);
        // For example, in a fixed UTC+8 zone, 23:00 to 07:00 local time becomes
        // ...setMvRemoteSilenceUpdateTime:15:00_23:00.
        endPoint = endPoint.replace("START", utcStart);
        AppLogger.log("Acme", "----Current Auto Upgrade Standard time---START:" + utcStart + "END:" + utcEnd);
        endPoint = endPoint.replace("END", utcEnd);

        HttpClient httpManager = HttpClient.forDevice(device);
        httpManager.get(HttpClient.toSecureUrl(device, endPoint), callback);
    }

    /**
     * Parses the time as a time on 1970-01-01. In a zone with a daylight rule, that date's offset
     * is then replaced by today's.
     */
    private static String toUtcTime(String localTime) {
        // TimeZone.getTimeZone yields GMT for an ID it does not recognize, so either way the
        // output uses a zero offset.
        TimeZone utcZone = TimeZone.getTimeZone("UTC+0");
        TimeZone localZone = TimeZone.getDefault();
        SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm");
        outputFormat.setTimeZone(utcZone);
        SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm");
        inputFormat.setTimeZone(localZone);
        Date date = null;
        try {
            date = inputFormat.parse(localTime);
            // This applies whenever the zone has any daylight rule. It shifts the time by the
            // difference between today's offset and the 1970-01-01 offset, keeping the minutes.
            if (localZone.useDaylightTime()) {
                // For example, in a zone at +1 h on 1970-01-01 and +2 h today, 22:00 parses to
                // 21:00 UTC; subtracting 1 h then gives "20:00".
                long now = System.currentTimeMillis();
                date = new Date(date.getTime() - (localZone.getOffset(now) - localZone.getOffset(date.getTime())));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputFormat.format(date);
    }

    public static void startUpdateCheck(DeviceItem device, ProgressListener listener) {
        // Cleared here so that a stop requested for an earlier check does not block the new
        // poller.
        updateRunning = false;
        if (listener != null) {
            listener.onStart();
        }

        startUpdate(device, new ResponseCallback() {
            @Override
            public void onFailure(Exception exception) {
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void onSuccess(final Object object) {
                new PollingChecker(device, listener).poll();
            }
        });
    }

    /**
     * Each request chains the next one from its callback, 500 ms later. failCount counts
     * consecutive transport failures.
     */
    private static class PollingChecker {
        /**
         * Bound to the main looper, so each requestStatus runs on the main thread 500 ms after
         * poll. Listener calls happen inside the HTTP callbacks, on whatever thread HttpClient
         * uses.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private DeviceItem device;
        private ProgressListener listener;
        private int failCount = 0;
        UpdateStatus currentStatus;

        public PollingChecker(DeviceItem device, ProgressListener listener) {
            this.device = device;
            this.listener = listener;
            System.currentTimeMillis();
        }

        public synchronized void poll() {
            if (updateRunning) {
                return;
            }

            // Posting instead of sleeping keeps the 500 ms wait off the HTTP callback thread.
            handler.postDelayed(this::requestStatus, 500);
        }

        private synchronized void requestStatus() {
            queryUpdateStatus(this.device, new ResponseCallback() {
                @Override
                public void onFailure(Exception exception) {
                    // Ten transport failures in a row report onItemCancelled(null, null) and stop
                    // polling, so the listener must accept null arguments.
                    PollingChecker.this.failCount = PollingChecker.this.failCount + 1;
                    if (PollingChecker.this.failCount >= 10) {
                        if (PollingChecker.this.listener != null) {
                            PollingChecker.this.listener.onItemCancelled(null, null);
                        }
                    } else {
                        PollingChecker.this.poll();
                    }
                }

                @Override
                public void onSuccess(Object object) {
                    if (object == null) {
                        return;
                    }
                    // A null or empty reply ends polling without any listener call and without
                    // touching failCount.
                    String text = ((HttpResponse) object).text;
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    // Any non-empty reply, even one that does not parse, resets the transport
                    // failure count.
                    PollingChecker.this.failCount = 0;
                    UpdateStatus status = UpdateStatus.parse(text);
                    // A reply that is not a JSON object, such as "unknown command", gives a null
                    // status; that case reports onProgress() and stops polling.
                    if (status != null && (text == null || !text.trim().toLowerCase().equals("unknown command"))) {
                        // Completion is inferred when an earlier reply had every item downloaded
                        // (count == dcount > 0) and the new reply reports count 0. At this point
                        // currentStatus still holds the previous reply, because the shift happens below.
                        if (PollingChecker.this.currentStatus != null && PollingChecker.this.currentStatus.count > 0 && PollingChecker.this.currentStatus.count == PollingChecker.this.currentStatus.downloadCount && status.count == 0) {
                            // For example, a previous reply with count 3 and dcount 3 followed by
                            // a new reply with count 0 gives onCompleted and stops polling;
                            // currentStatus keeps the earlier reply.
                            if (PollingChecker.this.listener != null) {
                                PollingChecker.this.listener.onCompleted();
                            }
                        } else {
                            PollingChecker.this.currentStatus = status;
                            // Status 6 reports onCompleted, 2 and 5 report onItemCancelled, and 8
                            // reports onCancelled, and each of these stops polling. Any other
                            // value goes to onItemFailed with the raw text, and this is the only
                            // branch that polls again.
                            if (status.status == 6) {
                                if (PollingChecker.this.listener != null) {
                                    PollingChecker.this.listener.onCompleted();
                                }
                            } else if (status.status == 2) {
                                if (PollingChecker.this.listener != null) {
                                    PollingChecker.this.listener.onItemCancelled(status, text);
                                }
                            } else if (status.status == 8) {
                                if (PollingChecker.this.listener != null) {
                                    PollingChecker.this.listener.onCancelled();
                                }
                            } else if (status.status == 5) {
                                if (PollingChecker.this.listener != null) {
                                    PollingChecker.this.listener.onItemCancelled(status, text);
                                }
                            } else {
                                if (PollingChecker.this.listener != null) {
                                    PollingChecker.this.listener.onItemFailed(status, text);
                                }
                                PollingChecker.this.poll();
                            }
                        }
                    } else if (PollingChecker.this.listener != null) {
                        PollingChecker.this.listener.onProgress();
                    }
                }
            });
        }
    }
}
