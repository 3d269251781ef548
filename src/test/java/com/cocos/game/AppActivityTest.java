/*
 * Tests the static entry points the game's script calls on AppActivity: audio playback, camera,
 * gallery, cropping, and download and share. The activity is launched from the launcher intent.
 * The test then answers each activity it starts for a result and reads the script calls it sends
 * back, as recorded by CocosJavascriptJavaBridge. last and lastJson turn the most recent call into
 * a function name and its JSON argument. answer acts as the camera, gallery or crop app by writing
 * bytes to the output uri and delivering a result. Each test starts with the bridge's record
 * cleared and FileProvider's folder cache emptied.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** The game's calls into AppActivity, started as the launcher, and what its script receives. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        // FileProvider keeps an authority's folders for the process; each test has folders of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.valmeza.etas");
        // Confirms that the launcher intent resolves to AppActivity before the activity is built
        // from that same intent.
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        // Clears what was sent during setup, so last() only sees calls made by the test itself.
        CocosJavascriptJavaBridge.evaluated().clear();
    }

    /** The last call the script got, as "function json". */
    private static String last() {
        List<String> sent = CocosJavascriptJavaBridge.evaluated();
        // Each script has the form window.name(arg), where arg is a JSON string literal that Gson
        // unquotes. For example, window.onCropResult("{\"code\":-1}") becomes onCropResult
        // {"code":-1}.
        String script = sent.get(sent.size() - 1);
        int open = script.indexOf('(');
        String arg = new Gson().fromJson(script.substring(open + 1, script.lastIndexOf(')')), String.class);
        return script.substring("window.".length(), open) + " " + arg;
    }

    private static JsonObject lastJson(String function) {
        // The string is split only at the first space, because the JSON argument may itself
        // contain spaces.
        String[] call = last().split(" ", 2);
        assertEquals(function, call[0]);
        return new Gson().fromJson(call[1], JsonObject.class);
    }

    private static byte[] jpeg(int quality) {
        // A 64 by 64 bitmap gets one coloured pixel per column, at row i*7 mod 64 (column 9 lands
        // on row 63 and column 10 on row 6). This gives the JPEG scattered detail, so a lower
        // quality or a smaller size shows up as fewer bytes.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 64; i++) {
            bitmap.setPixel(i, i * 7 % 64, 0xFF000000 | i * 0x30507);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /** Plays the app another activity runs: writes {@code bytes} to the uri it was handed, then returns. */
    private IntentForResult answer(String action, byte[] bytes, int result, Intent data) throws Exception {
        // Takes the next activity started for a result, so a test must answer the requests in the
        // order the activity makes them.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A null bytes means the answering app writes nothing. This covers a cancelled camera and
        // the gallery, which returns its pick in data instead.
        if (bytes != null) {
            assertEquals("com.valmeza.etas.fileprovider", out.getAuthority());
            // The file is written under the uri's last path segment in the external pictures
            // folder, the folder the provider uri for the output points into.
            Files.write(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment()).toPath(), bytes);
        }
        // Delivering the result runs the activity's result handling. That handling either sends
        // the script call or starts the next step, such as a crop.
        shadowOf(activity).receiveResult(started.intent, result, data);
        return started;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void audio() {
        DataSource song = DataSource.toDataSource("http://localhost/song.mp3");
        // MediaInfo(500, 10) is a 500 ms clip with a 10 ms preparation delay. Idling 20 ms
        // therefore gets past preparation, and idling 600 ms gets past the end.
        ShadowMediaPlayer.addMediaInfo(song, new MediaInfo(500, 10));
        MediaInfo broken = new MediaInfo(500, 10);
        // The broken clip reports an error 100 ms into playback. Idling 200 ms reaches it, and the
        // end call then reports endType 2 with isComplete false.
        broken.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost/broken.mp3"), broken);
        List<MediaPlayer> players = new ArrayList<>();
        // Records each player in the order it is created, so players.get(n) is the n-th player the
        // activity made: 0 and 1 for ids 1 and 2, then 2 and 3 for the two plays of id 3.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // The rate and volume fields are optional, as the later calls without them show.
        AppActivity.playAudio("{\"audioID\":1,\"url\":\"http://localhost/song.mp3\",\"rate\":1.5,\"volume\":0.5}");
        idle(20);
        assertEquals("playAudioStart {\"audioID\":1}", last());
        assertTrue(players.get(0).isPlaying());
        idle(600);
        assertEquals("playAudioEnd {\"audioID\":1,\"isComplete\":true,\"endType\":0}", last());

        AppActivity.playAudio("{\"audioID\":2,\"url\":\"http://localhost/broken.mp3\"}");
        idle(200);
        assertEquals("playAudioEnd {\"audioID\":2,\"isComplete\":false,\"endType\":2}", last());

        AppActivity.playAudio("{\"audioID\":3,\"url\":\"http://localhost/song.mp3\"}");
        idle(20);
        // Playing the same audioID again releases its first player, which reaches END, and starts
        // a new one that sends a fresh start call.
        AppActivity.playAudio("{\"audioID\":3,\"url\":\"http://localhost/song.mp3\"}");
        idle(20);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(2)).getState());
        assertEquals("playAudioStart {\"audioID\":3}", last());
        // Stopping reports endType 1 with isComplete false and releases the second player for id
        // 3.
        AppActivity.stopAudio("{\"audioID\":3}");
        idle(600);
        assertEquals("playAudioEnd {\"audioID\":3,\"isComplete\":false,\"endType\":1}", last());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(3)).getState());
    }

    @Test
    public void camera() throws Exception {
        byte[] photo = jpeg(100);
        // An empty argument means no crop, so the result arrives straight after the capture.
        AppActivity.openCamera("");
        answer(MediaStore.ACTION_IMAGE_CAPTURE, photo, Activity.RESULT_OK, null);
        JsonObject result = lastJson("onCameraResult");
        assertEquals(1, result.get("code").getAsInt());
        File file = new File(result.get("imgFile").getAsString());
        assertEquals(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), file.getName()), file);
        // The same length shows the photo is passed on as the camera wrote it, without
        // re-encoding.
        assertEquals(photo.length, file.length());

        AppActivity.openCamera("");
        answer(MediaStore.ACTION_IMAGE_CAPTURE, null, Activity.RESULT_CANCELED, null);
        // A cancelled capture reports code 0 with no file.
        assertEquals("onCameraResult {\"code\":0}", last());

        // With a size and quality, the capture is followed by a crop of the captured uri, and only
        // the crop's result is reported.
        AppActivity.openCamera("{\"width\":32,\"height\":32,\"quality\":20}");
        IntentForResult capture = answer(MediaStore.ACTION_IMAGE_CAPTURE, photo, Activity.RESULT_OK, null);
        // Counting the calls here shows that the capture sent nothing and the crop sent exactly
        // one.
        int sent = CocosJavascriptJavaBridge.evaluated().size();
        IntentForResult crop = answer("com.android.camera.action.CROP", photo, Activity.RESULT_OK, null);
        assertEquals(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
        // outputX carries the requested width of 32.
        assertEquals(32, crop.intent.getIntExtra("outputX", 0));
        assertEquals(sent + 1, CocosJavascriptJavaBridge.evaluated().size());
        result = lastJson("onCameraResult");
        assertEquals(1, result.get("code").getAsInt());
        // Quality 20 re-encodes the crop below the size of the quality-100 photo.
        assertTrue(new File(result.get("imgFile").getAsString()).length() < photo.length);
    }

    @Test
    public void gallery() throws Exception {
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        byte[] photo = jpeg(100);
        Files.write(picked.toPath(), photo);
        Intent pick = new Intent().setData(Uri.fromFile(picked));
        // A null argument means no crop, so the picked file's own path comes back unchanged.
        AppActivity.openGallery(null);
        answer(Intent.ACTION_PICK, null, Activity.RESULT_OK, pick);
        assertEquals("onGalleryResult {\"code\":1,\"imgFile\":\"" + picked.getPath() + "\"}", last());

        // With a size, the pick is first copied into the pictures folder for the crop app. After
        // the crop, that copy is removed and only the cropped file remains.
        AppActivity.openGallery("{\"width\":16,\"height\":16}");
        answer(Intent.ACTION_PICK, null, Activity.RESULT_OK, pick);
        File pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The copy is read as the first file listed in the pictures folder.
        File copy = pictures.listFiles()[0];
        answer("com.android.camera.action.CROP", photo, Activity.RESULT_OK, null);
        JsonObject result = lastJson("onGalleryResult");
        assertEquals(1, result.get("code").getAsInt());
        File cropped = new File(result.get("imgFile").getAsString());
        // The same length shows the result is the file the crop app wrote, with no size limit
        // applied.
        assertEquals(photo.length, cropped.length());
        assertTrue(cropped.exists());
        assertFalse(copy.exists());
    }

    @Test
    public void crop() throws Exception {
        // A missing image is reported as code -1.
        AppActivity.cropImage("{\"imagePath\":\"/no/such.jpg\"}");
        assertEquals("onCropResult {\"code\":-1}", last());

        File image = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "in.jpg");
        byte[] photo = jpeg(100);
        Files.write(image.toPath(), photo);
        AppActivity.cropImage("{\"imagePath\":\"" + image + "\",\"width\":16,\"height\":16}");
        answer("com.android.camera.action.CROP", photo, Activity.RESULT_OK, null);
        JsonObject result = lastJson("onCropResult");
        assertEquals(1, result.get("code").getAsInt());
        // Without maxSizeKB, the file keeps exactly the bytes the crop app wrote.
        assertEquals(photo.length, new File(result.get("imgFile").getAsString()).length());

        // With maxSizeKB set to 1, the returned file must come out smaller than the photo the crop
        // app wrote.
        AppActivity.cropImage("{\"imagePath\":\"" + image + "\",\"maxSizeKB\":1}");
        answer("com.android.camera.action.CROP", photo, Activity.RESULT_OK, null);
        result = lastJson("onCropResult");
        assertTrue(new File(result.get("imgFile").getAsString()).length() < photo.length);
    }

    @Test
    public void fileShare() throws Exception {
        // Port 0 on the loopback address lets the system pick a free port, which is read back into
        // base below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "report".getBytes();
            boolean found = exchange.getRequestURI().getPath().equals("/report.pdf");
            // A length of -1 tells HttpServer to send no body, which the 404 answer needs; only
            // /report.pdf gets the six-byte body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            exchange.getResponseBody().write(found ? body : new byte[0]);
            exchange.close();
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort() + "/";
        try {
            AppActivity.fetchAndShare("{\"url\":\"" + base + "report.pdf\",\"fileName\":\"report.pdf\"}");
            Intent chooser = null;
            // The download runs off the test thread, so the test polls up to 500 times at 10 ms
            // intervals. Each round idles the main looper so that posted work can start the
            // chooser.
            for (int i = 0; i < 500 && chooser == null; i++) {
                Thread.sleep(10);
                idle(0);
                chooser = shadowOf(activity).getNextStartedActivity();
            }
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser's first initial intent saves to the downloads provider, and its main
            // intent shares the file through the app's provider with the PDF type.
            Intent save = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
            assertEquals("com.android.providers.downloads.documents", save.getPackage());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("application/pdf", share.getType());
            assertEquals("com.valmeza.etas.fileprovider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
            // The downloaded copy is kept in the external downloads folder under the given file
            // name.
            File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "report.pdf");
            assertEquals("report", new String(Files.readAllBytes(saved.toPath())));

            // Both of these calls must fail: the name with .. is refused before download, and the
            // missing path answers 404.
            AppActivity.fetchAndShare("{\"url\":\"" + base + "report.pdf\",\"fileName\":\"../out.pdf\"}");
            AppActivity.fetchAndShare("{\"url\":\"" + base + "gone.pdf\",\"fileName\":\"gone.pdf\"}");
            List<String> errors = new ArrayList<>();
            // Errors are logged under the downloadAndSend tag, and the log is reread until both
            // messages appear or five seconds pass.
            for (int i = 0; i < 500 && errors.size() < 2; i++) {
                Thread.sleep(10);
                errors.clear();
                ShadowLog.getLogsForTag("downloadAndSend").forEach(log -> errors.add(log.msg));
            }
            assertTrue(errors.contains("Download failed: invalid file name ../out.pdf"));
            assertTrue(errors.contains("Download failed: 404"));
            idle(0);
            // Neither failure may start a chooser.
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
            // The refused name must not have produced a file one level up, in the external files
            // root.
            assertFalse(new File(activity.getExternalFilesDir(null), "out.pdf").exists());
        } finally {
            server.stop(0);
        }
    }
}
