/*
 * Checked exception that carries a numeric error code, such as the HTTP status values the
 * controller passes, next to its message.
 */
package com.solvevia.vietidsdk;

public class VietIdException extends Exception {
    private int errorCode;

    public VietIdException(int errorCode, String msg) {
        super(msg);
        setErrorCode(errorCode);
    }

    private void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
