/*
 * Lets a caller ask the implementer whether this is a WGU member login.
 */
package com.belravel.nba.mobile.application.sso.interfaces;

public interface GigyaLoginType {
  boolean isWGUMemberLogin();
}
