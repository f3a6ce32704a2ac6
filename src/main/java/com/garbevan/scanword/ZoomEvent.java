/*
 * Sent to listeners when a touch ends as a plain tap, without dragging or zooming.
 */
package com.garbevan.scanword;

import java.util.EventObject;

public class ZoomEvent extends EventObject
{

	public ZoomEvent(Object source) {
		super(source);
	}

}
