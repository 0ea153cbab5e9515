package com.dranotix.amgr.sdk.app;

/**
 * Configuration for the amgr sdk.
 */
public class AmgrConfig {

    /** Your apps primary brand color. */
    private int primaryColor;
    /** Set this to true to show the account screen. */
    private boolean showAccountLink;
    /** Whether to show the navigation bar. */
    private boolean showNavigation;
    /** The name of your team */
    private String teamName;
    /** The id of your team */
    private String teamNumber;
    /** Your TicketMaster id. */
    private String ticketMasterId;

    /**
     * @return the primaryColor
     */
    public int getPrimaryColor() {
        // Defaults to 0 until set, which as an ARGB color is fully transparent black.
        return primaryColor;
    }

    /**
     * @param  primaryColor the primaryColor to set
     *
     *  <p><strong> remarks: </strong><p> Your apps primary brand color.
     */
    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    /**
     * @return the showAccountLink
     */
    public boolean getShowAccountLink() {
        // False unless set.
        return showAccountLink;
    }

    /** @param showAccountLink the true or false value for > showAccountLink
     *
     *  <p><strong> remarks: </strong><p>Set this to true to show the account screen.
     *
     */
    public void setShowAccountLink(boolean showAccountLink) {
        this.showAccountLink = showAccountLink;
    }

    /**
     * @return the showNavigation
     */
    public boolean getShowNavigation() {
        // False unless set.
        return showNavigation;
    }

    /**
     * @param showNavigation the showNavigation to set
     */
    public void setShowNavigation(boolean showNavigation) {
        this.showNavigation = showNavigation;
    }

    /**
     * @return the teamName
     */
    public String getTeamName() {
        // Null until set. The setters accept null or empty strings without any check.
        return teamName;
    }

    /**
     * @param teamName The name of your team
     */
    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    /**
     * @return the teamNumber
     */
    public String getTeamNumber() {
        // Kept as a String, so leading zeros and non-numeric ids are preserved exactly.
        return teamNumber;
    }


    /**
     * @param teamNumber the team Number related to the party
     */
    public void setTeamNumber(String teamNumber) {
        this.teamNumber = teamNumber;
    }
    /**
     * @return the ticketMaster id
     */
    public String getTicketMasterId() {
        // Null until setTicketMasterId is called.
        return ticketMasterId;
    }
    /**
     * @param ticketMasterId the id
     */
    public void setTicketMasterId(String ticketMasterId) {
        this.ticketMasterId = ticketMasterId;
    }

}
