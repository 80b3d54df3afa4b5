package com.obsavel.videoeditor.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The U3D theme of a project: fxThemeId (0 or 1 for none or the default), its folder
 * u3dThemePath, its effects and the move applied to the clips (moveType, 0 none).
 */
public class FxThemeU3DEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public int fxThemeId;
	public String u3dThemePath;
	public int moveType;
	public ArrayList<ThemeTextEffect> u3dThemeEffectArr = new ArrayList<ThemeTextEffect>();
}
