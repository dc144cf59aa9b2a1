package com.solvevia.vietidsdk;

/**
 * Generic result callback for VietID requests; the success payload is untyped, so callers must
 * cast it.
 */
public interface OnVietIdResponse {

    /** VietID response callback
     *
     * @param object response object
     */
    public void onSuccess(Object object);

    /**
     * Failure of the request
     * @param vietIdException See {@link VietIdException}
     */
    public void onFailed(VietIdException vietIdException);

}
