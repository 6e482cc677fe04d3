package com.supersonic.mediationsdk.events;

import android.content.Context;
import android.text.TextUtils;

import com.supersonic.eventsmodule.DataBaseEventsStorage;
import com.supersonic.eventsmodule.EventData;
import com.supersonic.eventsmodule.EventsSender;
import com.supersonic.eventsmodule.IEventsManager;
import com.supersonic.eventsmodule.IEventsSenderResultListener;
import com.supersonic.mediationsdk.sdk.GeneralProperties;
import com.supersonic.mediationsdk.utils.GeneralPropertiesWorker;
import com.supersonic.mediationsdk.utils.SupersonicUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buffers rewarded video events in memory, backs them up to the shared database under the "RV"
 * key, and sends them in batches to the formatter's server URL.
 */
public class RewardedVideoEventsManager extends BaseEventsManager implements IEventsManager {
    /**
     * Created lazily and without locking in getInstance(). start() may also create it.
     */
    private static RewardedVideoEventsManager sInstance;
    //Events Data
    private String mFormatterType;
    /**
     * Starts at 1 and is stamped on every logged event.
     */
    private int mSessionDepth;
    private ArrayList<EventData> mLocalEvents;
    private DataBaseEventsStorage mDbStorage;
    private int mTotalEvents;
    private String mCurrentPlacement;
    private AbstractEventsFormatter mFormatter;
    //Parameters
    private final String DEFAULT_EVENTS_URL = "https://outcome.supersonicads.com/mediation/";
    private boolean mIsEventsEnabled = true;
    private int mMaxNumberOfEvents = 100;
    /**
     * With the default of 1, every event that does not trigger a send is written to the database
     * at once.
     */
    private int mBackupThreshold = 1;
    /**
     * Prevents overlapping sends. It is cleared only inside a sender callback.
     */
    private boolean mEventsSendInProgress = false;

    //Constructor
    private RewardedVideoEventsManager() {
        initState();
    }

    private RewardedVideoEventsManager(Context context) {
        initState();
        // Uses the same database file and version as the interstitial manager. Rows are kept apart
        // by the "RV" key.
        mDbStorage = new DataBaseEventsStorage(context, "supersonic_sdk.db",
                5);
    }

    private void initState() {
        mSessionDepth = 1;
        mLocalEvents = new ArrayList<EventData>();
        mTotalEvents = 0;
        mCurrentPlacement = "";
        // verifyCurrentFormatter relies on this formatter being non-null.
        mFormatter = EventsFormatterFactory.getFormatter("outcome",
                1);
    }

    /**
     * An instance made here has no database until start() runs, so log() keeps its events only in
     * memory.
     */
    public static RewardedVideoEventsManager getInstance() {
        if (sInstance == null) {
            sInstance = new RewardedVideoEventsManager();
        }
        return sInstance;
    }

