/*
 * Shows an injury prompt with three buttons: close, enter (which sends message 48) and retreat
 * (which sends message 49 after a confirm). The enter button's label depends on whether the game
 * reports a dead state. The heading puts GameScreen2.titleText between two labels when that text
 * is non-empty.
 */
package app.screen;

import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

public class MenuScreen extends PanelBase {
   /**
    * Both requests are skipped while an InputDialog is the active screen.
    */
   public static void requestRetreat() {
      if(!(GameScreen2.getInstance().getActiveScreen() instanceof InputDialog)) {
         (new Message((byte)49)).sendIfConnected();
      }
   }

   public static void requestEnter() {
      if(!(GameScreen2.getInstance().getActiveScreen() instanceof InputDialog)) {
         (new Message((byte)48)).sendIfConnected();
      }
   }

   public void paint(CanvasPainter painter) {
      this.drawStandardPanel(painter, this.left, this.top, this.width, this.height, UiStrings.remindLabel2, (byte)2, this.doubleRow);
      if(GameScreen2.titleText.length() > 0) {
         Slot.drawText(Slot.slotB, painter, UiStrings.youHaveBeenLabel + GameScreen2.titleText + UiStrings.seriouslyInjuredLabel, this.width / 2, 44, 2, -2560, -16777216);
      } else {
         Slot.drawText(Slot.slotB, painter, UiStrings.injuredLabel, this.width / 2, 44, 2, -2560, -16777216);
      }

      Slot.drawText(Slot.slotB, painter, UiStrings.selectActionMessage, this.width / 2, 57, 2, -2560, -16777216);
   }

   public void handleEvent(Waypoint event, int px, int py) {
      switch(event.type) {
      case 100:
         this.close();
         return;
      case 101:
         // The panel closes before message 48 is sent and the options screen is deactivated.
         this.close();
         requestEnter();
         OptionsScreen2.getInstance().setActive(false);
         return;
      case 102:
         // Retreat goes through a confirm dialog whose reply arrives here as 2003.
         GameCore.getInstance().getSession().showConfirm(UiStrings.reviveCostMessage2, 2003, this);
         return;
      case 2003:
         // On confirmation the options screen is deactivated and message 49 is sent; this path
         // does not close the panel.
         OptionsScreen2.getInstance().setActive(false);
         requestRetreat();
         return;
      }
   }

   public void onFocusGained() {
   }

   public void onMessage(int index, Object value, Widget source) {
   }

   public MenuScreen(Stage parent) {
      this.screen = parent;
      this.setSize(240, 170);
      this.doubleRow = false;
      this.attachButton(this.addButton(this.width / 2 - 37, 70, UiStrings.deathOptions[0], this, 100, 7));
      // The middle button takes deathOptions[2] in a dead state and deathOptions[1] otherwise;
      // both fire event 101.
      if(GameScreen2.getInstance().isDeadState()) {
         this.attachButton(this.addButton(this.width / 2 - 37, 100, UiStrings.deathOptions[2], this, 101, 7));
      } else {
         this.attachButton(this.addButton(this.width / 2 - 37, 100, UiStrings.deathOptions[1], this, 101, 7));
      }

      this.attachButton(this.addButton(this.width / 2 - 37, 130, UiStrings.deathOptions[3], this, 102, 7));
   }
}
