/*
 * Push action kinds that PushHandler switches on to choose a notification.
 */
package com.games.snapbatch;

public enum SnapBatch_Push_Status {
	Nothing,
	GameList,
	HistoryGameList,
	Game, 
	GameChallenge,
	GameLeaderBoard, 
	AccountSettings, 
	GameResults,
	MiaMessage,
	NoobMessage,
	ReminderMessage
}
