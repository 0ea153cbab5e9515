package com.cyberen.sdk.core;

import com.cyberen.sdk.core.objects.SonicActivation;
import com.cyberen.sdk.core.objects.SonicCodeHeard;
import com.cyberen.sdk.core.objects.SonicContent;
import com.cyberen.sdk.core.objects.SonicLocation;

import java.util.List;
import java.util.Map;

/**
 * Callback set for content, events, geofences and networking, implemented by the host app.
 */
public interface SonicClient {

    // Content Handling Options
    public Map<String,String> getTagsForCode(SonicCodeHeard codeHeard);	// Get Tags to sync content for this CodeHeard Event
    public void deletedContentWithIdentifier(Integer identifier);		// Deleted content with this identifier from remote server, please remove from device
    public void cacheOfflineContent(Sonic sonic, List<SonicContent> contents); // Allows you to retrieve any offline content if running in offline mode
    public void didReceiveActivations(Sonic sonic, List<SonicActivation> activations); // Tells you the number of remaining activations for this app.

    // Events
    public void didCompleteRegistration(boolean status);					  // Successfully registered, now able to receive tone
    public void didCloseCard(boolean status);								      // Someone closed a card.
    public void didStatusChange(SonicSdkStatus newStatus);					  // This fires anytime the status of the SDK changes.  Use to update UI if needed.

    // Geofencing
    public void geoFenceEntered(SonicLocation geoFenceEntered);			      // Geofencing has been enabled, we will notify you of zones we are in.
    public void geoFenceExited(SonicLocation geoFenceExited);				  // Geofencing has been enabled, we will notify you of zones we have exited.

    // Networking
    public String willExpandProximityCardWithURL(String url);
    /**
     * Delivers the whole list of geofences at once, while the enter and exit callbacks report one
     * zone each.
     */
    public void geoFencesUpdated(List<SonicLocation> geoFences);
}
