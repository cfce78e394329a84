/*
 * Robolectric tests of the DmmSdk task-event listener registry. Registering the same listener
 * twice still delivers each event once. Events arrive both from the SDK when the main activity
 * launches and from dispatchTaskEvent. Unregistering stops delivery, and null arguments throw
 * InvalidParameterException.
 */
package com.galratix.asdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.galratix.asdk.api.ui.DmmMainActivity;
import com.galratix.asdk.test.Host;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskEventTest {

    @Test
    public void registeredListenerHearsEachEventOnceAndUnregisteredNone() {
        Host.startServer();
        List<TaskEvent> heard = new ArrayList<>();
        TaskEventListener listener = heard::add;
        DmmSdk.registerTaskEventListener(listener);
        // A duplicate registration; the counts below show it does not lead to double delivery.
        DmmSdk.registerTaskEventListener(listener);
        DmmMainActivity main = Host.launch();
        TaskEvent own = new TaskEvent(TaskEvent.CLASS_MAIN_MENU, TaskEvent.EVENT_OPEN);
        DmmSdk.dispatchTaskEvent(own);
        // The launch-time event is matched by its raw class and event type values and by carrying
        // the launched activity as a parameter.
        assertEquals(1, heard.stream().filter(e -> e.getClassType() == 272 && e.getEventType() == 257
                && e.getParameters().get(TaskEvent.KEY_ACTIVITY) == main).count());
        // An identity check: the dispatched object itself arrives, not a copy.
        assertEquals(1, heard.stream().filter(e -> e == own).count());

        DmmSdk.unregisterTaskEventListener(listener);
        int before = heard.size();
        Host.launch();
        DmmSdk.dispatchTaskEvent(own);
        // After unregistering, neither a new launch nor a dispatch adds any event.
        assertEquals(before, heard.size());
    }

    @Test
    public void nullListenerOrEventIsRefused() {
        assertThrows(InvalidParameterException.class, () -> DmmSdk.registerTaskEventListener(null));
        assertThrows(InvalidParameterException.class, () -> DmmSdk.unregisterTaskEventListener(null));
        assertThrows(InvalidParameterException.class, () -> DmmSdk.dispatchTaskEvent(null));
    }
}
