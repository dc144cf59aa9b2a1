/*
 * Resume record read from disk; lives, coins and stage default to -1.
 */
package app.game;

class SavedState
{

	SavedState()
	{
		lives = -1;
		coins = -1;
		stage = -1;
	}

	int score;
	int lives;
	int coins;
	int stage;
	String name;
	short index;
}
