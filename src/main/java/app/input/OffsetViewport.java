/*
 * Lets the safe inset be set per axis. Each update first lays the view out as a normal scaling
 * viewport, then shifts it.
 */
package app.input;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;

/**
 * A scaling viewport whose screen area is moved by a fixed offset, so the view keeps clear of a
 * display cut-out (the safe inset) on the left or top.
 */
public class OffsetViewport extends ScalingViewport {
    private int offsetX;
    private int offsetY;

    public OffsetViewport(Scaling scaling, float worldWidth, float worldHeight, Camera camera) {
        super(scaling, worldWidth, worldHeight, camera);
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    @Override
    public void update(int screenWidth, int screenHeight, boolean centerCamera) {
        super.update(screenWidth, screenHeight, centerCamera);
        // The scaled size stays and only the origin moves: a screen x of 0 with offsetX 40 becomes
        // 40. apply runs again so the shifted bounds reach the graphics viewport and the camera.
        setScreenBounds(getScreenX() + offsetX, getScreenY() + offsetY, getScreenWidth(), getScreenHeight());
        apply(centerCamera);
    }
}
