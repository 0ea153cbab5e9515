/*
 * Empty class with no fields or methods; SonicClient.didReceiveActivations receives a list of it.
 */
package com.cyberen.sdk.core.objects;

public class SonicActivation {
}
