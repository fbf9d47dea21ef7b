/*
 * Drives a device firmware update over HTTP and turns the device's replies into UpdateListener
 * events. startUpdate sends the start command, then a StatusPoller repeatedly queries the update
 * status and maps each reply code to an event. The code that reports a download start hands off to
 * a ProgressPoller, which queries the download percent until it reports 100 or fails four times.
 * Each poll sleeps 500 ms and sends the next request from the previous request's callback, so each
 * poller has one request in flight, and the static cancelled flag stops all of them.
 */
package com.h.callback;

import android.util.Log;

import com.data.model.DeviceItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpClient.ResponseCallback;
import com.galsaza.utils.http.HttpResponse;
import com.wiimu.util.AppLogger;

import org.json.JSONObject;

public class FirmwareUpdater {
    /**
     * Shared by every poller of every update. startUpdate clears it, and polls and success
     * callbacks stop once it is true.
     */
    private volatile static boolean cancelled = false;

    /**
     * Each of the three query helpers builds the device URL from dev.ip, passes it through
     * HttpClient.toSecureUrl, and issues an asynchronous GET whose reply goes to cb.
     */
    private static void queryPercent(DeviceItem dev, ResponseCallback cb) {
        HttpClient manager = HttpClient.forDevice(dev);
        String baseUrl = String.format("http://%s/httpapi.asp?command=getMvRomDownloadV2Status", dev.ip);
        baseUrl = HttpClient.toSecureUrl(dev, baseUrl);
        log("onUpdatePercentChecking  entry url==>" + baseUrl);
        manager.get(baseUrl, cb);
    }

    private static void queryStart(DeviceItem dev, ResponseCallback cb) {
        HttpClient manager = HttpClient.forDevice(dev);
        String baseUrl = String.format("http://%s/httpapi.asp?command=getMvRemoteUpdateStart", dev.ip);
        baseUrl = HttpClient.toSecureUrl(dev, baseUrl);
        log("onUpdteStart  entry url==>" + baseUrl);
        manager.get(baseUrl, cb);
    }

    private static void queryStatus(DeviceItem dev, ResponseCallback cb) {
        HttpClient manager = HttpClient.forDevice(dev);
        String baseUrl = String.format("http://%s/httpapi.asp?command=getMvRemoteUpdateStatus", dev.ip);
        log("onUpdateStatusChecking  entry url==>" + baseUrl);
        manager.get(HttpClient.toSecureUrl(dev, baseUrl), cb);
    }

    private static void log(String msg) {
        Log.v("VERSION_CHECKER", msg);
    }

