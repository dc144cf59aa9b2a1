/*
 * Draws the pointer cursor and, for a limited number of ticks after the game's action state
 * changes, a spotlight around the pointer with the rest of the screen dimmed. trackPointer reads
 * actionType, actionStage and cursorY from GameScreen2 and restarts the timer on a change. tick
 * counts the timer down, and draw paints from the stored pointer position. A tap inside the
 * spotlight ends it early, and the methods at the end only forward to these.
 */
package app.battle;

import app.bitmap.Bitmap2;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.input.ImageUtils;
import app.net.Cache;
import app.net.GameCore;
import app.ui.component.Stage;

public class HighlightCursor {
   private int lastKey;
   private int lastX;
   private int lastY;
   private boolean enabled = true;
   private static Bitmap2 cachedImage;
   /**
    * Ticks the spotlight has left to show; 0 hides it.
    */
   private int timeLeft;
   private int lastMode;
   private int lastSubMode;
   private int lastZone;

   public HighlightCursor(Stage stage) {
      cachedImage = ImageUtils.loadImage("n");
   }

   /** Loads the spotlight image once it can be had (the assets may arrive after the cursor). */
   public void prepareDraw() {
      if (cachedImage == null) {
         cachedImage = ImageUtils.loadImage("n");
      }
   }

   public void disable() {
      this.enabled = false;
   }

   public void trackPointer(int mouseX, int mouseY) {
      // The key is a plain sum of action type, pointer x and action stage. cursorY is added while
      // the last recorded mode is 2.
      int key = GameScreen2.getInstance().actionType + mouseX + GameScreen2.getInstance().actionStage;
      if (this.lastMode == 2) {
         key = GameScreen2.getInstance().actionType + mouseX + GameScreen2.getInstance().actionStage + GameScreen2.getInstance().cursorY;
      }

      // A restart needs a new key and an action type up to 12 or exactly 14. It also needs one of
      // these: a changed mode or stage, a changed cursorY in mode 2, or, within the same mode and
      // stage, a change in both x and y. The timer becomes 150 ticks, or 60 for type 0 at stage 0.
      if (this.lastKey != key && (GameScreen2.getInstance().actionType <= 12 || GameScreen2.getInstance().actionType == 14) && (GameScreen2.getInstance().actionType != this.lastMode || GameScreen2.getInstance().actionStage != this.lastSubMode || GameScreen2.getInstance().actionType == 2 && GameScreen2.getInstance().cursorY != this.lastZone || GameScreen2.getInstance().actionType == this.lastMode && GameScreen2.getInstance().actionStage == this.lastSubMode && this.lastX != mouseX && this.lastY != mouseY)) {
         this.timeLeft = 150;
         if (GameScreen2.getInstance().actionType == 0 && GameScreen2.getInstance().actionStage == 0) {
            this.timeLeft = 60;
         }

         this.lastKey = key;
         this.lastMode = GameScreen2.getInstance().actionType;
         this.lastSubMode = GameScreen2.getInstance().actionStage;
         this.lastZone = GameScreen2.getInstance().cursorY;
      }

      // These are stored on every call, so the both-axes test compares against the previous call,
      // not the last restart.
      this.lastX = mouseX;
      this.lastY = mouseY;
   }

   public void draw(CanvasPainter g) {
      if (this.enabled && GameScreen2.getInstance().isIdle()) {
         int cursorIcon = 419;
         // The cursor shifts one pixel right and down for three of every six consecutive pageCount
         // values.
         if (GameCore.getInstance().pageCount % 6 >= 3) {
            Cache.drawCursor(g, cursorIcon, 0, this.lastX + 1, this.lastY + 1, 20);
         } else {
            Cache.drawCursor(g, cursorIcon, 0, this.lastX, this.lastY, 20);
         }

         if (this.timeLeft > 0 && cachedImage != null) {
            g.drawRotatedRegion(cachedImage, 0, 0, cachedImage.getWidth(), cachedImage.getHeight(), 0, this.lastX - 25, this.lastY - 25, 50 * GameCore.getInstance().scaleFactor, 50 * GameCore.getInstance().scaleFactor, 0);
            g.setTint(0);
            g.setAlpha(60);
            // Four translucent black rectangles cover everything except a 50-pixel square centred
            // on the pointer. At pointer (100, 80) the left one ends at x 75 and the right one
            // starts at x 125. In that column, the upper one is 55 high and the lower one starts
            // at y 105.
            g.fillRect(0, 0, this.lastX - 25, GameCore.getInstance().screenHeight);
            g.fillRect(this.lastX + 25, 0, GameCore.getInstance().screenWidth - (this.lastX + 25), GameCore.getInstance().screenHeight);
            g.fillRect(this.lastX - 25, 0, 50, this.lastY - 25);
            g.fillRect(this.lastX - 25, this.lastY + 25, 50, GameCore.getInstance().screenHeight - (this.lastY + 25));
            g.resetAlpha();
            g.resetColor();
         }

      }
   }

   public void onTap(int mouseX, int mouseY) {
      // The tap is divided by scaleFactor and shifted by 25, then tested against a 50-pixel box at
      // the stored pointer position. A hit ends the spotlight.
      if (Util.inRect(this.lastX, this.lastY, this.lastX + 50, this.lastY + 50, mouseX / GameCore.getInstance().scaleFactor + 25, mouseY / GameCore.getInstance().scaleFactor + 25)) {
         this.timeLeft = 0;
      }

   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void enable() {
      this.enabled = true;
   }

   public void tick() {
      if (this.timeLeft > 0) {
         --this.timeLeft;
      }

   }

   // Other names callers use for the members above.
   public void resize(int x, int y) {
      trackPointer(x, y);
   }

   public void showAt(int x, int y) {
      trackPointer(x, y);
   }

   public void refresh() {
      enable();
   }

   public void wakeWaiter() {
      enable();
   }

   public boolean isActive() {
      return isEnabled();
   }

   public void touch(int x, int y) {
      onTap(x, y);
   }

   public void setPosition(int x, int y) {
      trackPointer(x, y);
   }

   public void show() {
      enable();
   }
}
