/*
 * Edits a multi-line text value inside a fixed box, wrapping it with Slot.getLineArray to the box
 * width minus 10 and showing the placeholder while the value is empty. text holds the whole value
 * and lines its wrapped form. line and cursor give the caret as a row and a column within that
 * row, and cursorOffset turns that pair into an index into text. Each edit splices text, rewraps
 * it, repositions line and cursor and points the ScrollBar at line. Taps move the caret through
 * handleEvent, keys arrive through processInput, and paint draws the visible rows plus a blinking
 * caret.
 */
package app.hud;

import app.battle.ScrollBar;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.input.ImageUtils;
import app.net.GameCore;
import app.net.Slot;
import app.ui.component.WidgetGroup;

public class TextBox extends Activity2 {
   private int lineHeight;
   private String[] lines;

   public TextBox(int x, int y, int width, String placeholder, WidgetGroup owner, int submitCode, int rows) {
      super(x, y, width, placeholder, owner, submitCode, 0);
      this.placeholder = placeholder;
      this.owner = owner;
      this.submitCode = submitCode;
      // Single-row boxes get 18-pixel rows and others 14; height adds 4, so three rows give 3*14+4
      // = 46 pixels.
      this.lineHeight = rows == 1 ? 18 : 14;
      this.left = (short)x;
      this.top = (short)y;
      int cellHeight = this.lineHeight;
      this.width = (short)width;
      this.height = (short)(rows * cellHeight + 4);
      // The scroll bar starts at y 2 with rows visible rows of cellHeight each; updateScroll later
      // sets its total to the number of wrapped lines.
      this.scroll = new ScrollBar((byte)1, 0, 2, this.width, cellHeight * rows, cellHeight, rows);
      this.lines = Slot.getLineArray(Slot.slotB, placeholder, this.width - 10);
      // Calling setText with an empty value resets caret and scroll and leaves lines holding the
      // wrapped placeholder.
      this.setText("");
   }

   @Override
   public void insertText(String value, int offset, int position) {
      // An empty value clears the whole box rather than inserting nothing.
      if (value.equals("")) {
         this.cursor = 0;
         this.text = "";
         this.lines = Slot.getLineArray(Slot.slotB, this.placeholder, this.width - 10);
         this.scroll.index = 0;
         this.scroll.clampIndex();
      } else {
         // Characters between offset and cursor in the current row are replaced by value; with
         // offset equal to cursor this is a plain insert.
         this.text = this.text.substring(0, this.cursorOffset() + offset) + value + this.text.substring(this.cursorOffset() + this.cursor, this.text.length());
         if (!this.text.equals("")) {
            this.lines = Slot.getLineArray(Slot.slotB, this.text, this.width - 10);
            // position is the caret column after the insert; if it passes the row end it carries
            // onto the next row, skipping the one separator cursorOffset counts. E.g. row "hello"
            // with position 7 gives the next row, cursor 1.
            this.cursor = position;
            if (this.cursor > this.lines[this.line].length()) {
               this.cursor = this.cursor - this.lines[this.line].length() - 1;
               this.line++;
            }

            this.scroll.index = this.line;
            // The scroll range is refitted to the new line count before clampIndex keeps the index
            // inside it.
            this.scroll.configure(this.scroll.count, this.lineHeight, this.lines.length);
         } else {
            this.lines = Slot.getLineArray(Slot.slotB, this.placeholder, this.width - 10);
            this.scroll.index = 0;
         }

         this.scroll.clampIndex();
      }
   }

   @Override
   public void setText(String value) {
      // Clearing resets both caret coordinates, while a non-empty value leaves line and cursor as
      // the caller set them.
      if (value.equals("")) {
         this.cursor = 0;
         this.line = 0;
         this.text = "";
         this.lines = Slot.getLineArray(Slot.slotB, this.placeholder, this.width - 10);
         this.scroll.index = 0;
         this.scroll.clampIndex();
      } else {
         this.text = value;
         if (!value.equals("")) {
            this.lines = Slot.getLineArray(Slot.slotB, this.text, this.width - 10);
            this.scroll.index = this.line;
            this.scroll.configure(this.scroll.count, this.lineHeight, this.lines.length);
         } else {
            this.lines = Slot.getLineArray(Slot.slotB, this.placeholder, this.width - 10);
            this.scroll.index = 0;
         }

         this.scroll.clampIndex();
      }
   }

