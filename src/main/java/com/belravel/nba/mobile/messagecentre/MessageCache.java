/*
 * Persists the plain message list as one Gson JSON string in the default shared preferences, plus
 * a separate long timestamp. Every list write goes through sortAndStoreMessageList, so the stored
 * list is kept newest first. addMessage and markAsRead read the whole list, change it in memory
 * and write it back. addMessage also posts a cache-changed event and a new-message event on the
 * RxBus.
 */
package com.belravel.nba.mobile.messagecentre;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.belravel.common.android.bus.events.NewMessage;
import com.belravel.common.android.util.RxBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MessageCache {

    private static final String PREF_FILE = "message_prefs";

    private static final String KEY_LIST_MESSAGES = "key_list_messages";
    private static final String KEY_TIMESTAMP = "key_timestamp";

    static void sortAndStoreMessageList(Context context, List<Message> messageList) {

        // Sorts in place using Message.compareTo, so the caller's list is reordered too.
        Collections.sort(messageList);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // string for the next read.
        prefs.edit().putString(KEY_LIST_MESSAGES, new Gson().toJson(messageList)).apply();

    }

    public static List<Message> retrieveMessageList(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String storedPrefs = prefs.getString(KEY_LIST_MESSAGES, null);

        // Casted stored String as null because gson will serialize null object
        // into "null" String, not null variable
        if (storedPrefs == null || storedPrefs.equals("null")) {
            return new ArrayList<>();
        } else {
            Gson gson = new Gson();
            Message[] items = gson.fromJson(storedPrefs, Message[].class);
            // Wraps the fixed-size Arrays.asList view in an ArrayList so callers can add and
            // remove entries.
            return new ArrayList<>(Arrays.asList(items));
        }
    }

    static void clearMessageList(Context context) {

       SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
       // A null value removes the key, so the next retrieveMessageList returns an empty list.
       prefs.edit().putString(KEY_LIST_MESSAGES,null).apply();

    }

    public static void addMessage(Context context, Message message) {

        List<Message> messageList = retrieveMessageList(context);
        messageList.add(message);
        sortAndStoreMessageList(context, messageList);
        // Events are posted only after the list is stored, so subscribers that reread the cache
        // see the new message.
        RxBus.getInstance().post(new MessageCacheChangedEvent());
        RxBus.getInstance().post(new NewMessage());

    }

    static void storeTimestamp(Context context, long timestamp) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong(KEY_TIMESTAMP, timestamp).apply();

    }

    public static long retrieveTimestamp(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Returns 0 when no timestamp has been stored.
        return prefs.getLong(KEY_TIMESTAMP, 0);

    }

    public static void markAsRead(Context context, Message message) {

        // The caller's object is marked as well, since the cached list holds separately
        // deserialized copies.
        message.setSeen(true);

        List<Message> cachedMessages = retrieveMessageList(context);

        for (Message m : cachedMessages) {
            // Matching is by equals, that is by receive time, so every cached copy stamped in the
            // same millisecond is marked.
            if(m.equals(message))
                m.setSeen(true);
        }

        sortAndStoreMessageList(context, cachedMessages);

    }

}
