package hl.productor.fxlib.effects;

public class ThemeTitleEffect {
}
