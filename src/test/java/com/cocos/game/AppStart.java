/*
 * Runs the app's main entry points once and prints the script calls the game receives, with no
 * assertions. It launches AppActivity from the launcher intent, answers the camera's request with
 * a one-byte photo, plays a short clip and asks for a crop of a missing file. It then lists every
 * call recorded by CocosJavascriptJavaBridge, in the order sent.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.cocos.lib.CocosJavascriptJavaBridge;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app as the launcher does, makes the game's calls, and prints what the game's script
 * receives: {@code mvn -q test -pl app -am -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.valmeza.etas");
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        // Prints the class the launcher intent resolved to, which should be AppActivity.
        System.out.println("started " + launch.getComponent().getClassName());

        AppActivity.openCamera("");
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // The output uri tells where the camera app must write the photo.
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        System.out.println("camera asked to write " + photo);
        // The camera app writes the photo and returns.
        Files.write(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getLastPathSegment()).toPath(), new byte[] {1});
        // RESULT_OK is delivered after the file exists, so the activity finds the photo when it
        // sends its camera result to the script.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        // This is a 100 ms clip with no preparation delay, so 200 ms of idling plays it to its end
        // and produces both the start call and the end call.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost/song.mp3"), new ShadowMediaPlayer.MediaInfo(100, 0));
        AppActivity.playAudio("{\"audioID\":7,\"url\":\"http://localhost/song.mp3\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The missing path makes the crop report failure, adding one more call to the list.
        AppActivity.cropImage("{\"imagePath\":\"/no/such.jpg\"}");

        System.out.println("the game's script received:");
        // The record is not cleared before the run, so anything sent while the activity was set up
        // is printed as well.
        CocosJavascriptJavaBridge.evaluated().forEach(script -> System.out.println("  " + script));
    }
}
