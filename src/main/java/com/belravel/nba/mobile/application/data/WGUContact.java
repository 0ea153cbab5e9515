/*
 * Holds a contact's id, name, phone, headshot URL and email in public fields.
 */
package com.belravel.nba.mobile.application.data;

public class WGUContact {

    public String Id;
    public String Name;
    public String Phone;
    public String HeadshotUrl;
    public String Email;

}
