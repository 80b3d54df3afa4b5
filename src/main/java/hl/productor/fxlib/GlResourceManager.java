/*
 * A static registry of GL resources: objects add themselves when constructed, and loadPending,
 * called on the GL thread, loads each one whose isLoaded reports false. register and loadPending
 * lock the vector for the whole operation.
 */
package hl.productor.fxlib;

import java.util.Vector;


public class GlResourceManager {
    public static Vector<GlResource> registry;

    static {
        registry = new Vector<GlResource>();
    }

    public static void clear() {
        if (registry != null) registry.clear();
    }

    public static int register(GlResource res) {
        synchronized (registry) {
            registry.add(res);
            // Returns the registry size after the add, e.g. 3 for the third registration.
            return registry.size();
        }
    }

    public static int loadPending() {
        synchronized (registry) {
            int cnt = registry.size();
            int cnt2 = 0;
            for (int i = 0; i < cnt; ++i) {
                GlResource res = registry.get(i);
                if (!res.isLoaded()) {
                    res.load();
                    ++cnt2;
                }
            }
            // Counts only resources loaded in this pass, e.g. 3 registered with 1 already loaded
            // returns 2.
            return cnt2;
        }
    }
}
