/*
 * Integer codes for the pages where an ad may be placed, plus one mutable current placement.
 */
package com.obsavel.videoeditor.ads;

public class AdPlacementConstant {
	/**
	 * Shared and writable by any caller; it starts as 1, the main-page code.
	 */
	public static int placement = 1;

	/* 广告放置页 */
	// 主界面
	public static final int PLACEMNET_CLICK_MAINPAGE = 1;
	// 分享页
	public static final int PLACEMNET_CLICK_SHAREPAGE = 2;
	// 素材详情页
	public static final int PLACEMNET_CLICK_MATERIALDETAILPAGE = 3;
	// 媒体选择页
	public static final int PLACEMNET_CLICK_CHOOSER_PAGE = 4;
	// 编辑界面
	public static final int PLACEMNET_CLICK_MAIN_EDITOR_PAGE = 5;
	// 应用幕墙
	public static final int PLACEMNET_CLICK_APPWALL = 6;
}
