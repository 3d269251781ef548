/*
 * Plays audio clips on request from JSON strings and reports their start and end through JsBridge.
 * A map links each audio ID to its MediaPlayer. playAudio replaces any player already under that
 * ID, then prepares the new one asynchronously and starts it with the requested rate and volume
 * once it is ready. Natural completion, an explicit stop and a playback error each send
 * playAudioEnd, with endType 0, 1 and 2 respectively, and each then removes and releases the
 * player. The activity lifecycle methods only forward to LifecycleDispatcher and never touch the
 * players.
 */
package com.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.util.JsBridge;
import lifecycle.ActivityHooks;
import lifecycle.LifecycleDispatcher;

public class AudioUtil implements ActivityHooks.LifecycleListener {
    /**
     * Keyed by audioID. Entries are added only at the end of playAudio and removed only through
     * releasePlayer, so an ID present here always has a player that has not yet been released.
     */
    private Map<Integer, MediaPlayer> players;

    public AudioUtil() {
        this.players = new HashMap<>();
    }

    /**
     * Runs from the prepared listener. Speed is set only on API 23 and above, where PlaybackParams
     * exists, and a failure there is logged while playback still starts. For example, rate 1.5
     * becomes setSpeed(1.5f). Volume is applied equally to the left and right channels, and a
     * failing start notification is logged without stopping the sound.
     */
    private static void startPlayback(double rate, double volume, int audioID, MediaPlayer mediaPlayer) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
                playbackParams.setSpeed((float) rate);
                mediaPlayer.setPlaybackParams(playbackParams);
            } catch (Exception e) {
                Log.e("AudioUtil", "setSpeed error: " + e.getMessage());
            }
        }
        mediaPlayer.setVolume((float) volume, (float) volume);
        mediaPlayer.start();
        try {
            JSONObject json = new JSONObject();
            json.put("audioID", audioID);
            JsBridge.playAudioStart(json.toString());
        } catch (Exception e) {
            Log.e("AudioUtil", "playAudioStart error: " + e.getMessage());
        }
    }

    /**
     * isComplete true with endType 0 marks a natural finish. The player is released afterwards, so
     * the ID can be reused.
     */
    private void onPlaybackComplete(int audioID, MediaPlayer mediaPlayer) {
        try {
            JSONObject json = new JSONObject();
            json.put("audioID", audioID);
            json.put("isComplete", true);
            json.put("endType", 0);
            JsBridge.playAudioEnd(json.toString());
        } catch (Exception e) {
            Log.e("AudioUtil", "playAudioEnd error: " + e.getMessage());
        }
        releasePlayer(audioID);
    }

    /**
     * Returning true tells MediaPlayer the error was handled, so the completion listener is not
     * also called and no second playAudioEnd is sent.
     */
    private boolean onPlaybackError(int audioID, MediaPlayer player, int what, int extra) {
        Log.e("AudioUtil", "play error: " + what + ", " + extra);
        try {
            JSONObject json = new JSONObject();
            json.put("audioID", audioID);
            json.put("isComplete", false);
            json.put("endType", 2);
            JsBridge.playAudioEnd(json.toString());
        } catch (Exception e) {
            Log.e("AudioUtil", "playAudioEnd error: " + e.getMessage());
        }
        releasePlayer(audioID);
        return true;
    }

    private void releasePlayer(int audioID) {
        // The entry is removed before stopping, so the map no longer holds the player even if stop
        // or release throws. An unknown ID gives null and nothing happens.
        MediaPlayer mediaPlayer = this.players.remove(audioID);
        if (mediaPlayer != null) {
            try {
                // stop is called only while the player is playing. release runs in every case.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            } catch (Exception e) {
                Log.e("AudioUtil", "releasePlayer error: " + e.getMessage());
            }
        }
    }

    public void playAudio(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            // A missing audioID reads as 0, and a missing rate or volume defaults to 1.0.
            final int audioID = json.optInt("audioID");
            String url = json.optString("url");
            final double rate = json.optDouble("rate", 1.0d);
            final double volume = json.optDouble("volume", 1.0d);
            Log.d("AudioUtil", "playAudio: " + audioID + ", url: " + url + ", rate: " + rate + ", volume: " + volume);
            // Replacing a player under the same ID releases the old one without sending any
            // playAudioEnd for it.
            if (this.players.containsKey(audioID)) {
                releasePlayer(audioID);
            }
            MediaPlayer mediaPlayer = new MediaPlayer();
            // If setting the source fails, the new player is released before rethrowing to the
            // outer catch, so it never reaches the map.
            try {
                mediaPlayer.setDataSource(url);
            } catch (Exception e) {
                mediaPlayer.release();
                throw e;
            }
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(
                    player -> {
                        AudioUtil.startPlayback(rate, volume, audioID, player);
                    });
            mediaPlayer.setOnCompletionListener(player -> {
                onPlaybackComplete(audioID, player);
            });
            mediaPlayer.setOnErrorListener((player, what, extra) -> {
                return onPlaybackError(audioID, player, what, extra);
            });
            // The player is stored under its ID so that stopAudio or a later playAudio can find
            // and release it.
            this.players.put(audioID, mediaPlayer);
        } catch (Exception e) {
            Log.e("AudioUtil", "playAudio exception: " + e.getMessage());
        }
    }

    /**
     * endType 1 is reported only while the ID is still in the map, so stopping an unknown or
     * already finished ID notifies nothing. releasePlayer still runs and is then a no-op.
     */
    public void stopAudio(String jsonStr) {
        try {
            int audioID = new JSONObject(jsonStr).optInt("audioID");
            if (this.players.containsKey(audioID)) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("audioID", audioID);
                    json.put("isComplete", false);
                    json.put("endType", 1);
                    JsBridge.playAudioEnd(json.toString());
                } catch (Exception e) {
                    Log.e("AudioUtil", "stopAudio callback error: " + e.getMessage());
                }
            }
            releasePlayer(audioID);
        } catch (Exception e) {
            Log.e("AudioUtil", "stopAudio exception: " + e.getMessage());
        }
    }

    /**
     * Each lifecycle callback passes this instance and its arguments to LifecycleDispatcher
     * unchanged.
     */
    @Override
    public void init(Context context) {
        LifecycleDispatcher.init(this, context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LifecycleDispatcher.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleDispatcher.onBackPressed(this);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        LifecycleDispatcher.onConfigurationChanged(this, configuration);
    }

    @Override
    public void onDestroy() {
        LifecycleDispatcher.onDestroy(this);
    }

    @Override
    public void onLowMemory() {
        LifecycleDispatcher.onLowMemory(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        LifecycleDispatcher.onNewIntent(this, intent);
    }

    @Override
    public void onPause() {
        LifecycleDispatcher.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LifecycleDispatcher.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        LifecycleDispatcher.onRestart(this);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        LifecycleDispatcher.onRestoreInstanceState(this, bundle);
    }

    @Override
    public void onResume() {
        LifecycleDispatcher.onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        LifecycleDispatcher.onSaveInstanceState(this, bundle);
    }

    @Override
    public void onStart() {
        LifecycleDispatcher.onStart(this);
    }

    @Override
    public void onStop() {
        LifecycleDispatcher.onStop(this);
    }
}
