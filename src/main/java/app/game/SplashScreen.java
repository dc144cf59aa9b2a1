package app.game;

import app.bitmap.Bitmap2;
import app.bitmap.CanvasPainter;
import app.input.ImageUtils;
import app.net.GameCore;

// Startup screen showing a splash image while the core initializes
public class SplashScreen extends SpriteScene {
    private Bitmap2 background;

    public SplashScreen() {
        // The file name depends on scaleFactor, e.g. SplashScreen2.jpg at scale 2.
        background = ImageUtils.loadImageSimple((new StringBuilder("SplashScreen")).append(GameCore.getInstance().scaleFactor).append(".jpg").toString());
        (new Thread(new StartupTask(this))).start();
    }

    // Fill the screen and draw the splash image centered
    public void paint(CanvasPainter scene) {
        scene.setTint(-1);
        // The screen is first filled with tint -1, so areas outside the image keep that colour.
        scene.fillRect(0, 0, GameCore.getInstance().screenWidth, GameCore.getInstance().screenHeight);
        if(background != null) {
            // The image is drawn centred on the screen; nothing is drawn while it is null.
            scene.drawTextureScaled(background, GameCore.getInstance().screenWidth / 2, GameCore.getInstance().screenHeight / 2, 3);
        }
    }

    public void onFocusGained() {
        super.onFocusGained();
    }
}
