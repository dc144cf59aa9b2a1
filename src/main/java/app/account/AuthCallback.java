/*
 * The game calls showLogin and learns the outcome only through the LoginListener it passes in.
 * setUserConfig sends values outward and returns nothing.
 */
package app.account;

import app.input.AppListener;

/**
 * The platform side of login, held by the game: it opens the platform's login and takes the
 * player's server, level, name and id once the game server has accepted the player.
 */
public interface AuthCallback extends AppListener {
    void showLogin(int loginType, LoginListener loginCallback);

    void setUserConfig(String userId, String sessionId, String appId, String orderId);
}
