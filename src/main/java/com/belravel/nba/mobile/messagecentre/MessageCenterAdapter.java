/*
 * RecyclerView adapter for the message centre that keeps its own list of Message objects sorted
 * newest first and renders Rover and plain entries differently. Seen rows get a grey background
 * and unseen rows white. Tapping a row marks it seen and records that through RoverIntegration or
 * MessageCache. It then posts MessageAllRead when no unseen rows remain, and opens the Rover
 * intent or resolves the plain payload's action URL. The context for those calls comes from the
 * RecyclerView once the adapter is attached.
 */
package com.belravel.nba.mobile.messagecentre;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbenor.cavaliers.R;
import com.belravel.android.integrations.rover.RoverIntegration;
import com.belravel.common.android.bus.events.MessageAllRead;
import com.belravel.common.android.util.RxBus;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class MessageCenterAdapter extends RecyclerView.Adapter<MessageCenterAdapter.MessageViewHolder> {

    /**
     * getAllItems exposes this same list, so the activity iterates the live contents.
     */
    private List<Message> mMessageList;
    /**
     * Null until onAttachedToRecyclerView runs, which happens when the activity sets this adapter
     * on its RecyclerView.
     */
    private Context mContext;

    public MessageCenterAdapter() {
        mMessageList = new ArrayList<>();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mContext = recyclerView.getContext();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row gets the parent's layout
        // parameters.
        return new MessageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        Message item = mMessageList.get(position);

        if (item.isSeen()) {
            holder.itemView.setBackgroundColor(Color.parseColor("#F1F1F1"));
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return mMessageList == null ? 0 : mMessageList.size();
    }

    void setMessageList(List<Message> messageList) {
        // Copies the list so later edits by the caller do not change the rows.
        mMessageList = new ArrayList<>(messageList);
        notifyDataSetChanged();
    }

    void clearMessages() {
        mMessageList.clear();
        notifyDataSetChanged();
    }

    Message getItemAt(int position) {
        // Returns null for a position at or past the end; the position must not be negative.
        if (position < getItemCount()) {
            return mMessageList.get(position);
        }
        return null;
    }

    List<Message> getAllItems() {
        return mMessageList;
    }

    void addMessages(List<Message> messages) {
        mMessageList.addAll(messages);
        // Re-sorts the whole list after every add, so new entries land by date rather than at the
        // end.
        Collections.sort(mMessageList);

        notifyDataSetChanged();
    }


    void deleteMessage(int position) {
        if (position < getItemCount()) {
            mMessageList.remove(position);
            notifyItemRemoved(position);
            // Rows after the removed one shift up and are rebound. The range starts at the removed
            // position and uses the new size as its count, so removing position 1 of 5 passes (1,
            // 4).
            notifyItemRangeChanged(position, mMessageList.size());

            // Removing the last unseen row, or emptying the list, posts MessageAllRead.
            boolean messagesAllRead = true;

            for (Message message : mMessageList) {
                if (!message.isSeen()) {
                    messagesAllRead = false;
                }
            }

            if (messagesAllRead) {
                RxBus.getInstance().post(new MessageAllRead());
            }
        }
    }

    class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mAlertTextView;
        private TextView mTimeTextView;
        private TextView mDescriptionTextView;


        MessageViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            mAlertTextView = itemView.findViewById(R.id.alert);
            mTimeTextView = itemView.findViewById(coil.gif.R.id.time);
            mDescriptionTextView = itemView.findViewById(com.belravel.galrotro.R.id.description);
        }



        @Override
        public void onClick(View v) {
            // Ignores taps on rows that are being removed or rebound and have no adapter position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            Message message = mMessageList.get(getAdapterPosition());
            boolean messagesAllRead = true;

            // Seen state changes on the in-memory item. Rover items are additionally marked read
            // through the integration, plain items in the message cache.
            message.setSeen(true);
            notifyDataSetChanged();


            if (message.isRoverMessage()) {
                RoverIntegration.INSTANCE.markReadRoverMessage(message.getRoverMessage());
            } else {
                MessageCache.markAsRead(mContext, message);
            }
            notifyDataSetChanged();

            // The all-read check runs after the tapped message is marked, so opening the last
            // unread one posts the event.
            for (Message msg : mMessageList) {
                if (!msg.isSeen()) {
                    messagesAllRead = false;
                }
            }

            if (messagesAllRead) {
                RxBus.getInstance().post(new MessageAllRead());
            }


            if (message.isRoverMessage()) {

                // resolveNotification may return null, in which case nothing is opened.
                Intent intent = RoverIntegration.INSTANCE.resolveNotification(message.getRoverMessage());
                if (intent != null && mContext != null) {
                    mContext.startActivity(intent);
                }
            } else {
                try {
                    if (message.getPayload() != null) {
                        JSONObject jsonObject = new JSONObject(message.getPayload());
                        // getString throws when the payload has no "action" key; the exception is
                        // caught and printed, so the tap then only marks the message read.
                        String action = jsonObject.getString("action");
                        YCUrlResolver.get().resolveUrl(action, mContext);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        void bind(Message message) {

            if (message.isRoverMessage()) {
                mAlertTextView.setText(message.getRoverMessage().getTitle());
                // Rover rows show the delivery date's default Date string, while plain rows build
                // a Date from the receive time in milliseconds.
                mTimeTextView.setText(message.getRoverMessage().getDeliveredAt().toString());
                mDescriptionTextView.setVisibility(View.VISIBLE);
                mDescriptionTextView.setText(message.getRoverMessage().getBody());
            } else {
                mAlertTextView.setText(message.getAlert());
                mTimeTextView.setText(new Date(message.getReceiveTime()).toString());
                // Rows are recycled, so each branch sets the description's visibility explicitly;
                // plain messages show only their alert text.
                mDescriptionTextView.setVisibility(View.GONE);
            }
        }


    }
}
