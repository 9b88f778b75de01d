import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class GameCanvas
extends 	Canvas
implements 	Runnable {
	
	public static boolean canVibrate = false;
		// selects the item sets of screen 11
	
	public static boolean redraw = false;
	
	/* ═══ Screen identifiers ═══ */
	// -1 ends the main loop
	public static int screenId;		// current active screen
	public static int prevScreenId;		// previous screen (for screens with two modes)
	private boolean stopped = true;
	private int fps = 15;					// frame-rate
	private long lastFrameTime;
	public static int frameCount;
	private static boolean firstFrame;	// one-shot init flag per screen
	public static int screenArg;		// per-transition argument

	/* ═══ Input state — consumed once per frame ═══ */
	public static int keysHeld = 0;
	public static int keysPressed = 0;
	public static int keysReleased = 0;
	public static int keysLast = 0;
	private static int keysPrevious = 0;
	private static long keyGap = System.currentTimeMillis();
	private static long lastKeyTime = System.currentTimeMillis();

	/* ═══ Assets ═══ */
	
	public static Sprite softKeySprite;
	public static Image[] images = new Image[24];
		// array of cached images
	private static final String[] imagePaths= new String [] {	// image names
			"/image/l.b"
			, "/image/w.b"
			, "/image/ms.b"
			, "/image/fsn.b"
			, "/image/fss.b"
			, "/image/b.b"
			, "/image/bl.b"
			, "/image/co.b"
			, "/image/s.b"
			, "/image/a.b"
			, "/image/c.b"
			, "/image/tv13x3.b"
			, "/image/tv23x3.b"
			, "/image/tv14x4.b"
			, "/image/tv24x4.b"
			, "/image/tv15x5.b"
			, "/image/tv25x5.b"
			, "/image/tv16x6.b"
			, "/image/tv26x6.b"
			, "/image/cu3.b"
			, "/image/cu4.b"
			, "/image/cu5.b"
			, "/image/cu6.b"
	};
	public static int[] tileSheetPathIndexes = {11, 13, 15, 17};
	public static int[] cursorPathIndexes = {19, 20, 21, 22};
	
	public static String[] strings;
		// array of cached strings

	/* ═══ Game state variables ═══ */
	public static byte language = 0;			// index of the string file in use
	public static byte soundOption = 1;			// sound option (0 = on)
	public static byte vibrationOption = 1;			// vibration option (0 = on)
	public static byte savedStage = -1;			// -1 hides the second main menu entry
	public static byte gameStarted = 0;		// set once the loading screen has run

	/* ═══ RMS serialization ═══ */
	public String recordStoreName = "CubeRecords";
	private static int recordPos;

	/* ═══ Timer ═══ */
	private static long timerStart;
	private static long timerDuration;
	public static boolean timerRunning;

	/* ═══ Menu sprites ═══ */
	private Sprite introSprite;

	/* ═══ Item ID sets for screens 2 and 3 ═══ */
	public int[] languageItems = new int[] {0, 6};
	public int[] soundItems = new int[] {7, 8};

	/* ═══ Loading step counter and continue flag ═══ */
	public static int loadingStep;
	public static boolean resuming;

	/* ═══ Main menu and help (screen 7) item ID sets ═══ */
	public int[] mainMenuItems = new int[] { 12, 13, 14, 15, 16, 17 };
	public int[] mainMenuItemsNoContinue = new int[] { 12, 14, 15, 16, 17 };
	public int[] helpItems = new int[] { 18, 19, 20 };

	/* ═══ Screen 8: controls sprite ═══ */
	public static Sprite controlsSprite;

	/* ═══ Screen 11: settings item ID sets ═══ */
	public int[] settingsItems = new int[] { 9, 28, 29, 30 };
	public int[] settingsItemsInGame = new int[] { 9, 28, 29 };
	public int[] settingsItemsNoVibration = new int[] { 9, 29, 30 };
	public int[] settingsItemsInGameNoVibration = new int[] { 9, 29 };

	public int[] vibrationItems = new int[] {7, 8};
	public int[] resetItems = new int[] {7, 8};

	/* ═══ Scrolling list state ═══ */
	public static boolean needsRedraw = false;
	public static int scrollOffset = 0;
	public int[] playModeItems = new int[] { 37, 38 };
	public int tickerScroll = 0;
	// new player — temp buffer to store name input
	public StringBuffer nameBuffer;
	/* ═══ Text input — phone keypad character map ═══ */
	public static final char[][] keyChars = {
			{'0'}
			, {'1'}
			, { 'A', 'B', 'C', '2', 'a', 'b', 'c', '2' }
			, { 'D', 'E', 'F', '3', 'd', 'e', 'f', '3' }
			, { 'G', 'H', 'I', '4', 'g', 'h', 'i', '4' }
			, { 'J', 'K', 'L', '5', 'j', 'k', 'l', '5' }
			, { 'M', 'N', 'O', '6', 'm', 'n', 'o', '6' }
			, { 'P', 'Q', 'R', 'S', '7', 'p', 'q', 'r', 's', '7' }
			, { 'T', 'U', 'V', '8', 't', 'u', 'v', '8' }
			, { 'W', 'X', 'Y', 'Z', '9', 'w', 'x', 'y', 'z', '9' }
	};
	/* ═══ Text input — current character index per key ═══ */
	private int charIndex = 0;
	/* ═══ Text input — cursor position in name buffer ═══ */
	private int cursorPos;

	/* ═══ Item ID list for the stage picker ═══ */
	public int[] stageItems = new int[] { 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61};

	public GameCanvas() {
		
		MusicPlayer.init();
		
		setFullScreenMode(true);
	}
	
	/**
	 * firstFrame makes the next screen run its one-time setup, and redraw forces a full repaint.
	 * prevScreenId lets screens 2, 3 and 11 tell which screen opened them.
	 */
	public static void setScreen(int screenIdArg) {
		prevScreenId = screenId;
		screenId = screenIdArg;
		firstFrame = true;
		redraw = true;	
	}

	/*
	 * ═══ Navigation — set screen with an argument ═══
	 */
	private static void setScreenWithArg(int screenIdArg, int arg) {
		// Screen 18 reads screenArg to choose where to go once loading ends.
		prevScreenId = screenId;
		screenId = screenIdArg;
		screenArg = arg;
		firstFrame = true;
		redraw = true;
	}
	
	public final void start() {
		stopped = false;
		new Thread(this).start();
	}
	
	/*
	 * ═══ Resume ═══
	 * requests a full redraw and, while the game screen runs,
	 * switches it to state 3 unless it is already in one of the listed states
	 */
	public static void resume() {
		redraw = true;
		
		if (GameCanvas.screenId == 20 &&
				GameScreen.screenState != 3 &&
				GameScreen.screenState != 7 &&
				GameScreen.screenState != 8 &&
				GameScreen.screenState != 5 &&
				GameScreen.screenState != 9)
			GameScreen.setScreenState(3);
	}
	
	/*
	 * ═══ Pause ═══
	 * stops audio and the game timer
	 */
	public static void pause() {
		MusicPlayer.release();
		GameScreen.stopTimer();
	}
	
	public final void run() {
		
		setScreen(1);
		
		Layout.init();

		lastFrameTime = System.currentTimeMillis();
		
		// Calling setScreen(-1) from any screen leaves this loop and destroys the MIDlet.
		while (screenId != -1) {
			
			// select tick size
			int tick = 1000 / fps - (int)(System.currentTimeMillis() - lastFrameTime);
			// Never sleeps less than 1 ms, so a slow frame still yields to other threads and
			// Thread.sleep never receives a negative value.
			if (tick < 1)
				tick = 1;
			try {
				Thread.yield();
				Thread.sleep(tick);
			} catch (Exception e) {
			}

			lastFrameTime = System.currentTimeMillis();
			
			// While stopped, the loop keeps ticking but neither counts frames nor paints.
			if (stopped)
				continue;

			frameCount++;

			repaint();
			// serviceRepaints returns only after paint has run, so music requested by a screen
			// during paint starts in the same frame. After that, the garbage collector is called
			// when free memory is at most a quarter of the heap.
			serviceRepaints();
			
			// play music requested during the repaint
			MusicPlayer.playPending();
			
			// check memory level and call the Garbage Collector if low
			if (Runtime.getRuntime().freeMemory()
					<= Runtime.getRuntime().totalMemory() / 4)
				System.gc();
		}
		
		cubeMidlet.myMIDlet.destroyApp(true);
	}
	
	/**
	 * Only the last press before the next frame is kept. keyGap measures the time between
	 * consecutive presses of any key.
	 */
	public final void keyPressed(final int keyCode) {
		keyGap = System.currentTimeMillis() - lastKeyTime;
		lastKeyTime = System.currentTimeMillis();
		keysPressed = keyToMask(keyCode);
	}

	public final void keyReleased(final int keyCode) {
		keysReleased = keyToMask(keyCode);
	}
	
	/*
	 * ═══ Key state tracking ═══
	 * merges the key events of the last frame into the key state
	 */
	private static void updateKeys() {
		// Runs once per frame from paint. keysLast gets only this frame's press, while
		// keysPrevious keeps the last non-zero press from earlier frames, so isKeyTapped can tell
		// whether the same key was pressed again. keysHeld adds presses and removes releases, so a
		// key stays set in it from press to release.
		keysPrevious = keysLast != 0 ? keysLast : keysPrevious;
		keysHeld |= keysPressed;
		keysHeld &= ~keysReleased;
		keysLast = keysPressed;
		keysPressed = keysReleased = 0;
	}
	
	private static boolean anyKeyPressed() {
		return keysLast != 0;
	}

	public static boolean isKeyPressed(final int keyMask) {
		return (keyMask & keysLast) != 0;
	}

	private static boolean isKeyDown(final int keyMask) {
		return (keyMask & keysHeld) != 0;
	}
	
	private static boolean isKeyTapped(final int keyMask) {
		// A tap means this frame's key equals the last key pressed before it, and the press came
		// less than 1000 ms after the previous press of any key. For example, pressing 2 at 0 ms
		// and again at 600 ms is a tap; pressing it again at 1200 ms is a fresh press.
		return (keyMask & keysPrevious) != 0 && isKeyPressed(keyMask) && keyGap < 1000;
	}

	/*
	 * ═══ Key mapping ═══
	 * converts platform key codes to game input bitmasks
	 */
	private static int keyToMask(final int keyCode) {
		// Digit keys 0..9 map to bits 0..9, so 1 << n selects key n in handleTextInput. * and #
		// take bits 10 and 11, and the navigation and soft keys take bits 12 to 18. Any other code
		// yields 0 and is ignored.
		switch (keyCode) {
		case 35:				return 2048;						// # key
		case 42:				return 1024;						// * key
		case 48: 				return 1;							// NUM-0 key
		case 49: 				return 2;							//       key
		case 50: 				return 4;							//       key
		case 51:				return 8;							//       key
		case 52:				return 16;							//       key
		case 53:				return 32;							//       key
		case 54:				return 64;							//       key
		case 55:				return 128;							//       key
		case 56:				return 256;							//       key
		case 57:				return 512;							//       key
		}
		
		// navigation and soft keys
		if (keyCode == -1) {
			return 4096;					// UP key
		} else if (keyCode == -2) {
			return 8192;					// DOWN key
		} else if (keyCode == -3) {
			return 16384;					// LEFT key
		} else if (keyCode == -4) {
			return 32768;					// RIGHT key
		} else if (keyCode == -5) {
			return 65536;					// FIRE key
		} else if (keyCode == -6) {
			return 131072;					// SOFT key-left
		} else if (keyCode == -7) {
			return 262144;					// SOFT key-right
		} else
			return 0;
	}

	/*
	 * ═══ Sprite init step ═══
	 * loads the soft key sprite
	 */
	private static void initSoftKeySprite() {
		if (images[2] == null) loadImage(2);
		softKeySprite = new Sprite(images[2], SpriteLayoutTables.menuRects, SpriteLayoutTables.menuLayouts, SpriteLayoutTables.menuSequences);
	}
	
	/*
	 * ═══ Option bar ═══
	 */
	public static void drawSoftKeys(	final Graphics	graphics
			,						final int		iconLeft
			,						final int		iconRight) {
		final int clipX = graphics.getClipX();
		final int clipY = graphics.getClipY();
		final int clipWidth = graphics.getClipWidth();
		final int clipHeight = graphics.getClipHeight();
		graphics.setClip(0, (Layout.height - Layout.softKeyHeight)
				, Layout.width, Layout.softKeyHeight);
		// Icon 0 draws soft key animation 3 and icon 1 draws animation 4. Each goes on the left
		// when iconLeft matches and on the right otherwise; -1 draws nothing. The caller's clip is
		// saved and restored.
		if (iconLeft == 0 || iconRight == 0) {
			softKeySprite.setPose(3, 0, 0);
			softKeySprite.draw(graphics, (iconLeft == 0 ? 0 : Layout.width - Layout.softKeyWidth)
					, (Layout.height - Layout.softKeyHeight));
		}
		if (iconLeft == 1 || iconRight == 1) {
			softKeySprite.setPose(4, 0, 0);
			softKeySprite.draw(graphics, (iconLeft == 1 ? 0 : Layout.width - Layout.softKeyWidth)
					, (Layout.height - Layout.softKeyHeight));
		}
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	/* ═══ Image loading ═══ */
	
	public static void loadImage(final int		idx) {
		if (idx >= images.length || idx < 0)
			return;
		
		// Slots 11 and 19 are reloaded on every call, even when filled, because their image
		// depends on the world of the current stage. For worlds 0 to 3, tileSheetPathIndexes picks
		// path 11, 13, 15 or 17, and cursorPathIndexes picks path 19 to 22.
		if (idx == 11) {
			try {
				images[idx] = Image.createImage(
						imagePaths[tileSheetPathIndexes[GameScreen.stageWorld[GameScreen.currentStage]]]);
			} catch (Exception e) {}
			return;
		}
		
		if (idx == 19) {
			try {
				images[idx] = Image.createImage(
						imagePaths[cursorPathIndexes[GameScreen.stageWorld[GameScreen.currentStage]]]);
			} catch (Exception e) {}
			return;
		} 
		
		// Other slots load once and stay cached until unloadImage. A missing or unreadable
		// resource leaves the slot null.
		if (images[idx] != null) return;
		
		try {
			images[idx] = Image.createImage(imagePaths[idx]);
		} catch (Exception e) {}
	}

	public static void unloadImage(final int	idx) {
		if (images[idx] == null) return;
		images[idx] = null;
	}
	
	/* ═══ String loading ═══ */
	
	private void loadStrings(final int		idx) {
		// The previous table is replaced before reading, so if the resource cannot be opened every
		// entry stays null. Each of the 165 lines becomes one entry; empty lines and lines past
		// the end of the file give null.
		strings = new String[165];
		try {
			final InputStream raw = this.getClass().getResourceAsStream(Resources.stringPaths[idx]);
			final Reader reader = new InputStreamReader(raw, "UTF-8");
			try {
				for (int i = 0; i < 165; i++)
					strings[i] = readLine(reader);
			} catch(IOException e) {
				e.printStackTrace();
			} finally {
				try {reader.close();raw.close();} catch(Exception e) {}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private static String readLine(final Reader reader) throws IOException {
		String result = null;
		final StringBuffer buf = new StringBuffer();
		try {
			int data;
			// Stops at a newline or the end of the stream and drops carriage returns, so CRLF
			// files read the same as LF files.
			while ((data = reader.read()) != '\n' && data != -1)
				if (data != '\r') buf.append((char) data);
			if (buf.length() == 0) result = null;
			else result = buf.toString();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/*
	 * ═══ RMS persistence ═══
	 * saves or loads the game state in a single local record
	 */
	public final void persist(final boolean write) {
		RecordStore rs = null;
		byte[] data;
		try {
			rs = RecordStore.openRecordStore(recordStoreName, true);
			final RecordEnumeration re = rs.enumerateRecords(null, null, false);
			if (write) {
				// The record size is fixed, so everything written below must fit in 622 bytes. In
				// order: five option bytes, one byte per stage flag and per unlock, four bytes per
				// best time, 20 bytes per name, the saved selection, then the saved picked pair. The
				// read branch must consume the fields in exactly this order.
				data = new byte[622];
				recordPos = 0;
				writeByte(data, language);
				writeByte(data, soundOption);
				writeByte(data, vibrationOption);
				writeByte(data, savedStage);
				writeByte(data, gameStarted);
				for (int i = 0; i < GameScreen.flatBoard.length; i++)
					writeByte(data, GameScreen.flatBoard[i]);
				for (int i = 0; i < GameScreen.stageCompleted.length; i++)
					writeByte(data, GameScreen.stageCompleted[i]);
				for (int i = 0; i < GameScreen.bestTimes.length; i++)
					writeInt(data, GameScreen.bestTimes[i]);
				writeNames(data);
				writeByte(data, GameScreen.savedSelection);
				for (int i = 0; i < GameScreen.savedPickedPair.length; i++)
					writeByte(data, GameScreen.savedPickedPair[i]);
				// The store keeps a single record. The first enumerated record is overwritten, and
				// a record is added only when the store is empty.
				if (re.hasNextElement()) {
					rs.setRecord(re.nextRecordId(), data, 0, data.length);
				} else {
					rs.addRecord(data, 0, data.length);
				}
			} else {
				// Without a saved record, every field keeps its current value. Any exception,
				// including one from a short record, is swallowed and the store is still closed
				// below.
				if (re.hasNextElement()) {
					data = rs.getRecord(re.nextRecordId());
					recordPos = 0;
					language = readByte(data);
					soundOption = readByte(data);
					vibrationOption = readByte(data);
					savedStage = readByte(data);
					gameStarted = readByte(data);
					for (int i = 0; i < GameScreen.flatBoard.length; i++)
						GameScreen.flatBoard[i] = readByte(data);
					for (int i = 0; i < GameScreen.stageCompleted.length; i++)
						GameScreen.stageCompleted[i] = readByte(data);
					for (int i = 0; i < GameScreen.bestTimes.length; i++)
						GameScreen.bestTimes[i] = readInt(data);
					readNames(data);
					GameScreen.savedSelection = readByte(data);
					for (int i = 0; i < GameScreen.savedPickedPair.length; i++)
						GameScreen.savedPickedPair[i] = readByte(data);
				}
			}
			re.destroy();
		} catch (Exception e) {}
		try {
			if (rs != null) rs.closeRecordStore();
		} catch (Exception e) {}
		System.gc();
	}
	
	private static void writeByte(final byte[] data, final byte val) {
		data[recordPos++] = val;
	}
	
	private static void writeInt(final byte[] data, final int val) {
		// Stored little-endian, low byte first: 65000 (0xFDE8) becomes E8 FD 00 00.
		data[recordPos++] = (byte)(val & 0xFF);
		data[recordPos++] = (byte)((val >>> 8) & 0xFF);
		data[recordPos++] = (byte)((val >>> 16) & 0xFF);
		data[recordPos++] = (byte)((val >>> 24) & 0xFF);
	}
	
	private static byte readByte(final byte[] data) {
		return data[recordPos++];
	}
	
	private static int readInt(final byte[] data) {
		// Reassembles the little-endian order written by writeInt. Shifting the top byte by 24
		// restores the sign of negative values.
		return (((data[recordPos++] & 0xFF))
				| ((data[recordPos++] & 0xFF) << 8)
				| ((data[recordPos++] & 0xFF) << 16)
				| ((data[recordPos++] & 0xFF) << 24));
	}
	
	private static void readNames(final byte[] data) {
		for (int i = 0; i < GameScreen.playerNames.length; i++) {
			final StringBuffer b = new StringBuffer();
			// Each name takes exactly 20 bytes. Every space byte is dropped, not just the trailing
			// padding, so a name read back contains no spaces.
			for (int j = 0, c; j < 20; j++) {
				c = readByte(data);
				if (c != ' ')
					b.append((char)c);
			}
				GameScreen.playerNames[i] = b.toString();
		}
	}

	private static void writeNames(final byte[] data) {
		byte[] b = null;
		for (int i = 0; i < GameScreen.playerNames.length; i++) {
			try {
				// Falls back to the platform default encoding when UTF-8 is unavailable.
				b = GameScreen.playerNames[i].getBytes("UTF-8");
			} catch(Exception e) {
				b = GameScreen.playerNames[i].getBytes();
			}
			// Names longer than 20 bytes are cut off. Shorter ones are padded with spaces, which
			// readNames strips.
			for (int j = 0; j < 20; j++)
				writeByte(data, (byte) (j < b.length ? b[j] : ' '));
		}
	}
	
	private static void setTimer(final int duration) {
		timerDuration = duration;
		timerRunning = false;
	}

	private static void startTimer() {
		timerRunning = true;
		timerStart = System.currentTimeMillis();
	}

	/**
	 * Returns false until startTimer runs, so setTimer alone only sets the duration.
	 */
	private static boolean isTimerDone() {
		if (!timerRunning) return false;
		return System.currentTimeMillis() - timerStart >= timerDuration;
	}
	
	/*
	 * ═══ Logo ═══
	 * draws image 5 centred on the screen
	 */
	public static void drawLogo(final Graphics graphics) { 
		if (images[5] == null)
			loadImage(5);
		graphics.drawImage(images[5], Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER);
	}
	
	public static void drawBackground(final Graphics graphics) {
		if (images[10] == null)
			loadImage(10);
		graphics.drawImage(images[10], 0, 0, 0);
	}

	public static void drawTitle(final Graphics graphics) { 
		GameCanvas.drawLogo(graphics);
	}
	
	/*
	 * ═══ Screen loop ═══
	 * dispatches to the active screen's render method
	 */
	public final void paint(final Graphics graphics) {
		updateKeys();

		switch (screenId) {
			case 1:  screenIntro(graphics); break;
			case 2:  screenLanguage(graphics); break;
			case 3:  screenSound(graphics); break;
			case 4:  screenLoading(graphics); break;
			case 5:  screenTitle(graphics); break;
			case 6:  screenMainMenu(graphics); break;
			case 7:  screenHelp(graphics); break;
			case 8:  screenControls(graphics); break;
			case 9:  screenInstructions(graphics); break;
			case 10: screenAbout(graphics); break;
			case 11: screenSettings(graphics); break;
			case 12: screenVibration(graphics); break;
			case 13: screenConfirmReset(graphics); break;
			case 14: screenResetDone(graphics); break;
			case 15: screenRanking(graphics); break;
			case 16: screenPlayMode(graphics); break;
			case 17: screenEnterName(graphics); break;
			case 18: screenLoadStage(graphics); break;
			case 19: screenStageSelect(graphics); break;
			case 20: screenGame(graphics); break;
			case 21: screenUnloadStage(graphics); break;
		}
	}

	/* ═══ Screen 1: Intro animation ═══ */
	private void screenIntro(final Graphics graphics) {
		if (firstFrame) {
			loadImage(0);
			loadImage(1);
			initSoftKeySprite();
			introSprite = new Sprite(images[0], SpriteLayoutTables.introRects, SpriteLayoutTables.introLayouts, SpriteLayoutTables.introSequences);
			introSprite.setPose(0, 0, 1);
			setTimer(2000);
			firstFrame = false;
		}
		
		if (introSprite == null) return;

		// draw bg
		graphics.setColor(0x00FFFFFF);
		graphics.fillRect(0, 0, Layout.width, Layout.height);

		introSprite.draw(graphics, Layout.centerX, Layout.centerY);
		introSprite.update();

		if (introSprite.poseDone) {
			// The 2000 ms timer starts only after the intro animation finishes, so image 1 stays
			// visible for that long before the screen moves on.
			if (!timerRunning)
				startTimer();
			// HCENTER | BOTTOM places the image's bottom edge 20 px above the screen bottom.
			graphics.drawImage(images[1], Layout.centerX, Layout.height - 20, Graphics.HCENTER | Graphics.BOTTOM);
		}

		if (isTimerDone()) {
			introSprite = null;
			unloadImage(0);
			unloadImage(1);
			// The intro is shown once, so its image slots and frame tables are released here.
			SpriteLayoutTables.introRects = null;
			SpriteLayoutTables.introLayouts = null;
			SpriteLayoutTables.introSequences = null;
			GameList.initSprites();
			TextRenderer.loadFont();
			Layout.init();
			setScreen(2);
		}
	}
	
	/* ═══ Screen 2: Choose language ═══ */
	private void screenLanguage(final Graphics graphics) {
		if (firstFrame) {
			GameList.setItems(languageItems, language, GameScreen.settingsFromGame ? Layout.centerY : Layout.listY, -1);
			// From the intro the saved state is read first, so loadStrings uses the saved mode;
			// from the settings the state in memory is newer and is kept.
			if (prevScreenId == 1)
				persist(false);
			loadStrings(language);
			firstFrame = false;
		}
		
		// A saved game that has already passed the loading screen skips the first-run language
		// and sound choice when coming from the intro.
		if (gameStarted != 0 && prevScreenId == 1) {
			setScreen(4);
			return;
		} else {
			if (GameList.handleInput(graphics)) {
				language = (byte) GameList.selectedIndex;
				loadStrings(language);
				// From the intro this is the first-run path (language, then sound, then loading);
				// from screen 11 the screen returns there.
				if (prevScreenId == 1)
					setScreen(3);
				else
					setScreen(11);
				return;
			}
			// back key
			if (isKeyPressed(262144) && prevScreenId != 1) {
				setScreen(11);
			}
		}
		
		// On the first-run path the right soft key is hidden, since back is ignored there.
		if (prevScreenId == 1)
			drawSoftKeys(graphics, 0, -1);
		else
			drawSoftKeys(graphics, 0, 1);
	}
	
	/* ═══ Screen 3: Sound ═══ */
	private void screenSound(final Graphics graphics) {
		if (firstFrame) {
			GameList.setItems(soundItems, soundOption, Layout.centerY, 9);
			firstFrame = false;
		}
		
		if (GameList.handleInput(graphics)) {
			soundOption = (byte) GameList.selectedIndex;
			if (prevScreenId == 2) {
				setScreen(4);
				return;
			} else {
				// soundOption 0 turns sound on; any other value releases the player.
				if (soundOption == 0) {
					if (GameScreen.settingsFromGame)
						MusicPlayer.play(-3);
					else
						MusicPlayer.play(2);
				} else {
					MusicPlayer.release();
				}
				setScreen(11);
				return;
			}
		}
		// back key
		if (isKeyPressed(262144) && prevScreenId != 2) {
			setScreen(11);
		}
		
		if (prevScreenId == 2)
			drawSoftKeys(graphics, 0, -1);
		else
			drawSoftKeys(graphics, 0, 1);
	}
	
	/* ═══ Screen 4: Loading ═══ */
	private void screenLoading(final Graphics graphics) {
		if (firstFrame) {
			gameStarted = 1;
			loadingStep = 0;
			firstFrame = false;
		}
		
		// Step 0 does the work and steps 1 to 4 are idle frames, so the bar visibly advances. At
		// step 5 the screen moves to the title.
		switch (loadingStep) {
			case 0:
				Layout.initRankingLayout();
				loadImage(8);
				break;
			case 1: case 2: case 3: case 4:
				break;
			default:
				setScreen(5);
				break;
			}
		
		if (redraw) {
			drawBackground(graphics);
			TextRenderer.drawText(graphics, strings[10]
					, Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER);
			redraw = false;
		}
		
		drawProgressBar(graphics, 5);
		
		loadingStep++;
	}
	
	/*
	 * ═══ Loading progress bar ═══
	 */
	private static void drawProgressBar(final Graphics graphics, final int total) {
		// progress bar bg
		graphics.setColor(0x00CCCCCC);
		graphics.fillRoundRect(Layout.barX, Layout.height - 30
				, Layout.centerX, 15, 15, 15);

		// visible progress
		graphics.setColor(0x0033CC);
		// The filled width grows by centerX / total per step. With centerX 120 and total 5, each
		// step adds 24 px and step 5 fills all 120 px of the background. The division rounds down
		// when centerX is not a multiple of total.
		graphics.fillRoundRect(Layout.barX, Layout.height - 30
				, (Layout.centerX / total) * loadingStep, 15, 15, 15);

		// progress bar border
		graphics.setColor(0x521C1F);
		graphics.drawRoundRect(Layout.barX, Layout.height - 30
				, Layout.centerX, 15, 15, 15);
	}
	
	/* ═══ Screen 5: Title screen ═══ */
	private static void screenTitle(final Graphics graphics) {

		if (firstFrame) {
			MusicPlayer.play(2);
			TextRenderer.setTextColor(0x000000);
			firstFrame = false;
		}

		// background
		drawBackground(graphics);

		// press key strings
		if (frameCount % 10 < 5) {
			// Shown for 5 frames and hidden for 5, a cycle of about two thirds of a second at 15
			// fps.
			TextRenderer.drawWrapped(graphics, strings[11]
					, 10, 0, (Layout.width - 20)
					, Layout.height, Graphics.HCENTER);
		}
		
		if (anyKeyPressed())
			setScreen(6);
	}

	/* ═══ Screen 6: Main menu ═══ */
	private void screenMainMenu(final Graphics graphics) {
		if (firstFrame) {
			MusicPlayer.play(2);
			GameList.setItems(savedStage >= 0 ? mainMenuItems : mainMenuItemsNoContinue, 0, Layout.listY, -1);
			firstFrame = false;
		}

		if (GameList.handleInput(graphics)) {
			int idx = GameList.selectedIndex;
			// without a saved stage the second entry is missing
			if (savedStage == -1 && idx > 0) idx++;
			switch (idx) {
			case 0: setScreenWithArg(18, 16); break;
			case 1:
				GameScreen.mode = 0;
				resuming = true;
				setScreenWithArg(18, 20);
				break;
			case 2: setScreen(15); break;
			case 3: setScreen(11); break;
			case 4: setScreen(7); break;
			case 5:
				try {
					cubeMidlet.myMIDlet.platformRequest("http://games.example/dn.php?d=4&t=1");
					setScreen(-1);
				} catch(Exception e) {}
				break;
			}
		}

		if (isKeyPressed(262144)) {
			setScreen(-1);
		}
		
		drawSoftKeys(graphics, 0, 1);
	}
	
	/* ═══ Screen 7: Help ═══ */
	private void screenHelp(final Graphics graphics) {
	
		if (firstFrame) {
			GameList.setItems(helpItems, 0, Layout.listY, -1);
			firstFrame = false;
		}

		if (GameList.handleInput(graphics)) {
			switch (GameList.selectedIndex) {
			case 0: setScreen(8); break;
			case 1: setScreen(9); break;
			case 2: setScreen(10); break;
			}
		}

		if (isKeyPressed(262144)) {
			setScreen(6);
		}
		
		drawSoftKeys(graphics, 0, 1);
	}
	
	/* ═══ Reusable: outlined dialog box ═══ */
	private static void drawDialogBox(final Graphics graphics) {
			// draw black fill
		graphics.setColor(0x00000000);
		graphics.fillRoundRect(Layout.boxX, Layout.boxY
				, Layout.boxWidth, Layout.boxHeight, 15, 15);
			// draw border
		graphics.setColor(0x00FFFFFF);
		graphics.drawRoundRect(Layout.boxX, Layout.boxY, Layout.boxWidth
				, Layout.boxHeight, 15, 15);
		graphics.drawRoundRect(Layout.boxX + 2, Layout.boxY + 2, Layout.boxWidth - 4
				, Layout.boxHeight - 4, 15, 15);
	}
	
	/* ═══ Screen 8: Controls ═══ */
	private static void screenControls(final Graphics graphics) { 
		if (firstFrame) {
			loadImage(7);
			controlsSprite = new Sprite(images[7], SpriteLayoutTables.controlsRects, SpriteLayoutTables.controlsLayouts, SpriteLayoutTables.controlsSequences);
			controlsSprite.setPose(0, 0, 0);
			firstFrame = false;
		}
		
		// advance the animation
		controlsSprite.update();
		
		// back to animation 0 once another one has finished
		if (controlsSprite.poseState != 0 && controlsSprite.poseDone)
			controlsSprite.setPose(0, 0, 0);
		
		/* moves: joystick or the matching number key */
		if (isKeyPressed(65536 + 32)) {
			controlsSprite.setPose(1, 0, 1);
		}

		if (isKeyPressed(16384 + 16)) {
			controlsSprite.setPose(2, 0, 1);
		}

		if (isKeyPressed(32768 + 64)) {
			controlsSprite.setPose(3, 0, 1);
		}

		if (isKeyPressed(4096 + 4)) {
			controlsSprite.setPose(4, 0, 1);
		}

		if (isKeyPressed(8192 + 256)) {
			controlsSprite.setPose(5, 0, 1);
		}
		
		// draw bg
		if (redraw) {
			drawBackground(graphics);
			// draw dialog box
			drawDialogBox(graphics);
			// info
			TextRenderer.setTextColor(0x000000);
			TextRenderer.drawText(graphics, strings[18], Layout.centerX
					, Layout.boxY + TextRenderer.lineHeights[TextRenderer.fontIndex], Graphics.HCENTER | Graphics.VCENTER);
			// control labels
			TextRenderer.setTextColor(0x000000);
			TextRenderer.drawText(graphics, strings[24], Layout.centerX - Layout.markerOffset
					, Layout.centerY, Graphics.RIGHT | Graphics.VCENTER);
			TextRenderer.drawText(graphics, strings[25], Layout.centerX + Layout.markerOffset
					, Layout.centerY, Graphics.LEFT | Graphics.VCENTER);
			TextRenderer.drawText(graphics, strings[21], Layout.centerX
					, Layout.centerY - Layout.markerOffset, Graphics.HCENTER | Graphics.BOTTOM);
			TextRenderer.drawText(graphics, strings[23], Layout.centerX
					, Layout.centerY + Layout.markerOffset, Graphics.HCENTER | Graphics.TOP);
			TextRenderer.drawText(graphics, strings[22]
					, Layout.centerX - (Layout.markerOffset >> 1)
					, Layout.centerY - (Layout.markerOffset >> 1), Graphics.HCENTER | Graphics.VCENTER);
			// exit hint
			TextRenderer.drawWrapped(graphics, strings[78], 10
					, Layout.centerY + Layout.markerOffset + 15
					, (Layout.width - 20), 35, Graphics.HCENTER | Graphics.TOP);
			redraw = false;
		}
		
		// red square behind the sprite
		graphics.setColor(0x00FF0000);
		graphics.fillRoundRect(Layout.centerX - Layout.markerOffset, Layout.centerY - Layout.markerOffset
				, (Layout.markerOffset * 2), (Layout.markerOffset * 2), 10, 10);
		TextRenderer.drawText(graphics, strings[22]
				, Layout.centerX - (Layout.markerOffset >> 1)
				, Layout.centerY - (Layout.markerOffset >> 1), Graphics.HCENTER | Graphics.VCENTER);
		
		controlsSprite.draw(graphics, Layout.centerX, Layout.centerY);
		
		if (isKeyPressed(262144)) {
			controlsSprite = null;
			unloadImage(7);
			setScreen(7);
		}
		
		drawSoftKeys(graphics, -1, 1);
	}
	
	/* ═══ Screen 9: Instructions ═══ */
	private static void screenInstructions(final Graphics graphics) {
		// draw bg
		if (redraw) {
			drawBackground(graphics);
			// draw dialog box
			drawDialogBox(graphics);
			// draw text
			TextRenderer.setTextColor(0x000000);
			TextRenderer.drawText(graphics, strings[19], Layout.centerX
					, Layout.boxY + TextRenderer.lineHeights[TextRenderer.fontIndex], Graphics.HCENTER | Graphics.VCENTER);
			// draw body text
			TextRenderer.setTextColor(0x000000);
			TextRenderer.drawWrapped(graphics, strings[26]
					, Layout.boxX + 4,
					Layout.boxY + TextRenderer.lineHeights[TextRenderer.fontIndex] * 2
					, Layout.boxWidth - 8
					, Layout.boxHeight - 5 - TextRenderer.lineHeights[TextRenderer.fontIndex] * 2, Graphics.HCENTER);
			redraw = false;
		} else {
			// Between full redraws, the body is repainted only while TextRenderer reports text
			// that does not fit.
			if (TextRenderer.overflows) {
				TextRenderer.setTextColor(0x000000);
				graphics.setColor(0x00000000);
				graphics.fillRect(Layout.boxX + 4,
						Layout.boxY + TextRenderer.lineHeights[TextRenderer.fontIndex] * 2, Layout.boxWidth - 8
						, Layout.boxHeight - 5 - TextRenderer.lineHeights[TextRenderer.fontIndex] * 2);
				TextRenderer.drawWrapped(graphics, strings[26]
						, Layout.boxX + 4,
						Layout.boxY + TextRenderer.lineHeights[TextRenderer.fontIndex] * 2
						, Layout.boxWidth - 8
						, Layout.boxHeight - 5 - TextRenderer.lineHeights[TextRenderer.fontIndex] * 2, Graphics.HCENTER);
			}
		}
		
		if (isKeyPressed(262144)) {
			setScreen(7);
		}
		
		drawSoftKeys(graphics, -1, 1);
	}
	
	/* ═══ Screen 10: About ═══ */
	private static void screenAbout(final Graphics graphics) {
		// draw bg
		if (redraw) {
			drawBackground(graphics);
			// draw dialog box
			drawDialogBox(graphics);
			// draw text
			TextRenderer.setTextColor(0x000000);
			TextRenderer.drawText(graphics, strings[20], Layout.centerX
					, Layout.boxY + TextRenderer.lineHeights[TextRenderer.fontIndex], Graphics.HCENTER | Graphics.VCENTER);
			// draw body text
			TextRenderer.setTextColor(0x000000);
			TextRenderer.drawWrapped(graphics, strings[27]
					, Layout.boxX + 4,
					Layout.boxY + TextRenderer.lineHeights[TextRenderer.fontIndex] * 2
					, Layout.boxWidth - 8
					, Layout.boxHeight - 5 - TextRenderer.lineHeights[TextRenderer.fontIndex] * 2, Graphics.HCENTER);
			redraw = false;
		} else {
			if (TextRenderer.overflows) {
				TextRenderer.setTextColor(0x000000);
				graphics.setColor(0x00000000);
				graphics.fillRect(Layout.boxX + 4,
						Layout.boxY + TextRenderer.lineHeights[TextRenderer.fontIndex] * 2, Layout.boxWidth - 8
						, Layout.boxHeight - 5 - TextRenderer.lineHeights[TextRenderer.fontIndex] * 2);
				TextRenderer.drawWrapped(graphics, strings[27]
						, Layout.boxX + 4,
						Layout.boxY + TextRenderer.lineHeights[TextRenderer.fontIndex] * 2
						, Layout.boxWidth - 8
						, Layout.boxHeight - 5 - TextRenderer.lineHeights[TextRenderer.fontIndex] * 2, Graphics.HCENTER);
			}
		}
		
		if (isKeyPressed(262144)) {
			setScreen(7);
		}
		
		drawSoftKeys(graphics, -1, 1);
	}
	
	/* ═══ Screen 11: Settings ═══ */
	private void screenSettings(final Graphics graphics) {
		if (firstFrame) { //load all only once
			GameList.setItems(GameScreen.settingsFromGame ? (canVibrate ? settingsItemsInGame : settingsItemsInGameNoVibration) : (canVibrate ? settingsItems : settingsItemsNoVibration)
					, 0, GameScreen.settingsFromGame ? Layout.centerY : Layout.listY, 15);
			firstFrame = false;
		}
		
		if (GameList.handleInput(graphics)) {
			int idx = GameList.selectedIndex;
			// Without canVibrate the list lacks item 28, so indexes past 0 are shifted to match the
			// full set. From the game item 30 is absent instead; it is last, so no shift is needed.
			if (!canVibrate && idx > 0) idx++;
			switch (idx) {
			case 0:	setScreen(3); break;
			case 1: setScreen(12); break;
			case 2: setScreen(2); break;
			case 3: setScreen(13); break;
			}
		}

		if (isKeyPressed(262144)) {
			if (GameScreen.settingsFromGame)
				setScreen(20);
			else
				setScreen(6);
		}
		
		drawSoftKeys(graphics, 0, 1);
	}
	
	/* ═══ Screen 12: Vibration ═══ */
	private void screenVibration(final Graphics graphics) {
		if (firstFrame) {
			GameList.setItems(vibrationItems, vibrationOption, Layout.centerY, 28);
			firstFrame = false;
		}
		
		if (GameList.handleInput(graphics)) {
			vibrationOption = (byte) GameList.selectedIndex;
			MusicPlayer.play(-1);
			setScreen(11);
		}

		if (isKeyPressed(262144)) {
			setScreen(11);
		}
		
		drawSoftKeys(graphics, 0, 1);
	}
	
	/* ═══ Screen 13: Confirm reset ═══ */
	private void screenConfirmReset(final Graphics graphics) {
		if (firstFrame) {
			GameList.setItems(resetItems, 0, Layout.centerY + GameList.itemHeight, -1);
			firstFrame = false;
		}
		
		if (GameList.handleInput(graphics)) {
			switch (GameList.selectedIndex) {
			case 0: //reset
				// Clears unlocks, best times and names, and hides the second main menu entry;
				// stage flags are kept. bestTimes and playerNames are indexed alongside
				// stageCompleted, so they must be at least as long.
				savedStage = -1;
				for (int i = 0; i < GameScreen.stageCompleted.length; i++) {
					GameScreen.stageCompleted[i] = 0;
					GameScreen.bestTimes[i] = 0;
					GameScreen.playerNames[i] = strings[36];
				}
				setScreen(14);
				persist(true);
				break;
			case 1: // cancel
				setScreen(11);
				break;
			}
		}

		// question text above the list
		TextRenderer.setTextColor(0x000000);
		TextRenderer.drawWrapped(graphics,  strings[31], 10, 0
				, (Layout.width - 20), Layout.centerY, Graphics.HCENTER);
		
		if (isKeyPressed(262144)) {
			setScreen(11);
		}
		
		drawSoftKeys(graphics, 0, 1);
	}
	
	/* ═══ Screen 14: Records reset ═══ */
	private static void screenResetDone(final Graphics graphics) {
		if (redraw) {
			if (GameScreen.settingsFromGame)
				drawLogo(graphics);
			else
				drawBackground(graphics);
			// draw dialog box
			drawDialogBox(graphics);
			TextRenderer.setTextColor(0x000000);
			TextRenderer.drawWrapped(graphics, strings[32]
					, Layout.boxX + 4,
					Layout.boxY + TextRenderer.lineHeights[TextRenderer.fontIndex] * 2
					, Layout.boxWidth - 8
					, Layout.boxHeight - 5 - TextRenderer.lineHeights[TextRenderer.fontIndex] * 2, Graphics.HCENTER);
			redraw = false;
		} else {
			if (TextRenderer.overflows) {
				TextRenderer.setTextColor(0x000000);
				graphics.setColor(0x00000000);
				graphics.fillRect(Layout.boxX + 4,
						Layout.boxY + TextRenderer.lineHeights[TextRenderer.fontIndex] * 2, Layout.boxWidth - 8
						, Layout.boxHeight - 5 - TextRenderer.lineHeights[TextRenderer.fontIndex] * 2);
				TextRenderer.drawWrapped(graphics, strings[32]
						, Layout.boxX + 4,
						Layout.boxY + TextRenderer.lineHeights[TextRenderer.fontIndex] * 2
						, Layout.boxWidth - 8
						, Layout.boxHeight - 5 - TextRenderer.lineHeights[TextRenderer.fontIndex] * 2, Graphics.HCENTER);
			}
		}
		
		if (isKeyPressed(262144)) {
			setScreen(11);
		}

		drawSoftKeys(graphics, -1, 1);
	}
	
	/* ═══ Screen 15: Rankings ═══ */
	private void screenRanking(final Graphics graphics) {
		if (firstFrame) { //load all
			scrollOffset = 0;
			needsRedraw = true;
			firstFrame = false;
		}
		
		if (redraw) {
			drawBackground(graphics);
			// draw dialog box
			drawDialogBox(graphics);

			TextRenderer.setTextColor(0x000000);
			TextRenderer.drawText(graphics, strings[14]
					, Layout.centerX, Layout.boxY + TextRenderer.lineHeights[TextRenderer.fontIndex], Graphics.HCENTER | Graphics.VCENTER);
			
			TextRenderer.drawText(graphics, strings[33]
					, Layout.col1X + (Layout.colWidth1 >> 1), Layout.headerY, Graphics.HCENTER | Graphics.VCENTER);
			
			TextRenderer.drawText(graphics, strings[34]
					, Layout.col2X + (Layout.colWidth2 >> 1), Layout.headerY, Graphics.HCENTER | Graphics.VCENTER);
			
			TextRenderer.drawText(graphics, strings[35]
					, Layout.col3X - (Layout.colWidth3 >> 1), Layout.headerY, Graphics.HCENTER | Graphics.VCENTER);
			
			needsRedraw = true;
			redraw = false;
		}

		// scroll up step by step
		if (isKeyDown(4096 + 4) && Layout.rowCount < GameScreen.stageCompleted.length) {
			scrollOffset = scrollOffset > 0 ? scrollOffset - 1 : 0;
			needsRedraw = true;
		}

		// scroll down step by step
		if (isKeyDown(8192 + 256) && Layout.rowCount < GameScreen.stageCompleted.length) {
			// Keeps scrollOffset between 0 and scrollLimit - listClipHeight.
			scrollOffset = scrollOffset < Layout.scrollLimit - Layout.listClipHeight
					? scrollOffset + 1 : Layout.scrollLimit - Layout.listClipHeight;
			needsRedraw = true;
		}
		
		// draw ranking data
		if (needsRedraw) {
			// The clip confines rows shifted by scrollOffset to the list area. The full-screen
			// clip is restored afterwards.
			graphics.setClip(Layout.listClipX, Layout.listClipY
					, Layout.listClipWidth, Layout.listClipHeight);
			
			graphics.setColor(0x00000000);
			graphics.fillRect(Layout.listClipX, Layout.listClipY
					, Layout.listClipWidth, Layout.listClipHeight);
			
			// Names wider than the name column are shortened to their first seven characters plus
			// "..". Null names show string 36.
			for (int i = 0; i < GameScreen.stageCompleted.length; i++) {
				// rank id
				TextRenderer.setTextColor(0x000000);
				TextRenderer.drawText(graphics, Integer.toString(i + 1)
						, Layout.col1X + (Layout.colWidth1 >> 1)
						, Layout.listTopY + (Layout.rowHeight * i) - scrollOffset
						, Graphics.HCENTER | Graphics.VCENTER);
				// stage name
				TextRenderer.drawText(graphics, (GameScreen.playerNames[i] != null
						? (TextRenderer.measureWidth(GameScreen.playerNames[i]) <= Layout.colWidth2
									? GameScreen.playerNames[i] : GameScreen.playerNames[i].substring(0, 7) + "..") : strings[36])
						, Layout.col2X, Layout.listTopY + (Layout.rowHeight * i) - scrollOffset
							, Graphics.LEFT | Graphics.VCENTER);
				// score
				TextRenderer.drawText(graphics, formatTime(GameScreen.bestTimes[i])
						, Layout.col3X
						, Layout.listTopY + (Layout.rowHeight * i) - scrollOffset
						, Graphics.RIGHT | Graphics.VCENTER);
			}

			graphics.setClip(0, 0, Layout.width, Layout.height);
			needsRedraw = false;
		}
		
		drawScrollBar(graphics);

		if (isKeyPressed(262144)) {
			setScreen(6);
		}

		drawSoftKeys(graphics, -1, 1);
	}
	
	/*
	 * =============== formatTime ============================================
	 */
	private static String formatTime(final int	millis) {
		int minutes = 0
				, seconds = 0
				, centis = 0;
		// 83456 ms becomes 01:23.45, that is 1 minute, 23 seconds and 45 hundredths. Each part is
		// zero-padded to two digits; minutes above 99 take more digits.
		minutes = millis / 60000;
		seconds = (millis % 60000) / 1000;
		centis = ((millis % 60000) % 1000) / 10;
		return	  (minutes <= 9 ? "0" : "") + Long.toString(minutes)
				+ ":"
				+ (seconds <= 9 ? "0" : "") + Long.toString(seconds)
				+ "."
				+ (centis <= 9 ? "0" : "") + Long.toString(centis);
	}
	
	/* ═══ Scroll bar (for long lists — rankings) ═══ */
	private static void drawScrollBar(final Graphics graphics) {
		if (Layout.rowCount >= GameScreen.stageCompleted.length)
			return;

		// images[8] holds four arrow frames, each scrollTrackWidth wide: 0 and 1 for up (pressed,
		// released), 2 and 3 for down (pressed, released).
		graphics.drawRegion(images[8], (isKeyDown(4096 + 4) ? 0 : Layout.scrollTrackWidth)
				, 0, Layout.scrollTrackWidth, Layout.scrollArrowHeight
				, 0
				, Layout.scrollTrackX, Layout.scrollTrackY
				, 0);

		graphics.drawRegion(images[8], (isKeyDown(8192 + 256) ? Layout.scrollTrackWidth * 2 : Layout.scrollTrackWidth * 3)
				, 0, Layout.scrollTrackWidth, Layout.scrollArrowHeight
				, 0
				, Layout.scrollTrackX
				, Layout.scrollTrackY - Layout.scrollArrowHeight + Layout.scrollTrackHeight
				, 0);

		graphics.setColor(0x00CCCCCC);
		graphics.fillRect(Layout.scrollTrackX + 3, Layout.scrollTrackY + Layout.scrollArrowHeight
				, Layout.scrollTrackWidth - 6, Layout.scrollTrackHeight - Layout.scrollArrowHeight * 2);

		graphics.setColor(0x00FFCC00);
		graphics.drawRect(Layout.scrollTrackX + 3, Layout.scrollTrackY + Layout.scrollArrowHeight
				, Layout.scrollTrackWidth - 6, Layout.scrollTrackHeight - Layout.scrollArrowHeight * 2);

		graphics.setColor(0x00CCCCCC);
		// The thumb offset scales scrollOffset from 0..scrollMax onto 0..scrollRange pixels of
		// track.
		graphics.fillRect(Layout.scrollTrackX + 1
				, Layout.scrollTrackY + Layout.scrollArrowHeight + (Layout.scrollRange * scrollOffset) / Layout.scrollMax
				, Layout.scrollTrackWidth - 2, Layout.thumbHeight);

		graphics.setColor(0x00FFFFCC);
		graphics.drawRect(Layout.scrollTrackX + 1
				, Layout.scrollTrackY + Layout.scrollArrowHeight + (Layout.scrollRange * scrollOffset) / Layout.scrollMax
				, Layout.scrollTrackWidth - 2, Layout.thumbHeight);
	}
	
	/* ═══ Screen 18: staged resource loading before screenArg ═══ */
	private void screenLoadStage(final Graphics graphics) {
		if (firstFrame) {
			MusicPlayer.release();
			loadingStep = 0;
			firstFrame = false;
		}
		
		// one step per frame while the progress bar advances
		switch (loadingStep) {
		case 0:
			// The background is released before the stage image is loaded at step 5, so the two
			// are never held at once. After step 5, the screen given in screenArg opens.
			unloadImage(10);
			System.gc();
			break;
		case 1: case 2: case 3: case 4: //nothing do
			break;
		case 5:
			loadImage(19);
			break;
		default: //all steps done
			setScreen(screenArg);
			return;
		}
		
		if (redraw) {
			// draw
			drawLogo(graphics);
			// loading
			TextRenderer.drawText(graphics, strings[10]
					, Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER);
			redraw = false;
		}
		
		drawProgressBar(graphics, 6);
		
		loadingStep++;
	}
	
	/* ═══ Screen 21: staged re-loading before the main menu ═══ */
	private void screenUnloadStage(final Graphics graphics) {
		if (firstFrame) {
			MusicPlayer.release();
			loadingStep = 0;
			firstFrame = false;
		}

		switch (loadingStep) {
		case 0:
			// Reverses screen 18: brings back the background and drops both world-dependent slots
			// before the main menu.
			loadImage(10);
			break;
		case 1: case 3: case 4: //nothing do
			break;
		case 2:
			unloadImage(11);
			break;
		case 5:
			unloadImage(19);
			break;
		default:
			setScreen(6);
			return;
		}
		
		if (redraw) {
			drawBackground(graphics);
			// loading
			TextRenderer.drawText(graphics, strings[10]
					, Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER);
			redraw = false;
		} 
		drawProgressBar(graphics, 6);
		
		loadingStep++;
	}
	
	/* ═══ Screen 16: Play mode ═══ */
	private void screenPlayMode(final Graphics graphics) {
		if (firstFrame) { //load all
			GameList.setItems(playModeItems, 0, Layout.centerY - GameList.itemHeight, -1);
			tickerScroll = 0;
			firstFrame = false;
		}
		
		if (GameList.handleInput(graphics)) {
			switch (GameList.selectedIndex) {
			case 0:
				GameScreen.mode = 0;
				setScreen(20);
				break;
			case 1:
				GameScreen.mode = 1;
				setScreen(19); //pick a stage
				break;
			}
		}
		
		// scrolling description of the selected item
		TextRenderer.setTextColor(0x000000);
		graphics.setColor(0x00DCF742);
		graphics.fillRect(0, (Layout.height - Layout.tickerBottom
				- (TextRenderer.lineHeights[TextRenderer.fontIndex] >> 1)) - 1
				, Layout.width, TextRenderer.lineHeights[TextRenderer.fontIndex]);
		// The ticker moves one pixel left per frame. Once its right end passes the left edge,
		// tickerScroll becomes -centerX, which restarts the text at 2 * centerX. A new selection
		// restarts it at the centre.
		int offset = Layout.centerX - tickerScroll;
		TextRenderer.drawText(graphics, GameList.selectedIndex == 0
					? strings[39] : strings[40]
				, offset, Layout.height - Layout.tickerBottom, Graphics.LEFT | Graphics.VCENTER);
		tickerScroll = (TextRenderer.measureWidth((GameList.selectedIndex == 0
				? strings[39] : strings[40])) * -1
				> offset) ? -Layout.centerX : tickerScroll + 1;
		if (GameList.selectionChanged) tickerScroll = 0;

		// back
		if (isKeyPressed(262144)) {
			setScreen(21);
		}
		
		drawSoftKeys(graphics, 0, 1);
	}
	
	/*
	 * ═══ Text input — multi-tap using phone keypad keys (0-9) ═══
	 * @see #keyChars
	 */
	private void handleTextInput() {
		// Only the first digit found in order 0..9 is handled per frame, and a tap takes
		// precedence over a fresh press of the same key.
		for (int key = 0; key <= 9; key++) {											// number keys 0..9
			if (isKeyTapped(1 << key)) {
				// Cycles through the key's group and wraps to the first entry: pressing 2 three
				// times quickly gives 'A', then 'B', then 'C'. Keys 7 and 9 have ten entries, 0
				// and 1 have one, the rest have eight.
				if (++charIndex >= keyChars[key].length) charIndex = 0;
				nameBuffer.setCharAt(cursorPos, keyChars[key][charIndex]);		// replace with next char of group
				return;
			} else if (isKeyPressed(1 << key)) {
				charIndex = 0;
				// The name holds at most 10 characters, at cursor positions 0..9. A fresh press at
				// position 9 replaces the last character instead of appending.
				if (cursorPos < 9) {
					cursorPos++;													// advance cursor
					nameBuffer.append(keyChars[key][charIndex]);					// append first char of group
					return;
				}
				nameBuffer.setCharAt(cursorPos, keyChars[key][charIndex]);		// overwrite (max length)
				return;
			}
		}
		
		// Deletes the character under the cursor and moves the cursor left. Once the cursor
		// reaches -1 the name is empty and the key does nothing.
		if (isKeyPressed(1024) && cursorPos >= 0) {				// * key deletes
			nameBuffer.deleteCharAt(cursorPos--);
		}
	}
	
	/* ═══ Screen 17: Enter player name ═══ */
	private void screenEnterName(final Graphics graphics) {
		if (firstFrame) {
			nameBuffer = new StringBuffer(GameScreen.playerNames[GameScreen.currentStage]);
			// With an empty name the cursor starts at -1, so the first fresh press moves it to 0
			// and appends there.
			cursorPos = nameBuffer.length() - 1;
			firstFrame = false;
		}
		
		handleTextInput();
		
		if (redraw) {
			drawLogo(graphics);
			
			TextRenderer.setTextColor(0x000000);
			TextRenderer.drawWrapped(graphics, strings[75]
					, 5, 0, (Layout.width - 10), Layout.centerY - TextRenderer.lineHeights[TextRenderer.fontIndex], Graphics.HCENTER);
			
			TextRenderer.drawWrapped(graphics, strings[76]
					, 5, Layout.centerY + TextRenderer.lineHeights[TextRenderer.fontIndex]
					, (Layout.width - 10), Layout.centerY - TextRenderer.lineHeights[TextRenderer.fontIndex]
					, Graphics.HCENTER);
			
			redraw = false;
		}
		
		graphics.setColor(0x00CCCCCC);
		graphics.fillRect(2, Layout.centerY - TextRenderer.lineHeights[TextRenderer.fontIndex]
				, Layout.width - 4, TextRenderer.lineHeights[TextRenderer.fontIndex] << 1);
		graphics.setColor(0x00000000);
		graphics.drawRect(2, Layout.centerY - TextRenderer.lineHeights[TextRenderer.fontIndex]
				, Layout.width - 4, TextRenderer.lineHeights[TextRenderer.fontIndex] << 1);
		
		// name with a blinking cursor once typing has paused
		TextRenderer.setTextColor(0x000000);
		// The cursor dash appears only after 1100 ms without a key press and while the name has
		// room. It blinks every 10 frames.
		TextRenderer.drawText(graphics, nameBuffer.toString()
				+ ((System.currentTimeMillis() - lastKeyTime >= 1100
							&& nameBuffer.length() < 10) ? (frameCount % 20 > 10 ? "" : "-") : ""), 12, Layout.centerY, Graphics.LEFT | Graphics.VCENTER);
		
		// The left soft key confirms only a non-empty name and trims the surrounding spaces. The
		// right soft key replaces the name with string 34 followed by the 1-based stage number.
		if (isKeyPressed(131072)) {
			if (nameBuffer.length() >= 1) {
				GameScreen.playerNames[GameScreen.currentStage] = nameBuffer.toString().trim(); //remove surrounding spaces
				setScreen(19); //select a stage
			}
		} else if (isKeyPressed(262144)) {
			GameScreen.playerNames[GameScreen.currentStage] = strings[34] + (GameScreen.currentStage + 1);
			setScreen(19); //select a stage
		}
		
		drawSoftKeys(graphics, nameBuffer.length() >= 1 ? 0 : -1, 1);
	}
	
	/* ═══ Screen 19: Select a stage ═══ */
	private void screenStageSelect(final Graphics graphics) {
		if (firstFrame) { //load all
			GameList.setItems(stageItems, 0, Layout.centerY, -1);
			firstFrame = false;
		}
		
		// Locked stages (unlock value 0) ignore selection; a chosen stage is marked 2.
		if (GameList.handleInput(graphics) && GameScreen.stageCompleted[GameList.selectedIndex] != 0) {
			GameScreen.currentStage = (byte) GameList.selectedIndex;
			if (GameScreen.stageCompleted[GameScreen.currentStage] != 2)
				GameScreen.stageCompleted[GameScreen.currentStage] = 2;
			setScreen(20);
		}
		
		// back
		if (isKeyPressed(262144)) {
			setScreen(16);
		}

		drawSoftKeys(graphics, 0, 1);
	}
	
	/* ═══ Screen 20: Game ═══ */
	private static void screenGame(final Graphics graphics) {
		if (firstFrame) {
			// A game left for the settings reopens in state 3 and clears the flag; otherwise a new
			// game starts.
			if (GameScreen.settingsFromGame) {
				GameScreen.setScreenState(3);
				GameScreen.settingsFromGame = false;
			} else {
				GameScreen.startLevel();
			}
			firstFrame = false;
		}
		
		GameScreen.drawScreen(graphics);
	}
}
