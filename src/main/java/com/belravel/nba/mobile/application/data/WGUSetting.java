/*
 * Name and value pair held as two public strings, the element type of a group's settings.
 */
package com.belravel.nba.mobile.application.data;

public class WGUSetting {

    public String Name;
    public String Value;

}
