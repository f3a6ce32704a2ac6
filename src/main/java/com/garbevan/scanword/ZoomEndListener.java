/*
 * Callbacks from ZoomLinearLayout for a tap without drag or zoom, and for swipes.
 */
package com.garbevan.scanword;

import java.util.EventObject;

public interface ZoomEndListener {

    void handleZoomEndEvent(EventObject e);

    void handleSwingRightEvent(SwingRightEvent e);
    void handleSwingLeftEvent(SwingLeftEvent e);
}
