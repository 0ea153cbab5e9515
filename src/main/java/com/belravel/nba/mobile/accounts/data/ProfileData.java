package com.belravel.nba.mobile.accounts.data;

import java.util.HashMap;

/**
 * One profile segment of the signed-in account: its values by key (first_name, image_url, ...).
 */
public class ProfileData extends HashMap<String, ProfileValue> {
}
