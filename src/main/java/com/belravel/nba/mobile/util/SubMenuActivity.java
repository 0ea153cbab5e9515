package com.belravel.nba.mobile.util;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.util.DLog;

import java.io.InputStream;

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
		Connection connection = new Connection();
		int id = getResources().getIdentifier(name, "raw", getPackageName());
		if(id == 0)
			return connection;

		try(InputStream in = getResources().openRawResource(id))
		{
			connection.data = in.readAllBytes();
			connection.dataValid = true;
		}
		catch(Exception e)
		{
			DLog.e("Error reading submenu config " + name, e);
		}
		return connection;
	}
}
