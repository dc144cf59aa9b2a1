/*
 * Tracks key input as numbered slots in two tables. markKey maps several raw codes onto one slot
 * and sets both tables. Every checkRepeat clears pressed, so a pressed flag lasts one frame, while
 * held stays set until keyUp. A key kept down for REPEAT_DELAY_MS replays its last code on every
 * later tick until keyUp zeroes timestamp.
 */
package app.net;

import app.battle.Util;

public class KeyState {
	private boolean[] pressed = new boolean[20];
	private boolean[] held= new boolean[20];

	/**
	 * Integer.MIN_VALUE means no key; lastKeyCode survives clearPressed so the repeat can replay
	 * it.
	 */
	private int keyCode = Integer.MIN_VALUE;
	private int lastKeyCode = Integer.MIN_VALUE;
	private char keyChar = '\0';
	/**
	 * Time of the last keyDown in milliseconds; zero turns the repeat off.
	 */
	public long timestamp;
	private boolean shiftHeld=false;
	private static final int REPEAT_DELAY_MS = 500;

	public KeyState() { }

	public void setKeyChar(char ch) {keyChar = ch;}

	public void reset() {
		clearPressed();
		for (int i=0;i<held.length;i++) held[i] = false;
		lastKeyCode=Integer.MIN_VALUE;
		keyCode=Integer.MIN_VALUE;
		keyChar='\0';
		timestamp=0;
	}

	// maps a raw key code to its slot in the pressed and held tables
	private void markKey(int code) {
		keyCode=code;
		lastKeyCode=keyCode;
		// Codes that match no case still become keyCode and lastKeyCode, so repeating them sets no
		// slot.
		switch(keyCode)
		{
			case -14: case -4: case 54:
				held[6] = true;
				pressed[6] = true;
				break;
			case -39: case -2: case 56:
				held[8] = true;
				pressed[8] = true;
				break;
			case -11: case -1: case 50:
				held[2] = true;
				pressed[2] = true;
				break;
			case -13: case 52: case -3:
				held[4] = true;
				pressed[4] = true;
				break;
			case -21: case -6:
				held[12] = true;
				pressed[12] = true;
				break;
			case -22: case -7:
				held[13] = true;
				pressed[13] = true;
				break;
			case -16: case 0: case -5: case 53:
				held[5] = true;
				pressed[5] = true;
				break;
			case -38:
				held[2] = true;
				pressed[2] = true;
				break;
			case 35:
				held[11] = true;
				pressed[11] = true;
				break;
			case -12:
				held[8] = true;
				pressed[8] = true;
				break;
			case 42:
				held[10] = true;
				pressed[10] = true;
				break;
			case -15:
				held[14] = true;
				pressed[14] = true;
				break;
			// 49, 51, 55 and 57 land in slots 1, 3, 7 and 9, matching how 50, 52, 54 and 56 above
			// reach 2, 4, 6 and 8.
			case 49: case 51: case 55: case 57:
				held[keyCode-48] = true;
				pressed[keyCode-48]=true;
				break;
			case 19: case 16: case 17: case 18: case 15:
				held[keyCode] = true;
				pressed[keyCode] = true;
				break;
			case 10:
				held[5] = true;
				pressed[5] = true;
				break;
		}
	}

	private void clearPressed() {
		for (int i=0;i<pressed.length;i++) pressed[i] = false;
		keyCode=Integer.MIN_VALUE;
	}

	public void keyDown(int code) {
		timestamp=Util.currentTimeMillis();
		markKey(code);
	}

	// Other names callers use: a key pressed by the on-screen keyboard, the per-frame repeat, a
	// typed character, and clearing the state.
	public void pressKey(int code) { keyDown(code); }
	public void tick() { checkRepeat(); }
	public void typeChar(char ch) { setKeyChar(ch); }
	public void clear() { reset(); }
	public void setShiftHeld(boolean value) { shiftHeld=value; }
	public boolean isKey19Pressed(){return pressed[19];}
	public void keyUp(int code) {
		timestamp=0; shiftHeld=false;
		// Codes 15 through 19 clear held[code] here and return, so the switch below acts on the
		// other codes. keyUp leaves pressed alone; the next checkRepeat clears it.
		if(code>=15 && code<held.length)
		{
			held[code]=false;
			return;
		}
		switch(code)
		{
			case -14: case -4: case 54: held[6] = false; break;
			case -39: case -2: case 56: held[8] = false; break;
			case -11: case -1: case 50: held[2] = false; break;
			case -13: case 52: case -3: held[4] = false; break;
			case -21: case -6: held[12] = false; break;
			case -22: case -7: held[13] = false; break;
			case -16: case 0: case -5: case 53: held[5] = false; break;
			case -38: held[2] = false; break;
			case 35: held[11] = false; break;
			case -12: held[8] = false; break;
			case 42: held[10] = false; break;
			case -15: held[14] = false; break;
			case 49: case 51: case 55: case 57: held[code-48] = false; break;
			case 19: case 16: case 17: case 18: case 15: held[code] = false; break;
			case 10: held[5] = false; break;
			}
		}
		public boolean isKey5Pressed() {return pressed[5];}
		public boolean isKey12Pressed() {return pressed[12];}
		public boolean isKey13Pressed() {return pressed[13];}
		public int getKeyCode() {return keyCode;}
		public char getKeyChar() {return keyChar;}

		/**
		 * These four read held, not pressed, so they stay true for as long as the key is down.
		 */
		public boolean isKey8Pressed() {return held[8];}
		public boolean isKey4Pressed() {return held[4];}
		public boolean isKey6Pressed() {return held[6];}
		public boolean isKey2Pressed() {return held[2];}
		public boolean isShiftHeld() {return shiftHeld;}
		public boolean isKey15Pressed() {return pressed[15];}
		public boolean isKey16Pressed() {return pressed[16];}
		public boolean isKey17Pressed() {return pressed[17];}
		public boolean isKey18Pressed() {return pressed[18];}
		public boolean isKey14Pressed() {return pressed[14];}

		/**
		 * Call once per frame. Pressed flags set since the last call are dropped first. After
		 * keyDown at 1000 ms, a call at 1400 ms marks nothing, while one at 1500 ms (500 ms
		 * elapsed) marks lastKeyCode again.
		 */
		public void checkRepeat() {
			try {
				clearPressed();
				if (timestamp != 0L && Util.currentTimeMillis()-timestamp>= REPEAT_DELAY_MS) markKey(lastKeyCode);
			}
			catch(Exception ex) {Util.onError();}
		}
	}
