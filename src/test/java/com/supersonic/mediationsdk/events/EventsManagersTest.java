/*
 * Robolectric tests of the interstitial and rewarded video events managers against a local
 * EventsServer. They cover when events stay in memory, go to the database or are posted, the order
 * of events in a posted batch, the placement and session depth added to event data, defaults, and
 * settings that carry into the next session. A new session is simulated by clearing a manager's
 * singleton by reflection, while the database and preferences stay as they are. Sends post during
 * execute, and only their results wait for the main looper.
 */
package com.supersonic.mediationsdk.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.supersonic.eventsmodule.DataBaseEventsStorage;
import com.supersonic.eventsmodule.EventData;
import com.supersonic.mediationsdk.sdk.GeneralProperties;

import eventsserver.EventsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EventsManagersTest {
    private Application app;
    private EventsServer server;
    /**
     * URL of a server that has already stopped, so a post to it fails to connect and the send
     * reports false.
     */
    private String deadUrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Sends run inside execute(); their result still reaches the listener through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        EventsServer stopped = new EventsServer();
        // The URL is read before stop, so it names a port with nothing listening.
        deadUrl = stopped.getUrl();
        stopped.stop();
        server = new EventsServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A new session: the singleton is dropped, as when the app's process starts again. */
    private static void dropInstance(Class<?> manager) throws Exception {
        Field instance = manager.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // A null target sets the static field. Database rows and saved preferences are untouched,
        // which the failed-send test relies on.
        instance.set(null, null);
    }

    private InterstitialEventsManager newInterstitialSession(String url) throws Exception {
        dropInstance(InterstitialEventsManager.class);
        InterstitialEventsManager manager = InterstitialEventsManager.getInstance();
        // The URL is set before start, the order both session helpers keep.
        manager.setEventsUrl(url, app);
        manager.start(app);
        return manager;
    }

    private RewardedVideoEventsManager newRewardedVideoSession(String url) throws Exception {
        dropInstance(RewardedVideoEventsManager.class);
        RewardedVideoEventsManager manager = RewardedVideoEventsManager.getInstance();
        manager.setEventsUrl(url, app);
        manager.start(app);
        return manager;
    }

    private static EventData event(int id, String key, String value) throws Exception {
        return new EventData(id, key == null ? new JSONObject() : new JSONObject().put(key, value));
    }

    private List<EventData> stored(String type) {
        // Reads through a separate helper on the file supersonic_sdk.db at version 5. A different
        // version would run upgrade or downgrade handling on open instead of just reading.
        return new DataBaseEventsStorage(app, "supersonic_sdk.db", 5).loadEvents(type);
    }

    /** The events of the posted batch number index, after the listener has had the result. */
    private JSONArray batch(int index) throws Exception {
        // Delivers each finished send's result to its listener before the bodies are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> bodies = server.getBodies();
        assertTrue("batches posted: " + bodies.size(), bodies.size() > index);
        return new JSONObject(bodies.get(index)).getJSONArray("events");
    }

    private static List<Integer> ids(JSONArray events) throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            ids.add(events.getJSONObject(i).getInt("eventId"));
        }
        return ids;
    }

    private static JSONObject data(JSONArray events, int index) throws Exception {
        return events.getJSONObject(index).getJSONObject("data");
    }

    /** The URL that a manager's formatter would post to. */
    private static String formatterUrl(Object manager) throws Exception {
        // Reads the private mFormatter field by reflection; its URL is the one a send would
        // target.
        Field formatter = manager.getClass().getDeclaredField("mFormatter");
        formatter.setAccessible(true);
        return ((AbstractEventsFormatter) formatter.get(manager)).getEventsServerUrl();
    }

    @Test
    public void aFirstStartWithNoSavedUrlUsesTheDefaultUrl() throws Exception {
        // With no setEventsUrl call, each manager's formatter holds its built-in default URL.
        dropInstance(InterstitialEventsManager.class);
        InterstitialEventsManager.getInstance().start(app);
        assertEquals("http://supersonic.ironbeast.io", formatterUrl(InterstitialEventsManager.getInstance()));
        dropInstance(RewardedVideoEventsManager.class);
        RewardedVideoEventsManager.getInstance().start(app);
        assertEquals("https://outcome.supersonicads.com/mediation/", formatterUrl(RewardedVideoEventsManager.getInstance()));
    }

    @Test
    public void aTriggerPostsMemoryThenStoredEventsAndClearsTheStoredRows() throws Exception {
        // Properties start empty, so the packageName checked below must come from what start
        // collected.
        GeneralProperties.getProperties().setProperties(new JSONObject());
        InterstitialEventsManager manager = newInterstitialSession(server.getUrl());
        CountDownLatch propertiesCollected = new CountDownLatch(1);
        // The shared looper runs posts in order, so once this latch counts down, every task posted
        // to it earlier has run.
        SuperLooper.getLooper().post(propertiesCollected::countDown);
        assertTrue(propertiesCollected.await(5, TimeUnit.SECONDS));

        manager.log(event(5, null, null));
        // Event 5 alone triggers no send and is already in the database.
        assertEquals(1, stored("IS").size());
        manager.log(event(14, null, null));

        JSONArray events = batch(0);
        // Trace: 5 was stored and 14 triggers a send. The batch lists the triggering 14 first,
        // then the stored 5.
        assertEquals(List.of(14, 5), ids(events));
        assertEquals(2, events.getJSONObject(0).getInt("adUnit"));
        // The triggering event's data carries sessionDepth 1.
        assertEquals(1, data(events, 0).getInt("sessionDepth"));
        JSONObject body = new JSONObject(server.getBodies().get(0));
        assertEquals("ironbeast", body.getString("type"));
        assertEquals(app.getPackageName(), body.getJSONObject("generalProperties").getString("packageName"));
        // A successful send clears the stored rows it posted.
        assertTrue(stored("IS").isEmpty());
    }

    @Test
    public void aFailedSendKeepsTheBatchStoredAndTheNextStartPostsIt() throws Exception {
        newRewardedVideoSession(deadUrl).log(event(14, null, null));
        // Delivers the false result; the event must still be stored afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(14, stored("RV").get(0).getEventId());
        assertTrue(server.getBodies().isEmpty());

        // The new session posts the stored event at start, without any new log.
        newRewardedVideoSession(server.getUrl());
        JSONArray events = batch(0);
        assertEquals(List.of(14), ids(events));
        assertEquals(1, events.getJSONObject(0).getInt("adUnit"));
        assertTrue(stored("RV").isEmpty());
    }

    @Test
    public void interstitialPlacementSessionDepthAndTriggers() throws Exception {
        InterstitialEventsManager manager = newInterstitialSession(server.getUrl());
        manager.log(event(23, "placement", "Home"));
        manager.log(event(21, "provider", "Other"));
        manager.log(event(26, "provider", "Mediation"));
        JSONArray first = batch(0);
        // Trace: 23 with placement Home and 21 from provider Other send nothing. 26 from Mediation
        // triggers a send and comes first in the batch, followed by 23 and 21 in log order.
        assertEquals(List.of(26, 23, 21), ids(first));
        assertEquals("Home", data(first, 0).getString("placement"));
        // The triggering event carries the placement and depth 1.
        assertEquals(1, data(first, 0).getInt("sessionDepth"));

        manager.log(event(23, "placement", ""));
        manager.log(event(21, "provider", "Mediation"));
        JSONArray second = batch(1);
        // An empty placement, then 21 from Mediation, give a second batch with 21 first, where
        // depth is 2 and placement is absent.
        assertEquals(List.of(21, 23), ids(second));
        assertEquals(2, data(second, 0).getInt("sessionDepth"));
        assertTrue(data(second, 0).isNull("placement"));
    }

    @Test
    public void rewardedVideoPlacementSessionDepthAndTriggers() throws Exception {
        RewardedVideoEventsManager manager = newRewardedVideoSession(server.getUrl());
        manager.log(event(2, "placement", "Start"));
        manager.log(event(6, "provider", "Other"));
        manager.log(event(1, "provider", "Mediation"));
        JSONArray first = batch(0);
        // Here the batch is 1, then 2 and 6 in log order, and placement Start with depth 1 is
        // found on the last event, 6.
        assertEquals(List.of(1, 2, 6), ids(first));
        assertEquals("Start", data(first, 2).getString("placement"));
        assertEquals(1, data(first, 2).getInt("sessionDepth"));

        manager.log(event(10, "placement", "Level"));
        manager.log(event(6, "provider", "Mediation"));
        // 10 with placement Level is sent when 6 from Mediation triggers a send.
        assertEquals(List.of(6, 10), ids(batch(1)));
        manager.log(event(15, "provider", "Mediation"));
        JSONArray third = batch(2);
        // The next batch, triggered by 15, still carries placement Level, and now depth 2.
        assertEquals("Level", data(third, 0).getString("placement"));
        assertEquals(2, data(third, 0).getInt("sessionDepth"));
    }

    @Test
    public void settingsApplyAndIgnoredInputsChangeNothing() throws Exception {
        InterstitialEventsManager manager = newInterstitialSession(server.getUrl());
        // An empty URL, an empty formatter type, zero limits and a null event all change nothing,
        // so event 5 is still stored at once.
        manager.setEventsUrl("", app);
        manager.setFormatterType("", app);
        manager.setBackupThreshold(0);
        manager.setMaxNumberOfEvents(0);
        manager.log(null);
        manager.log(event(5, null, null));
        assertEquals(1, stored("IS").size());

        manager.setBackupThreshold(2);
        manager.setMaxNumberOfEvents(4);
        manager.log(event(7, null, null));
        // With a backup threshold of 2, event 7 is held in memory and the database still holds
        // only 5.
        assertEquals(1, stored("IS").size());
        manager.log(event(8, null, null));
        // The second held event, 8, reaches the threshold, so 7 and 8 are written, making three
        // rows.
        assertEquals(3, stored("IS").size());
        manager.log(event(9, null, null));
        // 9 makes four events, the maximum, so a batch is posted with 9 first, then the stored 5,
        // 7 and 8.
        assertEquals(List.of(9, 5, 7, 8), ids(batch(0)));

        manager.setIsEventsEnabled(false);
        manager.log(event(14, null, null));
        manager.setFormatterType("custom", app);
        shadowOf(Looper.getMainLooper()).idle();
        // While disabled, the manager posted nothing more.
        assertEquals(1, server.getBodies().size());

        // A new session still uses the formatter type set before it, and logging 14 triggers the
        // second batch.
        newInterstitialSession(server.getUrl()).log(event(14, null, null));
        batch(1);
        assertEquals("custom", new JSONObject(server.getBodies().get(1)).getString("type"));
    }
}
