package com.belravel.nba.mobile.accounts.data;

import java.io.Serializable;

/**
 * One page of a personalization; nextSlide names the slide that follows it.
 */
public class Slide implements Serializable {

    public String id;
    public String name;
    public String title;
    public String text;
    public String imageUrl;
    public String nextSlide;

    public String getId() {
        return id;
    }

    public String getNextSlide() {
        return nextSlide;
    }
}
