// Stand-in for AdMob's AdMobAdapter (play-services-ads is not served here): the class that network extras are keyed by.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
