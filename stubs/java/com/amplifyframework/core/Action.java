/* Stand-in for Amplify's com.amplifyframework.core.Action (see AuthCategory): a callback without a value. */
package com.amplifyframework.core;

public interface Action {
    void call();
}
