package com.belravel.nba.mobile.checkin.list;

import com.belravel.nba.mobile.checkin.data.CheckinGame;

/**
 * A row of the check-in list: the current game with its check-in button, a past check-in, the
 * header of the past check-ins, or the note that there are none.
 */
public class CheckinRow {

	public enum Type { CURRENT, GAME, HEADER, NO_CHECK_INS }

	public interface CheckinButtonListener {
		void onCheckinButtonClicked();
	}

	public Type type;
	public CheckinGame game;
	public CheckinButtonListener listener;
	public boolean checkedIn;

	public CheckinRow(CheckinGame game) {
		this.type = Type.GAME;
		this.game = game;
	}

	public CheckinRow(CheckinGame game, String featureTri, CheckinButtonListener listener, boolean checkedIn) {
		this.type = Type.CURRENT;
		this.game = game;
		this.listener = listener;
		this.checkedIn = checkedIn;
	}

	public CheckinRow(Type type) {
		this.type = type;
	}
}
