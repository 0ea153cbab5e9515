package com.belravel.common.integration.util;

/**
 * Base of the app's link resolvers. LaunchType says what is done with the Intent a link resolves to.
 */
public abstract class URLResolver {

    public enum LaunchType {
        PUSH_TOP, SET_SECOND, SET_SECOND_DELAYED, REPLACE_TOP, DO_NOT_LAUNCH
    }
}
