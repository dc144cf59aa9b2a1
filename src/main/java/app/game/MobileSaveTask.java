/*
 * Builds GameScreen's save state twice on its own thread: one copy goes to SplashScreen.buffer,
 * the other is sent once connected, then closed.
 */
package app.game;

import app.battle.Util;
import app.net.Message;
import app.screen.SplashScreen;

class MobileSaveTask implements Runnable
{

	MobileSaveTask(GameScreen gamescreen)
	{
		screen = gamescreen;
	}

	public void run()
	{
		Message msg = null;
		try
		{
			SplashScreen.buffer = screen.buildSaveState();
			msg = screen.buildSaveState();
			msg.sendWhenConnected();
		}
		catch(Exception exception)
		{
			Util.logError();
		}
		finally
		{
			if(msg != null)
				msg.close();
		}
	}

	final GameScreen screen;
}
