package com.solvevia.vietidsdk;

import com.solvevia.vietidsdk.entities.AccessToken;

/**
 * Receives the outcome of the VietID login screen; each outcome calls the method on the main
 * thread, after the screen has been asked to finish.
 */
public interface OnVietIdLoginCallback {

    /**
     * VietID Login callback
     *
     * @param accessToken access token {@link AccessToken}
     */
    void onSuccess(AccessToken accessToken);

    /**
     * Cancellation of login action. User either closed the login dialog or cancelled the login progress
     */
    void onCancel();

    /**
     * Failure of login action
     *
     * @param vietIdException See {@link VietIdException}
     */
    void onFailed(VietIdException vietIdException);

}
