/*
 * Lets the game register for the host's login and logout results and ask the host for a payment.
 * The payment outcome comes back through the PaymentListener.
 */
package app.input;

import app.account.LoginListener;
import app.account.LogoutListener;
import app.account.PaymentListener;

/**
 * What the platform host offers the game: its login, logout and payment screens, and its text
 * input dialog.
 */
public interface AppListener extends TextInputHandler {
    void registerLoginListener(LoginListener loginCallback);

    void registerLogoutListener(LogoutListener logoutCallback);

    void pay(PaymentListener callback);
}
