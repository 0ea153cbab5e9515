/*
 * Group with an id, name, icon URL, and lists of perks and settings.
 */
package com.belravel.nba.mobile.application.data;

import java.util.List;

public class WGUGroup {

    public String Id;
    public String Name;
    public String IconUrl;
    public List<WGUPerk> Perks;
    public List<WGUSetting> Settings;


}
