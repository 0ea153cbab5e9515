/* Stand-in for Amplify's com.amplifyframework.auth.result.AuthSessionResult (see AuthCategory): a value or an error. */
package com.amplifyframework.auth.result;

import com.amplifyframework.auth.AuthException;

/**
 * Unlike Amplify's class, this stub has no getType(), so success shows only as a null error.
 */
public class AuthSessionResult<T> {

    private final T value;
    private final AuthException error;

    private AuthSessionResult(T value, AuthException error) {
        this.value = value;
        this.error = error;
    }

    public static <T> AuthSessionResult<T> success(T value) {
        return new AuthSessionResult<T>(value, null);
    }

    public static <T> AuthSessionResult<T> failure(AuthException error) {
        return new AuthSessionResult<T>(null, error);
    }

    public T getValue() {
        return value;
    }

    public AuthException getError() {
        return error;
    }
}
