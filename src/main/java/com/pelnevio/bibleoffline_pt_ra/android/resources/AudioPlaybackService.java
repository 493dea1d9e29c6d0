/*
 * Owns a single MediaPlayer and remembers which book and chapter it holds, so a repeated play
 * request resumes instead of reloading. Requests arrive through onStartCommand; everything else is
 * called directly on the bound instance. Every method checks for a null player, so calls before a
 * load or after a release do nothing and the getters report 0. releasePlayer is the one place that
 * drops the player and forgets the chapter.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.util.Locale;

/**
 * Plays a chapter's MP3 with MediaPlayer. The reading screens start it with action "action_play" and the extras
 * "audio_url" (the file's path under the app's external files directory), "title_url", the book code under the key "01O", the chapter under the key "1" and "speed"; they also bind to it
 * (LocalBinder.service) to follow and control the playback. Asked again for the chapter it holds, it resumes it.
 */
public class AudioPlaybackService extends Service {

    public static final String ACTION_PLAY = "action_play";

    public class LocalBinder extends Binder {
        public AudioPlaybackService getService() {
            return AudioPlaybackService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private MediaPlayer player;
    private String book;
    private int chapter;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            String newBook = intent.getStringExtra("01O");
            int newChapter = intent.getIntExtra("1", 1);
            float speed = intent.getFloatExtra("speed", 1.0f);
            // Playback resumes only when a player exists and both book and chapter match. Any
            // difference, or a player lost to a failed load, goes through load instead.
            if (player != null && newBook != null && newBook.equals(book) && newChapter == chapter) {
                setSpeed(speed);
                play();
            } else {
                load(new File(getExternalFilesDir(null), intent.getStringExtra("audio_url")), speed);
                // These are set after load because load begins with releasePlayer, which clears
                // book; in the other order the new book would be wiped. If load fails, the book is
                // still recorded but player is null, so the next request loads again.
                book = newBook;
                chapter = newChapter;
            }
        }
        // The system does not recreate the service after killing it; the next play request starts
        // it again.
        return START_NOT_STICKY;
    }

    private void load(File file, float speed) {
        // Any earlier player is dropped first, so only one chapter is ever held.
        releasePlayer();
        try {
            player = new MediaPlayer();
            player.setDataSource(file.getPath());
            // prepare is synchronous, so the file is read on the calling thread before playback
            // starts.
            player.prepare();
            setSpeed(speed);
            player.start();
        } catch (Exception e) {
            // Any failure, such as a missing file, leaves no player, so isLoaded reports false.
            releasePlayer();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isLoaded() {
        return player != null;
    }

    /** Position in milliseconds. */
    public int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    /** Length in milliseconds. */
    public int getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    /** Length as mm:ss. */
    public String getTotalTime() {
        // Integer division drops the milliseconds: 125400 ms gives 125 s, shown as "02:05".
        // Locale.ENGLISH keeps the digits ASCII.
        int seconds = getDuration() / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public void seekTo(int ms) {
        if (player != null) player.seekTo(ms);
    }

    public void setSpeed(float speed) {
        // PlaybackParams exists from API 23; below that the speed is left as it is.
        if (player != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Setting a non-zero speed starts a paused player, so the earlier state is read first
            // and restored by pausing afterwards.
            boolean playing = player.isPlaying();
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            if (!playing) player.pause();
        }
    }

    public void play() {
        if (player != null) player.start();
    }

    public void pause() {
        if (player != null && player.isPlaying()) player.pause();
    }

    public void stop() {
        if (player != null) player.stop();
    }

    public void reset() {
        if (player != null) player.reset();
    }

    /** Stops a chapter that is playing; the player stays until releasePlayer. */
    public void stopPlayback() {
        // Unlike stop, this does nothing unless a chapter is actually playing.
        if (isPlaying()) player.stop();
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Forgetting the book makes the next play request reload, even for the same chapter.
        book = null;
    }

    /** Stops playing for good: the player is released and the service stops. */
    public void stopAudio() {
        stopPlayback();
        releasePlayer();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
