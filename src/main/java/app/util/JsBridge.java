package app.util;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.gson.Gson;

/** Calls the game's script: each method runs the script's global function of the same name with the JSON text as its one argument. */
public final class JsBridge {
    private static final Gson GSON = new Gson();

    private JsBridge() {
    }

    public static void playAudioStart(String json) {
        call("playAudioStart", json);
    }

    public static void playAudioEnd(String json) {
        call("playAudioEnd", json);
    }

    public static void onCameraResult(String json) {
        call("onCameraResult", json);
    }

    public static void onGalleryResult(String json) {
        call("onGalleryResult", json);
    }

    public static void onCropResult(String json) {
        call("onCropResult", json);
    }

    private static void call(String function, String json) {
        // The JSON goes as a string literal, so the script receives the same text; the engine runs
        // script only on its game thread.
        String script = "window." + function + "(" + GSON.toJson(json) + ");";
        CocosHelper.runOnGameThread(() -> CocosJavascriptJavaBridge.evalString(script));
    }
}
