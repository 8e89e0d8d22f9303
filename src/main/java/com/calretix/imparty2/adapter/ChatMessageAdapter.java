/*
 * Binds Message items into the shared row layout. It adds a date separator when the day differs
 * from the previous message and a group sender label, then fills the sent or received section
 * depending on isOutgoing. bindContent picks the media layout by payload type (chat, group,
 * image, audio, video, file). It shows the local file when Storage.resolveMessageFile points at an
 * existing file, and a thumbnail with a download control otherwise. Listeners created on each bind
 * carry the adapter and the message or file into download, playback and open handlers. The
 * message's progress drives the progress bars in every media branch.
 */
package com.calretix.imparty2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.View;

import com.calretix.imparty2.AppUtils;
import com.calretix.imparty2.R;
import com.calretix.imparty2.data.BitmapUtils;
import com.calretix.imparty2.data.Message;
import com.calretix.imparty2.data.MessagePayload;
import com.calretix.imparty2.data.Storage;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class ChatMessageAdapter extends MessageAdapter<Message> {
    
    /**
     * One player is shared by all rows; only the row whose message id equals playingMessageId
     * reads its duration and position.
     */
    MediaPlayer player = new MediaPlayer();
    /**
     * Compared against each audio message's id to decide which row shows the stop icon and the
     * live position.
     */
    String playingMessageId = "";
    
    public ChatMessageAdapter(Context context) {
        super(context);
    }
    
    protected void bindMessage(int position, MessageViewHolder holder) {
        Message message = getItem(position);
        
        // Hidden first, then shown again below if the message has a uid.
        holder.groupLayout.setVisibility(View.GONE);
        
        // Compares this message's formatted date with the previous one. For example, 23:59 and
        // 00:01 on consecutive days format differently, so the later row shows the separator.
        if (position != 0) {
            Date time = new Date(message.time);
            Date previousTime = new Date(getItem(position -1).time);
            
            // Check if it's another day - and break in the chat window
            DateFormat format = android.text.format.DateFormat.getDateFormat(context);
            if (!format.format(time).equals(format.format(previousTime))) {
                holder.infoLayout.setVisibility(View.VISIBLE);
                holder.infoText.setText(android.text.format.DateFormat.getDateFormat(context).format(time));
            } else {
                holder.infoLayout.setVisibility(View.GONE);
            }
        } else {
            // The first row always shows its date, because it has no predecessor to compare with.
            Date time = new Date(message.time);
            holder.infoLayout.setVisibility(View.VISIBLE);
            holder.infoText.setText(android.text.format.DateFormat.getDateFormat(context).format(time));
        }

        // A null or empty uid hides the group label; otherwise it shows the sender's display text
        // in the color from getColor.
        if (message.uid == null || message.uid.equals("")) {
            holder.groupLayout.setVisibility(View.GONE);
        } else {
            holder.groupLayout.setVisibility(View.VISIBLE);
            
            holder.displayText.setText(message.display);
            holder.displayText.setTextColor(message.getColor());
        }
        
        // isOutgoing selects the sent section, and the other section is always hidden, so a
        // recycled row shows only one side.
        if (message.isOutgoing()) {
            holder.recvLayout.setVisibility(View.GONE);
            holder.sendLayout.setVisibility(View.VISIBLE);
            holder.sendTime.setText(android.text.format.DateFormat.getTimeFormat(context).format(new Date(message.time)));
            
            // Status 0 clears the icon, and 1, 2 and 20 map to the sent, delivered and error
            // drawables; any other value leaves the icon the recycled row already had.
            if (message.status == 0) {
                holder.statusIcon.setImageBitmap(null);
            } else if (message.status == 1) {
                holder.statusIcon.setImageResource(R.drawable.message_send);
            } else if (message.status == 2) {
                holder.statusIcon.setImageResource(R.drawable.message_delivered);
            } else if (message.status == 20) {
                holder.statusIcon.setImageResource(R.drawable.message_error);
            }

            // The button is hidden only on the sent path.
            holder.button.setVisibility(View.GONE);
            bindContent(message, holder.sendMedia);
        } else {
            holder.recvLayout.setVisibility(View.VISIBLE);
            holder.sendLayout.setVisibility(View.GONE);
            holder.recvTime.setText(android.text.format.DateFormat.getTimeFormat(context).format(new Date(message.time)));

            bindContent(message, holder.recvMedia);
        }
    }

    void bindContent(final Message message, MediaViewHolder holder) {
        // The payload's type string selects the branch below.
        MessagePayload payload = message.getPayload();
        
        // Text messages hide the whole media stub and clear any drawable left by a recycled media
        // row; group messages replace the text with describeMessage's summary.
        if (payload.type.equals("chat") || payload.type.equals("group")) {
            holder.messageText.setText(message.text);
            
            if (payload.type.equals("group")) {
                holder.messageText.setText(MessagePayload.describeMessage(context, payload));
            }
            
            holder.messageText.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, 0, 0);
            holder.root.setVisibility(View.GONE);
        } else {
            // For media types, the text line shows the payload size formatted by
            // AppUtils.formatBytes.
            holder.messageText.setText(AppUtils.formatBytes(payload.size));

            if (payload.type.equals("image")) {
                holder.messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_picture, 0, 0, 0);
                holder.root.setVisibility(View.VISIBLE);
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.audioLayout.setVisibility(View.GONE);
                holder.fileLayout.setVisibility(View.GONE);
                
                // The local file takes priority: when it exists and decodes, the scaled bitmap is
                // shown and tapping the layout opens it through ImageClickListener.
                File file = Storage.resolveMessageFile(payload);
                Bitmap bm = null;
                if (file.exists()) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = 4;
                    holder.downloadButton.setVisibility(View.GONE);
                    // Create smaller size
                    bm = BitmapUtils.decodeScaledFile(file.getAbsolutePath(), 200);
                    
                    if (bm != null) {
                        holder.imageLayout.setClickable(true);
                        holder.mediaImage.setImageBitmap(bm);
                        holder.imageLayout.setOnClickListener( new ImageClickListener(this, file));
                    }
                }
                
                // Reached when there is no local file or the decode returned null: the payload
                // data is decoded as a thumbnail, and the download button uses
                // ImageDownloadListener.
                if (bm == null) {
                    // Use the thumbnail bitmap
                    holder.mediaImage.setImageBitmap(AppUtils.decodeBitmap(payload.data));
                    // A recycled row may still hold another message's ImageClickListener
                    holder.imageLayout.setOnClickListener(null);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.downloadButton.setImageResource(R.drawable.ic_download);
                    holder.downloadButton.setOnClickListener(new ImageDownloadListener(this, message));
                }
                
                // Any nonzero progress below 100 marks a transfer in progress. The cancel icon
                // and the bar appear, indeterminate for -1. For example, 40 shows 40 on the bar,
                // while 0, or 100 and above, hides it.
                if (message.progress != 0 && message.progress < 100) {
                    holder.downloadButton.setImageResource(R.drawable.ic_cancel);
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                    if (message.progress == -1) {
                        holder.downloadProgress.setIndeterminate(true);
                    } else {
                        holder.downloadProgress.setIndeterminate(false);
                        holder.downloadProgress.setProgress(message.progress);
                    }
                } else {
                    holder.downloadProgress.setVisibility(View.GONE);                    
                }
                
            } else if (payload.type.equals("audio")) {
                // For audio, the data field holds the length as text; a value that does not parse
                // leaves the length at 0.
                int length = 0;
                try {
                    length = Integer.parseInt(payload.data);
                } catch (Exception e) {
                }

                holder.messageText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_action_record, 0, 0, 0);
                holder.root.setVisibility(View.VISIBLE);
                holder.imageLayout.setVisibility(View.GONE);
                holder.audioLayout.setVisibility(View.VISIBLE);
                holder.fileLayout.setVisibility(View.GONE);
                
                File file = Storage.resolveMessageFile(payload);
                holder.audioPosition.setText(AppUtils.formatDuration(0));
                // Only the row matching playingMessageId shows stop, the player's duration as the
                // seek maximum and its current position; other rows show play at position 0.
                if (file.exists()) {
                    holder.audioSeek.setVisibility(View.VISIBLE);

                    if (playingMessageId.equals(message.id)) {
                        holder.audioToggle.setImageResource(R.drawable.ic_action_stop);
                        holder.audioSeek.setMax(player.getDuration());
                        holder.audioSeek.setProgress(player.getCurrentPosition());
                        holder.audioPosition.setText(AppUtils.formatDuration(player.getCurrentPosition()));
                    } else {
                        holder.audioToggle.setImageResource(R.drawable.ic_action_play);
                        holder.audioSeek.setProgress(0);
                    }
                } else {
                    // Without the local file, the seek bar stays visible and the toggle shows the
                    // download icon.
                    holder.audioSeek.setVisibility(View.VISIBLE);
                    holder.audioToggle.setImageResource(R.drawable.ic_download);
                }
                holder.audioLength.setText(AppUtils.formatDuration(length));
                
                // The same listener is attached whether or not the file exists; it receives both
                // the file and the message.
                holder.audioToggle.setOnClickListener(new AudioClickListener(this, file, message));
                
                // The same transfer rule as for images, applied to the audio toggle and its own
                // progress bar.
                if (message.progress != 0 && message.progress < 100) {
                    holder.audioToggle.setImageResource(R.drawable.ic_cancel);
                    holder.audioDownloadProgress.setVisibility(View.VISIBLE);
                    if (message.progress == -1) {
                        holder.audioDownloadProgress.setIndeterminate(true);
                    } else {
                        holder.audioDownloadProgress.setIndeterminate(false);
                        holder.audioDownloadProgress.setProgress(message.progress);
                    }
                } else {
                    holder.audioDownloadProgress.setVisibility(View.GONE);                    
                }
            } else if (payload.type.equals("video")) {
                // Video data is split at the first colon, and the text after it is the embedded
                // thumbnail used when there is no local file.
                final String thumbnail = payload.data.substring(payload.data.indexOf(":") + 1);

                holder.messageText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_info_video, 0, 0, 0);
                holder.root.setVisibility(View.VISIBLE);
                holder.imageLayout.setClickable(true);
                holder.imageLayout.setOnClickListener(null);
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.audioLayout.setVisibility(View.GONE);
                holder.fileLayout.setVisibility(View.GONE);

                holder.downloadButton.setVisibility(View.VISIBLE);
                final File file = Storage.resolveMessageFile(payload);
                
                // With the file present, the thumbnail comes from the video itself and the button
                // plays it; otherwise the embedded thumbnail is shown and the button downloads.
                if (file.exists()) {
                    holder.downloadButton.setImageResource(R.drawable.ic_action_play);
                    holder.mediaImage.setImageBitmap(AppUtils.loadVideoThumbnail(file.getAbsolutePath()));
                    holder.downloadButton.setOnClickListener(new VideoClickListener(this, file));
                } else {
                   holder.downloadButton.setImageResource(R.drawable.ic_download);
                   holder.mediaImage.setImageBitmap(AppUtils.decodeBitmap(thumbnail));
                   holder.downloadButton.setOnClickListener(new VideoDownloadListener(this, message));
                }
                
                // The same transfer rule, reusing the image layout's download button and progress
                // bar.
                if (message.progress != 0 && message.progress < 100) {
                    holder.downloadButton.setImageResource(R.drawable.ic_cancel);
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                    if (message.progress == -1) {
                        holder.downloadProgress.setIndeterminate(true);
                    } else {
                        holder.downloadProgress.setIndeterminate(false);
                        holder.downloadProgress.setProgress(message.progress);
                    }
                } else {
                    holder.downloadProgress.setVisibility(View.GONE);                    
                }
            } else if (payload.type.equals("file")) {
                holder.root.setVisibility(View.VISIBLE);
                holder.imageLayout.setVisibility(View.GONE);
                holder.audioLayout.setVisibility(View.GONE);
                holder.fileLayout.setVisibility(View.VISIBLE);

                // The name comes from the resolved local path, so it shows even before the file
                // exists.
                File file = Storage.resolveMessageFile(payload);
                holder.fileName.setText(file.getName());
                
                // Exactly one of the download and open buttons is visible, depending on whether
                // the file exists.
                if (file.exists()) {
                    holder.fileDownloadButton.setVisibility(View.GONE);
                    holder.actionButton.setVisibility(View.VISIBLE);
                } else {                   
                    holder.fileDownloadButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setVisibility(View.GONE);
                }
                holder.fileDownloadButton.setOnClickListener(new FileDownloadListener(this, message));
                holder.actionButton.setOnClickListener(new FileOpenListener(this, file));
                
                // This runs after the presence check, so during a transfer the cancel icon and the
                // download button replace the open button even when the file exists.
                if (message.progress != 0 && message.progress < 100) {
                    holder.fileDownloadButton.setImageResource(R.drawable.ic_cancel);
                    holder.fileDownloadButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setVisibility(View.GONE);

                    holder.fileProgress.setVisibility(View.VISIBLE);
                    if (message.progress == -1) {
                        holder.fileProgress.setIndeterminate(true);
                    } else {
                        holder.fileProgress.setIndeterminate(false);
                        holder.fileProgress.setProgress(message.progress);
                    }
                } else {
                    holder.fileDownloadButton.setImageResource(R.drawable.ic_download);
                    holder.fileProgress.setVisibility(View.GONE);                    
                }
            }
        }
    }
}
