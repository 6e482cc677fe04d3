/*
 * Settings an events manager accepts: backup threshold, maximum event count, server URL and
 * formatter type with a Context, and enablement.
 */
package com.supersonic.eventsmodule;

import android.content.Context;

public interface IEventsManager {
    void setBackupThreshold(int backupThreshold);

    void setMaxNumberOfEvents(int maxNumberOfEvents);

    void setEventsUrl(String url, Context ctx);

    void setFormatterType(String formatterType, Context ctx);

    void setIsEventsEnabled(boolean isEventsEnabled);
}
