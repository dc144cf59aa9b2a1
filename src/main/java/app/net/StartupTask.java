/*
 * Fetches the server list, selects a server, then sets GameCore.paused.
 */
package app.net;

import game.NinjaGame;

class StartupTask implements Runnable
{	
	StartupTask(GameCore gamecore1)
    {
    }
	
	@Override
	public void run()
    {
        NinjaGame.getInstance().fetchServerList();
        NinjaGame.getInstance().selectServer();
        GameCore.paused = true;
    }
}
