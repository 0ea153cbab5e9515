package com.belravel.nba.mobile.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belravel.nba.mobile.snapbatch.SnapBatchLauncherActivity;
import com.games.snapbatch.GcmIntentService;

/**
 * Receives the pushes GCM delivers (com.google.android.c2dm.intent.RECEIVE): a push of the games
 * module (an sb_action payload) goes to its GcmIntentService, any other to BetterC2DMManager.onMessage.
 */
public class C2DMReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle data = intent.getExtras();
		if (data == null)
			return;
		if (data.containsKey(SnapBatchLauncherActivity.GCM_SB_ACTION_KEY))
			context.startService(new Intent(context, GcmIntentService.class).putExtras(data));
		else
			BetterC2DMManager.onMessage(context, data);
	}
}
