/*
 * Perk with an id, name and description, held in public fields.
 */
package com.belravel.nba.mobile.application.data;

public class WGUPerk {

    public String Id;
    public String Name;
    public String Description;

}
