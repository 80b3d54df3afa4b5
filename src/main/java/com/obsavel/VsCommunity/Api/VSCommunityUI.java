package com.obsavel.VsCommunity.Api;

/**
 * Screen side of a community request: told when the request starts and of its progress.
 */
public interface VSCommunityUI {

	void OnVideoShowInitUI();

	void OnVideoShowUpdateUI(int progress);
}
