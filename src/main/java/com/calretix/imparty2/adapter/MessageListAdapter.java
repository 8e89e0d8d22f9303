/*
 * Binds conversation rows and tracks a multi-selection by row position. Each row is a
 * Conversation: its contact supplies the name, uid, presence and avatar, and its lastMessage is a
 * Message. getView reuses recycled views through a ViewHolder kept in the view tag, restyles every
 * widget, loads the avatar and paints the selection state. The selection methods change the
 * position set and call notifyDataSetChanged so getView runs again.
 */
package com.calretix.imparty2.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calretix.imparty2.AppUtils;
import com.calretix.imparty2.PrefsHelper;
import com.calretix.imparty2.R;
import com.calretix.imparty2.data.ImageLoader;
import com.calretix.imparty2.data.Message;
import com.calretix.imparty2.data.Conversation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageListAdapter extends ObjectListAdapter<Conversation> {

    /**
     * One loader per adapter, but its memory cache is static, so an avatar fetched anywhere shows
     * at once here.
     */
    ImageLoader imageLoader = new ImageLoader();

    // Selection support
    private HashSet<Integer> selectedPositions = new HashSet<>();
    /**
     * Only setItemSelected reads this flag, to decide whether to redraw; getView paints the
     * selection whatever its value.
     */
    private boolean selectionMode = false;

    public MessageListAdapter(Context context, int layout, List<Conversation> objects) {
        super(context, layout, objects);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // createView comes from the base adapter; a fresh view has no tag, so the holder
            // branch below fills it.
            convertView = createView();
        }

        Conversation conversation = getItem(position);

        // Hay un viewholder asignado?
        ViewHolder holder;

        // Finding the widgets once and keeping them in the tag avoids a findViewById pass each
        // time a recycled row is rebound.
        if (convertView.getTag() == null) {

            // Vista recien creada
            holder = new ViewHolder();

            holder.messagesStatusLayout = (LinearLayout) convertView.findViewById(R.id.messages_status);
            holder.presenceStatusLayout = (LinearLayout) convertView.findViewById(R.id.pressence_status);

            holder.titleText = (TextView) convertView.findViewById(R.id.textView1);
            holder.subtitleText = (TextView) convertView.findViewById(R.id.textView2);

            holder.presenceText = (TextView) convertView.findViewById(R.id.pressence_message);

            holder.statusIcon = (ImageView) convertView.findViewById(R.id.imageView2);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.silentIcon = (ImageView) convertView.findViewById(R.id.silent_image);

            holder.badgeText = (TextView) convertView.findViewById(R.id.textView3);

            convertView.setTag(holder);
        } else {
            // Ya tengo un viewholder asignado
            holder = (ViewHolder) convertView.getTag();
        }

        // -------

        holder.titleText.setText(conversation.contact.name);

        // Each branch sets typeface and badge visibility both ways because a recycled row still
        // carries the previous row's styling; status 10 shows the badge with conversation.count.
        if (conversation.lastMessage.status == 10) {
            holder.titleText.setTypeface(null, Typeface.BOLD);
            holder.subtitleText.setTypeface(null, Typeface.BOLD);
            holder.badgeText.setVisibility(View.VISIBLE);
            holder.badgeText.setText(String.valueOf(conversation.count));
        } else {
            holder.titleText.setTypeface(null, Typeface.NORMAL);
            holder.subtitleText.setTypeface(null, Typeface.NORMAL);
            holder.badgeText.setVisibility(View.GONE);
        }

        holder.silentIcon.setVisibility(PrefsHelper.isBlocked(context, conversation.contact.uid) ? View.VISIBLE : View.GONE);

        // Estatus
        if (AppUtils.isTypingStatus(conversation.contact.presence)) {
            holder.messagesStatusLayout.setVisibility(View.GONE);
            holder.presenceStatusLayout.setVisibility(View.VISIBLE);
            holder.presenceText.setText(AppUtils.statusText(context, conversation.contact.presence));
        } else {
            holder.messagesStatusLayout.setVisibility(View.VISIBLE);
            holder.presenceStatusLayout.setVisibility(View.GONE);
        }

        holder.subtitleText.setText(conversation.lastMessage.getPreview(context));
        // getStatusIcon gives statuses 0, 1 and 2 their own icons and every other value the
        // incoming one.
        holder.statusIcon.setImageResource(Message.getStatusIcon(conversation.lastMessage.status));

        imageLoader.loadImage(conversation.contact.avatar, holder.avatarView);

        // Apply selection mode
        convertView.setBackgroundResource(R.drawable.selector_list_multimode);
        // Selection is keyed by position, so after the data changes a stored index marks whatever
        // row now sits there.
        if (selectedPositions.contains(position)) {
            // The selector's state is set by hand; the negated attribute in the else branch means
            // not pressed, so a reused row loses the highlight.
            convertView.getBackground().setState(new int[]{android.R.attr.state_pressed});
        } else {
            convertView.getBackground().setState(new int[]{-android.R.attr.state_pressed});
        }

        return convertView;
    }

    public class ViewHolder {
        LinearLayout messagesStatusLayout;
        LinearLayout presenceStatusLayout;

        public TextView titleText;
        public TextView badgeText;
        public TextView subtitleText;
        public TextView presenceText;

        public ImageView statusIcon;
        public ImageView avatarView;
        public ImageView silentIcon;
    }

    // Multi-selection mode
    public void enterSelectionMode() {
        selectionMode = true;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedPositions.clear();
        selectionMode = false;
        notifyDataSetChanged();
    }

    /**
     * Set.remove boxes the int and removes that value, not an index. The redraw happens only in
     * selection mode, so marks made earlier show on the next refresh.
     */
    public void setItemSelected(int position, boolean selected) {
        if (selected) {
            selectedPositions.add(position);
        } else {
            selectedPositions.remove(position);
        }
        if (selectionMode) {
            notifyDataSetChanged();
        }
    }

    public void toggleSelection(int position) {
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position);
        } else {
            selectedPositions.add(position);
        }
        // Unlike setItemSelected, this always redraws, even outside selection mode.
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    public Set<Integer> getSelectedPositions() {
        // Returns the live set, so callers see later changes, and any edit they make changes the
        // adapter's selection.
        return selectedPositions;
    }
}
