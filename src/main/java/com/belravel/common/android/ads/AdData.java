package com.belravel.common.android.ads;

/**
 * Kinds of ads the platform serves.
 */
public class AdData {

    public enum Type { AUDIO, VIDEO, YOUTUBE, IMAGE }
}
