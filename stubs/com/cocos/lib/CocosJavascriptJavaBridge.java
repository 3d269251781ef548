// Stand-in for the Cocos engine's bridge from Java into the game's script (the engine is not
// rebuilt here): no script runs; each script text it is given is logged (tag "CocosScript") and
// kept, in order, so a run or a test can read what the game's script was sent.
package com.cocos.lib;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CocosJavascriptJavaBridge {
    private static final List<String> EVALUATED = new CopyOnWriteArrayList<>();

    private CocosJavascriptJavaBridge() {
    }

    public static void evalString(String script) {
        Log.i("CocosScript", script);
        EVALUATED.add(script);
    }

    /** The script texts given so far, oldest first. */
    public static List<String> evaluated() {
        return EVALUATED;
    }
}
