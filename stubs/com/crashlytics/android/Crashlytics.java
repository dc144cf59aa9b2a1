/*
 * Stand-in for the Crashlytics kit (com.crashlytics.android), which no registry serves.
 * It sends no crash report.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty here, lacking the real Crashlytics kit's logException and log methods.
 */
public class Crashlytics extends Kit {
}
