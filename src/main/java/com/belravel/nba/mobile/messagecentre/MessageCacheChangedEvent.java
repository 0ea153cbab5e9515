package com.belravel.nba.mobile.messagecentre;

/**
 * Has no fields; posting this type says the message cache was changed.
 */
public class MessageCacheChangedEvent {
    public MessageCacheChangedEvent(){

    }
}
