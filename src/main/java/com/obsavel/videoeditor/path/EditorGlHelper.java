package com.obsavel.videoeditor.path;

import android.content.Context;

import com.obsavel.videoeditor.entity.FxItem;
import com.videomaker.videomusic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import hl.productor.fxlib.EffectBase;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.RenderMode;
import hl.productor.fxlib.effects.ThemeTitleEffect;
import hl.productor.fxlib.filter.BitmapOverlayFilter;
import hl.productor.fxlib.filter.BrightnessContrastFilter;
import hl.productor.fxlib.filter.ColorOverlayFilter;
import hl.productor.fxlib.filter.FadeToBlackFilter;
import hl.productor.fxlib.filter.FadeToWhiteFilter;
import hl.productor.fxlib.filter.GrayscaleFilter;
import hl.productor.fxlib.filter.HdrFilter;
import hl.productor.fxlib.filter.HefeFilter;
import hl.productor.fxlib.filter.HudsonFilter;
import hl.productor.fxlib.filter.LomoFilter;
import hl.productor.fxlib.filter.Map1977Filter;
import hl.productor.theme.ThemeRenderer;

/**
 * The editor's side of the render engine: resets it before a new player view, tells it the view
 * size, and holds the catalogues of filters and transitions (list index, effect id, icon, name and
 * analytics event). Effect ids share one number space: transitions 6-28, text 4, stickers 5 and
 * 20-22, theme text 46, filters 1000 + index; -1 is "none".
 */
public class EditorGlHelper {

	public enum ApplyMode {
		SET_ONE_SELECT_VALUES, SET_ALL_SELECT_VALUES, SET_ALL_AUTO_VALUES, SET_ALL_NULL
	}

	public enum AutoValueType {
		FX_AUTO, TR_AUTO
	}

	/** Layers of VideoClip.layerType; EffectCompositor defers 6 (filter) and 7 (stamp). */
	static final int LAYER_TRACK = 0;
	static final int LAYER_DOODLE = 3;
	static final int LAYER_TEXT = 4;
	static final int LAYER_STICKER = 5;
	static final int LAYER_FILTER = 6;
	static final int LAYER_STAMP = 7;

	static final int FILTER_ID_BASE = 1000;

	/**
	 * The 32 entries of the filter screen: position 0 is "none", 1 to 8 the engine's filters, 9 to
	 * 31 filters that the engine has no renderer for (recorded on the clip, drawn as none).
	 */
	static final int[] FILTER_ICONS = { R.drawable.icon_effect_none, R.drawable.fx_icon_grayscale,
			R.drawable.fx_icon_brightness, R.drawable.fx_icon_color, R.drawable.fx_icon_hdr, R.drawable.fx_icon_hefe,
			R.drawable.fx_icon_hudson, R.drawable.fx_icon_lomo, R.drawable.fx_icon_1977,
			R.drawable.fx_icon_9, R.drawable.fx_icon_10, R.drawable.fx_icon_11, R.drawable.fx_icon_12,
			R.drawable.fx_icon_13, R.drawable.fx_icon_14, R.drawable.fx_icon_15, R.drawable.fx_icon_16,
			R.drawable.fx_icon_17, R.drawable.fx_icon_18, R.drawable.fx_icon_19, R.drawable.fx_icon_20,
			R.drawable.fx_icon_21, R.drawable.fx_icon_22, R.drawable.fx_icon_23, R.drawable.fx_icon_24,
			R.drawable.fx_icon_25, R.drawable.fx_icon_26, R.drawable.fx_icon_27, R.drawable.fx_icon_28,
			R.drawable.fx_icon_29, R.drawable.fx_icon_30, R.drawable.fx_icon_31 };
	static final int[] FILTER_NAMES = { R.string.editor_fx_type_none, R.string.editor_fx_type_grayscale,
			R.string.editor_fx_type_brightness, R.string.editor_fx_type_color, R.string.editor_fx_type_hdr,
			R.string.editor_fx_type_hefe, R.string.editor_fx_type_hudson, R.string.editor_fx_type_lomo,
			R.string.editor_fx_type_1977,
			R.string.editor_fx_type_9, R.string.editor_fx_type_10, R.string.editor_fx_type_11,
			R.string.editor_fx_type_12, R.string.editor_fx_type_13, R.string.editor_fx_type_14,
			R.string.editor_fx_type_15, R.string.editor_fx_type_16, R.string.editor_fx_type_17,
			R.string.editor_fx_type_18, R.string.editor_fx_type_19, R.string.editor_fx_type_20,
			R.string.editor_fx_type_21, R.string.editor_fx_type_22, R.string.editor_fx_type_23,
			R.string.editor_fx_type_24, R.string.editor_fx_type_25, R.string.editor_fx_type_26,
			R.string.editor_fx_type_27, R.string.editor_fx_type_28, R.string.editor_fx_type_29,
			R.string.editor_fx_type_30, R.string.editor_fx_type_31 };
	static final String[] FILTER_EVENTS = { "NONE", "GRAYSCALE", "BRIGHTNESS", "COLOR", "HDR", "HEFE", "HUDSON",
			"LOMO", "1977",
			"FILTER9", "FILTER10", "FILTER11", "FILTER12", "FILTER13", "FILTER14", "FILTER15", "FILTER16",
			"FILTER17", "FILTER18", "FILTER19", "FILTER20", "FILTER21", "FILTER22", "FILTER23", "FILTER24",
			"FILTER25", "FILTER26", "FILTER27", "FILTER28", "FILTER29", "FILTER30", "FILTER31" };

