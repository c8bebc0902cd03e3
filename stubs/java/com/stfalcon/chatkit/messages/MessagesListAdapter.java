// Stand-in for ChatKit's MessagesListAdapter (the library is not served here). Messages are kept newest first
// (addToStart adds a new one, addToEnd adds older ones). Each row shows the text and, for a
// MessageContentType.Image with a URL, the picture through the ImageLoader; the sender's own messages (author
// id equal to senderId) sit on the right, others' on the left.
package com.stfalcon.chatkit.messages;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike ChatKit's adapter, this stub adds no date headers between days and shows no avatar, no
 * sender name and no time. Each message is a single row holding its text and an optional picture,
 * with no click, long-click or selection handling.
 */
public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessagesListAdapter.MessageViewHolder> {

    private final String senderId;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private RecyclerView recyclerView;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> older = new ArrayList<>(messages);
        if (reverse) {
            Collections.reverse(older);
        }
        int start = items.size();
        items.addAll(older);
        notifyItemRangeInserted(start, older.size());
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = Math.round(8 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        return new MessageViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        MESSAGE message = items.get(position);
        boolean outgoing = message.getUser() != null && senderId.equals(message.getUser().getId());
        holder.row.setGravity(outgoing ? Gravity.END : Gravity.START);
        String text = message.getText();
        holder.text.setText(text);
        holder.text.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        String imageUrl = message instanceof MessageContentType.Image ? ((MessageContentType.Image) message).getImageUrl() : null;
        if (imageUrl != null && !imageUrl.isEmpty()) {
            holder.image.setVisibility(View.VISIBLE);
            imageLoader.loadImage(holder.image, imageUrl, null);
        } else {
            holder.image.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout row;
        final TextView text;
        final ImageView image;

        MessageViewHolder(LinearLayout row) {
            super(row);
            this.row = row;
            text = new TextView(row.getContext());
            row.addView(text);
            image = new ImageView(row.getContext());
            image.setAdjustViewBounds(true);
            int size = Math.round(200 * row.getResources().getDisplayMetrics().density);
            row.addView(image, new LinearLayout.LayoutParams(size, size));
        }
    }
}
