package com.obsavel.videoeditor.redirect;

/**
 * Receives the outcome of an AdLoader load, on the main thread; selectWall is the value given
 * to AdLoader.load.
 */
public interface AdProvider {

	void OnLoadStart(int selectWall);

	/** data is the List of MobvistaCampaignEntity that was loaded. */
	void OnLoadFinish(int selectWall, Object data);

	void OnLoadError(int selectWall, String message);

	void OnLoadCanceled(int selectWall);
}
