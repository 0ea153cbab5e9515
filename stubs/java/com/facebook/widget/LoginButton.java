/*
 * Stand-in for the Facebook SDK 3.x login button (com.facebook.widget.LoginButton, a sign-in service): a button that
 * opens the active session (signs in) or closes it (signs out) and tells its status callback. Only the members the
 * app calls.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.Session;

public class LoginButton extends Button {

    private Session.StatusCallback callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        newSessionIfNone();
        showState();
        setOnClickListener(v -> {
            Session session = Session.getActiveSession();
            if (session.isOpened()) {
                session.closeAndClearTokenInformation();
                newSessionIfNone();
                if (callback != null) callback.call(session, null);
            } else {
                Session.openActiveSession((Activity) getContext(), true, callback);
            }
            showState();
        });
    }

    public void setSessionStatusCallback(Session.StatusCallback callback) {
        this.callback = callback;
    }

    /** There is always an active session, opened or not, for the next sign-in. */
    private void newSessionIfNone() {
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session(getContext()));
        }
    }

    private void showState() {
        setText(Session.getActiveSession().isOpened() ? "Log out" : "Log in");
    }
}
