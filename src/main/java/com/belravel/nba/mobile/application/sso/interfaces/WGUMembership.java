/*
 * GigyaSSOWGUMemberFragment calls isWguMember on its host: true for yes, false for no.
 */
package com.belravel.nba.mobile.application.sso.interfaces;

public interface WGUMembership {
  void isWguMember(boolean is_wgu_member);
}
