/*
 * Checks that the manifest registers Providerw for widget updates. It also checks that each of two
 * created widgets opens MainActivity when its root layout is clicked.
 */
package com.norberio.volumeupmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreenAppWidgetManager.class)
public class ProviderwTest {

    @Test
    public void everyWidgetGetsTheLayoutAndATapOpensMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
        boolean registered = false;
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(update, 0)) {
            // ORs over every matching receiver, so Providerw is found wherever it appears in the
            // list.
            registered |= Providerw.class.getName().equals(receiver.activityInfo.name);
        }
        assertTrue(registered);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // These are two widgets of one provider. With the shadow in @Config, an update sent by
        // provider reaches both, so each widget must carry the click intent.
        for (int widgetId : widgets.createWidgets(Providerw.class, R.layout.providerek, 2)) {
            widgets.getViewFor(widgetId).findViewById(R.id.LinearLayout01).performClick();
            // Each call removes one recorded start, so every iteration checks the start caused by
            // its own click.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}
