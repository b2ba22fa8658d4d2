/*
 * Draws the in-game screens of a letter-grid puzzle and turns key presses into moves between them.
 * The static screenState picks which draw method paint runs, which soft-key labels drawSoftKeys
 * asks the canvas for, and how handleKey and the two soft-key handlers respond. Menu rows come
 * from the texts table, indexed by screen number and then row. Each time screenState changes to a
 * menu screen, itemCount must be recomputed with countItems, because every draw loop runs over
 * itemCount. Cursor, sound, score and level state live on the canvas, and the handlers hand
 * control back to the menu by setting CrosswordCanvas.state and fields of canvas.gameScreen.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Because screenState is static, it is shared by every instance, and building a new instance sends
 * all of them back to the grid screen.
 */
public final class PuzzleScreens {

	// Screen indices used by screenState
	protected static final int PuzzleGridScreen=0;

	protected static final int HelpScreen=1;

	protected static final int SolvedScreen=2;

	protected static final int SubMenuScreen=3;

	protected static final int ThemeScreen=4;

	protected static final int ExitScreen=5;

	protected static final int ListScreen=6;

	protected static final int BonusScreen=7;

	protected static final int AlreadySolvedScreen=8;

	protected static final int DifficultyScreen=10;

	protected static final int OneWordScreen=11;

	protected static final int BuyScreen=12;

	/**
	 * Left edge of the label column on the Sub Menu and Theme screens. The selection dots are
	 * drawn iconOffsetX (15) to its left, at x=49.
	 */
	private int originX = 64;

    private int iconOffsetX = 15;

    private int iconOffsetY = 1;

    /**
     * Top row of the menu screens. paint sets it to 94, 100 or 124 before some screens, and
     * screens it does not set keep whatever value the last such screen left.
     */
    private int originY = 94;

    /**
     * Vertical pitch of menu rows. The Help and Bonus panels use rowHeight-10, which is 18.
     */
    private int rowHeight = 28;

    /**
     * Horizontal distance from a label to its value on the Solved screen: with the local originX
     * of 50, values start at x=160.
     */
    public int valueOffset = 110;

	public CrosswordCanvas canvas;

   	public static int screenState;

   	public PageText textRenderer;

	public PuzzleMenu themeHelper;

    public String inGameFile = "inGame.txt";

    /**
     * Rows of menu text per screen. Null entries are skipped by countItems, so the number of rows
     * drawn for a screen depends only on how many entries are non-null.
     */
    private String texts[][];

    /**
     * Number of rows on the current screen. It is valid only after countItems has run for the
     * current screenState.
     */
    public int itemCount;

    /**
     * Highlighted Sub Menu row. Row 0 resumes, row 1 is the sound row, row 2 opens themes and row
     * 3 opens the Buy screen.
     */
    public int selectedOption;

    // theme currently in use
    public int themeSelect;

    // theme highlighted on the theme selection screen
    public int themeIndex;

    /**
     * Starts at 40000 and is doubled each time the Bonus screen is left by either soft key on the
     * path that starts the next level or a download.
     */
    public int curAngle = 40000;

    /**
     * Counts painted grid frames from 0 up to 10 to drive the cursor blink.
     */
    public int animationTick;

    public PuzzleScreens(CrosswordCanvas canvas)
    {
    	int cw[] = {
    		0, 14, 20, 33, 46, 60, 74, 88, 99, 111
    	};

        int width[] = {
        	14, 6, 13, 13, 14, 14, 14, 11, 12, 14
        };

        animationTick=0;

    	char keys[][] =
        {
            { 'A', 'B', 'C'},
            { 'D', 'E', 'F'},
            { 'G', 'H', 'I'},
            { 'J', 'K', 'L'},
            { 'M', 'N', 'O'},
            { 'P', 'Q', 'R', 'S'},
            { 'T', 'U', 'V'},
            { 'W', 'X', 'Y', 'Z'},
        };

        this.canvas = canvas;
        // The table is read through the canvas's own PageText, which must already exist, before
        // this instance creates its own PageText for drawing.
        PuzzleScreens.screenState = PuzzleGridScreen;
        this.selectedOption = 0;
        this.themeSelect = 0;

        texts = canvas.textRenderer.readTable(inGameFile);
        textRenderer = new PageText(canvas);
        themeHelper = new PuzzleMenu(canvas);
    }

    /**
     * The screens that set originY do so before drawing. List, Difficulty, One Word and Buy reuse
     * the last value, so the Difficulty menu shown after the Exit screen, for example, starts its
     * rows at y=124.
     */
    public final void paint(Graphics graphics)
    {
    	switch (screenState) {
			case PuzzleGridScreen:
	  			this.drawPuzzleBoard(graphics);
				return;
			case HelpScreen:
				this.originY = 94;
				this.drawHelpPanel(graphics);
			    return;
			case SolvedScreen:
				this.originY = 100;
			    this.drawSolvedScreen(graphics);
				return;
			case SubMenuScreen:
				this.originY = 94;
				this.drawSubMenu(graphics);
				return;
			case ThemeScreen:
	  			this.originY = 94;
			    this.drawThemeSelection(graphics);
			    return;
			case ExitScreen:
				this.originY = 124;
			    this.drawExitScreen(graphics);
			    return;
			case ListScreen:
			    this.drawListScreen(graphics);
			    return;
			case BonusScreen:
				this.originY = 94;
			    this.drawBonusPanel(graphics);
				return;
			case AlreadySolvedScreen:
				this.originY = 124;
			    this.drawAlreadySolved(graphics);
			    return;
			case DifficultyScreen:
			    this.drawDifficultyMenu(graphics);
			    return;
			case OneWordScreen:
			    this.drawOneWordPanel(graphics);
			    return;
			case BuyScreen:
	  			this.drawBuyScreen(graphics);
	  			break;
			default:
				break;
		}
    }

   /**
    * Row 2 is prefixed with the current difficulty name, so gameScreen.difficulty must be 0, 1 or
    * 2. For example, with difficulty 1 and a row text T the row reads "Intermediate T". Rows fall
    * at originY, originY+28 and originY+56.
    */
   private void drawDifficultyMenu(Graphics g)
   {
      String str[] = {"Elementary", "Intermediate", "Expert"};
      g.drawImage(canvas.menuBackground, 0, 0, 0);
      g.setColor(0x663300);
      // Bottom strip from y=299. It is shared by the other menu-style screens, and its 25-pixel
      // height runs past the 320-pixel screen.
      g.fillRect(0, 299, 240, 25);

      for (int i = 0; i < itemCount; ++i)
      {
         if (i != 2) {
            textRenderer.drawIcon(g, texts[screenState][i], 120, originY + i * rowHeight, 1, 1, 2);
         }

         if (i == 2) {
            textRenderer.drawIcon(g, str[canvas.gameScreen.difficulty] + " " + texts[screenState][i], 120, originY + i * rowHeight, 1, 1, 2);
         }
      }
   }

