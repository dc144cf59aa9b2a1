/*
 * Payment listener that closes the owner's dialog on both dismissal and success, ignoring the
 * token.
 */
package app.game;

class ResultCallback implements app.account.PaymentListener {

    final GameScreen2 owner;

    ResultCallback(GameScreen2 screen) {
        owner = screen;
    }

    public void onDismiss() {
        owner.closeDialog();
    }

    public void onSuccessful(String token) {
        owner.closeDialog();
    }
}
