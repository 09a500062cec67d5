// Stand-in for the ad service's banner view: no network, no ads. A loaded banner shows a
// placeholder label; it is disabled while paused and empty once destroyed.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends TextView {
	private boolean destroyed;

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSizes(AdSize... adSizes) {
	}

	/**
	 * Shows a fixed label instead of requesting an ad.
	 */
	public void loadAd(PublisherAdRequest request) {
		if (!destroyed) setText("广告位");
	}

	public void pause() {
		setEnabled(false);
	}

	public void resume() {
		setEnabled(!destroyed);
	}

	public void destroy() {
		destroyed = true;
		setEnabled(false);
		setText("");
	}
}
