/*
 * Effects go through a queue. play adds the number and wakes a single daemon worker, which takes
 * the numbers in order, builds each tone and writes it to a shared AudioDevice outside the lock.
 * Music is driven by update, which needs all three of these: a screen asking for it, no pause, and
 * the music setting on. The track is loaded lazily, once. Lifecycle calls reach the object through
 * SoundManager.
 */
package app.input;

import app.battle.Settings2;
import app.battle.Util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;

import java.util.Vector;

/**
 * The game's audio (libGDX Gdx.audio), one instance for the whole game; SoundManager is the same
 * object under the name the screen's life cycle uses.
 * <p>
 * Sound effects are short tones made here (the game ships no sound files): each effect number has
 * its own pitch. The title music is the bundled track music/title.ogg when the game has one.
 * Sound effects follow setting 1 and music setting 0 of Settings2.
 */
public class Sound extends SoundManager implements Runnable {

    public static final int CLICK = 0;
    public static final int SELECT = 1;
    public static final int HIT = 2;
    public static final int NOTICE = 3;

    private static final int RATE = 22050;
    private static Sound instance;

    /**
     * Effect numbers waiting for the worker; also the lock that guards worker and device.
     */
    private final Vector queue = new Vector();
    private Thread worker;
    private AudioDevice device;
    private Music music;
    /**
     * Set by play with a negative id, cleared by stop.
     */
    private boolean musicWanted;
    /**
     * Set after the first load attempt, so a missing track is not looked for every frame; release
     * clears it.
     */
    private boolean musicLooked;
    private boolean paused;
    private float volume = 1f;

    public static synchronized Sound getInstance() {
        if (instance == null) {
            instance = new Sound();
        }
        return instance;
    }

    /**
     * Plays effect id; a negative id keeps the title music playing (the title screens call it
     * every frame).
     */
    public void play(int id) {
        // A negative id only asks for music and is not checked against the sound setting.
        if (id < 0) {
            musicWanted = true;
            update();
            return;
        }
        if (!Settings2.getInstance().getFlag(Settings2.SOUND) || Gdx.audio == null) {
            return;
        }
        synchronized (queue) {
            // At most 8 effects wait; more are dropped until the worker catches up.
            if (queue.size() < 8) {
                queue.addElement(Integer.valueOf(id));
            }
            // The worker is made on the first effect. As a daemon it does not keep the process
            // alive.
            if (worker == null) {
                worker = new Thread(this, "sound");
                worker.setDaemon(true);
                worker.start();
            }
            queue.notify();
        }
    }

    public void play() {
        playClick();
    }

    public void playClick() {
        play(CLICK);
    }

    public void playSelect() {
        play(SELECT);
    }

    public void playHitSound() {
        play(HIT);
    }

    public void playSound() {
        play(NOTICE);
    }

    /** Music volume in percent; a negative value means full volume. */
    public void setVolume(int percent) {
        // 150 gives full volume, 50 gives 0.5, and -1 gives 1.
        volume = percent < 0 ? 1f : Math.min(100, percent) / 100f;
        if (music != null) {
            music.setVolume(volume);
        }
    }

    public void setMusicEnabled(boolean on) {
        Settings2.getInstance().setFlag(Settings2.MUSIC, on);
        update();
    }

    public void setSoundEnabled(boolean on) {
        Settings2.getInstance().setFlag(Settings2.SOUND, on);
        // Turning sound off also discards effects not yet played.
        if (!on) {
            synchronized (queue) {
                queue.removeAllElements();
            }
        }
    }

    /** Starts or stops the music as the settings and the current screen ask. */
    public void update() {
        boolean on = musicWanted && !paused && Settings2.getInstance().getFlag(Settings2.MUSIC);
        if (on) {
            // The track is loaded at most once per release, even when it does not exist.
            if (music == null && !musicLooked) {
                musicLooked = true;
                music = loadMusic();
            }
            // Looping and the current volume are applied each time the music starts.
            if (music != null && !music.isPlaying()) {
                music.setLooping(true);
                music.setVolume(volume);
                music.play();
            }
        } else if (music != null && music.isPlaying()) {
            // Pausing keeps the position, unlike stop.
            music.pause();
        }
    }

    /** Stops the music (a screen without it has opened). */
    public void stop() {
        musicWanted = false;
        if (music != null) {
            music.stop();
        }
    }

    /** Stops the music and drops the effects still waiting. */
    public void stopAll() {
        stop();
        synchronized (queue) {
            queue.removeAllElements();
        }
    }

    /** Frees the music; it is loaded again when next wanted. */
    public void release() {
        stop();
        if (music != null) {
            music.dispose();
            music = null;
        }
        musicLooked = false;
    }

    @Override
    public void pause() {
        paused = true;
        update();
    }

    @Override
    public void resume() {
        paused = false;
        update();
    }

    @Override
    public void dispose() {
        stopAll();
        release();
        synchronized (queue) {
            // The device is freed under the same lock the worker holds while taking it. If more
            // effects come, the worker makes a new one.
            if (device != null) {
                device.dispose();
                device = null;
            }
        }
    }

    private Music loadMusic() {
        try {
            if (Gdx.audio == null) {
                return null;
            }
            FileHandle f = Gdx.files.internal("music/title.ogg");
            return f.exists() ? Gdx.audio.newMusic(f) : null;
        } catch (Exception e) {
            Util.logError();
            return null;
        }
    }

    /** Plays the waiting effects one after another. */
    @Override
    public void run() {
        while (true) {
            int id;
            AudioDevice out;
            synchronized (queue) {
                // An interrupt while waiting ends the worker.
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                id = ((Integer) queue.elementAt(0)).intValue();
                queue.removeElementAt(0);
                // If no device can be made, the queued effects are discarded and the worker waits
                // for the next one.
                if (device == null) {
                    try {
                        device = Gdx.audio.newAudioDevice(RATE, true);
                    } catch (Exception e) {
                        Util.logError();
                        queue.removeAllElements();
                        continue;
                    }
                }
                out = device;
            }
            try {
                // The samples are written outside the lock, so play and the settings calls are not
                // held up while a tone plays.
                out.writeSamples(tone(id), 0, RATE / 12);
            } catch (Exception e) {
                Util.logError();
            }
        }
    }

    /** A short fading tone, one semitone higher per effect number, two octaves round. */
    private static float[] tone(int id) {
        // Each effect number raises the pitch by a semitone from 330 Hz, repeating every 24. HIT
        // (2) is about 370 Hz, 12 is 660 Hz, and 24 is 330 Hz again.
        double hz = 330.0 * Math.pow(2.0, (id % 24) / 12.0);
        // RATE / 12 is 1837 samples, about 83 ms, at amplitude 0.25 fading linearly to 0.
        float[] samples = new float[RATE / 12];
        for (int i = 0; i < samples.length; i++) {
            double fade = 1.0 - (double) i / samples.length;
            samples[i] = (float) (0.25 * fade * Math.sin(2.0 * Math.PI * hz * i / RATE));
        }
        return samples;
    }
}
