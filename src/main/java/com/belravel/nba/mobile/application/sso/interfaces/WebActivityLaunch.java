/*
 * Callback asking the implementer to open the given URL string.
 */
package com.belravel.nba.mobile.application.sso.interfaces;

public interface WebActivityLaunch {
  void launch(String url);
}
