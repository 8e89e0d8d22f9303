/*
 * Holds one chat message, converts it to and from a Bundle or a JSON object, and derives display
 * data from it. The text is parsed lazily into a MessagePayload whose type decides the preview
 * string. Status picks an icon and whether the message is outgoing; the display name picks a
 * colour.
 */
package com.calretix.imparty2.data;

import android.content.Context;
import android.os.Bundle;

import com.calretix.json.JsonException;
import com.calretix.json.JsonObject;
import com.calretix.imparty2.R;

public class Message {
    public String contact;

    public String display = "";
    public String uid = "";

    public String id;

    public long time;

    public String text;

    public int status;

    public int progress;

    private MessagePayload payload;

    public boolean isOutgoing() {
        // Only statuses 10 and 11 are excluded; every other value, including 0, counts as
        // outgoing.
        return status != 10 && status != 11;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("_id", id);
        bundle.putString("message", text);
        bundle.putString("contact", contact);
        // Numbers travel as strings and restoreFromBundle parses them back; progress and the
        // parsed payload are not stored.
        bundle.putString("time", String.valueOf(time));
        bundle.putString("status", String.valueOf(status));
        bundle.putString("display", display);
        bundle.putString("uid", uid);
        return bundle;
    }

    public void restoreFromBundle(Bundle bundle) {
        this.id = bundle.getString("_id");
        this.text = bundle.getString("message");
        this.contact = bundle.getString("contact");
        this.display = bundle.getString("display");
        this.uid = bundle.getString("uid");
        // parseLong and parseInt throw NumberFormatException when a key is absent, so the bundle
        // must carry both time and status.
        this.time = Long.parseLong(bundle.getString("time"));
        this.status = Integer.parseInt(bundle.getString("status"));
    }

    public static Message fromBundle(Bundle bundle) {
        Message res = new Message();
        res.restoreFromBundle(bundle);
        return res;
    }

    public static Message fromJson(JsonObject json) {
        Message res = new Message();
        try {
            // Status is not read and stays 0. If a getString throws JsonException, the fields
            // after it keep their defaults and the partly filled message is still returned.
            res.id = json.getString("_id");
            res.text = json.getString("message");
            res.contact = json.getString("contact");
            res.display = json.getString("display");
            res.uid = json.getString("uid");
            res.time = Long.parseLong(json.getString("time"));
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return res;
    }

    public MessagePayload getPayload() {
        // Parsed once and cached, so a later change to text does not reach the payload.
        if (payload == null) {
            payload = new MessagePayload(text);
        }
        return payload;
    }

    public static int getStatusIcon(int status) {
        return status == 0 ? R.drawable.ic_message_waiting : status == 1 ? R.drawable.message_send
                : status == 2 ? R.drawable.message_delivered : R.drawable.message_incoming;
    }

    public String getChatText() {
        return (getPayload().type.equals("chat") ? getPayload().data : "");
    }

    public String getPreview(Context context) {
        return getPreview(context, 35);
    }

    public String getPreview(Context context, int trimSize) {
        MessagePayload payload = getPayload();

        if (payload.type.equals("chat")) {
            // Raw message type
            if (payload.data == null) {
                return "";
            } else {
                // Newlines become spaces. With the default size of 35, a 50-character text returns
                // its first 35 characters plus "...", 38 in all.
                String text = payload.data.replace("\n", " ");

                if (trimSize <= 0) {
                    return text;
                }

                if (text.length() > trimSize) {
                    return text.substring(0, trimSize) + "...";
                } else {
                    return text;
                }
            }
        } else if (payload.type.equals("image")) {
            return "Imagen";
        } else if (payload.type.equals("audio")) {
            return "Audio";
        } else if (payload.type.equals("video")) {
            return "Video";
        } else if (payload.type.equals("group")) {
            // Group payloads are described by MessagePayload.describeMessage; file payloads show
            // their data unchanged.
            return MessagePayload.describeMessage(context, payload);
        } else if (payload.type.equals("file")) {
            return payload.data;
        } else {
            return "";
        }
    }

    public int getColor() {
        int colors[] = new int[]{
                0xFF54C247,
                0xFF00B8E0,
                0xFF2E0099,
                0xFFFC7AB0,
                0xFFFCC975,
                0xFFF7DB17,
                0xFF6F1E41
        };
        // The display name's hash picks one of seven colours, so a name always gets the same one;
        // a hash of 10 gives index 3.
        return colors[Math.abs(display.hashCode()) % colors.length];
    }
}