   // Adds the finished puzzle to the statistics of its difficulty
   private void recordScore()
   {
      // index stays 0 when canvas.difficulty matches none of the three names, so any other name is
      // counted under Elementary.
      int index = 0;
      if (canvas.difficulty.equals("Elementary")) {
         index = 0;
      } else if (canvas.difficulty.equals("Intermediate")) {
         index = 1;
      } else if (canvas.difficulty.equals("Expert")) {
         index = 2;
      }
      canvas.midlet.stats.solved[index]++;
      // The running total adds totalScore, while the best score and attempts use
      // levelScore.
      canvas.midlet.stats.bestTime[index] += canvas.totalScore;
      // Only a strictly higher levelScore replaces the best score, so a tie leaves it unchanged.
      if (canvas.midlet.stats.bestScore[index] < canvas.levelScore) {
         canvas.midlet.stats.bestScore[index] = canvas.levelScore;
      }
      canvas.midlet.stats.attempts[index] += canvas.levelScore;
   }

   /**
    * A two-rectangle panel in the colours of themeSelect: an outer band 94 high from y=129 and an
    * inner band inset 8 pixels. For any other theme value no panel is drawn, but the image and
    * text still are. With originY 94, rows land at y=169, 187 and so on.
    */
   private void drawHelpPanel(Graphics g)
   {
      if (themeSelect == 0) {
         g.setColor(0xEC9F00);
         g.fillRect(1, 129, 240, 94);
         g.setColor(0x996600);
         g.fillRect(9, 135, 224, 80);
         g.setColor(0);
      } else if (themeSelect == 1) {
         g.setColor(0xC0C750);
         g.fillRect(1, 129, 240, 94);
         g.setColor(0x47663C);
         g.fillRect(9, 135, 224, 80);
         g.setColor(0);
      } else if (themeSelect == 2) {
         g.setColor(0x6760F0);
         g.fillRect(1, 129, 240, 94);
         g.setColor(0x100B6F);
         g.fillRect(9, 135, 224, 80);
         g.setColor(0);
      }
      // TOP|HCENTER anchors the image by its top centre, so it is centred on boardOffsetX.
      g.drawImage(canvas.timeOverImage, canvas.boardOffsetX, 145, Graphics.TOP | Graphics.HCENTER);
      g.setColor(0xF9EFDB);
      for (int i = 0; i < itemCount; i++) {
         textRenderer.drawIcon(g, texts[screenState][i], canvas.boardOffsetX, originY + i * (rowHeight - 10) + 75, 1, 1, 3);
      }
   }

     private void drawOneWordPanel(Graphics g)
    {
                // Resets the clip to the full 240x320 screen, because earlier drawing may have
                // left it narrowed and the panel would otherwise be cut.
                g.setClip(0,0,240,320);

        // Same theme colours as the Help panel, in a 52-pixel strip from y=166 with a 5-pixel
        // inset.
        if(themeSelect==0){
			g.setColor(0xEC9F00);
			g.fillRect(1, 166, 240, 52);
			g.setColor(0x996600);
			g.fillRect(6, 171, 227, 41);
			g.setColor(0);
		}else if(themeSelect==1){
			g.setColor(0xC0C750);
			g.fillRect(1, 166, 240, 52);
			g.setColor(0x47663C);
			g.fillRect(6, 171, 227, 41);
			g.setColor(0);
		}else if(themeSelect==2){
			g.setColor(0x6760F0);
			g.fillRect(1, 166, 240, 52);
			g.setColor(0x100B6F);
			g.fillRect(6, 171, 227, 41);
			g.setColor(0);
        }

        textRenderer.drawIcon(g, "One word to go", canvas.boardOffsetX, 182, 1, 1, 3);
    }

   private void drawListScreen(Graphics graphics)
   {
	  // Only theme 0 draws the title as text. Themes 1 and 2 draw a title image at the same
	  // position instead. A theme outside 0..2 draws neither background nor title.
	  if (themeSelect==0) {
		graphics.drawImage(canvas.menuBackground, 0, 0, 0);
		graphics.setColor(0x663300);
		graphics.fillRect(0, 299, 240, 25);
		textRenderer.drawIcon(graphics, "List", canvas.boardOffsetX, canvas.boardOffsetY, 3, 1, 0);
      } else if (themeSelect==1) {
		graphics.drawImage(canvas.theme2Image, 0, 0, 0);
		graphics.drawImage(canvas.jungleListImage, canvas.boardOffsetX, canvas.boardOffsetY, 0);
		graphics.setColor(0x404536);
		graphics.fillRect(0, 299, 240, 25);
      } else if (themeSelect==2) {
		graphics.drawImage(canvas.theme3Image, 0, 0, 0);
		graphics.drawImage(canvas.galaxyListImage, canvas.boardOffsetX, canvas.boardOffsetY, 0);
		graphics.setColor(0x33314D);
		graphics.fillRect(0, 299, 240, 25);
      }
      // Draws the text that onRightSoftKey laid out when it opened this screen, which is the only
      // shown path into ListScreen.
      this.textRenderer.paintLines(graphics, 0);
   }

