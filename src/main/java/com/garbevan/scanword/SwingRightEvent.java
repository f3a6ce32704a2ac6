/*
 * Sent by ZoomLinearLayout when a rightward swipe is recognised at minimum zoom.
 */
package com.garbevan.scanword;

import java.util.EventObject;

public class SwingRightEvent extends EventObject
{

    public SwingRightEvent(Object source) {
        super(source);
    }

}
