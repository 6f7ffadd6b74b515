/*
 * Checks that broadcasts sent through the application context become Answers custom events, by
 * reading them back from the log under the tag "Answers". Each event logs as its name, a space,
 * then its attributes in insertion order. The tests cover how extras map to labels and attributes,
 * how a missing fill flag defaults, and that an unrecognised action is logged under its own tag
 * and produces no event.
 */
package com.quaneto.flashlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BroadcastsFromCDOTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Sends the intent through the application context, as the ad SDK does, and returns what Answers logged. */
    private List<String> send(Intent intent) {
        // Clearing the log first means the list holds only this send's events, which matters when
        // one test calls send twice.
        ShadowLog.clear();
        context.sendBroadcast(intent);
        // Idling the main looper runs the broadcast delivery, so the receiver has logged before
        // the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Answers")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void impressionBroadcastReachesAnswers() {
        List<String> events = send(new Intent("com.cdo.ad.impression")
                .putExtra("provider", "dfp").putExtra("fill", false));
        assertEquals(List.of("1.0.0.23_impression_ad {status=false, provider=dfp, reborn=false}"), events);
    }

    @Test
    public void missingFillDefaultsByAction() {
        // With no fill extra, the impression action reports status=true, while the
        // impression_error action in the next assertion reports status=false and quotes its
        // message in the event name.
        assertEquals(List.of("1.0.0.23_impression_ad {status=true, provider=null, reborn=false}"),
                send(new Intent("com.cdo.ad.impression")));
        assertEquals(List.of("1.0.0.23_ad_impression_error='timeout' {status=false}"),
                send(new Intent("com.cdo.ad.impression_error").putExtra("message", "timeout")));
    }

    @Test
    public void extrasBecomeLabelsAndSnakeCaseAttributes() {
        // The int extra prio 3 is expected back as the attribute value "prio3", and the next case
        // expects the start_end extra under the attribute name status.
        assertEquals(List.of("1.0.0.23_fill_prio_success {prio=prio3, status=true, provider=fb}"),
                send(new Intent("com.cdo.ad.fill_prio_success").putExtra("prio", 3).putExtra("provider", "fb")));
        assertEquals(List.of("1.0.0.23_waterfall_status {class_tag=Loader, method_tag=load, status=start, result=ok}"),
                send(new Intent("com.cdo.rapporting.waterfall").putExtra("class_tag", "Loader")
                        .putExtra("method_tag", "load").putExtra("start_end", "start").putExtra("result", "ok")));
    }

    @Test
    public void unknownActionIsOnlyLogged() {
        // setClass targets BroadcastsFromCDO directly, so the intent reaches it whatever action it
        // carries.
        List<String> events = send(new Intent("com.cdo.unknown").setClass(context, BroadcastsFromCDO.class));
        assertEquals(List.of(), events);
        assertEquals("com.cdo.unknown", ShadowLog.getLogsForTag("BROADCASTS FROM CDO").get(0).msg);
    }
}
