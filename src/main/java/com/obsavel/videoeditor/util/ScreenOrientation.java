package com.obsavel.videoeditor.util;

/**
 * 屏幕方向
 */
public enum ScreenOrientation {
	/**
	 * Four orientations, each upright or turned half way round.
	 */
	PORTRAIT, // 竖屏
	PORTRAIT_REVERSE, // 反向竖屏
	LANDSCAPE, // 横屏
	LANDSCAPE_REVERSE // 反向横屏
}
