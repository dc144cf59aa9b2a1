/*
 * A spinning prize board built on a two-state trade screen: state 0 shows 22 cells around the edge
 * of a 7x6 grid, and state 1 shows a list of counts with requirement text. restart starts a spin
 * by setting paused. Each onFocusGained call then moves the cursor, with steps that slow down
 * round by round, until it stops on target. The cursor and the buttons' focused flags are also
 * driven from GameScreen2's battleState. The button handlers and submitChoice send Message objects
 * to the server. buildItems creates one touch waypoint per cell, typed 3000 plus the cell's ring
 * index, which handleEvent maps back to a cell.
 */
package app.screen;

import app.battle.ListModel;
import app.battle.LocalPlayer;
import app.battle.ScrollBar;
import app.battle.Skill;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.hud.Button2;
import app.hud.ItemListPanel;
import app.hud.RadioButton;
import app.input.ImageUtils;
import app.net.Cache;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.text.TextHelper;
import app.ui.component.Sprite;
import app.ui.component.Stage;
import app.ui.component.UiFactory;
import app.ui.component.Widget;

import java.util.Vector;

public class BonusBoardPanel extends TradeScreen2 {

   /**
    * Counts onFocusGained calls since the spin stopped; battleState's stage and kind are read into
    * hitIndex/hitKind only once this has reached 3.
    */
   public int idleTicks;
   /**
    * Set once the cursor has gone through its last round; the spin stops when this is true and the
    * cursor reaches target.
    */
   private boolean complete;
   /**
    * Pixel size of one board cell; every cell position is cellX or cellY times this, plus
    * originX/originY.
    */
   private int cellSize = 32;
   /**
    * Current round of the spin; the cursor takes one step every round + 1 calls, so a higher round
    * means a slower cursor.
    */
   private int round = 0;
   /**
    * Ring index of the highlighted cell, from 0 to ring.length - 1, wrapping to 0.
    */
   private int cursor = 2;
   /**
    * Counts down once per step from 4 to 0 and controls how many trail frames are drawn behind the
    * cursor: 0 at the start, then 1, 2 and 3 as it drops below 3, 2 and 1.
    */
   private int movesLeft = 4;
   // Cells along the edge of a 7x6 board, walked clockwise from the top-left corner
   private BoardCell[] ring = new BoardCell[]{
      new BoardCell(this, 0, 0),
      new BoardCell(this, 1, 0),
      new BoardCell(this, 2, 0),
      new BoardCell(this, 3, 0),
      new BoardCell(this, 4, 0),
      new BoardCell(this, 5, 0),
      new BoardCell(this, 6, 0),
      new BoardCell(this, 6, 1),
      new BoardCell(this, 6, 2),
      new BoardCell(this, 6, 3),
      new BoardCell(this, 6, 4),
      new BoardCell(this, 6, 5),
      new BoardCell(this, 5, 5),
      new BoardCell(this, 4, 5),
      new BoardCell(this, 3, 5),
      new BoardCell(this, 2, 5),
      new BoardCell(this, 1, 5),
      new BoardCell(this, 0, 5),
      new BoardCell(this, 0, 4),
      new BoardCell(this, 0, 3),
      new BoardCell(this, 0, 2),
      new BoardCell(this, 0, 1)
   };
   /**
    * Prize per ring cell, indexed like ring; setValues always replaces it with an array of
    * ring.length entries.
    */
   private int[] values = new int[]{
      
   };
   /**
    * onFocusGained calls since the cursor's last step.
    */
   private int stepTicks = 0;
   /**
    * Steps taken in the current round, compared with that round's step quota.
    */
   private int stepCount = 0;
   /**
    * Ring index at which the spin is to stop, set by restart.
    */
   private int target = 10;
   /**
    * True while the cursor is spinning; handleEvent ignores all input until it clears.
    */
   private boolean paused = false;
   /**
    * Three radio buttons sharing the choice model; choice.scroll is the index of the checked one.
    */
   private RadioButton[] tabButtons = new RadioButton[3];
   /**
    * Highlighted payout row: -1 shows nothing, -2 shows the not-lucky message, and 0 or more
    * selects the row and its intTable column.
    */
   public int hitIndex = -1;
   /**
    * Column selector into intTable for the payout text; 0 to 3 each build a different string.
    */
   public int hitKind = -1;
   private int originX;
   private int originY;
   private Skill fillColor;
   private Button2 optionOneButton;
   /**
    * Ring index of the cell the player tapped, or -1 when no cell is selected.
    */
   public int selectedIndex;
   private Button2 optionTwoButton;
   private Button2 closeButton3;
   /**
    * Selection model for tabButtons; its scroll value is sent with the 1001 action and indexes
    * tabButtons.
    */
   private ListModel choice;
   /**
    * When true and not paused, paint draws a steady frame on the cursor cell to mark where the
    * spin landed.
    */
   private boolean showResult;
   private ItemListPanel listBox;
   public LocalPlayer player;


