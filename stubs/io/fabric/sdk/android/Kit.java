/*
 * Stand-in for Fabric's kit base class (io.fabric.sdk.android), which no registry serves.
 * Crash reporting is an outside service; this holds only what the launcher calls.
 */
package io.fabric.sdk.android;

/**
 * There are no members here, unlike Fabric's Kit, which declares abstract getVersion and
 * getIdentifier.
 */
public abstract class Kit {
}
