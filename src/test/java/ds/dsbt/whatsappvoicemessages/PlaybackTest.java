/*
 * Covers playing and sharing clips from the list with only English chosen, so row 0 is
 * english_hello and row 1 is english_good_night. Each clip is checked in its decoded form, using
 * AppTest's byte shift, against two files the app writes: the one in its files directory used for
 * playback, and sound.mp3 under external storage used for sharing. Row state is read from
 * MainActivity's static mediaPlayer and from each row's play or stop icon. A half-second clip
 * length lets one test wait past the end of playback.
 */
package ds.dsbt.whatsappvoicemessages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class PlaybackTest extends AppTest {

    MainActivity activity;

    @Before
    public void startEnglish() {
        // Plays the part of a device that decodes the clips: each lasts half a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Granted before launch, so the app holds both permissions from the start.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = start("English");
    }

    /**
     * Clicks the share button inside the row's view, which is separate from tapping the row
     * itself.
     */
    void share(int position) {
        list(activity).getChildAt(position).findViewById(R.id.share_button).performClick();
    }

    /**
     * A linear scan for the first index holding value. The value must occur; otherwise the scan
     * runs past the end and throws ArrayIndexOutOfBoundsException.
     */
    static int indexOf(byte[] bytes, byte value) {
        int i = 0;
        while (bytes[i] != value) i++;
        return i;
    }

    @Test
    public void tapPlaysTheDecodedClipWrittenOnFirstPlayOnly() throws Exception {
        tap(activity, 0);

        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.stop, icon(activity, 0));
        // The app names its decoded copy after the raw resource, with .mp3 added.
        File cached = new File(activity.getFilesDir(), "english_hello.mp3");
        byte[] played = Files.readAllBytes(cached.toPath());
        assertArrayEquals(decoded("english_hello"), played);
        // A stored 0 wraps to 255
        assertEquals((byte) 0xff, played[indexOf(stored("english_hello"), (byte) 0)]);

        // A second play reuses the file as it is
        Files.write(cached.toPath(), new byte[]{7});
        // The first tap stops the running clip and the second plays it again, and the bytes are
        // checked after that replay.
        tap(activity, 0);
        tap(activity, 0);
        assertArrayEquals(new byte[]{7}, Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void tappingThePlayingRowStopsItAndOnceMorePlaysIt() {
        tap(activity, 0);
        tap(activity, 0);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, icon(activity, 0));

        tap(activity, 0);
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.stop, icon(activity, 0));
    }

    @Test
    public void tappingAnotherRowStopsTheFirstAndPlaysTheSecond() {
        tap(activity, 0);
        MediaPlayer first = MainActivity.mediaPlayer;
        // The first player is released, and END is the state Robolectric reports after release().
        tap(activity, 1);

        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, icon(activity, 0));
        assertEquals(R.drawable.stop, icon(activity, 1));
    }

    @Test
    public void aClipThatCannotBeOpenedIsNotPlayed() {
        MediaPlayer before = MainActivity.mediaPlayer;
        // The decoder is called directly with a resource that does not exist: the player must stay
        // the same object and no file may be written.
        activity.decodeAndPlay(Uri.parse("android.resource://ds.dsbt.whatsappvoicemessages/raw/missing"), "missing");

        assertSame(before, MainActivity.mediaPlayer);
        assertFalse(new File(activity.getFilesDir(), "missing.mp3").exists());
    }

    @Test
    public void aClipThatEndsShowsPlayAgain() {
        tap(activity, 1);
        // 600 ms passes the 500 ms clip length, so the completion callback has already fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, icon(activity, 1));
    }

    @Test
    public void shareStopsPlaybackAndSendsTheDecodedClipToWhatsApp() throws Exception {
        tap(activity, 0);
        share(0);
        // Takes the first share's intent, so the one read below is the second's
        shadowOf(activity).getNextStartedActivity();
        // By this point the first share has already stopped playback.
        share(1);

        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, icon(activity, 0));
        // Every share is copied to one fixed file name, so each share overwrites the last; here it
        // holds row 1's clip.
        File sound = new File(Environment.getExternalStorageDirectory(), "Android/data/ds.dsbt.whatsappvoicemessages/sound.mp3");
        assertArrayEquals(decoded("english_good_night"), Files.readAllBytes(sound.toPath()));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("audio/*", sent.getType());
        assertEquals("com.whatsapp", sent.getPackage());
        // The intent carries a file Uri of the external copy, with the read-grant flag set
        // alongside it.
        assertEquals(Uri.fromFile(sound), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareWithoutWhatsAppOrStorageShowsItsError() throws Exception {
        File android = new File(Environment.getExternalStorageDirectory(), "Android");
        // A plain file named Android keeps the app from making its folder under external storage,
        // so the share fails with the storage error.
        android.createNewFile();
        share(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.storage_error), ShadowToast.getTextOfLatestToast());

        android.delete();
        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // and the app reports that case with the share error.
        shadowOf(app).checkActivities(true);
        share(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());
    }
}
