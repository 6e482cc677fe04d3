package com.norberio.volumeupmobile;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Robolectric's AppWidgetManager drops an update by provider; the home screen applies it to every
 * widget of that provider, as this does.
 */
@Implements(AppWidgetManager.class)
public class HomeScreenAppWidgetManager extends ShadowAppWidgetManager {

    /**
     * Sends the provider-wide update to the per-id overload, so every widget id of that provider
     * gets the views.
     */
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // If the provider has no widgets, the id list is empty and nothing is updated.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
