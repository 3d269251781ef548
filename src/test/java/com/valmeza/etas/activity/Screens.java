/*
 * Shared harness for the screen tests. Each instance is the AuthCallback of the AuthManager
 * operations it starts and queues every success or failure as a string. Its constructor installs
 * the key store, initialises IfaaManager and sets the auth type and biz key on its config. start
 * and open launch an operation and pick up the activity intent it fired, show builds that activity
 * through Robolectric, and result drains the main looper and then takes the next queued callback.
 * The static helpers decode a successful answer and feed synthetic touches to the pattern grid and
 * the number pad.
 */
package com.valmeza.etas.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.auth.AuthManager;
import app.constant.TagType;
import app.protocol.Requests;
import app.tlv.TlvMessage;
import callback.AuthCallback;
import com.valmeza.etas.views.CustomKeyboardView;
import ifaa.IfaaConfig;
import ifaa.IfaaManager;
import ifaa.ViewIds;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: an operation through AuthManager, the keypad, touches, what the callback got. */
public class Screens implements AuthCallback {
    public final Context context = RuntimeEnvironment.getApplication();
    public final IfaaConfig config = new IfaaConfig(context);
    /**
     * A token and challenge request, Base64-encoded once per instance and sent by every operation
     * it starts.
     */
    public final String request = Base64.encodeToString(
            Requests.request(TagType.TAG_TOKEN, "user-1", TagType.TAG_CHALLENGE, "challenge"), Base64.DEFAULT);
    /**
     * A blocking queue lets result wait, with a timeout, for a callback delivered on any thread.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    public Screens(IfaaConfig.AuthType type) {
        // The key store goes in before IfaaManager.init, the same order every test here uses
        // before init.
        Requests.installKeyStore();
        IfaaManager.init(context);
        config.setAuthType(type);
        config.setBizKey("pay");
    }

    public void onSuccess(String result) {
        results.add(result);
    }

    public void onFailure(Exception e) {
        // The prefix lets tests search the text, for example for a STATUS_RESULT name, and still
        // tell a failure from a success.
        results.add("failure " + e.getMessage());
    }

    /** Starts the operation; the screen it opened. */
    public <T extends Activity> T start(boolean register, Class<T> screen) {
        return show(screen, open(register));
    }

    /** Starts the operation; the intent of the screen it opened. */
    public Intent open(boolean register) {
        new AuthManager(config, request, this).start(register);
        // Each call consumes the next started intent, so every operation's intent must be taken
        // exactly once, before the next operation starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static <T extends Activity> T show(Class<T> screen, Intent intent) {
        // setup() carries the activity through its lifecycle to a resumed state, and the idle then
        // runs anything it posted.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The next thing the callback got: the AuthInfo's JSON, or "failure " and it. */
    public String result() throws InterruptedException {
        // Callbacks posted to the main looper only arrive once it idles. If nothing arrives within
        // 10 seconds, poll returns null and the assertion fails.
        shadowOf(Looper.getMainLooper()).idle();
        String result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull(result);
        return result;
    }

    /** The document of a successful AuthInfo and the signed answer its summary carries. */
    public static TlvMessage answer(String authInfo, String name) throws Exception {
        // The outer JSON's "message" field is itself a JSON string, so it is parsed twice.
        JsonObject doc = JsonParser.parseString(JsonParser.parseString(authInfo).getAsJsonObject()
                .get("message").getAsString()).getAsJsonObject();
        // A wrong document name fails with the whole AuthInfo as the message, so the mismatch is
        // visible.
        if (!name.equals(doc.get("name").getAsString())) {
            throw new AssertionError(authInfo);
        }
        String summary = doc.getAsJsonObject("metadata").get("summary").getAsString();
        TlvMessage answer = new TlvMessage();
        // The summary is Base64 text whose decoded bytes are another Base64 string, and decoding
        // that gives the TLV bytes.
        answer.parse(Base64.decode(new String(Base64.decode(summary, Base64.DEFAULT)), Base64.DEFAULT));
        return answer;
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Draws a pattern through the centres of the given cells. */
    public static void draw(ViewGroup patternView, int... cells) {
        for (int i = 0; i < cells.length; i++) {
            View cell = patternView.findViewById(cells[i]);
            // The first cell starts the stroke with DOWN and later cells continue it with MOVE.
            // Each cell then also gets a MOVE at its getX/getY position.
            touch(patternView, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, cell.getX(), cell.getY());
            touch(patternView, MotionEvent.ACTION_MOVE, cell.getX(), cell.getY());
        }
        // The UP ends the stroke, and its coordinates are not taken from any cell.
        touch(patternView, MotionEvent.ACTION_UP, 0, 0);
    }

    /** Taps the keys of the window's number pad: digits, and 'x' for delete. */
    public static void type(Activity activity, String keys) {
        CustomKeyboardView keyboardView = activity.findViewById(ViewIds.keyboardView);
        for (char c : keys.toCharArray()) {
            // A digit is matched by its char code, so '5' looks for a key whose first code is 53,
            // and 'x' maps to KEYCODE_DELETE. A character with no matching key is skipped without
            // error, and each matching key is tapped at its centre.
            int code = c == 'x' ? Keyboard.KEYCODE_DELETE : c;
            for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
                if (key.codes[0] == code) {
                    touch(keyboardView, MotionEvent.ACTION_DOWN, key.x + key.width / 2f, key.y + key.height / 2f);
                    touch(keyboardView, MotionEvent.ACTION_UP, key.x + key.width / 2f, key.y + key.height / 2f);
                }
            }
        }
    }
}
