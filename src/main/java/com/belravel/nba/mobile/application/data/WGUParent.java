/*
 * Wrapper holding a single member in its public Member field.
 */
package com.belravel.nba.mobile.application.data;

public class WGUParent {

    public WGUMember Member;

}