   @Override
   public void processInput() {
      char typed = this.inputState.getKeyChar();
      int key = this.inputState.getKeyCode();
      // Key 10 submits: the owner gets submitCode with this box as source, and the key is
      // consumed.
      if (key == 10) {
         this.owner.dispatchEvent(this.submitCode, null, this);
         this.inputState.clear();
      } else if (key == 8 || key == -8 || key == 204) {
         try {
            if (!this.text.equals("")) {
               this.inputState.clear();
               if (this.cursor == 0 && this.line > 0) {
                  this.line--;
                  this.cursor = this.lines[this.line].length();
               }

               if (this.cursor > 0 && this.text.length() > 0) {
                  this.lines[this.line] = this.lines[this.line].substring(0, this.cursor - 1)
                     + this.lines[this.line].substring(this.cursor, this.lines[this.line].length());
                  this.cursor--;
                  this.text = "";
                  int spaceIndex = this.lines[this.line].indexOf(32);
                  if (spaceIndex == -1) {
                     spaceIndex = this.lines[this.line].length();
                  }

                  String firstWord = this.lines[this.line].substring(0, spaceIndex);
                  if (this.line > 0
                     && Slot.lineCount(Slot.slotB, this.lines[this.line - 1]) + Slot.lineCount(Slot.slotB, firstWord + " ") < this.width - 10) {
                     this.line--;
                     int length;
                     if (spaceIndex == this.cursor) {
                        length = this.lines[this.line].length();
                     } else {
                        length = this.lines[this.line].length();
                        firstWord = this.lines[this.line + 1].substring(0, this.cursor);
                     }

                     this.cursor = length + firstWord.length() + 1;
                  }

                  for (int i = 0; i < this.lines.length; i++) {
                     if (i == this.lines.length - 1) {
                        this.text = this.text + this.lines[i];
                     } else {
                        this.text = this.text + this.lines[i] + " ";
                     }
                  }

                  this.setText(this.text);
               }
            }

            return;
         } catch (Exception e) {
            return;
         }
      } else if (typed != 0) {
         // Typing stops once text reaches maxLength, though the key is still consumed below.
         if (this.text.length() < this.maxLength) {
            String typedText = typed + "";
            // insertAt equals cursor, so the splice below replaces nothing and the character goes
            // in before the caret.
            int insertAt = this.cursor;
            if (typedText.equals("")) {
               this.cursor = 0;
               this.text = "";
               this.lines = Slot.getLineArray(Slot.slotB, this.placeholder, this.width - 10);
               this.scroll.index = 0;
            } else {
               this.text = this.text.substring(0, this.cursorOffset() + insertAt)
                  + typedText
                  + this.text.substring(this.cursorOffset() + this.cursor, this.text.length());
               if (!this.text.equals("")) {
                  this.lines = Slot.getLineArray(Slot.slotB, this.text, this.width - 10);
                  this.cursor = insertAt;
                  // If rewrapping has pushed the caret past the row end, it carries onto the next
                  // row.
                  if (this.cursor > this.lines[this.line].length()) {
                     this.cursor = this.cursor - this.lines[this.line].length() - 1;
                     this.line++;
                  }

                  this.scroll.index = this.line;
                  this.updateScroll();
               } else {
                  this.lines = Slot.getLineArray(Slot.slotB, this.placeholder, this.width - 10);
                  this.scroll.index = 0;
               }
            }

            this.scroll.clampIndex();
            // The caret then steps past the new character and wraps again if that puts it beyond
            // the row; e.g. column 5 of a 5-character row becomes column 0 of the next.
            this.cursor++;
            if (this.cursor > this.lines[this.line].length()) {
               this.cursor = this.cursor - this.lines[this.line].length() - 1;
               this.line++;
            }
         }

         this.inputState.clear();
      }
   }

   @Override
   public void paint(CanvasPainter painter) {
      // The overlay colour applies to the frame only, because resetColor clears it before any text
      // is drawn.
      if (this.active) {
         painter.setOverlayColor(-3089954);
      }

      this.drawPanel(painter, 0, 0, this.width, this.height, -14, 84, 5, 1, 1);
      painter.resetColor();
      this.draw(painter, this.scroll);
      // Rows are drawn only where the scroll bar reports them visible. Placeholder rows show only
      // while the box is empty and inactive, in their own colour.
      if (!this.text.equals("")) {
         for (int i = 0; i < this.lines.length; i++) {
            if (this.scroll.isVisibleIndex(i)) {
               Slot.drawTextPart(Slot.slotB, painter, this.lines[i], 6, i * this.lineHeight + this.lineHeight / 2 - 1, 0, -1, -16777216);
            }
         }
      } else if (!this.active) {
         for (int i = 0; i < this.lines.length; i++) {
            if (this.scroll.isVisibleIndex(i)) {
               Slot.drawTextPart(Slot.slotB, painter, this.lines[i], 6, i * this.lineHeight + this.lineHeight / 2 - 1, 0, -11393019, 0);
            }
         }
      }

      // The caret blinks on pageCount and is drawn only when pageCount % 20 is 16 to 19, which is
      // four of every twenty counts.
      if (this.active && GameCore.getInstance().pageCount % 20 > 15) {
         try {
            painter.setTint(11382189);
            String currentLine = this.lines[this.line];
            // Caret x is the measured width of the row up to cursor, plus 6 to match the text
            // inset; an index error here skips the caret for this frame.
            int caretX = Slot.lineCount(Slot.slotB, currentLine.substring(0, this.cursor));
            painter.fillRect((caretX < 0 ? 0 : caretX) + 1 + 5, this.line * this.lineHeight + this.lineHeight / 2 - 7 - 1, 1, 16);
         } catch (Exception e) {
         }
      }

      this.restore(painter);
   }