   public BonusBoardPanel(Stage stage) {
      super(stage, UiStrings.treasureChestTabs);
      this.setSize(350, 230);
      super.doubleRow = false;
      this.originX = 6;
      this.originY = 31;
      this.fillColor = new Skill(-1);
      // The ids passed to addButton here (1002, 1003, 1001 and 200 below) are the waypoint types
      // handleEvent switches on.
      this.optionOneButton = this.addButton(TextHelper.alignOffset(super.width, -8, 4, -110), this.getListHeight() + 29 - 28, UiStrings.seashellGameLabels[4], this, 1002, 15);
      Button2 firstButton = this.optionOneButton;
      firstButton.width = 50;
      firstButton.height = 20;
      // The second argument to addToList puts widgets into group 0 or 1, the same two values
      // getState is compared with in paint and handleEvent.
      this.addToList(firstButton, 0);
      this.selectedIndex = -1;
      this.optionTwoButton = this.addButton(TextHelper.alignOffset(super.width, -8, 4, -55), this.getListHeight() + 29 - 28, UiStrings.seashellGameLabels[5], this, 1003, 15);
      Button2 secondButton = this.optionTwoButton;
      secondButton.width = this.optionOneButton.width;
      secondButton.height = this.optionOneButton.height;
      this.addToList(secondButton, 0);
      this.closeButton3 = this.addButton(TextHelper.alignOffset(super.width, -8, 4, -85), this.getListHeight() + 29 - 60, UiStrings.seashellGameLabels[2], this, 1001, -8);
      this.addToList(this.closeButton3, 0);
      this.choice = new ListModel(0);
      this.tabButtons[0] = this.addRadioButton(TextHelper.scaledOffset(this.cellSize, 7, this.originX, 16), 99, (new StringBuilder()).append("").append(UiStrings.seashellGameLabels[3]).toString(), this, this.choice);
      this.tabButtons[1] = this.addRadioButton(TextHelper.scaledOffset(this.cellSize, 7, this.originX, 16), 119, (new StringBuilder()).append("").append(UiStrings.seashellGameLabels[3]).toString(), this, this.choice);
      this.tabButtons[2] = this.addRadioButton(TextHelper.scaledOffset(this.cellSize, 7, this.originX, 16), 139, (new StringBuilder()).append("").append(UiStrings.seashellGameLabels[3]).toString(), this, this.choice);
      this.addToList(this.tabButtons[0], 0);
      this.addToList(this.tabButtons[1], 0);
      this.addToList(this.tabButtons[2], 0);
      this.tabButtons[0].setFocused(false);
      this.tabButtons[1].setFocused(false);
      this.tabButtons[2].setFocused(false);
      this.closeButton3.setFocused(false);
      this.optionOneButton.setFocused(true);
      this.optionTwoButton.setFocused(true);
      // When reopened after a spin has already produced a result, the landing cell is restored
      // from battleState.index instead of the default 2.
      if(GameScreen2.getInstance().battleState.stage >= 0 || GameScreen2.getInstance().battleState.done) {
         this.showResult = true;
         this.cursor = GameScreen2.getInstance().battleState.index;
      }

      String[] items = new String[0];
      // Starts with an empty table; loadCredits fills it a few lines below.
      this.listBox = this.addList(super.width / 2 - 60, 90, 120, items.length, new StringTable(100000, items), this, 0);
      this.addToList(this.listBox, 1);
      this.addToList(this.addButton(139, super.height - 41, UiStrings.createLabel, this, 200, -8), 1);
      this.player = LocalPlayer.getInstance();
      // super.selectItem skips this class's override, so selectedIndex is cleared by hand on the
      // next line.
      super.selectItem(0);
      this.selectedIndex = -1;
      this.loadCredits();
      // Until the prizes arrive (S:-123/-104) every cell shows none.
      this.setValues(new int[0]);
   }

