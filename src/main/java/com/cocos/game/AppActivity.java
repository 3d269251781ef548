/*
 * Keeps the latest created activity in a static field, which the script-facing methods read before
 * posting each call to that activity's UI thread. A call that arrives while no activity is
 * registered is dropped. Every lifecycle override runs the CocosActivity behaviour first and then
 * forwards to the helpers, camera before audio.
 */
package com.cocos.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.app.util.AudioUtil;
import com.app.util.CameraUtil;
import com.cocos.lib.CocosActivity;

import java.util.function.Consumer;

import app.util.FileShare;
import lifecycle.ActivityHooks;

/**
 * The app's start: the game's activity. It creates the camera and audio helpers, hands them itself and
 * its lifecycle calls, and gives the game's script static entry points (called on the script's thread,
 * run on the UI thread).
 */
public class AppActivity extends CocosActivity {
    /**
     * The activity that script calls reach; it is null before the first onCreate and after that
     * activity's onDestroy.
     */
    private static AppActivity current;

    private final CameraUtil cameraUtil = new CameraUtil();
    private final AudioUtil audioUtil = new AudioUtil();
    /**
     * The order here is the order in which each forwarded call reaches the helpers.
     */
    private final ActivityHooks.LifecycleListener[] hooks = {cameraUtil, audioUtil};

    public static void openCamera(String param) {
        onUi(a -> a.cameraUtil.openCamera(param));
    }

    public static void openGallery(String param) {
        onUi(a -> a.cameraUtil.openGallery(param));
    }

    public static void cropImage(String paramJson) {
        onUi(a -> a.cameraUtil.cropImage(paramJson));
    }

    public static void playAudio(String json) {
        onUi(a -> a.audioUtil.playAudio(json));
    }

    public static void stopAudio(String json) {
        onUi(a -> a.audioUtil.stopAudio(json));
    }

    public static void fetchAndShare(String json) {
        onUi(a -> FileShare.fetchAndShare(json, a));
    }

    private static void onUi(Consumer<AppActivity> call) {
        // The field is read once, so an onDestroy clearing it between the check and the post
        // causes no null dereference; the post still targets the activity read here.
        AppActivity activity = current;
        if (activity != null) {
            // current is not checked again on the UI thread, so the posted call can run after this
            // activity is destroyed.
            activity.runOnUiThread(() -> call.accept(activity));
        }
    }

    /**
     * Visits each helper in turn; an exception from one means the later helpers do not get the
     * call.
     */
    private void forward(Consumer<ActivityHooks.LifecycleListener> call) {
        for (ActivityHooks.LifecycleListener hook : hooks) {
            call.accept(hook);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        // current is set before the helpers get the activity; posted script calls run on the UI
        // thread only after onCreate returns.
        forward(h -> h.init(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        forward(h -> h.onActivityResult(requestCode, resultCode, data));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        forward(ActivityHooks.LifecycleListener::onBackPressed);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        forward(h -> h.onConfigurationChanged(newConfig));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Helpers get onDestroy after the engine's own teardown and before current is cleared.
        forward(ActivityHooks.LifecycleListener::onDestroy);
        // A newer AppActivity may already have replaced current; clearing only this instance keeps
        // script calls going to the live one.
        if (current == this) {
            current = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        forward(ActivityHooks.LifecycleListener::onLowMemory);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        forward(h -> h.onNewIntent(intent));
    }

    @Override
    protected void onPause() {
        super.onPause();
        forward(ActivityHooks.LifecycleListener::onPause);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        forward(h -> h.onRequestPermissionsResult(requestCode, permissions, grantResults));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        forward(ActivityHooks.LifecycleListener::onRestart);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        forward(h -> h.onRestoreInstanceState(savedInstanceState));
    }

    @Override
    protected void onResume() {
        super.onResume();
        forward(ActivityHooks.LifecycleListener::onResume);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        forward(h -> h.onSaveInstanceState(outState));
    }

    @Override
    protected void onStart() {
        super.onStart();
        forward(ActivityHooks.LifecycleListener::onStart);
    }

    @Override
    protected void onStop() {
        super.onStop();
        forward(ActivityHooks.LifecycleListener::onStop);
    }
}
