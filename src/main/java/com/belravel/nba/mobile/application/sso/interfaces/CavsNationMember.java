/*
 * Callback taking one boolean answer to the Cavs Nation member question.
 */
package com.belravel.nba.mobile.application.sso.interfaces;

public interface CavsNationMember {
  void isCavsNationMember(boolean is_cavs_nation_member);

}
