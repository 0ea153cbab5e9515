/*
 * Resolves MEMBER_PERKS URLs into an Intent for WGUPerksActivity, carrying the parsed title when
 * there is one.
 */
package com.belravel.nba.mobile.application.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.application.activity.WGUPerksActivity;

public class WGUPerksResolver extends AbstractYcUrlResolver {
    
  @Override
  public String[] getFeatures() {
    return new String[]{"MEMBER_PERKS"};
  }

  @Override
  public Intent resolve(YCUrl url, Context c) {
    Intent i;

    // Runs before the inherited title field is checked; a null or empty title leaves the title
    // extra off.
    parseYCUrl(url);

    i = new Intent(c, WGUPerksActivity.class);

    //TODO: Move this string to a constant
    if (!TextUtils.isEmpty(title))
      i.putExtra("WGU perks title intent extra", title);

    return i;
  }
}