    public synchronized void start(final Context context) {
        if (sInstance == null) {
            sInstance = new RewardedVideoEventsManager(context);
        }

        //Load up default events formatter type and url
        mFormatterType = SupersonicUtils.getDefaultRVEventsFormatterType(context,
                "outcome");

        //Checks if the formatter is different than the default one
        verifyCurrentFormatter(mFormatterType);
        sInstance.mFormatter.setEventsServerUrl(
                SupersonicUtils.getDefaultRVEventsURL(context, DEFAULT_EVENTS_URL));

        // The startup send of stored events runs only when this call is the one that attaches the
        // database.
        if (sInstance.mDbStorage == null) {
            sInstance.mDbStorage = new DataBaseEventsStorage(context, "supersonic_sdk.db",
                    5);
            //Check if events from a previous session exist
            if (!mEventsSendInProgress) {
                JSONObject generalProperties = SupersonicUtils.getGeneralProperties(context);
                //Check if there are old events and if so send them right away
                final long latestEventTimestamp =
                        mDbStorage.getLatestEventTimestamp("RV");
                final ArrayList<EventData> dbEvents =
                        sInstance.mDbStorage.loadEvents("RV");

                if (dbEvents.size() > 0) {
                    mEventsSendInProgress = true;
                    if (sInstance.mFormatter == null) {
                        sInstance.mFormatter = EventsFormatterFactory.getFormatter(mFormatterType,
                                1);
                    }
                    String formattedEvents = sInstance.mFormatter.format(dbEvents, generalProperties);

                    EventsSender sender = new EventsSender(new IEventsSenderResultListener() {
                        @Override
                        public void onEventsSenderResult(boolean result) {
                            // On failure the stored events stay in the database for a later send.
                            // mTotalEvents is not changed by this callback.
                            if (result) {
                                //If the send succeeded the events on the database at the time of start should be cleared
                                mDbStorage.clearEvents("RV", latestEventTimestamp);
                            }
                            mEventsSendInProgress = false;
                        }
                    });
                    sender.execute(formattedEvents, sInstance.mFormatter.getEventsServerUrl());
                }
            }
        }
        //Collect general properties
        SuperLooper.getLooper().post(new GeneralPropertiesWorker(context));
    }

    private void verifyCurrentFormatter(String formatterType) {
        //If the formatter that should be used is different than the current one, change the instance
        if (!mFormatter.getFormatterType().equals(formatterType)) {
            // Uses the same second argument as initState.
            mFormatter = EventsFormatterFactory.getFormatter(formatterType,1);
        }
    }

    @Override
    public void setBackupThreshold(int backupThreshold) {
        // Zero or negative values are ignored and the current value is kept.
        if (backupThreshold > 0) {
            mBackupThreshold = backupThreshold;
        }
    }

    @Override
    public void setMaxNumberOfEvents(int maxNumberOfEvents) {
        if (maxNumberOfEvents > 0) {
            mMaxNumberOfEvents = maxNumberOfEvents;
        }
    }

    @Override
    public void setEventsUrl(String url, Context ctx) {
        // A null or empty URL is ignored. Otherwise the URL is applied now and saved for the next
        // start().
        if (!TextUtils.isEmpty(url)) {
            if (mFormatter != null) {
                mFormatter.setEventsServerUrl(url);
            }
            SupersonicUtils.saveDefaultRVEventsURL(ctx, url);
        }
    }

    @Override
    public void setFormatterType(String formatterType, Context ctx) {
        if (!TextUtils.isEmpty(formatterType)) {
            mFormatterType = formatterType;
            SupersonicUtils.saveDefaultRVEventsFormatterType(ctx, formatterType);
            verifyCurrentFormatter(formatterType);
        }
    }

    @Override
    public void setIsEventsEnabled(boolean isEventsEnabled) {
        this.mIsEventsEnabled = isEventsEnabled;
    }


