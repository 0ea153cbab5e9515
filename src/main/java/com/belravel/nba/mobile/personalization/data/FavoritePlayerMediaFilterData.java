package com.belravel.nba.mobile.personalization.data;

import java.util.List;

/**
 * Which media the favourite players' feed shows (JSON: {"types": ["N", "V"]}, media type codes;
 * none or empty for all).
 */
public class FavoritePlayerMediaFilterData {
    public List<String> types;
}
