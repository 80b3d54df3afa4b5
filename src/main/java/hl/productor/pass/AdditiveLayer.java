package hl.productor.pass;

/**
 * A colour pass drawn with additive blending (ThemeRenderer gives it the additive program).
 */
public class AdditiveLayer extends ColorPass {

}
