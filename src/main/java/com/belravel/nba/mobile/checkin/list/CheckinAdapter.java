/*
 * Binds the check-in list's rows, one layout per row type. The type's ordinal selects the layout
 * and also serves as the view type, so a recycled view always matches its row. Only the current
 * game's row gets a check-in button, and no row is selectable as a whole.
 */
package com.belravel.nba.mobile.checkin.list;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.belravel.common.android.ui.ArrayListAdapter;
import com.fenbenor.cavaliers.R;

import java.util.ArrayList;

/**
 * The check-in list's rows. The current game's button checks in, unless the user has already
 * checked in to it or it is not open for check-in.
 */
public class CheckinAdapter extends ArrayListAdapter<CheckinRow> {

	/**
	 * Indexed by CheckinRow.Type ordinal, so the order must match the enum: CURRENT, GAME, HEADER,
	 * NO_CHECK_INS.
	 */
	private static final int[] LAYOUTS = { R.layout.checkin_current_row, R.layout.checkin_row, R.layout.header_in_page, R.layout.checkin_none_row };

	public CheckinAdapter(Context context, Handler handler) {
		super(context, new ArrayList<CheckinRow>());
	}

	@Override
	protected View getView(View convertView, final CheckinRow row, int position) {
		// A recycled view already has the row type's layout, because getItemViewType returns the
		// same ordinal.
		if (convertView == null) convertView = inflate.inflate(LAYOUTS[row.type.ordinal()], null);
		switch (row.type) {
			case CURRENT:
				format.formatTextView(convertView, R.id.checkin_current_event, row.game.event);
				format.formatTextView(convertView, R.id.checkin_current_date, dateAndCount(row));
				Button button = (Button) convertView.findViewById(R.id.checkin_current_button);
				button.setText(row.checkedIn ? R.string.checkin_button_checked_in : R.string.checkin_button_check_in);
				// Disabled when the game is not open for check-in or the user has already checked
				// in.
				button.setEnabled(row.game.available && !row.checkedIn);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The click is handed to the row's own listener.
						row.listener.onCheckinButtonClicked();
					}
				});
				break;
			case GAME:
				format.formatTextView(convertView, R.id.checkin_row_event, row.game.event);
				format.formatTextView(convertView, R.id.checkin_row_location, row.game.location);
				format.formatTextView(convertView, R.id.checkin_row_date, dateAndCount(row));
				format.formatTextView(convertView, R.id.checkin_row_result, row.game.result);
				break;
			case HEADER:
				format.formatTextView(convertView, R.id.header_in_page_text, convertView.getContext().getString(R.string.checkin_header_past));
				break;
			// The NO_CHECK_INS row has fixed text in its layout, so nothing is bound.
			default:
				break;
		}
		return convertView;
	}

	private static String dateAndCount(CheckinRow row) {
		// With date "Oct 5" and count "1200" this gives "Oct 5 | 1200 fans"; with a null count,
		// only the date.
		return row.game.count == null ? row.game.date : row.game.date + " | " + row.game.count + " fans";
	}

	@Override
	public boolean isEnabled(CheckinRow row) {
		// No row reacts to taps as a whole; the current row's button still takes its own clicks.
		return false;
	}

	@Override
	public int getViewTypeCount() {
		return LAYOUTS.length;
	}

	@Override
	public int getItemViewType(CheckinRow row) {
		return row.type.ordinal();
	}
}
