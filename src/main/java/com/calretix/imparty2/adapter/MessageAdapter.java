/*
 * Base adapter for chat-message rows. Each row uses one item_message layout holding received,
 * sent, info and group sections, and subclasses fill them in bindMessage. getView builds a
 * MessageViewHolder once per inflated row, inflating both media ViewStubs, then delegates binding
 * and paints selected positions as pressed. Selection is a set of positions changed by setSelected
 * and toggleSelected and cleared by exitMultiMode; multiMode only decides whether setSelected
 * redraws.
 */
package com.calretix.imparty2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calretix.imparty2.R;

import java.util.HashSet;
import java.util.Set;

public abstract class MessageAdapter<T> extends ObjectListAdapter<T> {	
	/**
	 * Set by enterMultiMode and cleared by exitMultiMode; only setSelected reads it.
	 */
	private boolean multiMode;
	/**
	 * Holds list positions rather than items, so a stored index refers to whatever item is at that
	 * position.
	 */
	private HashSet<Integer> selected = new HashSet<Integer>();
    
    public MessageAdapter(Context context) {
        super(context, R.layout.item_message);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHolder viewHolder;

		// A ViewStub can be inflated only once, so both media stubs are inflated here for new rows
		// only; recycled rows reuse the holder stored in the tag.
		if (convertView == null) {
	        convertView = createView();
	        viewHolder = new MessageViewHolder();
	    	
			viewHolder.recvLayout = (LinearLayout) convertView.findViewById(R.id.message_recv);
			viewHolder.sendLayout = (LinearLayout) convertView.findViewById(R.id.message_send);
			viewHolder.infoLayout = (LinearLayout) convertView.findViewById(R.id.info_message);
			viewHolder.groupLayout = (LinearLayout) convertView.findViewById(R.id.group);
			
			viewHolder.sendTime = (TextView) convertView.findViewById(R.id.send_time);
			viewHolder.recvTime = (TextView) convertView.findViewById(R.id.recv_time);
			viewHolder.infoText = (TextView) convertView.findViewById(R.id.info_text);
	        
			viewHolder.displayText = (TextView) convertView.findViewById(R.id.display);
			
			viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.imageView1);

			viewHolder.button = (Button) convertView.findViewById(R.id.button1);

			View inflated = ((ViewStub) convertView.findViewById(R.id.media_recv)).inflate();
			viewHolder.recvMedia = new MediaViewHolder(inflated);
        
			// The message text views are looked up from the whole row rather than from the
			// inflated stub view.
			viewHolder.recvMedia.messageText = (TextView) convertView.findViewById(R.id.recv_message);
			
			inflated = ((ViewStub) convertView.findViewById(R.id.media_send)).inflate();
			viewHolder.sendMedia = new MediaViewHolder(inflated);
        
			viewHolder.sendMedia.messageText = (TextView) convertView.findViewById(R.id.send_message);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MessageViewHolder) convertView.getTag();
		}

		bindMessage(position, viewHolder);
		
		// The selector is reassigned on every bind and its state forced: pressed for selected
		// positions, and the negated attribute (not pressed) otherwise. This way a recycled row
		// drops an old highlight.
		convertView.setBackgroundResource(R.drawable.selector_list_multimode);
		if (selected.contains(position)) {
			convertView.getBackground().setState(new int[] { android.R.attr.state_pressed });
		} else {
			convertView.getBackground().setState(new int[] { -android.R.attr.state_pressed });
		}
        
        return convertView;
    }
    
    /**
     * Only sets the flag and redraws; existing selections are kept.
     */
    public void enterMultiMode() {
    	multiMode = true;
    	notifyDataSetChanged();
    }
    
    /**
     * Clears the selections and leaves the mode together, so the redraw removes every highlight.
     */
    public void exitMultiMode() {
    	selected.clear();
    	multiMode = false;
    	notifyDataSetChanged();
    }
    
    /**
     * Outside multi mode the set still changes but rows are not redrawn. For example,
     * setSelected(3, true) followed by enterMultiMode shows row 3 highlighted.
     */
    public void setSelected(int position, boolean sel) {
    	if (sel) {
    		selected.add(position);
    	} else {
    		selected.remove(position);
    	}
    	
    	if (multiMode) {
    		notifyDataSetChanged();
    	}
    }
    
    /**
     * Redraws regardless of multiMode, unlike setSelected.
     */
    public void toggleSelected(int position) {
    	if (selected.contains(position)) {
    		selected.remove(position);
    	} else {
    		selected.add(position);
    	}
    	
    	notifyDataSetChanged();
    }
    
    public int getSelectedCount() {
    	return selected.size();
    }
    
    /**
     * Returns the live set, so callers see later changes and can modify it directly.
     */
    public Set<Integer> getSelectedItems() {
    	return selected;
    }
    
    /**
     * One per row, attached as the row's tag; the package-private fields are read by subclasses in
     * this package.
     */
    public class MessageViewHolder {
        TextView displayText;
        ImageView statusIcon;

        LinearLayout recvLayout;
        
        LinearLayout sendLayout;
        
        LinearLayout infoLayout;

        LinearLayout groupLayout;
        
        TextView recvTime;

        TextView sendTime;
        
        TextView infoText;
        
        Button button;
        
        MediaViewHolder sendMedia;
        
        MediaViewHolder recvMedia;
    }
    
    /**
     * Wraps one inflated media stub and looks up its image, audio and file sub-layouts;
     * messageText is assigned by the caller afterwards.
     */
    public class MediaViewHolder {
    	View root;
    	TextView messageText;
    	
    	View imageLayout;
		
	    ImageView mediaImage;
	    
	    ImageButton downloadButton;
	    
	    ProgressBar downloadProgress;
	    
	    View audioLayout;
	    
	    ImageButton audioToggle;

	    ProgressBar audioDownloadProgress;
	
	    SeekBar audioSeek;
	    
	    TextView audioLength;
	    
	    TextView audioPosition;
	    
	    View fileLayout;
	    
	    Button actionButton;
	    
	    ImageButton fileDownloadButton;
	    
	    TextView fileName;
	    
	    ProgressBar fileProgress;
	    
	    public MediaViewHolder(View inflated) {
	    	root = inflated;
	    	
	    	imageLayout = inflated.findViewById(R.id.media_image);
			mediaImage = (ImageView) inflated.findViewById(R.id.media_image_view);
			downloadButton = (ImageButton) inflated.findViewById(R.id.download);
			downloadProgress = (ProgressBar) inflated.findViewById(R.id.progressBar1);

			audioLayout = inflated.findViewById(R.id.media_audio);
			audioToggle = (ImageButton) inflated.findViewById(R.id.imageButton1);
			audioDownloadProgress = (ProgressBar) inflated.findViewById(R.id.audio_download);
			audioSeek = (SeekBar) inflated.findViewById(R.id.audio_player);
			audioLength = (TextView) inflated.findViewById(R.id.audio_length);
			audioPosition = (TextView) inflated.findViewById(R.id.audio_progress);

			fileLayout = inflated.findViewById(R.id.media_file);
			actionButton = (Button) inflated.findViewById(R.id.button1);

	    	fileDownloadButton = (ImageButton) inflated.findViewById(R.id.ImageButton01);
	    	fileName = (TextView) inflated.findViewById(R.id.file_name);
	    	fileProgress = (ProgressBar) inflated.findViewById(R.id.file_progress);
	    }
    }
    
	/**
	 * Called on every getView with a holder whose views are already looked up. Holders are
	 * recycled, so each bind must set every visibility and value it relies on.
	 */
	protected abstract void bindMessage(int position, MessageViewHolder holder);
}
