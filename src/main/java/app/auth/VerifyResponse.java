/*
 * A plain holder that Gson fills field by field. saveToken does not look at status itself, so it
 * stores whatever token is present; the caller decides when to call it.
 */
package app.auth;

import app.net.AssetCache;

import game.NinjaGame;

/**
 * The sign-in service's answer to a token check (JSON, read with Gson): status 200 accepts the
 * token, which saveToken then keeps for this run and the next start (file arr_token).
 */
public class VerifyResponse {
    public int status;
    public String message;
    public String token;

    public void saveToken() {
        NinjaGame.getInstance().setToken(token);
        AssetCache.writeString("arr_token", token);
    }
}
