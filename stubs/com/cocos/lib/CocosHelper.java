// Stand-in for the Cocos engine's helper (the engine is not rebuilt here): there is no game thread,
// so runOnGameThread runs the Runnable at once on the calling thread.
package com.cocos.lib;

public final class CocosHelper {
    private CocosHelper() {
    }

    public static void runOnGameThread(Runnable runnable) {
        runnable.run();
    }
}
