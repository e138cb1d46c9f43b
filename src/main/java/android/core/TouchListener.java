/*
 * Single-method callback through which implementers receive MotionEvent objects.
 */
package android.core;

import android.view.MotionEvent;

/** Receives touch events. */
public interface TouchListener {

    void handleMotionEvent(MotionEvent event);
}
