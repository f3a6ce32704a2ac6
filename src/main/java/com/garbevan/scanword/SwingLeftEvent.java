/*
 * Sent by ZoomLinearLayout when a leftward swipe is recognised at minimum zoom.
 */
package com.garbevan.scanword;

import java.util.EventObject;

public class SwingLeftEvent extends EventObject
{

    public SwingLeftEvent(Object source) {
        super(source);
    }

}
