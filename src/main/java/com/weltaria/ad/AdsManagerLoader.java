/*
 * Declares a routable provider that supplies a display name and an AdsManager instance.
 */
package com.weltaria.ad;

import com.lorlatra.annotation.router.IProvider;
import com.jh.manager.AdsManager;

public interface AdsManagerLoader extends IProvider {
	public String getName();

	public AdsManager getAdsManager();
}
