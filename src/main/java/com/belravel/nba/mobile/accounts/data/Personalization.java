package com.belravel.nba.mobile.accounts.data;

import java.util.List;

/**
 * A set of slides that asks the user for their preferences, from the SSO config.
 */
public class Personalization {

    public String id;
    public List<Slide> slides;

    public String getId() {
        return id;
    }

    public List<Slide> getSlides() {
        return slides;
    }

    public Slide getFirstSlide() {
        return slides == null || slides.isEmpty() ? null : slides.get(0);
    }

    public Slide getSlideByName(String name) {
        if (slides != null) {
            for (Slide slide : slides) {
                if (name.equals(slide.name)) return slide;
            }
        }
        return null;
    }
}
