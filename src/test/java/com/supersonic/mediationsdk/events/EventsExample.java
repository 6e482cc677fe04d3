/*
 * Starts both event managers against a local EventsServer, logs three interstitial and two
 * rewarded video events, and prints how many request bodies the server returned. It prints rather
 * than asserts.
 */
package com.supersonic.mediationsdk.events;

import android.app.Application;

import com.supersonic.eventsmodule.EventData;

import eventsserver.EventsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The event managers' example: both managers post to the events server stand-in on 127.0.0.1.
 * Run it with mvn -B test -Dtest=EventsExample
 */
@RunWith(RobolectricTestRunner.class)
public class EventsExample {

    @Test
    public void example() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EventsServer server = new EventsServer();
        System.out.println("Events server stand-in at " + server.getUrl());

        InterstitialEventsManager interstitial = InterstitialEventsManager.getInstance();
        // The URL is set before start, as in the tests, so the manager starts with the local
        // server instead of its built-in default.
        interstitial.setEventsUrl(server.getUrl(), app);
        interstitial.start(app);
        RewardedVideoEventsManager rewardedVideo = RewardedVideoEventsManager.getInstance();
        rewardedVideo.setEventsUrl(server.getUrl(), app);
        rewardedVideo.start(app);

        // Each event carries only JSON extras, and EventData stamps the current time when the
        // event is built.
        interstitial.log(new EventData(23, new JSONObject().put("placement", "Main_Menu")));
        interstitial.log(new EventData(5, new JSONObject().put("provider", "Mediation")));
        interstitial.log(new EventData(14, new JSONObject()));
        rewardedVideo.log(new EventData(2, new JSONObject().put("placement", "Level_End")));
        rewardedVideo.log(new EventData(6, new JSONObject().put("provider", "Mediation")));

        // Asks the server for two bodies, with a 10000 ms limit.
        List<String> received = server.awaitBodies(2, 10000);
        System.out.println("The events server received " + received.size() + " batches");
        server.stop();
    }
}