   /**
    * Sends the list box's listData.count as one byte; send failures are only logged.
    */
   private void submitChoice() {
      try {
         Message message = new Message((byte) -24);
         message.writeByte(this.listBox.listData.count);
         message.sendIfConnected();
      } catch (Exception e) {
         Util.logError();
      }

   }

   @Override
   public void handleEvent(Waypoint waypoint, int touchX, int touchY) {
      // Input is dropped during a spin, so the player cannot change the choice or send actions
      // while the cursor moves.
      if(this.paused) {
         return;
      }

      super.handleEvent(waypoint, touchX, touchY);
      if(this.getState() == 0) {
         int type = waypoint.type;
         // Cell waypoints come from buildItems as 3000 + ring index, so type - 3000 is always a
         // valid index into ring and values. A popup shows that cell's prize near the cell.
         if(type >= 3000 && type < 4000) {
            this.selectedIndex = type - 3000;
            BoardCell cell = this.ring[this.selectedIndex];
            super.popup = UiFactory.addSprite(this, cell.cellX * this.cellSize + 27, cell.cellY * this.cellSize + 27, 180, this.values[this.selectedIndex]);
            return;
         }
      }

      int state = this.getState();
      // In state 1, only type 200 reaches submitChoice below. In state 0, type 200 also falls
      // through to it, and the other types are handled by the switch.
      if(state != 0) {
         if(state != 1 || waypoint.type != 200) {
            return;
         }
      } else {
         int type = waypoint.type;
         if(type != 200) {
            switch(type) {
            case 1001:
               try {
                  Message message;
                  // Once battleState.done is set, the same button sends message 74 with no payload
                  // instead of message 72 with the checked tab index (0 to 2).
                  if(GameScreen2.getInstance().battleState.done) {
                     message = new Message((byte) 74);
                  } else {
                     message = new Message((byte) 72);
                     message.writeByte(this.choice.scroll);
                  }

                  message.sendIfConnected();
                  return;
               } catch (Exception e) {
                  Util.logError();
                  return;
               }
            // The two option buttons send the same message, 74, and differ only in the byte
            // written: 0 for 1002 and 1 for 1003.
            case 1002:
               try {
                  Message message = new Message((byte) 74);
                  message.writeByte(0);
                  message.sendIfConnected();
                  return;
               } catch (Exception e) {
                  Util.logError();
                  return;
               }
            case 1003:
               try {
                  Message message = new Message((byte) 74);
                  message.writeByte(1);
                  message.sendIfConnected();
                  return;
               } catch (Exception e) {
                  Util.logError();
                  return;
               }
            default:
               return;
            }
         }
      }

      this.submitChoice();
   }

   /**
    * The prizes of the ring's cells, in ring order (S:-123/-104): each cell draws its prize's icon and its
    * tooltip shows it. A short list leaves the other cells at 0 (no prize).
    */
   public void setValues(int[] values) {
      // A shorter input leaves the rest at 0, and a longer one is cut to ring.length (22); a null
      // array would throw at values.length.
      this.values = new int[this.ring.length];
      System.arraycopy(values, 0, this.values, 0, Math.min(values.length, this.values.length));
   }

   /**
    * Starts a spin. The cursor goes back to 2 only when battleState.stage is -1; otherwise the
    * spin continues from the current cell. All counters are reset so the slow-down starts over.
    */
   public void restart(int target) {
      if(GameScreen2.getInstance().battleState.stage == -1) {
         this.cursor = 2;
      }

      this.paused = true;
      this.complete = false;
      this.showResult = false;
      this.target = target;
      this.stepTicks = 0;
      this.stepCount = 0;
      this.round = 0;
      this.movesLeft = 4;
      // While paused, onFocusGained never writes these flags, so they stay true for the whole
      // spin.
      this.closeButton3.setFocused(true);
      this.optionOneButton.setFocused(true);
      this.optionTwoButton.setFocused(true);
      this.tabButtons[0].setFocused(true);
      this.tabButtons[1].setFocused(true);
      this.tabButtons[2].setFocused(true);
   }

