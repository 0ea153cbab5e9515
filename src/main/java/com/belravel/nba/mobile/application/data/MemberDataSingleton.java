package com.belravel.nba.mobile.application.data;

/**
 * The signed-in account's Wine & Gold United member and level (WGUHubActivity's level constants),
 * as the member hub last loaded them; the member screens read them from here.
 */
public enum MemberDataSingleton {
    INSTANCE;

    private WGUMember member;
    private int level;

    public WGUMember getMember() {
        return member;
    }

    public void setMember(WGUMember member) {
        this.member = member;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
