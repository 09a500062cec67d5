// Stand-in for the ad service's request: it carries nothing and is sent nowhere.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {
	public static final class Builder {
		/**
		 * Builds an empty request; real requests carry targeting.
		 */
		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