   @Override
   public void onFocusGained() {
      super.onFocusGained();
      // marked is set from the special item count: 1 sets entry 0, 2 sets entry 1, and 3 sets
      // both. The clearing loop leaves the last entry unchanged.
      int specialCount = GameScreen2.getInstance().countSpecialItems();

      for(int i = 0; i < super.marked.length - 1; ++i) {
         super.marked[i] = false;
      }

      if(specialCount == 1 || specialCount == 3) {
         super.marked[0] = true;
      }

      if(specialCount == 2 || specialCount == 3) {
         super.marked[1] = true;
      }

      for(int i = 0; i < this.tabButtons.length; ++i) {
         this.tabButtons[i].setChecked(false);
      }

      // Keeps the radio buttons in line with choice.scroll, which must be 0 to 2.
      this.tabButtons[this.choice.scroll].setChecked(true);
      // When not paused, this branch only syncs result and button state from battleState. When
      // paused, the else branch advances the spin by one call.
      if(!this.paused) {
         if(this.idleTicks < 3) {
            ++this.idleTicks;
         } else if(GameScreen2.getInstance().battleState != null && GameScreen2.getInstance().battleState.stage >= 0) {
            this.hitIndex = GameScreen2.getInstance().battleState.stage;
            this.hitKind = GameScreen2.getInstance().battleState.kind;
         } else if(this.hitIndex >= 0) {
            this.hitIndex = this.hitKind = -2;
         }

         Sprite lastButton;
         // The order of checks matters: done wins over stage 6 or more, which wins over a negative
         // stage. A negative stage returns early and leaves the tab buttons false, while every
         // other case sets all three to true.
         if(GameScreen2.getInstance().battleState.done) {
            this.closeButton3.text = UiStrings.doneCaption;
            this.closeButton3.focused = false;
            this.optionOneButton.focused = true;
            this.optionTwoButton.focused = true;
            this.tabButtons[0].focused = true;
            this.tabButtons[1].focused = true;
            lastButton = this.tabButtons[2];
         } else if(GameScreen2.getInstance().battleState.stage >= 6) {
            this.closeButton3.text = UiStrings.finalStageCaption;
            this.closeButton3.focused = true;
            this.optionOneButton.focused = false;
            this.optionTwoButton.focused = false;
            this.tabButtons[0].focused = true;
            this.tabButtons[1].focused = true;
            lastButton = this.tabButtons[2];
         } else {
            if(GameScreen2.getInstance().battleState.stage < 0) {
               this.closeButton3.text = UiStrings.idleCaption;
               this.closeButton3.focused = false;
               this.optionOneButton.focused = true;
               this.optionTwoButton.focused = true;
               this.tabButtons[0].focused = false;
               this.tabButtons[1].focused = false;
               this.tabButtons[2].focused = false;
               return;
            }

            this.closeButton3.text = UiStrings.playCaption;
            this.closeButton3.focused = false;
            this.optionOneButton.focused = false;
            this.optionTwoButton.focused = false;
            this.tabButtons[0].focused = true;
            this.tabButtons[1].focused = true;
            lastButton = this.tabButtons[2];
         }

         lastButton.focused = true;
      } else {
         this.idleTicks = 0;
         // A not-lucky marker left from the previous result is cleared when a new spin runs.
         if(this.hitIndex == -2) {
            this.hitIndex = this.hitKind = -1;
         }

         // The spin stops at the start of a call, before stepping, so the cursor lands exactly on
         // target once the final round has been reached.
         if(this.complete && this.cursor == this.target) {
            this.showResult = true;
            this.paused = false;
         }

         // The cursor waits one more tick per step with every round, so it slows down
         ++this.stepTicks;
         if(this.stepTicks > this.round) {
            this.stepTicks = 0;
            ++this.stepCount;
            int stepsPerRound;
            // The quota is worked out again on every step, so in rounds 0 and 1 a new random limit
            // from 30 to 45 is drawn each time. Later rounds need 5, 5, 3 and 2 steps.
            if(this.round < 2) {
               stepsPerRound = Util.randomRange(30, 45);
            } else if(this.round < 4) {
               stepsPerRound = 5;
            } else if(this.round < 5) {
               stepsPerRound = 3;
            } else {
               stepsPerRound = 2;
            }

            if(this.stepCount >= stepsPerRound) {
               this.stepCount = 0;
               ++this.round;
               // Round 6 is pushed straight to 7, so in the end phase the cursor steps every 8
               // calls. Later round ends land back on 7, so it stays there until the cursor
               // reaches target.
               if(this.round >= 6) {
                  this.round = 7;
                  this.complete = true;
               }
            }

            // The cursor moves one cell clockwise along ring and wraps from 21 back to 0.
            ++this.cursor;
            if(this.cursor >= this.ring.length) {
               this.cursor = 0;
            }

            --this.movesLeft;
            if(this.movesLeft < 0) {
               this.movesLeft = 0;
            }
         }
      }

   }