    public static void startUpdate(DeviceItem dev, UpdateListener listener) {
        // Cleared before the start request so that a flag left over from an earlier run does not
        // stop the new pollers.
        cancelled = false;
        if (listener != null) {
            listener.onStart();
        }

        queryStart(dev, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                // Status polling begins only after the start command succeeds; on failure, onError
                // is reported and nothing is polled.
                new StatusPoller(dev, listener).pollStatus();
            }

            @Override
            public void onFailure(Exception e) {
                if (listener != null) {
                    listener.onError();
                }
            }
        });
    }

    private static class ProgressPoller {
        /**
         * currentProgress holds the latest reported percent and lastProgress the one before it; -1
         * means none has been reported yet.
         */
        private int currentProgress = -1;
        private int lastProgress = -1;
        private DeviceItem device;
        private int failCount = 0;
        private UpdateListener listener;
        ResponseCallback progressCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                // A null or empty reply ends polling silently: no event is sent and poll is not
                // called again.
                if (object == null) {
                    return;
                }

                String responseText = ((HttpResponse) object).text;
                if (StringUtils.isEmpty(responseText)) {
                    return;
                }

                // Only a reply that parses resets failCount.
                if (cancelled) {
                    return;
                }

                try {
                    JSONObject responseJson = new JSONObject(responseText);
                    if (responseJson.has("progress")) {
                        int progress = responseJson.getInt("progress");
                        lastProgress = currentProgress;
                        currentProgress = progress;
                        // Reaching 100 reports onProgress(100) and returns without polling, which
                        // ends the download phase. For example, replies of 40, 75 and 100 give
                        // onProgress(40), onProgress(75) and onProgress(100).
                        if (lastProgress == 100 || currentProgress == 100) {
                            if (listener != null) {
                                listener.onProgress(100);
                            }
                            return;
                        }

                        if (listener != null) {
                            listener.onProgress(progress);
                        }
                    }

                    // A parsed reply with no progress key still resets failCount and keeps
                    // polling.
                    failCount = 0;
                    poll();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    failCount++;
                    // Four failures in a row end polling with onTimeout; replies that throw while
                    // being handled count together with transport errors. Fewer failures retry
                    // after the usual 500 ms.
                    if (failCount >= 4) {
                        log("onUpdatePercent failed...... ");
                        if (listener != null) {
                            listener.onTimeout();
                        }
                    } else {
                        poll();
                    }
                }
            }

            @Override
            public void onFailure(Exception exception) {
                failCount++;
                if (failCount >= 4) {
                    if (listener != null) {
                        listener.onTimeout();
                    }
                } else {
                    poll();
                }
            }
        };

        public ProgressPoller(DeviceItem device, UpdateListener listener) {
            this.device = device;
            this.listener = listener;
            if (listener != null) {
                listener.onChecking();
            }
        }

        public synchronized void poll() {
            if (cancelled) {
                return;
            }

            try {
                // Blocks the calling thread for 500 ms; after the first poll, that is the thread
                // delivering the previous reply. An interrupt only shortens the wait.
                Thread.sleep(500L);
            } catch (Exception e) {
            }

            queryPercent(device, progressCallback);
            if (cancelled && listener != null) {
                listener.onPollTick();
            }
        }
    }

    /**
     * Polls the update status and, being an UpdateListener itself, forwards each event to the
     * wrapped listener with a null check, so reply handling can call its own on* methods.
     */
    static class StatusPoller implements UpdateListener {
        private int errorCount = 0;
        /**
         * stallCount counts "22" replies since the last "25", "40" or "32" reply; other codes
         * leave it unchanged, so the counted replies need not be consecutive.
         */
        private int stallCount = 0;
        private DeviceItem device;
        private UpdateListener listener;
        ResponseCallback statusCallback = new ResponseCallback() {
            @Override
            public void onFailure(Exception exception) {
                // Four transport failures in a row go straight to listener.onStalled and stop
                // polling; any non-empty reply resets errorCount.
                errorCount++;
                if (errorCount >= 4) {
                    if (listener != null) {
                        listener.onStalled();
                    }
                } else {
                    pollStatus();
                }
            }

            @Override
            public void onSuccess(Object object) {
                if (object == null) {
                    return;
                }
                if (cancelled) {
                    return;
                }

                String responseText = ((HttpResponse) object).text;
                if (StringUtils.isEmpty(responseText)) {
                    return;
                }

                AppLogger.log("Acme", "onUpdateStatus continue ==>" + responseText);
                errorCount = 0;
                // Reply codes "10", "25" and "40" report an event and keep polling. Codes "20",
                // "31" and "32" report an event and stop. A "22" keeps polling until its fourth
                // count, which reports onStalled and stops. Any other text just polls again.
                if (responseText.equals("10")) {
                    onPrepared();
                } else if (responseText.equals("20")) {
                    onInstalling();
                    return;
                } else if (responseText.equals("25")) {
                    stallCount = 0;
                    onVerifying();
                } else if (responseText.equals("40")) {
                    stallCount = 0;
                    onComplete();
                } else if (responseText.equals("22")) {
                    // For example, the replies 22, 22, 10, 22, 22 stall on the last one, because
                    // "10" does not reset the count.
                    stallCount++;
                    if (stallCount >= 4) {
                        onStalled();
                        return;
                    }
                } else if (responseText.equals("31")) {
                    onWriting();
                    return;
                } else if (responseText.equals("32")) {
                    stallCount = 0;
                    onDownloadStart();
                    return;
                }

                pollStatus();
            }
        };

        public StatusPoller(DeviceItem device, UpdateListener listener) {
            this.device = device;
            this.listener = listener;
        }

        @Override
        public void onTimeout() {
            if (listener != null) {
                listener.onTimeout();
            }
        }

        @Override
        public void onVerifying() {
            if (listener != null) {
                listener.onVerifying();
            }
        }

        @Override
        public void onChecking() {
            if (listener != null) {
                listener.onChecking();
            }
        }

        @Override
        public void onStart() {
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        public void onError() {
            if (listener != null) {
                listener.onError();
            }
        }

        @Override
        public void onProgress(int progress) {
            if (listener != null) {
                listener.onProgress(progress);
            }
        }

        @Override
        public void onPollTick() {
            if (listener != null) {
                listener.onPollTick();
            }
        }

        @Override
        public void onWriting() {
            if (listener != null) {
                listener.onWriting();
            }
        }

        @Override
        public void onStalled() {
            if (listener != null) {
                listener.onStalled();
            }
        }

        @Override
        public void onInstalling() {
            if (listener != null) {
                listener.onInstalling();
            }
        }

        @Override
        public void onPrepared() {
            if (listener != null) {
                listener.onPrepared();
            }
        }

        @Override
        public void onDownloadStart() {
            if (listener != null) {
                listener.onDownloadStart();
                // The download phase runs only when a listener exists; with a null listener no
                // ProgressPoller starts, and StatusPoller has already stopped after the "32"
                // reply.
                new ProgressPoller(device, listener).poll();
            }
        }

        @Override
        public void onComplete() {
            if (listener != null) {
                listener.onComplete();
            }
        }

        /**
         * Like ProgressPoller.poll, this sleeps 500 ms on the calling thread before the request.
         * onPollTick fires right after the request is sent, not when its reply arrives.
         */
        public synchronized void pollStatus() {
            if (cancelled) {
                return;
            }

            try {
                Thread.sleep(500L);
            } catch (Exception e) {
            }

            // The request is asynchronous; statusCallback schedules the next poll. Each poll
            // ticks the listener's simulated download progress.
            queryStatus(device, statusCallback);
            if (!cancelled) {
                onPollTick();
            }
        }
    }

    /**
     * StatusPoller implements this interface to forward events, so every method added here must
     * also be forwarded there.
     */
    public interface UpdateListener {
        void onError();
        void onProgress(int progress);
        void onPollTick();
        void onStalled();
        void onWriting();
        void onComplete();
        void onPrepared();
        void onChecking();
        void onTimeout();
        void onDownloadStart();
        void onInstalling();
        void onVerifying();
        void onStart();
    }
}
