package com.belravel.common.android.util;

import java.util.ArrayList;

/**
 * Splits stored lists: "12,34" gives [12, 34]; an empty string gives an empty list.
 */
public class Tokenizer {

    public static ArrayList<String> tokenizeString(String s) {
        ArrayList<String> tokens = new ArrayList<String>();
        if (s == null || s.length() == 0) return tokens;
        for (String t : s.split(",", -1)) tokens.add(t);
        return tokens;
    }
}
