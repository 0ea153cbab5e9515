/*
 * Screen listing message-centre entries, merging plain messages loaded from MessageCache with
 * Rover notifications delivered through RoverIntegration. onCreate binds views and loads the cache
 * into the adapter, then registers for Rover notifications; onDestroy unregisters. A swipe deletes
 * one entry from Rover or from the cache depending on its kind, and the clear-all menu item
 * empties both. An empty list swaps the RecyclerView for the no-message text. When incoming Rover
 * notifications and cached messages are all seen, a MessageAllRead event is posted on the RxBus.
 */
package com.belravel.nba.mobile.messagecentre;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravel.android.integrations.rover.RoverIntegration;
import com.belravel.common.android.bus.events.MessageAllRead;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.RxBus;

import io.rover.campaigns.notifications.domain.Notification;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class MessageCenterActivity extends YinzMenuActivity implements RoverIntegration.NotificationListener {

    /**
     * Holds the cached list only during init; onCreate then replaces it with an empty list, so the
     * adapter's own list is what reflects the screen.
     */
    private List<Message> messageList;
    private MessageCenterAdapter mMessageCenterAdapter;
    private Subscription sub;
    @BindView(com.fenbenor.cavaliers.R.id.no_message)
    TextView mTextView;
    @BindView(com.igotitapp.saints.R.id.recycler_view)
    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.fenbenor.cavaliers.R.layout.activity_message_center);
        // Binding must happen before init, which touches both bound views.
        ButterKnife.bind(this);
        init();

        messageList = new ArrayList<>();

        // Subscribed after init so the adapter exists when the first notifications arrive.
        RoverIntegration.INSTANCE.subscribeForNotifications(this);

    }

    @Override
    protected void onDestroy() {

        // Unsubscribed before the superclass teardown so no further Rover callback reaches this
        // screen.
        RoverIntegration.INSTANCE.unsubscribeFromRoverNotifications(this);

        super.onDestroy();
    }

    @Override
    protected void populateTitlebar() {
        isMessageCenterActivity = true;
        super.populateTitlebar();
        setTitle("Message Center");
    }

    @Override
    public Object getAnalyticsExtraDataObject() {
        return getAnalyticsMajorString();
    }

    @Override
    protected int getAnalyticsMajorResource() {
        return com.fenbenor.cavaliers.R.string.analytics_res_major_messagecenter;
    }

    @Override
    public String getAnalyticsMajorString() {
        return "MESSAGE_CENTER";
    }

    protected void init() {

        messageList = MessageCache.retrieveMessageList(this);

        mMessageCenterAdapter = new MessageCenterAdapter();
        // addMessages copies the entries into the adapter's own list and sorts them newest first.
        mMessageCenterAdapter.addMessages(messageList);

        postHideSpinner();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mMessageCenterAdapter);
        // Shows the empty-state text instead of the list when nothing was cached.
        if (messageList.size() == 0 && mMessageCenterAdapter.getAllItems().size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mTextView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.GONE);
        }

        // Rows are swiped left or right to delete; dragging is disabled because onMove returns
        // false.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(helperCallBack());
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.fenbenor.cavaliers.R.menu.messages, menu);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() != com.fenbenor.cavaliers.R.id.clear_all) {
            return super.onOptionsItemSelected(item);
        }

        // The cache is cleared first, then Rover entries are deleted while the adapter still holds
        // them, and only then is the adapter emptied. Clearing the adapter earlier would leave
        // deleteAllRoverMessages nothing to iterate.
        MessageCache.clearMessageList(this);

        deleteAllRoverMessages();
        mMessageCenterAdapter.clearMessages();
        // messageList is the empty list set in onCreate, so after clearMessages this branch runs
        // and shows the empty-state text.
        if (messageList.size() == 0 && mMessageCenterAdapter.getAllItems().size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mTextView.setVisibility(View.VISIBLE);
        }


        return true;

    }

    public static Intent buildIntent(Context context) {
        return new Intent(context, MessageCenterActivity.class);
    }


    public ItemTouchHelper.Callback helperCallBack() {
        return new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            // The position is read before the adapter removes the row, so it still points at the
            // swiped message.
            deleteNotification(viewHolder.getAdapterPosition());

            }
        };
    }

    private void deleteNotification(int position) {
        // The message is taken from the adapter before removal; its kind decides whether Rover or
        // the local cache deletes it.
        Message message = mMessageCenterAdapter.getItemAt(position);
        if (message.isRoverMessage()) {
            RoverIntegration.INSTANCE.deleteRoverMessage(message.getRoverMessage());
        } else {
            deleteMessageFromCache(message);
        }

        // Removal from the adapter comes last because the position indexes the adapter's current
        // list.
        mMessageCenterAdapter.deleteMessage(position);
    }

    private void deleteMessageFromCache(Message message) {

        // Works on a fresh copy from the cache. remove matches by receive time through
        // Message.equals, and only a successful removal is written back.
        List<Message> cached = MessageCache.retrieveMessageList(this);

        if(cached.remove(message)) {
            MessageCache.sortAndStoreMessageList(this, cached);
        } else {
            Log.e("Message Center", "Failed deleting message");
        }
    }

    private void deleteAllRoverMessages() {

        // Plain entries are skipped here because clearMessageList has already dropped them.
        List<Message> allMessages = mMessageCenterAdapter.getAllItems();

        for (Message message : allMessages) {
            if (message.isRoverMessage()) {
                RoverIntegration.INSTANCE.deleteRoverMessage(message.getRoverMessage());
            }
        }
    }

    @Override
    public void onNewNotificationsReceived(List<Notification> notifications) {

        DLog.v("Rover2", "Got " + notifications.size() + " new rover messages!");

        final List<Message> newMessages = new ArrayList<>();
        // Both flags start true and are cleared by any unread entry, so an empty batch together
        // with an empty cache counts as all read.
        boolean roverMessagesAllRead = true;
        boolean cacheAllRead = true;

        for (Notification notification : notifications) {

            // Deleted notifications and ones whose id is already in the adapter are skipped, so
            // repeated deliveries add no duplicate rows.
            if (notification.isDeleted() || isDuplicateRoverNotification(notification))
                continue;

            newMessages.add(new Message(notification, notification.isRead()));

            if (!notification.isRead()) {
                roverMessagesAllRead = false;
            }
        }


        // Checking if message within the cache are unread
        for (Message message : MessageCache.retrieveMessageList(this)) {
            if (!message.isSeen()) {
                cacheAllRead = false;
            }
        }


        if (roverMessagesAllRead && cacheAllRead) {
            RxBus.getInstance().post(new MessageAllRead());
        }


       // The adapter list is changed on the UI thread, where RecyclerView expects its data
       // changes.
       runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!newMessages.isEmpty()) {
                    mMessageCenterAdapter.addMessages(newMessages);
                }
            }
        });

        // Chooses between the list and the empty-state text from the adapter's item count at this
        // point.
        if (mMessageCenterAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mTextView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.GONE);
        }


    }

    private boolean isDuplicateRoverNotification(Notification notification) {
        for (Message message : mMessageCenterAdapter.getAllItems()) {
            // Compares by Rover id; plain messages in the adapter are ignored.
            if (message.isRoverMessage() && message.getRoverMessage().getId().equals(notification.getId())) {
                return true;
            }
        }

        return false;
    }


}