    /**
     * Receives a specific event and adds it to its corresponding JSON representation (depends on the formatter)
     *
     * @param currentEvent the current event.
     */
    public synchronized void log(EventData currentEvent) {
        if (currentEvent == null || !mIsEventsEnabled) { //if events sending is disabled return
            return;
        }

        // This is added before the depth increment at the end, so the event that raises the depth
        // still carries the old value.
        currentEvent.addToAdditionalData("sessionDepth", mSessionDepth);


        // Events 2 and 10 set the placement for later events from their own data. A missing or
        // unparsable placement clears it.
        if ((currentEvent.getEventId() == 2)
                || (currentEvent.getEventId() == 10)) {
            String placement = null;
            try {
                JSONObject data = new JSONObject(currentEvent.getAdditionalData());
                placement = data.optString("placement");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setCurrentPlacement(placement);
        } else if (!TextUtils.isEmpty(mCurrentPlacement)) {
            currentEvent.addToAdditionalData("placement", mCurrentPlacement);
        }

        mLocalEvents.add(currentEvent);
        mTotalEvents++;

        if (mDbStorage != null) {
            // While a send is in progress, triggering events stay in mLocalEvents and are not
            // backed up, because this branch skips the backup below.
            if (shouldSendEvents(currentEvent)) {
                if (!mEventsSendInProgress) {//if no send transaction is in progress, start one.
                    //Copy local events to temp events
                    final ArrayList<EventData> tempLocalEvents = new ArrayList<EventData>(mLocalEvents);
                    //Clear local events list
                    mLocalEvents.clear();

                    //Get latest event timestamp from table
                    final long latestEventTimestamp =
                            mDbStorage.getLatestEventTimestamp("RV");
                    //Load the events from the last session
                    ArrayList<EventData> dbEvents =
                            mDbStorage.loadEvents("RV");
                    //Merge between local events and events load from database
                    final ArrayList<EventData> sendList = new ArrayList<EventData>(tempLocalEvents);
                    // Local events come first in the batch, followed by the stored ones.
                    sendList.addAll(dbEvents); //merge between events from db with current local events list
                    if (sendList.size() > 0) {
                        mEventsSendInProgress = true;
                        String formattedEvents = mFormatter.format(sendList,
                                GeneralProperties.getProperties().toJSON());
                        EventsSender sender = new EventsSender(new IEventsSenderResultListener() {
                            @Override
                            public void onEventsSenderResult(boolean result) {
                                if (result) {
                                    //If the send succeeded the events on the database at the time of start should be cleared
                                    mDbStorage.clearEvents("RV",
                                            latestEventTimestamp);
                                    ArrayList<EventData> eventsList =
                                            mDbStorage.loadEvents("RV");
                                    // This recounts from what is still pending. On failure
                                    // mTotalEvents keeps growing, so once it reaches
                                    // mMaxNumberOfEvents every later event tries a send.
                                    mTotalEvents = eventsList.size() + mLocalEvents.size();
                                } else {
                                    // Only the in-memory batch is saved back. The stored events
                                    // were not cleared on this path.
                                    mDbStorage.saveEvents(tempLocalEvents,
                                            "RV");
                                }
                                mEventsSendInProgress = false;
                            }
                        });
                        sender.execute(formattedEvents, sInstance.mFormatter.getEventsServerUrl());
                    }
                }
            } else if (shouldBackupEventsToDb(mLocalEvents)) {//If there is nothing to do save local events
                //Saving local events to database
                mDbStorage.saveEvents(mLocalEvents, "RV");
                mLocalEvents.clear();
            }
        }

        //If the event is provider open event it increases session depth to distinguish between sessions
        if (currentEvent.getEventId() == 6 && "Mediation".equals(getProviderNameForEvent(currentEvent))) {
            mSessionDepth++;
        }
    }

    /**
     * Decides if the events should be flushed or not.
     *
     * @param currentEvent The current event.
     * @return wheter to flush the events or not.
     */
    private boolean shouldSendEvents(EventData currentEvent) {
        // Because && binds tighter than ||, events 6, 1 and 15 need the "Mediation" provider,
        // while event 14 and the count limit do not. With the default limit of 100, the 100th
        // event triggers a send.
        return (currentEvent.getEventId() == 14 || ((currentEvent.getEventId() == 6
		        || currentEvent.getEventId() == 1)
		        || currentEvent.getEventId() == 15) && "Mediation".equals(getProviderNameForEvent(currentEvent)) || mTotalEvents >= mMaxNumberOfEvents); //reached from max events that we can store in the memory
    }

    /**
     * A null list is never backed up.
     */
    private boolean shouldBackupEventsToDb(ArrayList<EventData> eventList) {
        boolean shouldBackup = false;
        if (eventList != null) {
            shouldBackup = eventList.size() >= mBackupThreshold;
        }
        return shouldBackup;
    }

    private void setCurrentPlacement(String placement) {
        if (TextUtils.isEmpty(placement)) {
            mCurrentPlacement = "";
        } else {
            mCurrentPlacement = placement;
        }
    }
}
