/*
 * Callback with two no-argument hooks: successful registration and successful login.
 */
package com.belravel.nba.mobile.application.sso.interfaces;

public interface HandleSSOEvent {


  void registerSuccess();

  void loginSuccess();
}