   @Override
   public void handleEvent(Waypoint event, int x, int y) {
      // Tap x is shifted by 5 into the text's coordinates before it is compared with character
      // widths.
      x -= 5;

      try {
         if (event.type == -1001) {
            // An empty box hands straight to ImageUtils.initWithLink without moving the caret.
            if (this.text.equals("")) {
               ImageUtils.initWithLink(this, this.text, this.placeholder, false);
               return;
            }

            if (event.parent.hoverIndex >= 0) {
               this.line = event.parent.hoverIndex;
               String lineText = this.lines[this.line];
               int charIndex = 0;
               int previous = 0;

               // place the cursor at the character under the tap
               while (charIndex < lineText.length()) {
                  // A character's boundary is the width before it plus half its own width, and a
                  // tap between the previous boundary and this one puts the caret before that
                  // character. E.g. two 6-pixel characters give boundaries 3 and 9, so x 5 gives
                  // cursor 1.
                  int middle = Slot.lineCount(Slot.slotB, lineText.substring(0, charIndex))
                     + Slot.lineCount(Slot.slotB, "" + lineText.charAt(charIndex)) / 2;
                  if (previous <= x && x <= middle) {
                     this.cursor = charIndex;
                     break;
                  }

                  // A tap past the last boundary leaves the caret at the end of the row.
                  if (charIndex == lineText.length() - 1) {
                     this.cursor = lineText.length();
                  }

                  charIndex++;
                  previous = middle;
               }

               ImageUtils.initWithLink(this, this.text, this.placeholder, false);
            }
         }

         return;
      } catch (Exception e) {
         Util.logError();
      }
   }

   @Override
   public void update() {
      // Only the scroll bar animates here; the caret blink comes from pageCount in paint.
      this.scroll.animate();
   }

   @Override
   protected void deleteChar() {
      try {
         // An empty value has nothing to delete.
         if (this.text.equals("")) {
            return;
         }

         this.inputState.clear();
         // At the start of a row, the caret first moves to the end of the previous row.
         if (this.cursor == 0 && this.line > 0) {
            this.line--;
            this.cursor = this.lines[this.line].length();
         }

         if (this.cursor > 0 && this.text.length() > 0) {
            // The character before the caret is removed from the wrapped row only, and text is
            // rebuilt from the rows further down.
            this.lines[this.line] = this.lines[this.line].substring(0, this.cursor - 1)
               + this.lines[this.line].substring(this.cursor, this.lines[this.line].length());
            this.cursor--;
            this.text = "";
            int spaceIndex = this.lines[this.line].indexOf(32);
            if (spaceIndex == -1) {
               spaceIndex = this.lines[this.line].length();
            }

            String firstWord = this.lines[this.line].substring(0, spaceIndex);
            // If the edited row's first word now fits after the previous row within width minus
            // 10, the caret moves up to where that word lands after rewrapping. Its new column is
            // the previous row's length plus the word's length plus one separator.
            if (this.line > 0
               && Slot.lineCount(Slot.slotB, this.lines[this.line - 1]) + Slot.lineCount(Slot.slotB, firstWord + " ") < this.width - 10) {
               this.line--;
               int length;
               if (spaceIndex == this.cursor) {
                  length = this.lines[this.line].length();
               } else {
                  length = this.lines[this.line].length();
                  // When the caret was not right after the first word, only the part of the row
                  // before the caret counts toward the new column.
                  firstWord = this.lines[this.line + 1].substring(0, this.cursor);
               }

               this.cursor = length + firstWord.length() + 1;
            }

            // Rows are joined with single spaces, the same one-character separator cursorOffset
            // counts, and setText then rewraps and scrolls to line.
            for (int i = 0; i < this.lines.length; i++) {
               if (i == this.lines.length - 1) {
                  this.text = this.text + this.lines[i];
               } else {
                  this.text = this.text + this.lines[i] + " ";
               }
            }

            this.setText(this.text);
         }
      } catch (Exception e) {
      }
   }

   @Override
   public int cursorOffset() {
      int offset = 0;

      for (int i = 0; i < this.line; i++) {
         offset += this.lines[i].length() + 1;
      }

      return offset;
   }

   @Override
   protected void updateScroll() {
      // The scroll bar keeps its visible-row count and row height and takes the wrapped line count
      // as its total.
      this.scroll.configure(this.scroll.count, this.lineHeight, this.lines.length);
   }
}
