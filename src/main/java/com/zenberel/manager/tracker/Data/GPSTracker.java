package com.zenberel.manager.tracker.Data;

/**
 * Device location helper. MonitorFragment declares a field of this type but never uses it.
 */
public class GPSTracker {
}
