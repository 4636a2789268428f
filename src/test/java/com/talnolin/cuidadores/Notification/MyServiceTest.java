/*
 * Runs MyService under Robolectric's paused main looper and checks its connectivity broadcasts.
 * One test starts the service, checks one broadcast per tick and the whole-second timing, flips
 * the network offline, and checks that ticks stop after destroy. The other test checks that
 * binding is refused.
 */
package com.talnolin.cuidadores.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    @Test
    public void broadcastsStateEachWholeSecond() {
        Application app = RuntimeEnvironment.getApplication();
        // Shifts the clock by a fraction of a second before creation, so a tick scheduled one
        // second after start and a tick on the next whole second would land at different times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(345));
        ServiceController<MyService> controller = Robolectric.buildService(MyService.class).create();
        MyService service = controller.get();
        // START_STICKY is required. No broadcast exists yet; the first one appears only after the
        // looper is idled below.
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 1));
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        // The action is the same fixed string while online. Only the online_status extra carries
        // the state, here the text "true" for Robolectric's default connected network.
        assertEquals("You are currently offline", sent.get(0).getAction());
        assertEquals("true", sent.get(0).getStringExtra("online_status"));

        // Worked example: at uptime 1345 ms the next tick must be at 2000 ms, because 2000 % 1000
        // is 0 and 2000 / 1000 equals 1345 / 1000 + 1.
        long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
        assertEquals(0, next % 1000);
        assertEquals(SystemClock.uptimeMillis() / 1000 + 1, next / 1000);

        // With no active network, the next tick must report "false" without the service being
        // restarted.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, sent.size());
        assertEquals("false", sent.get(1).getStringExtra("online_status"));

        // After destroy, three more seconds pass with the count still at two, so the service must
        // drop its pending tick.
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, sent.size());
    }

    @Test
    public void cannotBeBound() {
        MyService service = Robolectric.buildService(MyService.class).create().get();
        // Binding is unsupported: onBind must throw UnsupportedOperationException instead of
        // returning a binder.
        assertThrows(UnsupportedOperationException.class, () -> service.onBind(new Intent()));
    }
}
