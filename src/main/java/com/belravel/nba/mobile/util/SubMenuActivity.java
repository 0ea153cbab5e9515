package com.belravel.nba.mobile.util;

import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.network.Connection;

/**
 * A submenu whose config is one of the app's raw resources (res/raw/&lt;name&gt;.xml, the name given
 * as its config file): the raw-resource twin of LoadingSubMenuActivity, with the same extras and
 * entries.
 */
public class SubMenuActivity extends LoadingSubMenuActivity
{
	@Override
	protected Connection getConfig(String name)
	{
		int id = getResources().getIdentifier(name, "raw", getPackageName());
		return id == 0 ? new Connection() : LoadingActivity.readRawResource(getResources(), id);
	}
}