   @Override
   public void paint(CanvasPainter painter) {
      super.paint(painter);
      int state = this.getState();
      if(state == 0) {
         long now = Util.timeMillis();

         for(int index = 0; index < this.ring.length; ++index) {
            BoardCell cell = this.ring[index];
            UiFactory.drawSlot(painter, cell.cellX * this.cellSize + this.originX, cell.cellY * this.cellSize + this.originY, this.fillColor, this.selectedIndex == index);
            int value = this.values[index];
            Cache.drawIcon(painter, value, 0, this.cellSize / 2 + cell.cellX * this.cellSize + 5, cell.cellY * this.cellSize + this.originY + 15, 3);
            // Only the cursor cell gets an overlay. During the spin it alternates between two
            // frames, chosen by the current millisecond time modulo 5.
            if(this.cursor == index) {
               int frame;
               int drawX;
               int drawY;
               if(this.paused) {
                  frame = now % 5L > 2L?891:893;
                  Cache.drawSpriteFrame(painter, frame, 0, cell.cellX * this.cellSize + this.originX, cell.cellY * this.cellSize + this.originY, 20);
                  // Trail of fading frames on the cells just behind the cursor
                  if(this.round < 2) {
                     int trailIndex = index - 1;
                     if(trailIndex < 0) {
                        trailIndex = this.ring.length - 1;
                     }

                     if(this.movesLeft < 3) {
                        cell = this.ring[trailIndex];
                        Cache.drawSpriteFrame(painter, 893, 0, this.originX + cell.cellX * this.cellSize, this.originY + cell.cellY * this.cellSize, 20);
                     }

                     if(this.movesLeft < 2) {
                        trailIndex = index - 2;
                        if(trailIndex < 0) {
                           trailIndex += this.ring.length;
                        }

                        cell = this.ring[trailIndex];
                        drawX = this.originX + cell.cellX * this.cellSize;
                        drawY = this.originY + cell.cellY * this.cellSize;
                        Cache.drawSpriteFrame(painter, 892, 0, drawX, drawY, 20);
                     }

                     if(this.movesLeft < 1) {
                        trailIndex = index - 3;
                        if(trailIndex < 0) {
                           trailIndex += this.ring.length;
                        }

                        cell = this.ring[trailIndex];
                        frame = 891;
                        drawX = this.originX + cell.cellX * this.cellSize;
                        drawY = this.originY + cell.cellY * this.cellSize;
                        Cache.drawSpriteFrame(painter, frame, 0, drawX, drawY, 20);
                     }
                  }
               } else if(this.showResult) {
                  drawX = this.originX + cell.cellX * this.cellSize;
                  drawY = this.originY + cell.cellY * this.cellSize;
                  Cache.drawSpriteFrame(painter, 893, 0, drawX, drawY, 20);
               }
            }
         }

         // When done and not spinning, the notice alternates between two text colours, switching
         // on GameCore's pageCount modulo 10.
         if(!this.paused && GameScreen2.getInstance().battleState != null && GameScreen2.getInstance().battleState.done) {
            if(GameCore.getInstance().pageCount % 10 <= 5) {
               Slot.drawText(Slot.standard, painter, UiStrings.doneNotice, this.originX + 110, this.originY + 41, 2, -2560, -16777216); } else {
               Slot.drawText(Slot.standard, painter, UiStrings.doneNotice, this.originX + 110, this.originY + 41, 2, -1, -16777216);
            }
         } else if(this.hitIndex >= 0) {
            String text = "";
            // The prefix is added only for rows 0 and 1, and never for kind 3.
            if(this.hitIndex < 2 && this.hitKind != 3) {
               text = UiStrings.rewardPrefix;
            }

            // Each kind reads its own value from intTable[hitKind][hitIndex] and always adds the
            // column-4 value for the same row, followed by rewardSuffix.
            if(this.hitKind == 0) {
               text = (new StringBuilder(text)).append(Util.formatNumber(GameCore.getInstance().intTable[this.hitKind][this.hitIndex])).append(UiStrings.kindZeroSeparator).toString();
               text = (new StringBuilder(text)).append(Util.formatNumber(GameCore.getInstance().intTable[4][this.hitIndex])).append(UiStrings.rewardSuffix).toString();
            } else if(this.hitKind == 1) {
               text = (new StringBuilder(text)).append(Util.formatNumber(GameCore.getInstance().intTable[this.hitKind][this.hitIndex])).append(UiStrings.silverOrSuffix).toString();
               text = (new StringBuilder(text)).append(Util.formatNumber(GameCore.getInstance().intTable[4][this.hitIndex])).append(UiStrings.rewardSuffix).toString();
            } else if(this.hitKind == 2) {
               text = (new StringBuilder(text)).append(Util.formatNumber(GameCore.getInstance().intTable[this.hitKind][this.hitIndex])).append(UiStrings.kindTwoSeparator).toString();
               text = (new StringBuilder(text)).append(Util.formatNumber(GameCore.getInstance().intTable[4][this.hitIndex])).append(UiStrings.rewardSuffix).toString();
            } else if(this.hitKind == 3) {
               StringBuilder builder = new StringBuilder(text);
               builder.append(UiStrings.placePrefix);
               // The kind-3 value is shown plus one, so a stored 0 prints as 1.
               builder.append(GameCore.getInstance().intTable[this.hitKind][this.hitIndex] + 1);
               builder.append(UiStrings.placeSeparator);
               text = builder.toString();
               text = (new StringBuilder(text)).append(Util.formatNumber(GameCore.getInstance().intTable[4][this.hitIndex])).append(UiStrings.rewardSuffix).toString();
            }

            Slot.drawText(Slot.standard, painter, text, this.originX + 110, this.originY + 41, 2, -1, -16777216);
            painter.setTint(-2560);
            // The frame's y is originY + 46 + hitIndex * 15, one pixel above icon row hitIndex + 1
            // of the triangle drawn below. Row 0 therefore boxes the one-icon top row.
            painter.drawFrame(this.originX + 35, this.originY + 46 + this.hitIndex * 15, 150, 14);
         } else if(this.hitIndex == -2) {
            Slot.drawText(Slot.standard, painter, UiStrings.notLuckyMessage, this.originX + 110, this.originY + 41, 2, -1, -16777216);
         }

         // Draws a triangle of icons with 1 to 7 per row, 28 in all, each row 15 pixels apart.
         for(int row = 1; row <= 7; ++row) {
            for(int column = 0; column < row; ++column) {
               Cache.drawIcon(painter, 51, 0, this.originX + 38 + column * 15 - 2, this.originY + 32 + row * 15, 0);
            }
         }

         Slot.drawText(Slot.standard, painter, UiStrings.seashellGameLabels[8], this.originX + this.cellSize + 3, this.originY + this.cellSize + 5, 0, -1, -16777216);
         Slot.drawText(Slot.standard, painter, UiStrings.seashellGameLabels[0], TextHelper.scaledOffset(this.cellSize, 7, this.originX, 13), this.originY + 5, 0, -1, -16777216);
         Cache.drawIconSized(painter, 26, 27, this.cellSize * 7 + this.originX + 13 + 2, this.originY + 35 - 21, 88, 21);
         ImageUtils.drawScaled(painter, 228, 0, TextHelper.scaledOffset(this.cellSize, 7, this.originX, 18), this.originY + 17, 80);
         // Shows the player's summed stack size of item 176 beside the board.
         Slot.drawText(Slot.standard, painter, Util.formatNumber(LocalPlayer.getInstance().sumStackSizes(176)), TextHelper.scaledOffset(this.cellSize, 7, this.originX, 43), this.originY + 24, 0, -1, -16777216);
         Slot.drawText(Slot.standard, painter, UiStrings.seashellGameLabels[1], TextHelper.scaledOffset(this.cellSize, 7, this.originX, 13), this.originY + 55, 0, -1, -16777216);
      } else if(state == 1) {
         // Any exception while drawing state 1, such as a count outside
         // crystalRequirementMessages, closes the panel instead of propagating.
         try {
            this.drawBorderSimple(painter, super.width / 2 - 110, 32, 220, this.getListHeight() - 6, 61, 55, 56);
            // prayerPoints is split into a level and progress within that level. For example, 250
            // shows level 3 and 50/100.
            Slot.drawTextPart(Slot.standard, painter, (new StringBuilder()).append(UiStrings.accumulationLevelLabel).append(this.player.prayerPoints / 100 + 1).toString(), 100, 55, 0, -11393019, 0);
            Slot.drawTextPart(Slot.standard, painter, (new StringBuilder()).append(UiStrings.accumulationLabel2).append(this.player.prayerPoints % 100).append("/100").toString(), 100, 70, 0, -11393019, 0);
            Slot.drawTextPart(Slot.standard, painter, UiStrings.viewInfoTitle, 100, this.height - 74, 0, -11393019, 0);
            Slot.drawTextPart(Slot.standard, painter, (new StringBuilder()).append("- ").append(Util.formatNumber(this.player.statLevel)).append(UiStrings.exchangeLabelColon).toString(), 100, this.height - 62, 0, -11393019, 0);
            // Counts 5 to 8 each map to one item id, whose stack total and name are shown. Any
            // other count shows the summed multipliers of unlocked items with id 160.
            if(this.listBox.listData.count >= 5 && this.listBox.listData.count <= 8) {
               int itemId = 0;
               switch(this.listBox.listData.count) {
               case 5:
                  itemId = 562;
                  break;
               case 6:
                  itemId = 564;
                  break;
               case 7:
                  itemId = 566;
                  break;
               case 8:
                  itemId = 354;
               }

               Slot.drawTextPart(Slot.standard, painter, (new StringBuilder()).append("- ").append(Util.formatNumber(this.player.sumStackSizes(itemId))).append(" ").append(GameCore.getInstance().statRecords[itemId].name).toString(), 100, this.height - 50, 0, -11393019, 0);
            } else {
               int total = 0;

               for(int i = 0; i < this.player.inventory.length; ++i) {
                  if(this.player.inventory[i] != null && this.player.inventory[i].itemId == 160 && !this.player.inventory[i].locked) {
                     total += this.player.inventory[i].getMultiplier();
                  }
               }

               Slot.drawTextPart(Slot.standard, painter, (new StringBuilder()).append("- ").append(Util.formatNumber(total)).append(UiStrings.crystalsNotLockedSuffix).toString(), 100, this.height - 50, 0, -11393019, 0);
            }

            Slot.drawTextPart(Slot.standard, painter, UiStrings.crystalRequirementMessages[this.listBox.listData.count], 100, 125, 0, -13631164, 0);
         } catch (Exception e) {
            this.close();
         }
      }

   }

