package hl.productor.fxlib.effects;

public class MoveEffectHelper {
}
