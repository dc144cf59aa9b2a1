/*
 * Builds the login screen's save record twice on its own thread: one copy goes to
 * SplashScreen.buffer, the other is sent once connected, then closed.
 */
package app.game;

import app.battle.Util;
import app.net.Message;
import app.screen.SplashScreen;

class DesktopSaveTask implements Runnable
{

	DesktopSaveTask(LoginScreen loginscreen)
	{
		screen = loginscreen;
	}

	public void run()
	{
		Message msg = null;
		try
		{
			SplashScreen.buffer = screen.buildSaveRecord();
			msg = screen.buildSaveRecord();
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

	final LoginScreen screen;
}
