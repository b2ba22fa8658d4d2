/*
 * Runs a 10 by 10 word-search puzzle game on a full-screen canvas. A thread started in the
 * constructor loops forever: each pass calls updateState to advance timers and screen changes,
 * sleeps for a time that depends on the static state, and repaints, while key events go through
 * soft-key and ordinary handlers to the menu or puzzle-screen objects that the same state selects.
 * The state moves through INTRO, LOGO, SOUND_KEY and PRESS_KEY on its own or by key, and then to
 * GAME_MENU. resetLevel fills flatLetters and wordCoords from resource files or StatsStore, copies
 * the letters into gridLetters and spells each clue, and processSelection then pairs two cursor
 * points, checks them against wordCoords and scores the level once every word is found. The many
 * public fields are shared state that the helper screen objects read and write.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CrosswordCanvas extends FullCanvas implements Runnable
{
	/**
	 * Set in the constructor to a fixed 240 by 320 screen, whatever the device reports, with the
	 * center at 120, 160.
	 */
	public int cellSize;
	private int screenWidth;
	private int screenHeight;
	private int centerX;
	private int centerY;

	public Image bigpondImage;
	public Image logoImage;
	public Image splashImage;
	public Image dotsImage;
	public Image copyrightImage;
	public Image tickImage;
	public Image galaxyBulletImage;
	public Image jungleBulletImage;
	public Image jungleListImage;
	public Image galaxyListImage;
	public Image watch2Image;
	public Image watch1Image;
	public Image theme2Image;
	public Image theme3Image;
	public Image watchImage;
	public Image greenLineImage;
	public Image congratulationImage;
	public Image timeOverImage;
	public Image telstraImage;

	/**
	 * Pixel x of the first visible clue in the scrolling strip; updateState moves it right by a
	 * whole clue width each time a clue leaves on the left.
	 */
	public int scrollX = 40;
	public int lastTotal = 0;
	public int savedClueCount;
	public int gridX;
	public int gridY;
	public int clueIndex = 0;
	public int scrollGap = 5;
	// index of the first clue shown in the scrolling strip
	public int firstWord = 0;
	public int clueX;
	public int visibleClues;
	public String[] clues;
	public boolean[] solvedClues;
	public boolean soundEnabled;
	/**
	 * Static, so the current screen is one value across all instances; it always holds one of the
	 * six constants declared below.
	 */
	public static int state;
	/**
	 * One byte per built-in puzzle, indexed by levelIndex - 1; a nonzero byte counts as solved in
	 * isSolved, which then denies the puzzle a new score.
	 */
	public byte[] elementarySolved = new byte[10];
	public byte[] intermediateSolved = new byte[10];
	public byte[] expertSolved = new byte[10];
	public boolean paused = false;
	public PageText textRenderer;
	public Thread gameThread;
	public GameMidlet midlet;
	public PuzzleMenu gameScreen;
	public PuzzleScreens levelScreen;
	public PaletteImageLoader fontTable;
	public PausableWorker boardRenderer;
	public MusicPlayer soundPlayer;
	public Image menuBackground;
	public int boardOffsetX = 120;
	public int boardOffsetY = 43;
	public int stageTimer = 0;
	public int cellWidth = 11;
	/**
	 * Frame 0 shows the top 11 pixels of the dots image; frame 1 shifts the image up 12 pixels to
	 * show the next 11-pixel row.
	 */
	public int[] dotHeights = {11, 11};
	public int[] dotOffsets = {0, 12};
	/**
	 * Counts down by one for every 50 passes through updateState on the list or grid screen; the
	 * grid screen leaves once it drops below zero.
	 */
	public int remainingTime;
	public int tickCounter = 0;
	/**
	 * Starting time per difficulty, also used as levelTimeLimit when a finished level is scored.
	 */
	public int elementaryTime = 200;
	public int intermediateTime = 550;
	public int expertTime = 900;
	public int elapsedTime = 0;
	public int levelTimeLimit;
	public boolean saveLoaded;
	public boolean timeUp = false;
	public boolean wordJustFound = false;
	public int volume = 2;
	public boolean dragging = false;
	public boolean secondPointSet = false;
	public int startCol;
	public int endCol;
	public int startRow;
	public int endRow;
	public boolean firstPointSet = false;
	public boolean selectingActive = false;
	public int foundCount = 0;
	public int dragX;
	public int dragY;
	/**
	 * Indexed [row][column] from 0, unlike the 1-based cursorRow and cursorCol; markSelection sets
	 * cells and a full reset clears them.
	 */
	public boolean[][] solvedCells = new boolean[10][10];
	public int wordCount = 0;
	public int levelScore = 0;
	public int totalScore = 0;
	/**
	 * Pixel position of the cursor box, while cursorCol and cursorRow hold its 1-based grid cell.
	 */
	public int cursorX = 19;
	public int cursorY = 56;
	public int initialCursorX = 19;
	public int initialCursorY = 56;
	public int gridWidth = 10;
	public int gridHeight = 10;
	public int cursorCol = 1;
	public int cursorRow = 1;
	public int cursorSize = 20;
	public int levelIndex = 0;
	public String difficulty = "Elementary";
	public String currentDifficulty = "Elementary";
	public int elementaryCount = 10;
	public int intermediateCount = 10;
	public int expertCount = 10;
	public boolean levelCompleted = false;
	public String[][] gridLetters = new String[10][10];
	public int[] wordCoords;
	public String wordsText;
	public int wordStartCol = 0;
	public int wordStartRow = 0;
	public int wordEndCol = 0;
	public int wordEndRow = 0;
	public boolean showingMessage = false;
	public boolean timerEnabled = false;
	public boolean hintUsed = false;
	public boolean cursorBlinkOn = true;
	public boolean levelEnded = false;
	public boolean canBreak = false;
	public boolean levelBegin = false;
	public int savedRemaining;
	public int secondsUsed;
	public int savedSeconds;
	public int bonus = 0;
	public int runningTotal = 0;
	public int multiplier;

	// x offset of each capital letter inside the letter strip image
	public static int[] letterOffsets =
	{
		321, 332, 342, 352, 362, 371, 379, 390, 400, 402, 
		410, 420, 428, 439, 449, 460, 469, 480, 491, 500, 
		510, 520, 531, 544, 553, 563, 572, 588, 592, 594, 
		604, 612, 614, 617, 624, 634, 646, 649, 649
	};

	// width of each capital letter inside the letter strip image
	public static int[] letterWidths =
	{
		11, 10, 10, 10, 9, 8, 11, 10, 2, 8, 
		10, 8, 11, 10, 11, 9, 11, 11, 9, 10, 
		10, 11, 13, 9, 10, 9, 16, 3, 2, 10, 
		7, 2, 2, 6, 9, 11, 2, 14, 14
	};

	public boolean endOfData = false;
	/**
	 * Row-major letters of the current puzzle: the letter at 1-based column x and row y sits at
	 * index (y - 1) * 10 + x - 1.
	 */
	public String[] flatLetters = new String[100];
	/**
	 * paintSoftKeys takes indexes into this table, e.g. the sound prompt passes 0 and 1 to show
	 * Yes and No.
	 */
	public String[] buttonLabels =
	{
		"Yes", "No", "Select", "Exit", "Menu", "Reset", "Next", "Cancel", "Back", " ", "List", "Play Again", "Download", "Play"
	};

	public static final int INTRO = 0;
	public static final int LOGO = 1;
	public static final int SOUND_KEY = 2;
	public static final int PRESS_KEY = 3;
	public static final int GAME_MENU = 4;
	public static final int GAME_SCREENS = 5;

	/**
	 * The helper objects are built before loadResources and the state is set before the thread
	 * starts, so the first pass of run already finds INTRO with its images loaded.
	 */
	public CrosswordCanvas(GameMidlet midlet)
	{
		int[] order = {3, 1, 4};
		this.setFullScreenMode(true);
		this.screenWidth = 240;
		this.screenHeight = 320;
		this.centerX = 120;
		this.centerY = 160;
		this.midlet = midlet;
		this.textRenderer = new PageText(this);
		this.gameScreen = new PuzzleMenu(this);
		this.levelScreen = new PuzzleScreens(this);
		this.fontTable = new PaletteImageLoader();
		this.boardRenderer = new PausableWorker(this);
		this.soundPlayer = new MusicPlayer(this);
		this.loadResources(INTRO);
		state = INTRO;
		this.gameThread = new Thread(this);
		this.gameThread.start();
	}

	/**
	 * Loads only the images a stage needs: INTRO loads most of them plus the font images in four
	 * sizes, LOGO and PRESS_KEY load one image each, and SOUND_KEY or any value without a case,
	 * such as GAME_MENU, loads nothing. An IOException stops loading at the failing image, so that
	 * image and those after it in the same case stay null.
	 */
	private void loadResources(int stage)
	{
		try
		{
			switch (stage)
			{
			case INTRO:
			{
				this.menuBackground = Image.createImage("/menubg.png");
				this.bigpondImage = Image.createImage("/bigpond.png");
				this.logoImage = Image.createImage("/logo.png");
				this.dotsImage = Image.createImage("/dots.png");
				this.congratulationImage = Image.createImage("/congratulation.png");
				this.timeOverImage = Image.createImage("/Timeover.png");
				this.copyrightImage = Image.createImage("/copyright.png");
				this.tickImage = Image.createImage("/tickmark.png");
				this.galaxyBulletImage = Image.createImage("/bullet_galexy.png");
				this.jungleBulletImage = Image.createImage("/bullet_jungle.png");
				this.jungleListImage = Image.createImage("/list_jungle.png");
				this.galaxyListImage = Image.createImage("/list_galexy.png");
				this.watch2Image = Image.createImage("/watch2.png");
				this.watch1Image = Image.createImage("/watch1.png");
				this.fontTable.loadImage("14px", 0, (byte)14);
				this.fontTable.loadImage("14px", 1, (byte)14);
				this.fontTable.loadImage("14px", 2, (byte)14);
				this.fontTable.loadImage("14px", 3, (byte)14);
				this.fontTable.loadImage("12px", 0, (byte)12);
				this.fontTable.loadImage("12px", 1, (byte)12);
				this.fontTable.loadImage("12px", 2, (byte)12);
				this.fontTable.loadImage("12px", 3, (byte)12);
				this.fontTable.loadImage("12px", 4, (byte)12);
				this.fontTable.loadImage("12px", 5, (byte)12);
				this.fontTable.loadImage("16px", 0, (byte)16);
				this.fontTable.loadImage("16px", 1, (byte)16);
				this.fontTable.loadImage("16px", 2, (byte)16);
				this.fontTable.loadImage("16px", 3, (byte)16);
				this.fontTable.loadImage("16px", 4, (byte)16);
				this.fontTable.loadImage("16px", 5, (byte)16);
				this.fontTable.loadImage("20px", 0, (byte)20);
				this.theme2Image = Image.createImage("/theme_2.png");
				this.theme3Image = Image.createImage("/theme_3.png");
				this.watchImage = Image.createImage("/watch.png");
				this.greenLineImage = Image.createImage("/green_line.png");
				return;
			}
			case LOGO:
				this.telstraImage = Image.createImage("/telstra.png");
				return;
			case SOUND_KEY:
				break;
			case PRESS_KEY:
				this.splashImage = Image.createImage("/splashscreen.png");
				break;
			default:
				return;
			}
		}
		catch (IOException ioexception)
		{
			ioexception.printStackTrace();
		}
	}

	/**
	 * The screen body is drawn first and the soft-key labels afterwards so the labels sit on top;
	 * INTRO has no labels, and an exception while drawing them is printed instead of stopping the
	 * paint.
	 */
	public final void paint(Graphics g)
	{
		switch (state)
		{
		case INTRO:
			this.paintIntro(g);
			break;
		case LOGO:
			this.paintLogoScreen(g);
			break;
		case SOUND_KEY:
			this.paintSoundPrompt(g);
			break;
		case PRESS_KEY:
			this.paintPressKey(g);
			break;
		case GAME_MENU:
			this.gameScreen.paint(g);
			break;
		case GAME_SCREENS:
			this.levelScreen.paint(g);
			break;
		default:
			break;
		}

		if (state != INTRO)
		{
			try
			{
				this.paintState(g);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * updateState adds 600 per pass while INTRO lasts, so the first image shows for the passes at
	 * 0 to 2400 and the logo for 3000 to 5400 before the state changes at 6000. Anchor 17 is
	 * horizontal center plus top, so y is set half an image above the center to center it
	 * vertically.
	 */
	private void paintIntro(Graphics g)
	{
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		if (this.elapsedTime < 3000)
		{
			g.drawImage(this.bigpondImage, this.centerX, this.centerY - this.bigpondImage.getHeight() / 2, 17);
		}
		else
		{
			g.drawImage(this.logoImage, this.centerX, this.centerY - this.logoImage.getHeight() / 2, 17);
		}
	}

	/**
	 * The 20-pixel strip at the bottom is the background for the Yes and No labels that paintState
	 * draws afterwards.
	 */
	private void paintSoundPrompt(Graphics g)
	{
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		g.setColor(255, 255, 255);
		this.textRenderer.drawIcon(g, "Do you want to", this.centerX, this.centerY - 20, 1, 1, 2);
		this.textRenderer.drawIcon(g, "activate sound in the", this.centerX, this.centerY, 1, 1, 2);
		this.textRenderer.drawIcon(g, "game?", this.centerX, this.centerY + 20, 1, 1, 2);
		g.setColor(102, 51, 0);
		g.fillRect(0, this.screenHeight - 20, this.screenWidth, 20);
	}

	private void paintPressKey(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		g.drawImage(this.splashImage, 0, 0, 20);
		this.textRenderer.drawIcon(g, "PRESS ANY KEY", 180, 260, 1, 1, 2);
		g.setColor(0);
		g.fillRect(0, 310, 240, 10);
		g.drawImage(this.copyrightImage, 120, 320, 33);
	}

	private void paintLogoScreen(Graphics g)
	{
		System.out.println("come in this today ---------3");
		// Centers with the canvas's reported size rather than the fixed screen fields, then draws
		// with a top-left anchor.
		int x = this.getWidth() / 2 - this.telstraImage.getWidth() / 2;
		int y = this.getHeight() / 2 - this.telstraImage.getHeight() / 2;
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		g.drawImage(this.telstraImage, x, y, 20);
	}

	/**
	 * The clip limits drawing to one frame of the dots image; e.g. frame 1 draws the image 12
	 * pixels higher so its rows 12 to 22 fill the 11-pixel clip. The full-screen clip is restored
	 * afterwards.
	 */
	public final void drawDots(Graphics g, int x, int y, int frame)
	{
		g.setClip(x, y, this.cellWidth, this.dotHeights[frame]);
		g.drawImage(this.dotsImage, x, y - this.dotOffsets[frame], 20);
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * The outer loop catches any exception from a pass and re-enters the inner loop, so the thread
	 * keeps running for the life of the canvas.
	 */
	public final void run()
	{
		while (true)
		{
			try
			{
				while (true)
				{
					this.updateState();
					try
					{
						if (state == GAME_MENU)
						{
							// bounceStep bounces between 0 and 10, and bouncingBack flips the direction
							// at each end. offsetX follows bounceStep, and offsetY moves the
							// opposite way.
							if (this.gameScreen.bounceStep == 10)
							{
								this.gameScreen.bouncingBack = true;
							}
							else if (this.gameScreen.bounceStep == 0)
							{
								this.gameScreen.bouncingBack = false;
							}

							if (!this.gameScreen.bouncingBack)
							{
								this.gameScreen.bounceStep++;
								this.gameScreen.offsetX++;
								this.gameScreen.offsetY--;
							}
							else
							{
								this.gameScreen.bounceStep--;
								this.gameScreen.offsetX--;
								this.gameScreen.offsetY++;
							}
						}
						// The pause per pass depends on the state: 50 ms on the game screens, 5 ms
						// on the menu, a yield on the sound and press-key screens, and 100 ms on
						// INTRO and LOGO.
						if (state == GAME_SCREENS)
							Thread.sleep(50L);
						else if (state != INTRO && state != LOGO)
						{
							if (state == GAME_MENU)
								Thread.sleep(5L);
							else
								Thread.yield();
						}
						else
							Thread.sleep(100L);

						// An interrupted sleep jumps to the catch, so that pass skips its repaint.
						this.repaint();
					}
					catch (InterruptedException ie)
					{
						ie.printStackTrace();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called once per pass of run, before the sleep and repaint. INTRO and LOGO each end when
	 * elapsedTime reaches 6000, i.e. after 10 passes of 600, and elapsedTime is reset for the next
	 * screen.
	 */
	private void updateState()
	{
		switch (state)
		{
		case INTRO:
			this.elapsedTime += 600;
			if (this.elapsedTime >= 6000)
			{
				// The logo screen image is loaded before the state changes so paintLogoScreen
				// never meets it unloaded.
				loadResources(LOGO);
				System.out.println("come in this today 2");
				this.elapsedTime = 0;
				state = LOGO;
				System.out.println("come in this today 2+");
				return;
			}
			break;
		case LOGO:
			this.elapsedTime += 600;
			if (this.elapsedTime >= 6000)
			{
				System.out.println("come in this today 1");
				loadResources(SOUND_KEY);
				this.elapsedTime = 0;
				state = SOUND_KEY;
				return;
			}
			break;
		case PRESS_KEY:
			this.elapsedTime += 60;
			return;
		case GAME_MENU:
			// While the download screen is up, the animation tick wraps and the downloader is
			// polled; once its idle flag is false, a set downloaded flag chooses the success
			// screen, the exact message "Puzzles not available" chooses NOT_AVAILABLE, and any
			// other message FAILED.
			if (gameScreen.currentScreen == PuzzleMenu.DOWNLOADING)
			{
				gameScreen.downloadAnimTick++;
				// downloadAnimTick cycles through 0..180.
				if (gameScreen.downloadAnimTick > 180) gameScreen.downloadAnimTick = 0;
				if (!gameScreen.downloader.idle)
				{
					if (gameScreen.downloader.downloaded) gameScreen.currentScreen = PuzzleMenu.PUZZLE_DOWNLOADED;
					else
					{
						if (gameScreen.downloader.errorMessage.equals("Puzzles not available")) gameScreen.currentScreen = PuzzleMenu.NOT_AVAILABLE;
						else gameScreen.currentScreen = PuzzleMenu.FAILED;
					}
				}
			}
			break;
		case GAME_SCREENS:
			switch (PuzzleScreens.screenState)
			{
			// The countdown keeps running on this screen; reaching zero or below switches to the
			// help screen.
			case PuzzleScreens.ListScreen:
				tickCounter++;
				if (tickCounter >= 50)
				{
					tickCounter = 0;
					remainingTime--;
					secondsUsed++;
				}
				if (remainingTime <= 0)
				{
					// itemCount is computed before screenState changes so the help screen has its
					// count when it is first painted.
					levelScreen.itemCount = levelScreen.countItems(PuzzleScreens.HelpScreen);
					PuzzleScreens.screenState = PuzzleScreens.HelpScreen;
				}
				break;
			case PuzzleScreens.PuzzleGridScreen:
				// dragging works as a one-shot request: processSelection clears it, so each time
				// it is set only one cursor point is handled, and none while a hint or message is
				// showing.
				if (dragging && !hintUsed && !showingMessage)
					processSelection();
				if (clues != null)
				{
					// This wrap is needed before indexing because firstWord may be left over from
					// a level with more clues.
					if (firstWord >= clues.length) firstWord = 0;
					// A clue has fully left the strip once scrollX is further left than its width;
					// e.g. with width 60, scrollX -61 becomes -61 + 60 + 5 = 4 and the next clue
					// becomes first.
					if (scrollX < -PageText.textWidth(clues[firstWord], 2))
					{
						scrollX = scrollX + PageText.textWidth(clues[firstWord], 2) + scrollGap;
						firstWord++;
					}
					// Wrapping after the increment makes the strip cycle back to the first clue.
					if (firstWord >= clues.length) firstWord = 0;
				}
				tickCounter++;
				if (tickCounter >= 50)
				{
					tickCounter = 0;
					remainingTime--;
					secondsUsed++;
				}
				if (remainingTime < 0)
				{
					levelScreen.itemCount = levelScreen.countItems(PuzzleScreens.HelpScreen);
					PuzzleScreens.screenState = PuzzleScreens.HelpScreen;
				}
				break;
			case PuzzleScreens.OneWordScreen:
				// The one-word-left screen stays for 51 passes and then returns to the grid.
				stageTimer++;
				if (stageTimer > 50)
				{
					PuzzleScreens.screenState = PuzzleScreens.PuzzleGridScreen;
					stageTimer = 0;
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	public final void keyPressed(int keyCode)
	{
		// On the press-key screen any key enters the menu with selIdx 1 and is used up; it never
		// reaches the handlers below.
		if (state == PRESS_KEY)
		{
			loadResources(GAME_MENU);
			gameScreen.selIdx = 1;
			state = GAME_MENU;
			elapsedTime = 0;
			return;
		}

		if (keyCode == -6) { // LEFT_SOFT_KEY
			handleLeftSoftKey();
		} else if (keyCode == -7) { // RIGHT_SOFT_KEY
			handleRightSoftKey();
		} else {
			handleKey(keyCode);
		}
	}

	/**
	 * On the sound prompt the left key answers Yes: sound is enabled at volume 2 and track 0
	 * starts. States without a case ignore the key.
	 */
	private void handleLeftSoftKey() {
		switch (state) {
		case SOUND_KEY:
			loadResources(PRESS_KEY);
			state = PRESS_KEY;
			soundEnabled = true;
			volume = 2;
			soundPlayer.playMusic((byte) 0);
			break;
		case GAME_MENU:
			gameScreen.onSelect();
			break;
		case GAME_SCREENS:
			levelScreen.onLeftSoftKey();
			break;
		}
	}

	/**
	 * On the sound prompt the right key answers No and turns sound off with volume 0.
	 */
	private void handleRightSoftKey() {
		switch (state) {
		case SOUND_KEY:
			loadResources(PRESS_KEY);
			state = PRESS_KEY;
			volume = 0;
			soundEnabled = false;
			break;
		case GAME_MENU:
			gameScreen.onBack();
			break;
		case GAME_SCREENS:
			levelScreen.onRightSoftKey();
			break;
		}
	}

	private void handleKey(int keyCode) {
		switch (state) {
		case GAME_MENU:
			gameScreen.onKeyPressed(keyCode);
			break;
		case GAME_SCREENS:
			levelScreen.handleKey(keyCode);
			break;
		}
	}

	/**
	 * Only the sound prompt draws its labels here; the menu and the game screens draw their own,
	 * and the press-key screen has none.
	 */
	private void paintState(Graphics g)
	{
		switch (state)
		{
		case PRESS_KEY:
			break;
		case SOUND_KEY:
			paintSoftKeys(g, 0, 1);
			break;
		case GAME_MENU:
			gameScreen.drawSoftKeys(g);
			break;
		case GAME_SCREENS:
			levelScreen.drawSoftKeys(g);
			break;
		}
	}

	/**
	 * The left label starts 5 pixels from the left; the right label is measured in font 0 and
	 * placed so it ends 5 pixels from the right, e.g. a width of 20 gives x = 240 - 20 - 5 = 215.
	 */
	public final void paintSoftKeys(Graphics g, int leftLabel, int rightLabel)
	{
		this.textRenderer.drawIcon(g, buttonLabels[leftLabel], 5, this.screenHeight - 16, 0, 0, 1);
		int rightWidth = PageText.textWidth(buttonLabels[rightLabel], 0);
		this.textRenderer.drawIcon(g, buttonLabels[rightLabel], this.screenWidth - rightWidth - 5, this.screenHeight - 16, 0, 0, 1);
	}

	// draws one frame of a horizontal strip image
	public static void drawFrame(Graphics g, Image image, int frameWidth, int frameHeight, int x, int y, int frame)
	{
		// The image is shifted left by frame * frameWidth inside a clip of one frame; e.g. frame 2
		// of width 20 at x 50 draws the image at x 10, so its pixels 40 to 59 show.
		g.setClip(x, y, frameWidth, frameHeight);
		g.drawImage(image, x - frame * frameWidth, y, 0);
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Only A to Z are drawn; any other char just resets the clip. For 'C', index 2 gives offset
	 * 342 and width 10, so a 10 by 16 clip at x shows strip pixels 342 to 351. 'I' has width 2 in
	 * the table and is moved 5 pixels right.
	 */
	public static void drawLetter(char letter, Image letterStrip, Graphics g, int x, int y)
	{
		if (letter >= 'A' && letter <= 'Z')
		{
			int index = letter - 'A';
			if (letter == 'I')
			{
				x += 5;
			}
			g.setClip(x, y, letterWidths[index], 16);
			g.setColor(255, 255, 255);
			g.drawImage(letterStrip, x - letterOffsets[index], y, 20);
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Always clears the end-of-level flags, word count and per-level scores but keeps
	 * runningTotal. With keepProgress false it also clears the selection, puts the cursor back at
	 * its start, zeroes foundCount and restarts the timer for the difficulty; with true those stay
	 * and solved cells are kept. A difficulty matching none of the three names leaves the timer
	 * unchanged.
	 */
	public final void resetLevel(boolean keepProgress)
	{
		this.levelEnded = false;
		this.timeUp = false;
		this.wordJustFound = false;
		this.dragging = false;
		this.secondPointSet = false;
		this.wordCount = 0;
		this.levelScore = 0;
		this.totalScore = 0;

		int letterIndex;
		int row;
		int column;
		StringBuffer buffer;
		if (!keepProgress)
		{
			this.startRow = 0;
			this.startCol = 0;
			this.endRow = 0;
			this.endCol = 0;
			this.firstPointSet = false;
			this.cursorX = this.initialCursorX;
			this.cursorY = this.initialCursorY;
			this.foundCount = 0;
			this.cursorCol = 1;
			this.cursorRow = 1;
			if (this.difficulty.equals("Elementary"))
			{
				this.secondsUsed = 0;
				this.tickCounter = 0;
				this.remainingTime = this.elementaryTime;
			}
			else if (this.difficulty.equals("Intermediate"))
			{
				this.secondsUsed = 0;
				this.tickCounter = 0;
				this.remainingTime = this.intermediateTime;
			}
			else if (this.difficulty.equals("Expert"))
			{
				this.secondsUsed = 0;
				this.tickCounter = 0;
				this.remainingTime = this.expertTime;
			}
		}

		letterIndex = 0;
		// With saveLoaded set no new puzzle is read, so flatLetters, and for stored puzzles
		// wordCoords, keep what they already hold.
		if (!this.saveLoaded)
		{
			int count = 0;
			if (this.difficulty.equals("Elementary"))
			{
				count = this.elementaryCount;
			}
			else if (this.difficulty.equals("Intermediate"))
			{
				count = this.intermediateCount;
			}
			else if (this.difficulty.equals("Expert"))
			{
				count = this.expertCount;
			}

			// built-in puzzles come from the resources, later ones from the store
			if (this.levelIndex <= count)
			{
				// levelIndex is 1-based. Built-in puzzles 1 to count are read by 0-based index,
				// later ones from storage; e.g. with 10 Elementary puzzles, level 12 becomes
				// stored puzzle 2 inside loadPuzzle.
				this.loadGridLetters(this.levelIndex - 1, this.difficulty);
			}
			else
			{
				this.loadPuzzle(this.levelIndex, this.difficulty);
			}
		}

		// Copies row by row, so gridLetters[row][column] receives flatLetters[row * 10 + column].
		for (row = 0; row < 10; ++row)
		{
			for (column = 0; column < 10; ++column)
			{
				this.gridLetters[row][column] = this.flatLetters[letterIndex];
				if (!keepProgress)
				{
					this.solvedCells[row][column] = false;
				}

				++letterIndex;
			}
		}

		row = 0;
		this.currentDifficulty = this.difficulty;
		if (this.currentDifficulty.equals("Elementary"))
		{
			row = this.elementaryCount;
		}
		else if (this.currentDifficulty.equals("Intermediate"))
		{
			row = this.intermediateCount;
		}
		else if (this.currentDifficulty.equals("Expert"))
		{
			row = this.expertCount;
		}

		// Only built-in levels reload wordCoords here; stored levels keep the coordinates
		// loadPuzzle set.
		if (this.levelIndex <= row)
		{
			this.wordCoords = this.loadWordCoords(this.currentDifficulty + "Clue.txt", this.levelIndex - 1);
		}

		buffer = new StringBuffer();
		// Each word takes four ints, start column, start row, end column and end row, all 1-based,
		// so there is one clue per group of four.
		this.clues = new String[this.wordCoords.length / 4];
		this.solvedClues = new boolean[this.clues.length];

		for (column = 0; column < this.wordCoords.length; column += 4)
		{
			this.wordStartCol = this.wordCoords[column];
			this.wordStartRow = this.wordCoords[column + 1];
			this.wordEndCol = this.wordCoords[column + 2];
			this.wordEndRow = this.wordCoords[column + 3];
			String word = this.buildWord(this.wordStartCol, this.wordStartRow, this.wordEndCol, this.wordEndRow);
			// wordsText grows as "<B>WORD|" per word and is rebuilt each pass, so after the loop
			// it holds every word.
			buffer.append("<B>" + word + '|');
			this.clues[column / 4] = word;
			this.wordsText = buffer.toString().trim();
			++this.wordCount;
		}

		if (this.soundEnabled)
		{
			this.soundPlayer.playMusic((byte)this.levelScreen.themeIndex);
		}

		// paused is set before start() so the worker begins with that flag raised.
		this.boardRenderer.paused = true;
		this.boardRenderer.start();
	}

	/**
	 * index is 0-based; a difficulty name other than the three known ones reports unsolved.
	 */
	public final boolean isSolved(int index, String difficultyName)
	{
		if (difficultyName.equals("Elementary"))
		{
			return this.elementarySolved[index] != 0;
		}
		else
		{
			if (difficultyName.equals("Intermediate"))
			{
				return this.intermediateSolved[index] != 0;
			}

			if (difficultyName.equals("Expert"))
			{
				return this.expertSolved[index] != 0;
			}
		}

		return false;
	}

	// collects the letters on the line from (x1, y1) to (x2, y2), 1-based
	private String buildWord(int x1, int y1, int x2, int y2)
	{
		// Straight lines are tested first, then the four diagonals; each walk goes from the first
		// point to the second, so the word reads in the order given. E.g. (3,2) to (1,4) takes the
		// x1 > x2, y1 < y2 branch and reads (3,2), (2,3), (1,4). Diagonal lengths come from the
		// column span alone, and two equal points give an empty word.
		String word = "";
		int i;
		if (x1 == x2 && y1 < y2)
		{
			for (i = y1; i <= y2; ++i)
			{
				word = word + this.letterAt(x1, i);
			}
		}
		else if (y1 == y2 && x1 < x2)
		{
			for (i = x1; i <= x2; ++i)
			{
				word = word + this.letterAt(i, y1);
			}
		}
		else if (x1 == x2 && y1 > y2)
		{
			for (i = y1; i >= y2; --i)
			{
				word = word + this.letterAt(x1, i);
			}
		}
		else if (y1 == y2 && x1 > x2)
		{
			for (i = x1; i >= x2; --i)
			{
				word = word + this.letterAt(i, y1);
			}
		}
		else
		{
			int y;
			if (x1 < x2 && y1 < y2)
			{
				y = y1;

				for (i = x1; i <= x2; ++i)
				{
					word = word + this.letterAt(i, y);
					++y;
				}
			}
			else if (x1 > x2 && y1 > y2)
			{
				y = y1;

				for (i = x1; i >= x2; --i)
				{
					word = word + this.letterAt(i, y);
					--y;
				}
			}
			else if (x1 > x2 && y1 < y2)
			{
				y = y1;

				for (i = x1; i >= x2; --i)
				{
					word = word + this.letterAt(i, y);
					++y;
				}
			}
			else if (x1 < x2 && y1 > y2)
			{
				y = y1;

				for (i = x1; i <= x2; ++i)
				{
					word = word + this.letterAt(i, y);
					--y;
				}
			}
		}

		return word;
	}

	private String letterAt(int x, int y)
	{
		// E.g. column 3, row 2 gives index (2 - 1) * 10 + 3 - 1 = 12.
		return this.flatLetters[(y - 1) * 10 + x - 1];
	}

	/**
	 * Each call handles one cursor point: the first records the start cell and the drag anchor at
	 * the cursor's center (cursorX 19 with size 20 gives 29), the second records the end cell and
	 * then both are checked as a word.
	 */
	private void processSelection()
	{
		this.wordJustFound = false;
		this.dragging = false;
		if (this.firstPointSet)
		{
			this.selectingActive = false;
			this.secondPointSet = true;
			this.endRow = this.cursorRow;
			this.endCol = this.cursorCol;
		}
		else
		{
			this.dragX = this.cursorX + this.cursorSize / 2;
			this.dragY = this.cursorY + this.cursorSize / 2;
			this.firstPointSet = true;
			this.selectingActive = true;
			this.startRow = this.cursorRow;
			this.startCol = this.cursorCol;
		}

		if (this.firstPointSet && this.secondPointSet)
		{
			this.firstPointSet = false;
			this.secondPointSet = false;
			this.wordJustFound = checkWord();
			if (this.wordJustFound)
			{
				++this.foundCount;
				// Grid coordinates are 1-based but solvedCells is 0-based, hence the - 1 on each.
				this.markSelection(this.startRow - 1, this.startCol - 1, this.endRow - 1, this.endCol - 1);
				this.startRow = 0;
				this.startCol = 0;
				this.endRow = 0;
				this.endCol = 0;
				// When the last word is found, time left and time used are saved. E.g. Elementary
				// with 50 time units used: levelScore = (200 - 50) * 2 = 300, totalScore = 100 +
				// 300 = 400, and runningTotal grows by 400 while lastTotal keeps its old value. A
				// puzzle already marked solved adds no score.
				if (this.foundCount == this.wordCount)
				{
					this.savedRemaining = this.remainingTime;
					this.savedSeconds = this.secondsUsed;
					if (this.currentDifficulty.equals("Elementary"))
					{
						this.levelTimeLimit = this.elementaryTime;
						this.multiplier = 2;
						this.bonus = 100;
					}
					else if (this.currentDifficulty.equals("Intermediate"))
					{
						this.levelTimeLimit = this.intermediateTime;
						this.multiplier = 3;
						this.bonus = 200;
					}
					else if (this.currentDifficulty.equals("Expert"))
					{
						this.levelTimeLimit = this.expertTime;
						this.multiplier = 4;
						this.bonus = 300;
					}

					if (!this.isSolved(this.levelIndex - 1, this.difficulty))
					{
						this.levelScore += (this.levelTimeLimit - this.savedSeconds) * this.multiplier;
						this.totalScore += this.bonus + this.levelScore;
						lastTotal = runningTotal;
						this.runningTotal += this.totalScore;
					}
					// screenState is assigned inside the argument, so the switch to the solved
					// screen and its item count happen in one step.
					this.levelScreen.itemCount = levelScreen.countItems(PuzzleScreens.screenState = PuzzleScreens.SolvedScreen);
				}
				else if (this.foundCount == this.wordCount - 1)
				{
					// With one word left, the brief one-word screen shows and updateState returns
					// to the grid after it.
					PuzzleScreens.screenState = PuzzleScreens.OneWordScreen;
				}
			}
		}
	}

	/**
	 * Takes 0-based rows and columns. Straight runs are filled from the lower index to the higher;
	 * diagonals are walked down the rows, with the column rising or falling to match. E.g. (0,4)
	 * to (3,1) takes the row2 > row1, col1 > col2 branch and marks (0,4), (1,3), (2,2), (3,1).
	 */
	private void markSelection(int row1, int col1, int row2, int col2)
	{
		int i;
		if (row1 == row2)
		{
			if (col1 < col2)
			{
				for (i = col1; i <= col2; ++i)
				{
					this.solvedCells[row1][i] = true;
				}
			}
			else
			{
				for (i = col2; i <= col1; ++i)
				{
					this.solvedCells[row1][i] = true;
				}
			}
		}
		else if (col1 == col2)
		{
			if (row1 < row2)
			{
				for (i = row1; i <= row2; ++i)
				{
					this.solvedCells[i][col1] = true;
				}
			}
			else
			{
				for (i = row2; i <= row1; ++i)
				{
					this.solvedCells[i][col1] = true;
				}
			}
		}
		else
		{
			int row;
			int col;
			if (row1 < row2 && col1 < col2)
			{
				i = row1;

				for (col = col1; i <= row2; ++col)
				{
					this.solvedCells[i][col] = true;
					++i;
				}
			}
			else if (row2 < row1 && col2 < col1)
			{
				i = row2;

				for (col = col2; i <= row1; ++col)
				{
					this.solvedCells[i][col] = true;
					++i;
				}
			}
			else if (row2 > row1 && col1 > col2)
			{
				row = row1;

				for (i = col1; row <= row2; --i)
				{
					this.solvedCells[row][i] = true;
					++row;
				}
			}
			else if (row1 > row2 && col2 > col1)
			{
				row = row2;

				for (i = col2; row <= row1; --i)
				{
					this.solvedCells[row][i] = true;
					++row;
				}
			}
		}
	}

	/**
	 * A selection matches a clue whose end points equal it in either direction, e.g. clue 2,3,6,3
	 * matches start (6,3) with end (2,3). A clue already solved is skipped so it cannot score
	 * twice, and the word fields are left holding the last clue examined.
	 */
	private boolean checkWord()
	{
		for (int idx = 0; idx < this.wordCoords.length; idx += 4)
		{
			this.wordStartCol = this.wordCoords[idx];
			this.wordStartRow = this.wordCoords[idx + 1];
			this.wordEndCol = this.wordCoords[idx + 2];
			this.wordEndRow = this.wordCoords[idx + 3];
			if ((this.wordStartCol != this.startCol || this.wordStartRow != this.startRow
					|| this.wordEndCol != this.endCol || this.wordEndRow != this.endRow)
					&& (this.wordStartCol != this.endCol || this.wordStartRow != this.endRow
							|| this.wordEndCol != this.startCol || this.wordEndRow != this.startRow)
					|| this.solvedClues[idx / 4])
				continue;

			solvedClues[idx / 4] = true;
			return true;
		}

		return false;
	}

	/**
	 * Skips lineIndex whole lines and parses the next one as a count and its numbers; the result
	 * is null if parsing fails, and the stream is closed in every case.
	 */
	private int[] loadWordCoords(String fileName, int lineIndex)
	{
		int[] coords = null;

		InputStream stream = this.getClass().getResourceAsStream(fileName);

		try
		{
			for (int idx = 0; idx < lineIndex; ++idx)
			{
				readLine(stream);
			}

			coords = this.readInts(stream);
		}
		catch (NumberFormatException nfe)
		{
			nfe.printStackTrace();
		}
		catch (IOException io)
		{
			io.printStackTrace();
		}
		finally
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return coords;
	}

	// reads a count followed by that many comma separated numbers
	public final int[] readInts(InputStream stream) throws IOException
	{
		// A newline also ends a token, so a line "3,4,5,6" yields {4, 5, 6}. If '$' comes before
		// count values are read, the loop stops and the remaining entries stay 0.
		int count = Integer.parseInt(this.readToken(stream, ','));
		int[] values = new int[count];

		for (int i = 0; i < count; ++i)
		{
			values[i] = Integer.parseInt(this.readToken(stream, ','));
			if (this.endOfData)
			{
				break;
			}
		}

		return values;
	}

	private static String readLine(InputStream stream) throws IOException
	{
		// A '\r' before the '\n' is kept in the buffer and removed by trim().
		StringBuffer buffer = new StringBuffer();

		char ch;
		while ((ch = (char)stream.read()) != '\n')
		{
			buffer.append(ch);
		}

		return buffer.toString().trim();
	}

	// reads up to the delimiter or a newline; '$' marks the end of the data
	private String readToken(InputStream stream, char delimiter) throws IOException
	{
		// endOfData is cleared at every delimiter or newline and set only on '$', so callers must
		// check it right after each token; the text before '$' is still returned.
		char ch;
		StringBuffer buffer = new StringBuffer();
		while ((ch = (char)stream.read()) != '$')
		{
			if (ch != delimiter && ch != '\n')
			{
				buffer.append(ch);
			}
			else
			{
				this.endOfData = false;
				return buffer.toString().trim();
			}
		}

		this.endOfData = true;

		return buffer.toString().trim();
	}

	public final String[] readStrings(InputStream stream) throws IOException
	{
		// At most 100 tokens are read; entries after the token that ends at '$' stay null.
		String[] values = new String[100];

		for (int i = 0; i < 100; ++i)
		{
			values[i] = this.readToken(stream, ',');
			if (this.endOfData)
			{
				break;
			}
		}

		return values;
	}

	/**
	 * Stored puzzles are numbered after the built-in ones, so the built-in count is subtracted
	 * from the index. Any exception is caught and printed, and resetLevel goes on with whatever
	 * flatLetters and wordCoords then hold.
	 */
	private void loadPuzzle(int puzzleIndex, String diff)
	{
		try {
			int offset = 0;
			if (diff.equals("Elementary")) {
				offset = this.elementaryCount;
			} else if (diff.equals("Intermediate")) {
				offset = this.intermediateCount;
			} else if (diff.equals("Expert")) {
				offset = this.expertCount;
			}

			StatsStore.readStrings(diff, puzzleIndex - offset, this.flatLetters);
			this.wordCoords = StatsStore.readClues(diff, puzzleIndex - offset);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puzzles in the resource are separated by '$'; letters are separated by commas or newlines,
	 * '\r' is dropped and '~' ends the puzzle after its last letter is stored. Separators next to
	 * each other store an empty string, and an exception is printed rather than thrown.
	 */
	private void loadGridLetters(int puzzleIndex, String difficultyName)
	{
		InputStream stream = this.getClass().getResourceAsStream(difficultyName + "Puzzle.txt");
		int letterIndex = 0;
		String letter = "";
		int puzzleCount = 0;

		try
		{
			char ch;
			// skip to the '$' that starts the wanted puzzle
			while ((ch = (char)stream.read()) != '$' || puzzleCount != puzzleIndex)
			{
				if (ch != '$')
				{
					continue;
				}
				if (puzzleCount == puzzleIndex)
				{
					break;
				}
				// Each earlier '$' raises puzzleCount; e.g. for puzzleIndex 2 the loop ends on the
				// third '$'.
				puzzleCount++;
			}

			while (true)
			{
				ch = (char)stream.read();
				if (ch != '\n' && ch != '~' && ch != ',')
				{
					if (ch != '\r')
					{
						letter = letter + ch;
					}
					continue;
				}
				// A separator stores the letter collected so far and starts a new one.
				this.flatLetters[letterIndex] = letter;
				letter = "";
				letterIndex++;
				if (ch == '~')
				{
					stream.close();
					return;
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("ex=" + e);
		}
	}
}
