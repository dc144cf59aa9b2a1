/*
 * Constructing it keeps the context and initializes VietIdController with the class's client id
 * and secret. It also sets the display language from Utils.getLangVietId and registers a login
 * callback with success, failure and cancel handlers.
 */
package vn.fentalix.game.sdk.views;

import android.content.Context;

import com.solvevia.vietidsdk.OnVietIdLoginCallback;
import com.solvevia.vietidsdk.VietIdController;
import com.solvevia.vietidsdk.VietIdException;
import com.solvevia.vietidsdk.entities.AccessToken;

import vn.fentalix.game.sdk.utils.Utils;

public class VietIDPresenter {

    private Context context;
    private static final String CLIENT_ID = "";
    private static final String CLIENT_SECRET = "";

    public VietIDPresenter(Context context) {
        this.context = context;

        // Initialization runs on every construction, chained on the controller returned by
        // initialized.
        VietIdController.initialized(context, CLIENT_ID, CLIENT_SECRET)
                .setLanguageDisplay(Utils.getLangVietId(context))
                .setOnVietIdLoginCallback(new OnVietIdLoginCallback() {
                    @Override
                    public void onSuccess(AccessToken accessToken) {

                    }

                    @Override
                    public void onFailed(VietIdException error) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });


    }

    public void login() {

    }
}
