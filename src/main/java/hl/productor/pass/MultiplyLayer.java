package hl.productor.pass;

/**
 * A colour pass drawn with multiply blending (ThemeRenderer gives it the multiply program).
 */
public class MultiplyLayer extends ColorPass {

}
