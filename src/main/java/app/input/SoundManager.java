/*
 * Gives lifecycle code a handle on the audio without naming Sound. getInstance returns the Sound
 * singleton, creating it if needed.
 */
package app.input;

/**
 * The game's audio seen from the screen's life cycle (pause, resume, dispose): the same single
 * object as {@link Sound}, which holds the code.
 */
public abstract class SoundManager {

    public static SoundManager getInstance() {
        return Sound.getInstance();
    }

    public abstract void pause();

    public abstract void resume();

    public abstract void dispose();
}
