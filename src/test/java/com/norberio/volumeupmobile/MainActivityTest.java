/*
 * Robolectric tests of the main screen. Each test starts MainActivity from the manifest's launch
 * intent, then drives the boost button, the rate button, the back key or the options menu. The
 * tests check toasts, the media player, started intents and the music volume. Time moves forward
 * through idleFor on the paused main looper, which also advances playback of Robolectric's media
 * player.
 */
package com.norberio.volumeupmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Registered before each launch with a 3000 ms duration and no preparation delay, because
     * Robolectric's MediaPlayer needs media info for any data source it is given.
     */
    private static final DataSource SOUND =
            DataSource.toDataSource("android.resource://com.norberio.volumeupmobile/" + R.raw.soundv);

    private Application app;
    private MainActivity activity;

    @Before
    public void launchAsTheLauncherDoes() {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(SOUND, new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the manifest's launcher is not MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchSwitchesAtOnceToTheMainLayoutAndMaxesTheMusicVolume() {
        // Five seconds later the countdown label reads -1, the first layout is shown and the
        // second hidden, and the music stream sits at its maximum.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Or wait: -1 seconds", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.la1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.la2).getVisibility());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void boostPlaysTheSoundAndToastsSuccessWhenItEnds() {
        activity.findViewById(R.id.imageButton1).performClick();
        assertEquals("Please wait until boosting complete!", ShadowToast.getTextOfLatestToast());
        assertEquals(SOUND, shadowOf(activity.player).getDataSource());
        assertTrue(activity.player.isPlaying());

        // Four seconds passes the 3000 ms duration, so playback completes and the success toast
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Success! Your Volume Boost!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapWhilePlayingCancelsWithoutSuccessAndTheNextTapStartsAgain() {
        View boost = activity.findViewById(R.id.imageButton1);
        boost.performClick();
        // The second tap arrives while the sound is playing, so it stops the player and shows a
        // failure toast.
        boost.performClick();
        assertEquals("Failed! You stopped progress!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.player.isPlaying());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Still two toasts after the playback time has passed: stopped playback never reports
        // success.
        assertEquals(2, ShadowToast.shownToastCount());

        boost.performClick();
        assertEquals("Please wait until boosting complete!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.player.isPlaying());
    }

    @Test
    public void rateOpensTheStorePageAndSurvivesWhenNothingHandlesIt() {
        View rate = activity.findViewById(R.id.button1);
        rate.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("market://details?id=com.norberio.volumeupmobile"), started.getData());

        // From here on, startActivity throws ActivityNotFoundException when no activity resolves
        // the intent, as on a device without a store app. The test passes only if the click
        // handler copes with that.
        shadowOf(app).checkActivities(true);
        rate.performClick();
    }

    @Test
    public void backKeepsTheActivityOpen() {
        activity.onBackPressed();
        // Back is consumed: the activity is not finishing afterwards.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void optionsMenuInflates() {
        assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
    }
}