   /**
    * Replaces the list box's contents with the item count options; the constructor calls it right
    * after creating the box.
    */
   public void loadCredits() {
      String[] options = UiStrings.itemCountOptions;
      this.listBox.setData(new StringTable(100000, options), 6);
   }

   /**
    * Widget messages are ignored; all actions go through handleEvent.
    */
   @Override
   public void onMessage(int id, Object data, Widget source) {
   }

   @Override
   public Vector buildItems() {
      Vector items = super.buildItems();
      if(this.getState() == 0) {
         // One touch rectangle per ring cell, created only in state 0, with the same origin and
         // cell size that paint uses for the slots.
         for(int i = 0; i < this.ring.length; ++i) {
            BoardCell cell = this.ring[i];
            int cellX = cell.cellX;
            int cellY = cell.cellY;
            int left = this.originX;
            int top = this.originY;
            int right = TextHelper.scaledOffset(cellX, this.cellSize, left, this.cellSize);
            int bottom = TextHelper.scaledOffset(cellY, this.cellSize, top, this.cellSize);
            Waypoint waypoint = new Waypoint(3000 + i, left + cellX * this.cellSize, top + cellY * this.cellSize, right, bottom, (ScrollBar)null, this);
            items.add(waypoint);
         }
      }

      return items;
   }

   /**
    * Switching items through this override always clears the tapped cell.
    */
   @Override
   public void selectItem(int index) {
      super.selectItem(index);
      this.selectedIndex = -1;
   }

   /**
    * tab must be 0 to 2; only that radio button is left checked, matching what onFocusGained does
    * from choice.scroll.
    */
   public void selectTab(int tab) {
      this.choice.scroll = tab;

      for(int i = 0; i < this.tabButtons.length; ++i) {
         this.tabButtons[i].setChecked(false);
      }

      this.tabButtons[tab].setChecked(true);
   }
}
