/*
 * Holds no fields or state; an instance's type is its whole content.
 */
package com.belravel.common.android.bus.events;

public class NewMessage {
    public NewMessage(){

    }
}