	/** Transition ids by list position; the first ten are the named ones of ConfigTransActivity. */
	static final int[] TRANS_IDS = { -1, 24, 25, 26, 23, 28, 14, 17, 15, 16, 10, 8, 9, 11, 6, 7 };
	static final int NAMED_TRANS_COUNT = 10;

	static Random random = new Random();
	static HashMap<String, ThemeRenderer> themeCache = new HashMap<String, ThemeRenderer>();

	/**
	 * Clears the engine's media state before a new player view is made.
	 */
	public static void reset() {
		MediaPin.clear();
		FxRenderer.setRenderMode(RenderMode.Preview);
	}

	/**
	 * The size the player view is laid out at; the preview keeps its aspect until the first frame.
	 */
	public static void setGlSize(int width, int height) {
		if (width > 0 && height > 0) {
			FxRenderer.aspectRatio = (float) width / height;
		}
	}

	/**
	 * The filter id at a list position; -1 (no filter) for "none" and positions past the list.
	 */
	public static int getFilterId(int index) {
		if (index <= 0 || index >= FILTER_NAMES.length) {
			return -1;
		}
		return FILTER_ID_BASE + index;
	}

	static int filterIndex(int filterId) {
		int index = filterId - FILTER_ID_BASE;
		return (index > 0 && index < FILTER_NAMES.length) ? index : 0;
	}

	/**
	 * Field 0 is the list position, 1 the icon and 2 the name (resource ids) of a filter id.
	 */
	public static int getFxValue(int filterId, int field) {
		int index = filterIndex(filterId);
		switch (field) {
		case 0:
			return index;
		case 1:
			return FILTER_ICONS[index];
		case 2:
			return FILTER_NAMES[index];
		default:
			return 0;
		}
	}

	/**
	 * Analytics event of a filter id: field 3 when it is picked in the editor, 4 when a video is
	 * exported with it.
	 */
	public static String getFilterString(int filterId, int field) {
		String name = FILTER_EVENTS[filterIndex(filterId)];
		if (field == 3) {
			return "CLICK_FX_" + name;
		}
		if (field == 4) {
			return "OUTPUT_FX_" + name;
		}
		return name;
	}

	public static List<FxItem> getFilterList(Context context) {
		List<FxItem> items = new ArrayList<FxItem>();
		for (int i = 0; i < FILTER_NAMES.length; i++) {
			FxItem item = new FxItem();
			item.iconResId = FILTER_ICONS[i];
			item.name = context.getString(FILTER_NAMES[i]);
			item.effectId = getFilterId(i);
			items.add(item);
		}
		return items;
	}

