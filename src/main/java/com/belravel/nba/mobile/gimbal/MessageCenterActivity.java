/*
 * Shows the saved location messages as a list. readMessages deserialises an ArrayList from the
 * app-private file gimbal_messages.ser, and an inline ArrayAdapter fills each row's title and
 * description. When the file cannot be read, the list gets an empty ArrayList and the layout's
 * empty view is shown instead.
 */
package com.belravel.nba.mobile.gimbal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.fenbenor.cavaliers.R;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * The messages that the location SDK delivered at places, as GimbalManager saved them in
 * gimbal_messages.ser, in the order they came.
 */
public class MessageCenterActivity extends YinzMenuActivity {

	@Override
	protected void populateViews() {
		setContentView(R.layout.gimbal_message_center_activity);
		ListView list = (ListView) findViewById(R.id.gimbal_messages_list);
		// With no messages the ListView shows gimbal_messages_empty in place of its rows.
		list.setEmptyView(findViewById(R.id.gimbal_messages_empty));
		list.setAdapter(new ArrayAdapter<Message>(this, R.layout.gimbal_message_item, readMessages()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when the list offers one and inflates only for a new row.
				View row = convertView != null ? convertView : inflate.inflate(R.layout.gimbal_message_item, parent, false);
				Message message = getItem(position);
				format.formatTextView(row, R.id.gimbal_message_title, message.title);
				format.formatTextView(row, R.id.gimbal_message_description, message.description);
				return row;
			}
		});
	}

	@Override
	protected void populateTitlebar() {
		super.populateTitlebar();
		titlebar.setCenterTitle(getString(R.string.gimbal_messages_title));
	}

	@SuppressWarnings("unchecked")
	private ArrayList<Message> readMessages() {
		// try-with-resources closes both streams, whether the read succeeds or throws.
		try (FileInputStream fileIn = openFileInput("gimbal_messages.ser");
			 ObjectInputStream in = new ObjectInputStream(fileIn)) {
			return (ArrayList<Message>) in.readObject();
		} catch (Exception e) {
			DLog.v("No gimbal messages: " + e);
			return new ArrayList<Message>();
		}
	}
}
