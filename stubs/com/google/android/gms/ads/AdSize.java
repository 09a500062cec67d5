// Stand-in for the ad service's AdSize: only the banner size that StartGame asks for.
package com.google.android.gms.ads;

public final class AdSize {
	/**
	 * Carries no dimensions, unlike the real BANNER.
	 */
	public static final AdSize BANNER = new AdSize();
}