	/**
	 * Built-in themes have field 1 non-zero and field 4 as their export event; this build has none,
	 * so every theme id counts as downloaded.
	 */
	public static Integer getThemeValue(int themeId, int field) {
		return Integer.valueOf(0);
	}

	public static String getThemeString(int themeId, int field) {
		return "OUTPUT_3DTHEME_" + themeId;
	}

	/**
	 * The list position of a transition id; unknown ids give 0 ("none").
	 */
	public static int getTransIndex(int transId) {
		for (int i = 0; i < TRANS_IDS.length; i++) {
			if (TRANS_IDS[i] == transId) {
				return i;
			}
		}
		return 0;
	}

	public static int getTransId(int index) {
		if (index < 0 || index >= TRANS_IDS.length) {
			return -1;
		}
		return TRANS_IDS[index];
	}

	/**
	 * One list position per clip, never "none": filters for FX_AUTO, named transitions for TR_AUTO.
	 * Random picks avoid repeating the previous clip's value; otherwise the values go round in list
	 * order.
	 */
	public static int[] getAutoValues(int count, AutoValueType type, boolean random) {
		int choices = (type == AutoValueType.FX_AUTO ? FILTER_NAMES.length : NAMED_TRANS_COUNT) - 1;
		int[] values = new int[Math.max(count, 0)];
		for (int i = 0; i < values.length; i++) {
			int v;
			if (random && choices > 1) {
				do {
					v = 1 + EditorGlHelper.random.nextInt(choices);
				} while (i > 0 && v == values[i - 1]);
			} else {
				v = 1 + i % choices;
			}
			values[i] = v;
		}
		return values;
	}

	/**
	 * The layer an effect type draws on.
	 */
	public static int mapType(int type) {
		if (type >= FILTER_ID_BASE) {
			return LAYER_FILTER;
		}
		switch (type) {
		case 4:
		case 46:
			return LAYER_TEXT;
		case 5:
		case 22:
			return LAYER_STICKER;
		case 20:
			return LAYER_DOODLE;
		case 21:
			return LAYER_STAMP;
		default:
			return LAYER_TRACK;
		}
	}

	/**
	 * The effect for an effect id, or null when this build has no renderer for it.
	 */
	public static EffectBase createEffect(Context context, int type) {
		switch (type) {
		case 15:
			return new FadeToWhiteFilter();
		case 16:
			return new FadeToBlackFilter();
		case 5:
		case 20:
		case 21:
			return new BitmapOverlayFilter();
		case 22:
			return new ThemeTitleEffect();
		case FILTER_ID_BASE + 1:
			return new GrayscaleFilter();
		case FILTER_ID_BASE + 2:
			return new BrightnessContrastFilter();
		case FILTER_ID_BASE + 3:
			return new ColorOverlayFilter();
		case FILTER_ID_BASE + 4:
			return new HdrFilter();
		case FILTER_ID_BASE + 5:
			return new HefeFilter();
		case FILTER_ID_BASE + 6:
			return new HudsonFilter();
		case FILTER_ID_BASE + 7:
			return new LomoFilter();
		case FILTER_ID_BASE + 8:
			return new Map1977Filter();
		default:
			return null;
		}
	}

	/**
	 * The theme played from a theme folder; one renderer per folder is kept until
	 * releaseThemeCache.
	 */
	public static EffectBase createEffectFromPath(Context context, String path) {
		if (path == null) {
			return null;
		}
		ThemeRenderer renderer = themeCache.get(path);
		if (renderer == null) {
			renderer = ThemeRenderer.fromDirectory(path);
			themeCache.put(path, renderer);
		}
		return renderer;
	}

	/**
	 * Releases the cached theme renderers and their textures.
	 */
	public static void releaseThemeCache() {
		for (ThemeRenderer renderer : themeCache.values()) {
			renderer.release();
		}
		themeCache.clear();
	}
}