   private void drawBonusPanel(Graphics graphics)
   {
      // Always uses the orange colours of theme 0, whatever themeSelect is.
      graphics.setColor(0xEC9F00);
      graphics.fillRect(1, 121, 240, 110);
      graphics.setColor(0x996600);
      graphics.fillRect(9, 127, 224, 96);
      graphics.setColor(0);
      graphics.drawImage(canvas.congratulationImage, canvas.boardOffsetX, 135, Graphics.TOP | Graphics.HCENTER);
      graphics.setColor(0xF9EFDB);
      // With originY 94, the two lines sit at y=184 and y=202, 18 pixels apart.
      textRenderer.drawIcon(graphics, "Your total score is "+canvas.totalScore, canvas.boardOffsetX, originY + 0 * (rowHeight - 10) + 90, 1, 1, 3);
      textRenderer.drawIcon(graphics, "Download Bonus Puzzle free!", canvas.boardOffsetX, originY + 1 * (rowHeight - 10) + 90, 1, 1, 3);
   }

private void drawSolvedScreen(Graphics g)
{
		g.drawImage(canvas.menuBackground, 0, 0, 0);
		g.setColor(0x663300);
		g.fillRect(0, 299, 240, 25);
		g.setColor(0x000000);
		textRenderer.drawIcon(g, "You Solved It!", canvas.boardOffsetX, canvas.boardOffsetY, 3, 1, 0);
		// The puzzle number goes at a fixed y=72 under the title at boardOffsetY.
		textRenderer.drawIcon(g, "Puzzle : "+canvas.levelIndex, canvas.boardOffsetX, 72, 2, 1, 0);

		// All six values are placed at rows 0 to 5 whatever itemCount is. They line up with the
		// labels only when the table's Solved-screen entry lists those six labels in that order.
		// With itemCount 0 the loop body never runs, so no values are drawn.
		for (int i = 0; i < itemCount; i++) {
			// A local, so the Sub Menu and Theme screens keep the field's x=64 for their rows.
			int originX=50;

			canvas.drawDots(g, originX-iconOffsetX, originY+i*rowHeight+iconOffsetY, 0);
			textRenderer.drawIcon(g, texts[screenState][i], originX, originY+i*rowHeight, 2, 0, 0);
			textRenderer.drawIcon(g, ": "+canvas.foundCount, (originX+valueOffset), (originY+0*rowHeight), 2, 0, 3);
			textRenderer.drawIcon(g, ": "+canvas.bonus, (originX+valueOffset), (originY+1*rowHeight), 2, 0, 3);
			textRenderer.drawIcon(g, ": "+canvas.levelScore, (originX+valueOffset), (originY+2*rowHeight), 2, 0, 3);
			textRenderer.drawIcon(g, ": "+canvas.savedRemaining, (originX+valueOffset), (originY+3*rowHeight), 2, 0, 3);
			textRenderer.drawIcon(g, ": "+canvas.lastTotal, (originX+valueOffset), (originY+4*rowHeight), 2, 0, 3);
			textRenderer.drawIcon(g, ": "+canvas.totalScore, (originX+valueOffset), (originY+5*rowHeight), 2, 0, 3);
		}
}

private void drawAlreadySolved(Graphics g)
{
	g.drawImage(canvas.menuBackground, 0, 0, 0);
	g.setColor(0x663300);
	g.fillRect(0, 299, 240, 25);
	g.setColor(0x000000);
	// Both title lines are drawn against boardOffsetY, the second 30 pixels lower. Rows below them
	// start at the originY of 124 that paint sets.
	textRenderer.drawIcon(g, "Puzzle : "+canvas.levelIndex, canvas.boardOffsetX, canvas.boardOffsetY, 3, 1, 0);
	textRenderer.drawIcon(g, "Already Solved", canvas.boardOffsetX, canvas.boardOffsetY + 30, 3, 1, 0);
	for (int i = 0; i < itemCount; i++) {
		textRenderer.drawIcon(g, texts[screenState][i], canvas.boardOffsetX, originY+i*rowHeight, 1, 1, 2);
	}
}

private void drawSubMenu(Graphics g)
{
    g.setColor(0x000000);
    g.drawImage(canvas.menuBackground, 0, 0, 0);
    g.setColor(0x663300);
    g.fillRect(0,299, 240, 25);

    textRenderer.drawIcon(g, "Sub Menu", canvas.boardOffsetX, canvas.boardOffsetY, 3, 1, 0);

    for (int i = 0; i < itemCount; i++) {

        // The volume bars sit on the sound row (row 1). Their bottoms all align at
        // originY+rowHeight+12, and heights are 4, 8 and 12 for volume 1..3. With originY 94
        // and rowHeight 28, every bar ends at y=134.
        if (canvas.soundEnabled) {
            // The bars darken while the sound row is highlighted, so the volume reads as part of
            // the selection.
            if (selectedOption == 1) {
                g.setColor(0x993300);
            } else {
                g.setColor(0x996601);
            }

            // volume bars
            if (canvas.volume == 1) {
                // With originX 64, the three bars start at x=119, 127 and 135. Volume 0 with sound
                // still on draws no bar.
                g.fillRect((originX + 55), (originY + rowHeight + 12 - 4),
                                4, 4);
            } else if (canvas.volume == 2) {
                g.fillRect(originX + 55, originY + rowHeight + 12 - 4,
                        4, 4);
                g.fillRect(originX + 55 + 8, originY + rowHeight + 12 - 8,
                        4, 8);
            } else if (canvas.volume == 3) {
                g.fillRect(originX + 55, originY + rowHeight + 12 - 4,
                                4, 4);
                g.fillRect(originX + 55 + 8, originY + rowHeight + 12 - 8,
                                4, 8);
                g.fillRect(originX+ 55+ 16, originY + rowHeight + 12 - 12,
                                4, 12);
            }

        } else {
            // With sound off, "Off" takes the place of the bars. Its last drawIcon argument is 0
            // when the row is highlighted and 2 otherwise.
            if (selectedOption == 1)
                textRenderer.drawIcon(g, "Off", originX + 50, originY + rowHeight,
                                1, 0, 0);
            else
                textRenderer.drawIcon(g, "Off", originX+ 50, originY + rowHeight,
                                1, 0, 2);
        }
        // The highlighted row gets dots frame 1 and style 3, and the other rows get frame 0 and
        // style 0.
        if (i == selectedOption) {
            canvas.drawDots(g, originX-iconOffsetX, originY+i*rowHeight+iconOffsetY, 1);
            textRenderer.drawIcon(g, texts[screenState][i], originX, originY+i*rowHeight, 2, 0, 3);
        } else {
            canvas.drawDots(g, originX-iconOffsetX, originY+i*rowHeight+iconOffsetY, 0);
            textRenderer.drawIcon(g, texts[screenState][i], originX, originY+i*rowHeight, 2, 0, 0);
        }
   }
}

private void drawThemeSelection(Graphics g)
{
		g.setColor(0x000000);
		// Clears to black before the background image, so any area the image leaves uncovered is
		// black.
		g.fillRect(0, 0, 240, 320);
		g.drawImage(canvas.menuBackground, 0, 0, 0);

		g.setColor(0x663300);
		g.fillRect(0,299, 240, 25);

		textRenderer.drawIcon(g, "Theme Selection", canvas.boardOffsetX, canvas.boardOffsetY, 3, 1, 0);

		for (int i = 0; i < itemCount; i++) {
			// The marker follows themeIndex, not themeSelect, so moving through the list changes
			// no colours until a choice is confirmed.
			if (i == themeIndex) {
				canvas.drawDots(g, originX-iconOffsetX, originY+i*rowHeight+iconOffsetY, 1);
			} else {
				canvas.drawDots(g, originX-iconOffsetX, originY+i*rowHeight+iconOffsetY, 0);
			}
			textRenderer.drawIcon(g, texts[screenState][i], originX, originY+i*rowHeight, 2, 0, 0);
		}
}

/**
 * Nothing is drawn and the blink tick does not advance while levelCompleted or timerEnabled is set.
 * When both showingMessage and hintUsed are set, the board is skipped but the tick still
 * advances. Any exception is printed so that one bad frame does not escape paint.
 */
private void drawPuzzleBoard(Graphics g)
{
	try {
		// gridX and gridY are the top-left corner of cell (1,1) and are used to place cell
		// highlights and the anchor frame.
		int gridX = canvas.initialCursorX, gridY = canvas.initialCursorY;
		int letterY = 61;
		// Horizontal lines start 9 pixels left of the grid, and vertical lines start 6 pixels
		// above it.
		int lineTopY = canvas.initialCursorY - 6;
		int lineLeftX = canvas.initialCursorX - 9;

		if (canvas.levelCompleted || canvas.timerEnabled)
			return;

		if (!canvas.showingMessage || !canvas.hintUsed) {

			if (themeSelect == 0) {
				g.drawImage(canvas.menuBackground, 0, 0, 20);

				// Cell backgrounds are 19x19 at a pitch of cursorSize. Grid lines step by a fixed
				// 20 pixels, so cells and lines line up only when cursorSize is 20, which leaves a
				// 1-pixel gap for each line.
				for (int x = 0; x < canvas.gridHeight; x++) {
					for (int y = 0; y < canvas.gridWidth; y++) {
						g.setColor(0xFBF1DE);
						g.fillRect(20 + x * canvas.cursorSize, 57 + y * canvas.cursorSize, 19, 19);
						g.setClip(0, 0, 240, 320);
					}
				}

				// One more line than there are rows, one per cell border. With 10 rows that gives
				// 11 lines, at initialCursorY, initialCursorY+20 and so on up to
				// initialCursorY+200.
				for (int cross = 0; cross < canvas.gridWidth + 1; cross++) {
					g.setColor(0xFE8C1B);
					g.drawLine(lineLeftX, canvas.initialCursorY + cross * 20, 226, canvas.initialCursorY + cross * 20);
				}

				for (int cross = 0; cross < canvas.gridHeight + 1; cross++) {
					g.setColor(0xFE8C1B);
					g.drawLine(canvas.initialCursorX + cross * 20, lineTopY, canvas.initialCursorX + cross * 20, 263);
				}

				g.setColor(0xC7710E);
				g.fillRect(0, 281, 240, 19);

				g.setColor(0x663300);
				g.fillRect(0, 299, 240, 25);

				// timer
				g.drawImage(canvas.timeOverImage, 202, 30, 20);

				textRenderer.drawIcon(g, "PUZZLE:" + canvas.levelIndex, 24, 34, 0, 0, 5);
				textRenderer.drawIcon(g, "TIME:" + canvas.remainingTime, 140, 34, 0, 0, 5);
			} else if (themeSelect == 1) {
				// Theme 1 draws no cell backgrounds, so its background image shows through the
				// cells.
				g.drawImage(canvas.theme2Image, 0, 0, 20);

				g.setColor(0xA5AA37);
				g.fillRect(0, 281, 240, 19);

				g.setColor(0x404536);
				g.fillRect(0, 299, 240, 25);

				g.drawImage(canvas.watch1Image, 197, 30, 20);
				textRenderer.drawIcon(g, "PUZZLE:" + canvas.levelIndex, 24, 34, 0, 0, 1);
				textRenderer.drawIcon(g, "TIME:" + canvas.remainingTime, 140, 34, 0, 0, 1);

				for (int cross = 0; cross < canvas.gridWidth + 1; cross++) {
					g.setColor(0xBCC086);
					g.drawLine(lineLeftX, canvas.initialCursorY + cross * 20, 226, canvas.initialCursorY + cross * 20);
				}

				for (int cross = 0; cross < canvas.gridHeight + 1; cross++) {
					g.setColor(0xBCC086);
					g.drawLine(canvas.initialCursorX + cross * 20, lineTopY, canvas.initialCursorX + cross * 20, 263);
				}
			} else if (themeSelect == 2) {
				g.drawImage(canvas.theme3Image, 0, 0, 20);

				for (int x = 0; x < canvas.gridHeight; x++) {
					for (int y = 0; y < canvas.gridWidth; y++) {
						g.setColor(0x000066);
						g.fillRect(20 + x * canvas.cursorSize, 57 + y * canvas.cursorSize, 19, 19);
						g.setClip(0, 0, 240, 320);
					}
				}

				g.setColor(0x597CAC);
				g.fillRect(0, 281, 240, 19);

				g.setColor(0x33314D);
				g.fillRect(0, 299, 240, 25);

				g.drawImage(canvas.watch2Image, 197, 30, 20);
				textRenderer.drawIcon(g, "PUZZLE:" + canvas.levelIndex, 24, 34, 0, 0, 1);
				textRenderer.drawIcon(g, "TIME:" + canvas.remainingTime, 140, 34, 0, 0, 1);

				for (int cross = 0; cross < canvas.gridWidth + 1; cross++) {
					g.setColor(0xBCC086);
					g.drawLine(lineLeftX, canvas.initialCursorY + cross * 20, 226, canvas.initialCursorY + cross * 20);
				}

				for (int cross = 0; cross < canvas.gridHeight + 1; cross++) {
					g.setColor(0xBCC086);
					g.drawLine(canvas.initialCursorX + cross * 20, lineTopY, canvas.initialCursorX + cross * 20, 263);
				}
			}

			// letters, with solved cells highlighted
			for (int y = 0; y < canvas.gridHeight; y++) {
				// letterX restarts at 24 on each row and letterY starts at 61. Both advance by
				// cursorSize, so letters follow the same pitch as the cells.
				int letterX = 24;
				for (int x = 0; x < canvas.gridWidth; x++) {
					// A solved cell gets an 18x18 fill inset 2 pixels from its corner, drawn
					// before the letter so the letter stays visible on top.
					if (canvas.solvedCells[y][x]) {
						if (themeSelect == 0) {
							g.setColor(0xFFC855);
						} else if (themeSelect == 1) {
							g.setColor(0x99CC00);
						} else if (themeSelect == 2) {
							g.setColor(0x6A6AFF);
						}
						g.fillRect(gridX + 2 + x * canvas.cursorSize, gridY + 2 + y * canvas.cursorSize, 18, 18);
					}

					// Theme 0 uses glyph table 2 and themes 1 and 2 use table 1. Any other theme
					// draws no letters.
					if (themeSelect == 0)
						CrosswordCanvas.drawLetter(canvas.gridLetters[y][x].charAt(0), canvas.fontTable.tabImages[2], g, letterX, letterY);
					else if (themeSelect == 1 || themeSelect == 2)
						CrosswordCanvas.drawLetter(canvas.gridLetters[y][x].charAt(0), canvas.fontTable.tabImages[1], g, letterX, letterY);

					g.setClip(0, 0, 240, 320);
					g.setColor(0xFFFFFF);
					letterX += canvas.cursorSize;
				}
				letterY += canvas.cursorSize;
			}

			// scrolling word list at the bottom
			canvas.visibleClues = 7;
			// The post-decrement shifts the word list one pixel left on every painted board frame,
			// while clueX takes the value from before the shift.
			canvas.clueX = canvas.scrollX--;
			canvas.clueIndex = canvas.firstWord;
			for (int i = 0; i < canvas.visibleClues; i++) {
				// Indices past the end wrap to 0, so the seven slots cycle through the list. For
				// example, with 5 clues and firstWord 3 the slots show clues 3, 4, 0, 1, 2, 3, 4.
				if (canvas.clueIndex >= canvas.clues.length)
					canvas.clueIndex = 0;
				// Unsolved words are drawn in style 5 and solved words in style 2.
				if (!canvas.solvedClues[canvas.clueIndex])
					textRenderer.drawIcon(g, canvas.clues[canvas.clueIndex], canvas.clueX, 286, 0, 0, 5);
				else
					textRenderer.drawIcon(g, canvas.clues[canvas.clueIndex], canvas.clueX, 286, 0, 0, 2);

				// Each clue starts after the previous clue's width plus scrollGap.
				canvas.clueX = canvas.clueX + PageText.textWidth(canvas.clues[canvas.clueIndex], 2) + canvas.scrollGap;
				canvas.clueIndex++;
			}

			// Frame 1 of the cursor is drawn on every board frame, and the blink only adds frame 0
			// over it.
			CrosswordCanvas.drawFrame(g, canvas.greenLineImage, 21, 21,
					canvas.cursorX, canvas.cursorY, 1);

			// cursorBlinkOn holds the blink phase set at the bottom of this method. The second
			// cursor frame is drawn over the first only in the "on" phase.
			if (canvas.cursorBlinkOn && !canvas.showingMessage && !canvas.hintUsed) {
				g.setClip(0, 0, 240, 320);
				CrosswordCanvas.drawFrame(g, canvas.greenLineImage, 21, 21,
						canvas.cursorX, canvas.cursorY, 0);
				g.setColor(0xBB7090);
			}

			// The first point of a selection stays framed at its cell while the cursor moves on.
			if (canvas.firstPointSet) {
				g.setClip(0, 0, 240, 320);
				// startCol and startRow are 1-based, hence the -1 before scaling to a cell offset.
				CrosswordCanvas.drawFrame(g, canvas.greenLineImage, 21, 21,
						gridX + (canvas.startCol - 1) * canvas.cursorSize, gridY + (canvas.startRow - 1) * canvas.cursorSize, 0);
			}

			if (canvas.firstPointSet && canvas.selectingActive) {
				// The line is black on themes 0 and 1 and white on the dark theme 2.
				if (themeSelect == 0 || themeSelect == 1) {
					g.setColor(0x000000);
					// The drag line runs from the anchor to the centre of the cursor cell,
					// cursorSize/2 in from its corner.
					g.drawLine(canvas.dragX, canvas.dragY, canvas.cursorX + canvas.cursorSize / 2, canvas.cursorY + canvas.cursorSize / 2);
				} else if (themeSelect == 2) {
					g.setColor(0xFFFFFF);
					g.drawLine(canvas.dragX, canvas.dragY, canvas.cursorX + canvas.cursorSize / 2, canvas.cursorY + canvas.cursorSize / 2);
				}
				g.drawLine(canvas.dragX, canvas.dragY, canvas.cursorX + canvas.cursorSize / 2, canvas.cursorY + canvas.cursorSize / 2);
			}
		}

		// cursor blink: on at tick 5, off and reset at tick 10
		animationTick++;
		// The blink is on for ticks 5 to 9 and off for ticks 10 (reset to 0) to 4, so each phase
		// lasts five painted frames.
		if (animationTick == 5)
			canvas.cursorBlinkOn = true;
		else if (animationTick == 10)
		{
			animationTick = 0;
			canvas.cursorBlinkOn = false;
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
}

private void drawBuyScreen(Graphics g)
{
	// Full-screen clip and a white fill, so nothing from the previous screen remains.
	g.setClip(0, 0, 240, 320);
	g.setColor(0xFFFFFF);
	g.fillRect(0, 0, 240, 320);
	g.drawImage(canvas.logoImage, 0, 20, 20);
	g.setColor(0);
	// BOTTOM|HCENTER anchors each line by its bottom centre at x=120. The lines are 20 pixels
	// apart, from y=170 to y=250.
	g.drawString("PRESS \"BUY NOW\" TO", 120, 170, Graphics.BOTTOM | Graphics.HCENTER);
	g.drawString("PURCHASE THE FULL", 120, 190, Graphics.BOTTOM | Graphics.HCENTER);
	g.drawString("VERSION. ACCESS", 120, 210, Graphics.BOTTOM | Graphics.HCENTER);
	g.drawString("REQUIRES WIRELESS", 120, 230, Graphics.BOTTOM | Graphics.HCENTER);
	g.drawString("WEB SERVICE.", 120, 250, Graphics.BOTTOM | Graphics.HCENTER);
	// This screen draws its own soft-key labels in the bottom corners, because drawSoftKeys has no
	// case for BuyScreen.
	g.drawString("BUY NOW", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
	g.drawString("MAIN MENU", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
}

private void drawExitScreen(Graphics g)
{
	g.setColor(0);
	// Black fill first, then the background image over it, as on the Theme screen.
	g.fillRect(0, 0, 240, 320);
	g.drawImage(canvas.menuBackground, 0, 0, 0);
	g.setColor(0x663300);
	g.fillRect(0, 299, 240, 25);
	g.setColor(0);
	textRenderer.drawIcon(g, "Exit", canvas.boardOffsetX, canvas.boardOffsetY, 3, 1, 0);
	for (int i = 0; i < itemCount; i++) {
		textRenderer.drawIcon(g, texts[screenState][i], 120, originY + i * rowHeight, 1, 1, 2);
	}
}

   /**
    * Passes two label indices per screen to canvas.paintSoftKeys. OneWordScreen and BuyScreen
    * reach the default case and get no labels here.
    */
   public final void drawSoftKeys(Graphics g)
   {
      switch (screenState)
      {
         case PuzzleGridScreen:
            canvas.paintSoftKeys(g, 4, 10);
            return;
         case HelpScreen:
            canvas.paintSoftKeys(g, 9, 9);
            return;
         case SolvedScreen:
            canvas.paintSoftKeys(g, 9, 6);
            return;
         case SubMenuScreen:
            canvas.paintSoftKeys(g, 2, 9);
            return;
         case ThemeScreen:
            canvas.paintSoftKeys(g, 2, 8);
            return;
         case ExitScreen:
            canvas.paintSoftKeys(g, 0, 1);
            return;
         case ListScreen:
            canvas.paintSoftKeys(g, 9, 8);
            return;
         case BonusScreen:
            canvas.paintSoftKeys(g, 12, 6);
            return;
         case AlreadySolvedScreen:
            canvas.paintSoftKeys(g, 11, 8);
            return;
         case DifficultyScreen:
            canvas.paintSoftKeys(g, 0, 1);
            return;
         default:
            return;
      }
   }

	public final void onLeftSoftKey()
	{
		switch (screenState) {

		// canBreak is set when the Sub Menu opens from the grid and cleared when the left key's
		// resume option returns to it.
		case PuzzleGridScreen:
			canvas.canBreak=true;
			screenState=SubMenuScreen;
			itemCount = this.countItems(screenState);
			return;
		case HelpScreen:
			return;
		case SolvedScreen:
			return;
		case SubMenuScreen:
			// A break inside this inner switch leaves only the inner switch and runs the playMusic
			// call below. Sound row: volume steps 1..3 with sound on, and from 3 it wraps to
			// 0, which turns sound off and stops the music. Buy option: the music restarts only
			// when sound is on.
			switch (selectedOption) {
			case 0:
				canvas.canBreak=false;
				screenState=PuzzleGridScreen;
				return;
			case 1:
				if (canvas.volume < 3) {
					++canvas.volume;
					canvas.soundEnabled=true;
					break;
				}
				canvas.volume = 0;
				canvas.soundEnabled=false;
				canvas.soundPlayer.stopMusic();
				return;
			case 2:
				screenState = ThemeScreen;
				itemCount = this.countItems(screenState);
				return;
			case 3:
				screenState = BuyScreen;
				if (canvas.soundEnabled) {
					break;
				}
				return;
			default:
				return;
			}
			// Reached only by the two inner breaks: after a volume step up, or after opening the
			// Buy screen with sound on. It restarts the music for the current theme.
			canvas.soundPlayer.playMusic((byte) themeSelect);
			return;
		case ThemeScreen:
			// Opened from the main menu's Options, the theme choice is applied and control returns
			// to the Options menu instead of the Sub Menu.
			if (canvas.paused) {
				CrosswordCanvas.state = CrosswordCanvas.GAME_MENU;
				canvas.gameScreen.currentScreen = PuzzleMenu.OPTIONS;
				canvas.gameScreen.itemCount = canvas.gameScreen.countItems(canvas.gameScreen.currentScreen);
				themeSelect = themeIndex;
				return;
			}
			// Confirming applies themeIndex to themeSelect. Keeping selectedOption at 2 leaves the
			// Theme row highlighted on return to the Sub Menu.
			screenState = SubMenuScreen;
			themeSelect = themeIndex;
			itemCount = this.countItems(screenState);
			selectedOption = 2;
			if (canvas.soundEnabled) {
				canvas.soundPlayer.playMusic((byte) themeSelect);
				return;
			}
			break;
		case ListScreen:
			return;
		case BonusScreen:
			// The left key starts a bonus download: the menu opens at DIFFICULTY with
			// isDownloading set and selection 0, and levelIndex is not advanced.
			curAngle*=2;
			canvas.gameScreen.selIdx = 0;
			canvas.gameScreen.isDownloading = true;
			CrosswordCanvas.state = CrosswordCanvas.GAME_MENU;
			canvas.gameScreen.currentScreen = PuzzleMenu.DIFFICULTY;
			canvas.gameScreen.itemCount = canvas.gameScreen.countItems(canvas.gameScreen.currentScreen);
			canvas.gameScreen.renderer.wrapped = true;
			return;
		case AlreadySolvedScreen:
			// The current item and selection are saved under the current gameScreen index. The
			// right soft key restores them from PUZZLES, so the round trip holds only when
			// gameScreen.currentScreen is PUZZLES at this point.
			canvas.gameScreen.puzzleNumCache[canvas.gameScreen.currentScreen]=canvas.gameScreen.puzzleNum;
			canvas.gameScreen.selIdxCache[canvas.gameScreen.currentScreen]=canvas.gameScreen.selIdx;
			CrosswordCanvas.state = CrosswordCanvas.GAME_MENU;
			canvas.gameScreen.currentScreen = PuzzleMenu.HOWTO;
			canvas.gameScreen.itemCount=canvas.gameScreen.countItems(canvas.gameScreen.currentScreen);
			canvas.textRenderer.wrapped=true;
			canvas.textRenderer.text=canvas.gameScreen.menuData[canvas.gameScreen.currentScreen][0];
			canvas.textRenderer.layout(28,90,212,249,null,0);
			break;
		case BuyScreen:
			// Both values are application properties read through the MIDlet. If a property is
			// absent, getAppProperty returns null and the concatenation inserts the text "null" in
			// its place.
			String url=canvas.midlet.getAppProperty("buyPageURL");
			String waproute="?gid=";
			String gameid=canvas.midlet.getAppProperty("gameId");
			url=url+waproute+gameid;
			System.out.println("url="+url);
			// A failure in launchUrl is only printed. In either outcome screenState stays
			// BuyScreen.
			try{
				canvas.gameScreen.launchUrl(url);
			}catch(Exception e){
				e.printStackTrace();
				return;
			}
			break;
		default:
			break;
		}
	}

	public final void onRightSoftKey()
	{
		switch (screenState) {
		case PuzzleGridScreen:
			try {
				canvas.currentDifficulty = canvas.difficulty;
				// text and underlinedLines must be set before layout, which works from them.
				textRenderer.text = canvas.wordsText;
				// The list shares the solvedClues array, so words solved later show as highlighted
				// without another copy.
				textRenderer.underlinedLines = canvas.solvedClues;
				// The list is laid out within 60,75,180,200, and drawListScreen then paints it as
				// it stands.
				textRenderer.layout(60, 75, 180, 200, null, 0);
				screenState = ListScreen;
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		case HelpScreen:
			return;
		// The right key on the Solved screen goes to the Buy screen.
		case SolvedScreen:
			screenState = BuyScreen;
			return;
		case SubMenuScreen:
			return;
		case ThemeScreen:
			// Cancel leaves themeSelect unchanged. themeIndex keeps the cancelled choice, so the
			// marker sits there when the screen is reopened.
			if (!canvas.paused) {
				screenState = SubMenuScreen;
				itemCount = this.countItems(screenState);
				return;
			}
			CrosswordCanvas.state = CrosswordCanvas.GAME_MENU;
			canvas.gameScreen.currentScreen = PuzzleMenu.OPTIONS;
			canvas.gameScreen.itemCount = canvas.gameScreen.countItems(canvas.gameScreen.currentScreen);
			return;
		case ListScreen:
			screenState = PuzzleGridScreen;
			return;
		case BonusScreen:
			// levelIndex is advanced first, and isSolved then receives the new value minus one.
			// For example, levelIndex 4 becomes 5 and isSolved is asked about 4. On the
			// already-solved path the increment stays and no stats are recorded.
			canvas.levelIndex = canvas.levelIndex + 1;
			if (canvas.isSolved(canvas.levelIndex - 1, canvas.difficulty)) {
				CrosswordCanvas.state = CrosswordCanvas.GAME_SCREENS;
				screenState = AlreadySolvedScreen;
				canvas.levelScreen.itemCount = canvas.levelScreen.countItems(screenState);
				return;
			}
			// recordScore runs before resetLevel, so the stats take the scores as they stand when
			// the Bonus screen is left.
			recordScore();
			curAngle*=2;
			canvas.secondPointSet = false;
			canvas.saveLoaded = false;
			canvas.levelBegin = false;
			canvas.resetLevel(false);
			canvas.hintUsed = false;
			canvas.levelEnded = false;
			canvas.secondPointSet = false;
			screenState = PuzzleGridScreen;
			return;
		case AlreadySolvedScreen:
			CrosswordCanvas.state = CrosswordCanvas.GAME_MENU;
			canvas.gameScreen.currentScreen = PuzzleMenu.PUZZLES;
			canvas.gameScreen.itemCount = canvas.gameScreen.countItems(canvas.gameScreen.currentScreen);
			// Restores the selection saved under the PUZZLES index by the AlreadySolved left-key
			// and select paths.
			canvas.gameScreen.selIdx = canvas.gameScreen.selIdxCache[canvas.gameScreen.currentScreen];
			canvas.gameScreen.puzzleNum = canvas.gameScreen.puzzleNumCache[canvas.gameScreen.currentScreen];
			break;
		case BuyScreen:
			// With sound on, the current track is stopped and track 0 started for the main menu.
			if (canvas.soundEnabled) {
				canvas.soundPlayer.stopMusic();
				canvas.soundPlayer.playMusic((byte) 0);
			}
			CrosswordCanvas.state = CrosswordCanvas.GAME_MENU;
			canvas.gameScreen.currentScreen = PuzzleMenu.MAIN;
			canvas.gameScreen.itemCount = canvas.gameScreen.countItems(canvas.gameScreen.currentScreen);
			// Both selections go back to 0, so the main menu and the next Sub Menu open at their
			// first row.
			canvas.gameScreen.selIdx = 0;
			selectedOption = 0;
			return;
		default:
			break;
		}
	}

	private void moveUp()
    {
        switch (screenState)
        {
            case PuzzleGridScreen:
                // cursorRow and cursorCol run from 1 to 10, and cursorY moves by one cell per
                // step.
                if (canvas.cursorRow > 1) {
                    System.out.println("in up key press----------------");
                    canvas.cursorRow--;
                    canvas.cursorY = canvas.cursorY - canvas.cursorSize;
                    return;
                }
                // Wrapping up from row 1 adds 9 rows to cursorY, since 10*cursorSize - cursorSize
                // = 9*cursorSize. With cursorSize 20 that moves the cursor from initialCursorY to
                // initialCursorY+180. The grid is assumed to be 10x10.
                canvas.cursorRow = 10;
                canvas.cursorY = 10 * canvas.cursorSize + canvas.cursorY - canvas.cursorSize;
                System.out.println("canvas.cursorY----------------" + canvas.cursorY);
                return;
            case HelpScreen:
                return;
            case SolvedScreen:
                return;
            case SubMenuScreen:
                // At the first row the selection wraps to the last. With itemCount 0 the wrap
                // gives -1.
                if (selectedOption > 0)
                {
                    --selectedOption;
                    return;
                }
                selectedOption = itemCount - 1;
                return;
            case ThemeScreen:
                // Same wrap as the Sub Menu, applied to the theme marker rather than the applied
                // theme.
                if (themeIndex > 0)
                {
                    --themeIndex;
                    return;
                }
                themeIndex = itemCount - 1;
                return;
            case ExitScreen:
                return;
            case ListScreen:
                textRenderer.scrollBy(-1);
                break;
            default:
                break;
        }
    }

	private void moveDown()
    {
		switch (screenState) {
			case PuzzleGridScreen:
				// Moving down from row 10 goes back to row 1, mirroring the upward wrap.
				if (canvas.cursorRow < 10) {
					canvas.cursorRow = canvas.cursorRow + 1;
					canvas.cursorY = canvas.cursorY + canvas.cursorSize;
					return;
				}
				// Wrapping down goes back to row 1 at initialCursorY.
				canvas.cursorRow = 1;
				canvas.cursorY = canvas.initialCursorY;
				return;
			case HelpScreen:
				return;
			case SolvedScreen:
				return;
			case SubMenuScreen:
				// At the last row the selection wraps to row 0.
				if (selectedOption < itemCount - 1) {
					++selectedOption;
					return;
				}
				selectedOption = 0;
				return;
			case ThemeScreen:
				if (themeIndex < itemCount - 1) {
					++themeIndex;
					return;
				}
				themeIndex = 0;
				return;
			case ExitScreen:
				return;
			case ListScreen:
				textRenderer.scrollBy(-2);
				break;
			default:
				break;
		}
    }

	private void moveLeft()
	{
		switch(screenState)
		{
			case PuzzleGridScreen:
				// Column moves follow the same 1..10 range and wrapping as rows.
				if (canvas.cursorCol > 1) {
					--canvas.cursorCol;
					canvas.cursorX = canvas.cursorX - canvas.cursorSize;
					return;
				}
				// cursorX wraps to column 10, 9 cells right of initialCursorX, where moveRight wraps from.
				canvas.cursorCol = 10;
				canvas.cursorX = canvas.initialCursorX + 9 * canvas.cursorSize;
				return;
			case HelpScreen:
				return;
			case SolvedScreen:
				return;
			case SubMenuScreen:
				// Left lowers the volume only on the sound row. Starting from 3 the sequence is 2,
				// 1, then 0 with sound off and music stopped. From 0 it wraps to 3 and sound turns
				// back on. Each step that leaves sound on calls playMusic for the current theme.
				if (selectedOption == 1) {
					if (canvas.volume == 0)
					{
						canvas.volume = 3;
						canvas.soundEnabled=true;
						canvas.soundPlayer.playMusic((byte) themeSelect);
						return;
					}
					if (canvas.volume > 1)
					{
						--canvas.volume;
						canvas.soundEnabled=true;
						canvas.soundPlayer.playMusic((byte) themeSelect);
						return;
					}
					canvas.volume = 0;
					canvas.soundEnabled=false;
					canvas.soundPlayer.stopMusic();
				}
				return;
			default:
				break;
		}
	}

    private void moveRight()
    {
		switch(screenState)
		{
			case PuzzleGridScreen:
				// From column 10 the cursor wraps to column 1 at initialCursorX, where moveLeft
				// wraps from.
				if (canvas.cursorCol < 10) {
					++canvas.cursorCol;
					canvas.cursorX = canvas.cursorX + canvas.cursorSize;
					return;
				}
				canvas.cursorCol = 1;
				canvas.cursorX = canvas.initialCursorX;
				return;
			case HelpScreen:
				return;
			case SolvedScreen:
				return;
			case SubMenuScreen:
				if (selectedOption == 1) {
					// Right raises the volume: 0, 1 and 2 step up with sound on and music started,
					// and 3 wraps to 0 with sound off and music stopped.
					if (canvas.volume < 3)
					{
						++canvas.volume;
						canvas.soundEnabled=true;
						canvas.soundPlayer.playMusic((byte) themeSelect);
						return;
					}
					canvas.volume = 0;
					canvas.soundEnabled=false;
					canvas.soundPlayer.stopMusic();
				}
				return;
			default:
				break;
		}
    }

    /**
     * On the grid, select always requests a selection point and clears a pending wordJustFound.
     * The Sub Menu, Theme and AlreadySolved branches repeat the left soft key actions,
     * except that Sub Menu option 0 leaves canBreak unchanged.
     */
    private void fireAction()
    {
        switch (screenState)
        {
            case PuzzleGridScreen:
                // dragging is set on every select in the grid, including the press that only
                // clears wordJustFound.
                canvas.dragging = true;
                if (canvas.wordJustFound) {
                    canvas.wordJustFound = false;
                    return;
                }
                break;
            case HelpScreen:
                return;
            case SolvedScreen:
                return;
            case SubMenuScreen:
                switch (selectedOption) {
                    case 0:
                        screenState = PuzzleGridScreen;
                        return;
                    case 1:
                        // Select on the sound row raises the volume like the left soft key. From 3
                        // it wraps to 0 and stops the music.
                        if (canvas.volume < 3) {
                            ++canvas.volume;
                            canvas.soundEnabled = true;
                            break;
                        }
                        canvas.volume = 0;
                        canvas.soundEnabled = false;
                        canvas.soundPlayer.stopMusic();
                        return;
                    case 2:
                        screenState = ThemeScreen;
                        itemCount = this.countItems(screenState);
                        return;
                    case 3:
                        screenState = BuyScreen;
                        if (canvas.soundEnabled) {
                            break;
                        }
                        return;
                    default:
                        return;
                }
                canvas.soundPlayer.playMusic((byte) themeSelect);
                return;
            case ThemeScreen:
                if (canvas.paused) {
                    CrosswordCanvas.state = CrosswordCanvas.GAME_MENU;
                    canvas.gameScreen.currentScreen = PuzzleMenu.OPTIONS;
                    canvas.gameScreen.itemCount = canvas.gameScreen.countItems(canvas.gameScreen.currentScreen);
                    themeSelect = themeIndex;
                    return;
                }
                screenState = SubMenuScreen;
                themeSelect = themeIndex;
                itemCount = this.countItems(screenState);
                selectedOption = 2;
                if (canvas.soundEnabled) {
                    canvas.soundPlayer.playMusic((byte) themeSelect);
                    return;
                }
                break;
            case ExitScreen:
                return;
            case ListScreen:
                return;
            case BonusScreen:
                return;
            case AlreadySolvedScreen:
                canvas.gameScreen.puzzleNumCache[canvas.gameScreen.currentScreen] = canvas.gameScreen.puzzleNum;
                canvas.gameScreen.selIdxCache[canvas.gameScreen.currentScreen] = canvas.gameScreen.selIdx;
                CrosswordCanvas.state = CrosswordCanvas.GAME_MENU;
                canvas.gameScreen.currentScreen = PuzzleMenu.HOWTO;
                canvas.gameScreen.itemCount = canvas.gameScreen.countItems(canvas.gameScreen.currentScreen);
                canvas.textRenderer.wrapped = true;
                canvas.textRenderer.text = canvas.gameScreen.menuData[canvas.gameScreen.currentScreen][0];
                canvas.textRenderer.layout(28, 90, 212, 249, null, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Counts non-null entries anywhere in the screen's row array. The draw loops read indices 0 to
     * itemCount-1, so all the non-null entries are drawn only when none of them sits after a null.
     * The row array for screen must exist.
     */
    public final int countItems(int screen)
    {
        int itemCount = 0;

        for (int item = 0; item < texts[screen].length; ++item) {
            if (texts[screen][item] != null) {
                ++itemCount;
            }
        }

        return itemCount;
    }

     public final void handleKey(int keyCode)
    {
        switch (keyCode)
        {
            // Each negative key code is handled like the digit key it is paired with here: 5
            // selects and 2, 4, 6, 8 move. On the Help screen, select instead clears the level
            // flags, resets the level and opens the grid.
            case -5:
            case 53:
                if (PuzzleScreens.screenState == HelpScreen)
                {
                    canvas.secondPointSet = false;
                    canvas.saveLoaded = false;
                    canvas.levelBegin = false;
                    canvas.hintUsed = false;
                    canvas.levelEnded = false;
                    canvas.secondPointSet = false;
                    canvas.resetLevel(false);
                    PuzzleScreens.screenState = PuzzleGridScreen;
                    return;
                }
                fireAction();
                return;

            case -4:
            case 54:
                moveRight();
                return;

            case -3:
            case 52:
                moveLeft();
                return;

            case -2:
            case 56:
                moveDown();
                return;

            case -1:
            case 50:
                moveUp();
                return;

            // Key 48 (the 0 key) does nothing on any screen.
            case 48:
                return;

            // diagonal moves on the grid
            case 49:
                // Diagonal keys work only on the grid and, unlike the straight moves, never wrap:
                // a move that would leave rows or columns 1..10 is ignored. Key 49 moves up-left,
                // 51 up-right, 55 down-left and 57 down-right.
                if (PuzzleScreens.screenState == PuzzleGridScreen && canvas.cursorRow > 1 && canvas.cursorCol > 1) {
                    canvas.cursorRow--;
                    canvas.cursorCol--;
                    canvas.cursorY = canvas.cursorY - canvas.cursorSize;
                    canvas.cursorX = canvas.cursorX - canvas.cursorSize;
                }
                return;

            case 51:
                if (PuzzleScreens.screenState == PuzzleGridScreen && canvas.cursorRow > 1 && canvas.cursorCol < 10) {
                    canvas.cursorRow--;
                    canvas.cursorCol++;
                    canvas.cursorY = canvas.cursorY - canvas.cursorSize;
                    canvas.cursorX = canvas.cursorX + canvas.cursorSize;
                }
                return;

            case 55:
                if (PuzzleScreens.screenState == PuzzleGridScreen && canvas.cursorRow < 10 && canvas.cursorCol > 1) {
                    canvas.cursorRow++;
                    canvas.cursorCol--;
                    canvas.cursorY = canvas.cursorY + canvas.cursorSize;
                    canvas.cursorX = canvas.cursorX - canvas.cursorSize;
                }
                return;

            case 57:
                if (PuzzleScreens.screenState == PuzzleGridScreen && canvas.cursorRow < 10 && canvas.cursorCol < 10) {
                    canvas.cursorRow++;
                    canvas.cursorCol++;
                    canvas.cursorY = canvas.cursorY + canvas.cursorSize;
                    canvas.cursorX = canvas.cursorX + canvas.cursorSize;
                }
                return;

            default:
                return;
        }
    }
}
