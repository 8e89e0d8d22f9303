/*
 * Holds one chat message, converts it to and from a Bundle or a JSON object, and derives display
 * data from it. The text is parsed lazily into a MessagePayload whose type decides the preview
 * string. Status picks an icon and whether the message is displayable; the display name picks a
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

    public int extraFlags;

    private MessagePayload sender;

    public boolean isDisplayable() {
        // Only statuses 10 and 11 are excluded; every other value, including 0, counts as
        // displayable.
        return status != 10 && status != 11;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("_id", id);
        bundle.putString("message", text);
        bundle.putString("contact", contact);
        // Numbers travel as strings and restoreFromBundle parses them back; extraFlags and the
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

    public static Message fromJson(JsonObject obj) {
        Message res = new Message();
        try {
            // Status is not read and stays 0. If a getString throws JsonException, the fields
            // after it keep their defaults and the partly filled message is still returned.
            res.id = obj.getString("_id");
            res.text = obj.getString("message");
            res.contact = obj.getString("contact");
            res.display = obj.getString("display");
            res.uid = obj.getString("uid");
            res.time = Long.parseLong(obj.getString("time"));
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return res;
    }

    public MessagePayload getSender() {
        // Parsed once and cached, so a later change to text does not reach the payload.
        if (sender == null) {
            sender = new MessagePayload(text);
        }
        return sender;
    }

    public static int getStatusIcon(int status) {
        return status == 0 ? R.drawable.ic_message_waiting : status == 1 ? R.drawable.message_send
                : status == 2 ? R.drawable.message_delivered : R.drawable.message_incoming;
    }

    public String getChatText() {
        return (getSender().type.equals("chat") ? getSender().data : "");
    }

    public String getPreview(Context context) {
        return getPreview(context, 35);
    }

    public String getPreview(Context context, int trimSize) {
        MessagePayload sender = getSender();

        if (sender.type.equals("chat")) {
            // Raw message type
            if (sender.data == null) {
                return "";
            } else {
                // Newlines become spaces. With the default size of 35, a 50-character text returns
                // its first 35 characters plus "...", 38 in all.
                String text = sender.data.replace("\n", " ");

                if (trimSize <= 0) {
                    return text;
                }

                if (text.length() > trimSize) {
                    return text.substring(0, trimSize) + "...";
                } else {
                    return text;
                }
            }
        } else if (sender.type.equals("image")) {
            return "Imagen";
        } else if (sender.type.equals("audio")) {
            return "Audio";
        } else if (sender.type.equals("video")) {
            return "Video";
        } else if (sender.type.equals("group")) {
            // Group payloads are described by MessagePayload.describeMessage; file payloads show
            // their data unchanged.
            return MessagePayload.describeMessage(context, sender);
        } else if (sender.type.equals("file")) {
            return sender.data;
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
