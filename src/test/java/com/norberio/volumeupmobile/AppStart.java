/*
 * Launches the app's launcher activity under Robolectric and prints the text of every visible
 * TextView on its screen. It then creates one home-screen widget from the providerek layout,
 * clicks the widget's root layout and prints which activity that click started. It asserts
 * nothing; its output is the printed lines. The custom AppWidgetManager shadow lets an update sent
 * by provider reach the created widget.
 */
package com.norberio.volumeupmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: Robolectric starts the app as the launcher does, prints what the screen shows, then
 * adds one home-screen widget and prints where a tap on it leads. Run it with
 * mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreenAppWidgetManager.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric plays no audio: it is told how long the bundled sound lasts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.soundv),
                new ShadowMediaPlayer.MediaInfo(3000, 0));

        // The activity is found from the manifest's launcher entry rather than a fixed class, so
        // the run follows whatever activity the manifest launches.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start and resume and makes the window visible, so isShown below can
        // return true.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the tasks the activity posted to the main looper before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + launcher.getName() + "; the screen shows:");
        printShownTexts(activity.getWindow().getDecorView());

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(Providerw.class, R.layout.providerek);
        widgets.getViewFor(widgetId).findViewById(R.id.LinearLayout01).performClick();
        // This is null when the click started nothing, which prints as "nothing".
        Intent started = shadowOf(app).getNextStartedActivity();
        System.out.println("Widget " + widgetId + " added; a tap on it starts "
                + (started == null ? "nothing" : started.getComponent().getClassName()));
    }

    /**
     * Walks the view tree depth first, parent before children. Buttons are TextViews, so their
     * labels print too, and isShown skips any view with a hidden ancestor.
     */
    private static void printShownTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printShownTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
