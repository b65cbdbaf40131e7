package com.sytavel.vrsoft;

/**
 * Stand-in for the camera animation of the native VR soft-render library. It animates nothing, so
 * there is nothing to stop.
 */
public class GrandAnimation {
    public void cancel() {
    }
}
