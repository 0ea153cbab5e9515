package com.belravel.nba.mobile.custom.msg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One way of getting to the Garden, from the Getting to the Garden feed.
 */
public class GttgEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String address;
    public String phone;
    public String website;
    public String latitude;
    public String longitude;
    public boolean isDisabledAccessFriendly;
    public List<String> subwayLines = new ArrayList<String>();
}
