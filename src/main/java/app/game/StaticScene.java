package app.game;

/**
 * A scene that shows only the backdrop: SpriteScene leaves out its drifting sprites for it (the
 * loading and waiting scenes).
 */
public class StaticScene extends SpriteScene {
}
