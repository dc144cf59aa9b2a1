/*
 * Chooses how the SDK presents its login screen.
 */
package com.solvevia.vietidsdk.entities;

/**
 * How the login screen is shown: the SDK's own WebView page, or the web dialog fallback.
 */
public enum ActionType {
    NATIVE, WEB_DIALOG
}
