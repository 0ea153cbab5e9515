/* Stand-in for Amplify's com.amplifyframework.core.Consumer (see AuthCategory): a result callback. */
package com.amplifyframework.core;

public interface Consumer<T> {
    void accept(T value);
}
