package com.obsavel.videoeditor.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The 3D theme of a project: its id (1 is the default theme), its folder, how it moves the
 * pictures (0 none, 1 random, 2 random except square, 3 all left) and its effects.
 */
public class FxThemeU3DEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public int fxThemeId = 0;
	public String u3dThemePath = null;
	public int moveType = 0;
	public ArrayList<ThemeTextEffect> u3dThemeEffectArr = new ArrayList<ThemeTextEffect>();
}
