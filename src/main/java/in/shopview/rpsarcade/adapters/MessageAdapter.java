/*
 * Renders a chat thread from a list of Message objects, with one row layout for messages whose
 * type is "Sender" and another for "Receiver". getItemViewType maps the type string to view type 1
 * or 2, and onCreateViewHolder inflates the matching layout. onBindViewHolder then switches on the
 * same string again to cast the holder and fill in the text, sender name and date. Messages whose
 * content type is "image", ignoring case, also show a picture loaded with Glide that opens full
 * screen on tap. Other messages hide the image view.
 */
package in.shopview.rpsarcade.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.shopview.rpsarcade.activities.FullImageViewActivity;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.Message;
import in.shopview.rpsarcade.views.BoldTextView;
import in.shopview.rpsarcade.views.RegularTextView;

import java.util.ArrayList;

import me.himanshusoni.chatmessageview.ChatMessageView;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private Context context;
    private ArrayList<Message> messages;

    /**
     * Keeps the caller's list itself, so later changes to it appear once the caller notifies the
     * adapter.
     */
    public MessageAdapter(Activity activity, Context context, ArrayList<Message> messages){
        this.activity = activity;
        this.context = context;
        this.messages = messages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder viewHolder = null;
        View itemLayoutView;

        // Type values come from getItemViewType: 1 for "Sender", 2 for "Receiver".
        switch (type){
            case 1:
                itemLayoutView= LayoutInflater.from(parent.getContext()).inflate(R.layout.sender_message_view, parent, false);
                viewHolder = new SenderMessageViewHolder(itemLayoutView);
                break;
            case 2:
                itemLayoutView= LayoutInflater.from(parent.getContext()).inflate(R.layout.receiver_message_view, parent, false);
                viewHolder = new ReceiverMessageViewHolder(itemLayoutView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position indexes straight into the constructor's list, so that list and the
        // adapter's notifications must stay in step.
        Message message = messages.get(position);

        // The cast below relies on getItemViewType having mapped this same string to the holder
        // class created for this row, so the two switches must list the same cases.
        switch (message.getMessage_type()){
            case "Sender":
                SenderMessageViewHolder senderMessageViewHolder = (SenderMessageViewHolder) holder;
                senderMessageViewHolder.message.setText(message.getMessage_content());
                senderMessageViewHolder.sender.setText(message.getMessage_sender_name());
                senderMessageViewHolder.date.setText(message.getMessage_date());

                // The else branch hides the image explicitly because holders are recycled and may
                // still show a picture from an earlier image message.
                if(message.getMessage_content_type().equalsIgnoreCase("image")){

                    senderMessageViewHolder.image.setVisibility(View.VISIBLE);
                    // The grey placeholder is shown until the URL has loaded.
                    Glide.with(context).load(message.getImage_url()).placeholder(R.drawable.no_image_grey).into(senderMessageViewHolder.image);

                    // Tapping the picture opens it full screen, with the URL passed under
                    // "imageUrl".
                    senderMessageViewHolder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context,FullImageViewActivity.class);
                            intent.putExtra("imageUrl",message.getImage_url());
                            context.startActivity(intent);
                        }
                    });
                }else{
                    senderMessageViewHolder.image.setVisibility(View.GONE);
                }
                break;
            // Mirrors the "Sender" branch field for field, only with the receiver holder and
            // layout.
            case "Receiver":
                ReceiverMessageViewHolder receiverMessageViewHolder = (ReceiverMessageViewHolder) holder;
                receiverMessageViewHolder.message.setText(message.getMessage_content());
                receiverMessageViewHolder.sender.setText(message.getMessage_sender_name());
                receiverMessageViewHolder.date.setText(message.getMessage_date());

                if(message.getMessage_content_type().equalsIgnoreCase("image")){
                    receiverMessageViewHolder.image.setVisibility(View.VISIBLE);
                    Glide.with(context).load(message.getImage_url()).placeholder(R.drawable.no_image_grey).into(receiverMessageViewHolder.image);

                    receiverMessageViewHolder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context,FullImageViewActivity.class);
                            intent.putExtra("imageUrl",message.getImage_url());
                            context.startActivity(intent);
                        }
                    });
                }else{
                    receiverMessageViewHolder.image.setVisibility(View.GONE);
                }

                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);
        // Stays -1 when the type is neither "Sender" nor "Receiver".
        int viewType = -1;

        // Matching here is exact and case-sensitive, unlike the content-type check in
        // onBindViewHolder.
        switch (message.getMessage_type()){
            case "Sender":
                viewType = 1;
                break;
            case "Receiver":
                viewType = 2;
                break;
        }

        return viewType;
    }


    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Holder for rows inflated from sender_message_view; views are looked up once here so binding
     * does no view searches.
     */
    public class SenderMessageViewHolder extends RecyclerView.ViewHolder {

        private ChatMessageView chatMessageView;
        private BoldTextView message;
        private RegularTextView sender;
        private RegularTextView date;
        private ImageView image;

        public SenderMessageViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            chatMessageView = itemLayoutView.findViewById(R.id.chatMessageView);
            message = itemLayoutView.findViewById(R.id.message);
            sender = itemLayoutView.findViewById(R.id.sender_name);
            date = itemLayoutView.findViewById(R.id.date);
            image = itemLayoutView.findViewById(R.id.image);
        }
    }

    /**
     * Holder for receiver_message_view, using the same ids as the sender holder, so both layouts
     * must define message, sender_name, date and image.
     */
    public class ReceiverMessageViewHolder extends RecyclerView.ViewHolder {

        private ChatMessageView chatMessageView;
        private BoldTextView message;
        private RegularTextView sender;
        private RegularTextView date;
        private ImageView image;

        public ReceiverMessageViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            chatMessageView = itemLayoutView.findViewById(R.id.chatMessageView);
            message = itemLayoutView.findViewById(R.id.message);
            sender = itemLayoutView.findViewById(R.id.sender_name);
            date = itemLayoutView.findViewById(R.id.date);
            image = itemLayoutView.findViewById(R.id.image);
        }
    }
}
