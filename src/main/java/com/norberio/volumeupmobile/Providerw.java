/*
 * Builds the home-screen widget's view on each update and makes a tap on it open the activity
 * named MainActivity in the app's package. The intent and pending intent are kept in static
 * fields, so they are created once and reused by later updates.
 */
package com.norberio.volumeupmobile;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

public class Providerw extends AppWidgetProvider {


	   private static Intent appIntent = null;

	    
	    private static PendingIntent configPendingIntent = null;

	    
	    @Override
	    public void onUpdate(Context context, AppWidgetManager appWidgetManager, 
	int[] appWidgetIds) {

	     
	        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.providerek);

	        
	        ComponentName watchWidget = new ComponentName(context, Providerw.class);

	        if (appIntent == null) {
	            String app_packge_name = 
	context.getApplicationContext().getPackageName();
	            appIntent = new Intent();
	            appIntent.setComponent(new ComponentName(app_packge_name, app_packge_name + ".MainActivity"));
	           
	        }

	        // This must run after the appIntent block, since it wraps that intent.
	        if (configPendingIntent == null) {
	            Bundle b = new Bundle();
	            appIntent.putExtras(b);
	            configPendingIntent = PendingIntent.getActivity(context, 0, appIntent, 0);
	        }

	       
	        remoteViews.setOnClickPendingIntent  (R.id.LinearLayout01, configPendingIntent);

	        // Updating by component applies the same views to every placed instance of this
	        // widget, so appWidgetIds is never read.
	        appWidgetManager.updateAppWidget(watchWidget, remoteViews);
	    }
}
