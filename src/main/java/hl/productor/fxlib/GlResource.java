/*
 * Contract for GPU objects that GlResourceManager loads lazily on the GL thread.
 */
package hl.productor.fxlib;

public interface GlResource {
    public void load();
    public boolean isLoaded();
}
