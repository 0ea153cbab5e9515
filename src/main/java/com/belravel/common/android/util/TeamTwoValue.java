package com.belravel.common.android.util;

/**
 * A named stat with two values for each team.
 */
public class TeamTwoValue {
    public String name;
    public String away1;
    public String away2;
    public String home1;
    public String home2;
}
