package com.valberen.android;

/**
 * Declares no members, so it adds no behaviour of its own.
 */
public class VenueActivity 
{

}
