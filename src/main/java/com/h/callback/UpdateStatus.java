/*
 * Parses one JSON status reply into a plain holder with count, downloadCount (from dcount),
 * progress, result and status. Each key is optional, and an absent one leaves its field at 0. A
 * reply that is not a JSON object, or that has a non-numeric value under a numeric key, makes
 * parse print the error and return null.
 */
package com.h.callback;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateStatus {
    public int count;
    public int downloadCount;
    public int progress;
    public int result;
    public int status;

    public static UpdateStatus parse(String input) {
        UpdateStatus status = new UpdateStatus();

        try {
            JSONObject object = new JSONObject(input);
            if (object.has("status")) {
                status.status = object.getInt("status");
            }
            if (object.has("count")) {
                status.count = object.getInt("count");
            }
            if (object.has("dcount")) {
                status.downloadCount = object.getInt("dcount");
            }
            // These keys are read and then discarded. The getInt calls still throw on a
            // non-numeric value, which makes the whole parse return null.
            if (object.has("tsize")) {
                object.getInt("tsize");
            }
            if (object.has("dsize")) {
                object.getInt("dsize");
            }
            if (object.has("csize")) {
                object.getInt("csize");
            }
            if (object.has("progress")) {
                status.progress = object.getInt("progress");
            }
            if (object.has("name")) {
                object.getString("name");
            }
            if (object.has("ver")) {
                object.getString("ver");
            }
            if (object.has("new_ver")) {
                object.getString("new_ver");
            }
            if (object.has("wsize")) {
                object.getInt("wsize");
            }
            if (object.has("result")) {
                status.result = object.getInt("result");
            }
            return status;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
