/*
 * Neither method returns anything, so the payment result reaches the game only through these
 * calls.
 */
package app.account;

/**
 * Receives the end of a platform payment: dismissed, or paid with a transaction id.
 */
public interface PaymentListener {
    void onDismiss();

    void onSuccessful(String transactionId);
}
