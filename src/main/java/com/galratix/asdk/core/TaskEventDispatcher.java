/*
 * Fans each TaskEvent out to every registered TaskEventListener. The listener set is a
 * CopyOnWriteArraySet, so registering the same listener twice keeps one entry. A listener may also
 * register or unregister during dispatch without disturbing the loop in progress, which runs over
 * a snapshot. Null listeners are rejected with InvalidParameterException.
 */
package com.galratix.asdk.core;

import com.galratix.asdk.api.TaskEvent;
import com.galratix.asdk.api.TaskEventListener;

import java.security.InvalidParameterException;
import java.util.concurrent.CopyOnWriteArraySet;

public class TaskEventDispatcher {
    private CopyOnWriteArraySet<TaskEventListener> listeners;

    public TaskEventDispatcher() {
        this.listeners = new CopyOnWriteArraySet<TaskEventListener>();
    }

    public void registerEventListener(final TaskEventListener listener) {

        if (listener == null) {
            throw new InvalidParameterException();
        }

        this.listeners.add(listener);
    }

    public void unregisterEventListener(final TaskEventListener listener) {

        if (listener == null) {
            throw new InvalidParameterException();
        }

        this.listeners.remove(listener);
    }

    public void dispatch(final TaskEvent event) {

        for (final TaskEventListener listener: this.listeners) {
            // Listeners run in registration order on the calling thread, and an exception from one
            // stops the rest from receiving this event.
            listener.onEvent(event);
        }
    }
}
