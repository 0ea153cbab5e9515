package com.belravel.nba.mobile.home.data;

/**
 * A category the user can pick on a top-categories card.
 */
public class TopCategoriesCardItem {
	public String title;
}
