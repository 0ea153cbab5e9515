/*
 * Empty class with no fields or methods; SonicClient.didStatusChange receives it as the new
 * status.
 */
package com.cyberen.sdk.core;

public class SonicSdkStatus {
}
