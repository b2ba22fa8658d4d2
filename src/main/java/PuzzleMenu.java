/*
 * Runs the front-end menus of a 240 by 320 MIDP puzzle game as one state machine keyed on
 * currentScreen. onKeyPressed routes key codes to per-direction handlers and to onSelect. Those
 * handlers, together with onBack, change currentScreen, selIdx, itemCount and the range and puzzle
 * window offsets, and paint then draws the current screen from those same fields. Item labels come
 * from menuData, a table read once in the constructor with one row per screen constant. countItems
 * has to be rerun whenever currentScreen changes, so that itemCount matches the new row. Downloads
 * run the shared PuzzleDownloader on a fresh Thread, and confirming the downloaded-puzzle screen
 * grows the range list and the canvas's per-difficulty solved arrays.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Works closely with CrosswordCanvas. The canvas is read for images, the text renderer, the
 * difficulty name and sound state. It is written when a game, the theme screen or a volume change
 * is started from here.
 */
public final class PuzzleMenu {

    public CrosswordCanvas canvas;
    public PageText renderer;

    /**
     * Sum of the three bestScore entries, recomputed each time STATS is opened from MAIN.
     */
    public int totalScore;
    public boolean bouncingBack = false;
    /**
     * Screen ids. Each is both a currentScreen value and the row index into menuData, and
     * DIFFICULTY and RANGES also index the two back-navigation caches.
     */
    static final int MAIN = 0;
    static final int PLAYSCREEN = 1;
    static final int DIFFICULTY = 2;
    static final int RANGES = 3;
    static final int PUZZLES = 4;
    static final int HOWTO = 5;
    static final int STATS = 6;
    static final int OPTIONS = 7;
    static final int HELP = 8;
    static final int ABOUT = 9;
    static final int EXITCONFIRM = 10;
    static final int WORDLIST = 11;
    static final int TERMS = 12;
    static final int DOWNLOADING = 13;
    static final int PUZZLE_DOWNLOADED = 14;
    static final int FAILED = 15;
    static final int NOT_AVAILABLE = 17;
    static final int COMPLETED = 18;

    public int bounceStep;
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * Decides which draw method paint calls and which branch each key handler takes.
     */
    public int currentScreen;

    /**
     * Highlighted row within the visible list, from 0 to itemCount - 1. On RANGES and PUZZLES it
     * is relative to the scrolled window, not to the full list.
     */
    public int selIdx;
    /**
     * One row of labels per screen constant, and rows may hold null entries that countItems skips.
     */
    public String[][] menuData;
    public String menuFile = "menu.txt";
    private String helpText;
    private String aboutText;
    private String tcText;
    /**
     * Number of non-null labels in the current screen's row, clamped on RANGES to the number of
     * ranges; the draw loops and the wrap logic depend on it.
     */
    public int itemCount;

    /**
     * Set when DIFFICULTY is reached from WORDLIST, so that choosing a difficulty starts a
     * download instead of opening RANGES. It is cleared when PUZZLE_DOWNLOADED is confirmed.
     */
    public boolean isDownloading;
    public Thread downloadWorker;
    public PuzzleDownloader downloader;
    /**
     * drawStats uses this as the difficulty index into the stats arrays and difficultyNames, so it
     * must stay within 0 to 2.
     */
    public int savedScreen;

    /**
     * Layout values that paint overwrites per screen before drawing. A screen that sets none of
     * them keeps whatever the last painted screen left.
     */
    private int listY = 45;
    private int itemSpacing = 24;
    private int marginX = 64;
    private int arrowOffset = 15;
    private int arrowYOffset = 1;
    /**
     * Passed to PageText.drawIcon as the fifth argument for the selected main-menu row, unselected
     * main-menu rows, and list rows respectively.
     */
    public int selectedAnchor = 3;
    public int normalAnchor = 2;
    public int itemAnchor = 2;

    /**
     * First puzzle number of each block of ten, so entry k is 10k + 1, and a label shows it with
     * that value plus 9, e.g. 21 - 30. The array is replaced when the chosen difficulty's puzzle
     * count implies a different number of blocks.
     */
    public int[] puzzleRanges = {1, 11, 21, 31, 41, 51, 61, 71, 81, 91};
    /**
     * Offset of the first visible range row. Row i shows puzzleRanges[rangeIdx + i], so rangeIdx
     * must stay at most puzzleRanges.length - itemCount.
     */
    public int rangeIdx = 0;
    /**
     * Scroll offset of the puzzle list, kept between 0 and 5 by the key handlers and added to
     * puzzleNum and the row index.
     */
    public int puzzleIdx = 0;
    /**
     * First puzzle number of the chosen range, copied from puzzleRanges when a range is selected.
     */
    public int puzzleNum = 1;
    /**
     * 0 to 2. It indexes difficultyNames, the stats arrays and puzzleCounts, and picks which
     * solved array grows after a download.
     */
    public int difficulty = 0;
    public String[] difficultyNames = {
        "Elementary",
        "Intermediate",
        "Expert"
    };
    /**
     * Shown only on STATS. Opening STATS from MAIN points gamesPlayed, gamesWon and totalSolveTime
     * at the stats object's own arrays rather than copying them, so later changes to those arrays
     * show here too.
     */
    public int[] gamesPlayed = {8, 8, 8};
    public int[] gamesWon = {8, 8, 8};
    public int[] totalSolveTime = {8, 8, 8};
    /**
     * Filled in place when STATS is opened. A value of 0 means nothing was solved and is drawn as
     * a dash.
     */
    public int[] avgSolveTime = {8, 8, 8};
    /**
     * drawDownloading shows it modulo 4 as zero to three dots, and this class only reads it.
     */
    public int downloadAnimTick = 0;
    // values saved per screen and restored when going back
    public int[] puzzleNumCache = {0, 0, 0, 0, 0, 0};
    /**
     * Written when leaving DIFFICULTY or RANGES forward and read when coming back, at that
     * screen's constant. puzzleNumCache[DIFFICULTY] holds the difficulty, not a puzzle number.
     */
    public int[] selIdxCache = {0, 0, 0, 0, 0, 0};

    /**
     * Needs canvas.textRenderer ready, because the menu table and the three long texts are read
     * through it here. MAIN opens with row 1 highlighted, the row that leads to PLAYSCREEN.
     */
    public PuzzleMenu(CrosswordCanvas canvas) {
        downloader = new PuzzleDownloader(canvas);
        this.canvas = canvas;
        currentScreen = MAIN;
        selIdx = 1;
        renderer = new PageText(canvas);
        menuData = canvas.textRenderer.readTable(menuFile);
        // menuData must already be loaded, since countItems reads the MAIN row of it.
        itemCount = countItems(currentScreen);

        helpText = canvas.textRenderer.readText("help.txt");
        aboutText = canvas.textRenderer.readText("about.txt");
        tcText = canvas.textRenderer.readText("tc.txt");
        isDownloading = false;
    }

    /**
     * Clears the whole 240 by 320 screen, sets the layout fields the current screen needs, then
     * hands off to that screen's draw method. A currentScreen value with no case leaves only the
     * black fill.
     */
    public final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);

        switch (currentScreen) {
            case MAIN:
                // MAIN sets its own listY and itemSpacing, which other screens change.
                listY = 45;
                itemSpacing = 24;
                drawMainMenu(g);
                break;
            // The screens from here set marginX and listY before drawing. RANGES, PUZZLES, STATS
            // and OPTIONS keep the itemSpacing of whichever screen was painted before them, e.g.
            // 28 after DIFFICULTY.
            case PLAYSCREEN:
                marginX = 64;
                listY = 128;
                itemSpacing = 28;
                drawStartScreen(g);
                break;
            case DIFFICULTY:
                marginX = 64;
                listY = 119;
                itemSpacing = 28;
                drawDifficultyMenu(g);
                break;
            case RANGES:
                marginX = 64;
                listY = 105;
                drawRangeMenu(g);
                break;
            case PUZZLES:
                marginX = 64;
                listY = 105;
                drawPuzzleMenu(g);
                break;
            // HOWTO and the text and message screens draw at fixed coordinates or through the
            // canvas text renderer, so they set no layout field.
            case HOWTO:
                drawHowToPlay(g);
                break;
            case STATS:
                marginX = 45;
                listY = 82;
                drawStats(g);
                break;
            case OPTIONS:
                marginX = 64;
                listY = 135;
                drawOptions(g);
                break;
            case HELP:
                drawHelp(g);
                break;
            case ABOUT:
                drawAbout(g);
                break;
            case EXITCONFIRM:
                drawExitConfirm(g);
                break;
            case WORDLIST:
                drawWordList(g);
                break;
            case TERMS:
                drawTerms(g);
                break;
            case DOWNLOADING:
                drawDownloading(g);
                break;
            case PUZZLE_DOWNLOADED:
                drawPuzzleDownloaded(g);
                break;
            case FAILED:
                drawDownloadFailed(g);
                break;
            case NOT_AVAILABLE:
                drawNotAvailable(g);
                break;
            case COMPLETED:
                drawCompleted(g);
                break;
        }
    }

    /**
     * The middle line uses canvas.difficulty, the name string set on DIFFICULTY, giving for
     * instance all puzzles in Expert.
     */
    private void drawCompleted(Graphics g) {
        g.drawImage(canvas.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        // A strip along the bottom edge from y 299, painted over the background image. Each
        // menu-style screen repeats it.
        g.setColor(102, 51, 0);
        g.fillRect(0, 299, 240, 25);
        renderer.drawIcon(g, "You have completed", 130, 120, 1, 1, 0);
        renderer.drawIcon(g, "all puzzles in " + canvas.difficulty, 130, 140, 1, 1, 0);
        renderer.drawIcon(g, "Download more?", 130, 160, 1, 1, 0);
    }

    private void drawNotAvailable(Graphics g) {
        g.drawImage(canvas.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(102, 51, 0);
        g.fillRect(0, 299, 240, 25);
        renderer.drawIcon(g, "Puzzles not available", 130, 160, 1, 1, 0);
    }

    /**
     * Rows are centred at x 120, each one itemSpacing below the previous. With listY 45 and
     * spacing 24, row 3 sits at y 117.
     */
    private void drawMainMenu(Graphics g) {
        g.drawImage(canvas.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(102, 51, 0);
        g.fillRect(0, 299, 240, 25);

        for (int i = 0; i < itemCount; i++) {
            if (i == selIdx) {
                renderer.drawIcon(g, menuData[currentScreen][i], 120, listY + i * itemSpacing, selectedAnchor, 1, 0);
            } else {
                renderer.drawIcon(g, menuData[currentScreen][i], 120, listY + i * itemSpacing, normalAnchor, 1, 0);
            }
        }
    }

    /**
     * Resets the clip to the full screen before filling it white over paint's black fill, so the
     * fill is not limited by a clip left on g.
     */
    private void drawStartScreen(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(canvas.logoImage, 0, 20, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x000000);
        g.drawString("Play WordHunt Puzzle", 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("START TRAIL", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("MAIN MENU", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Title at canvas.boardOffsetX and boardOffsetY. Each row gets a dot marker 15 pixels left of
     * marginX, drawn with last argument 1 for the selected row and 0 otherwise. The label gets
     * last argument 3 when selected and 0 otherwise.
     */
    private void drawDifficultyMenu(Graphics g) {
        g.drawImage(canvas.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(102, 51, 0);
        g.fillRect(0, 299, 240, 25);
        renderer.drawIcon(g, "Select Difficulty", canvas.boardOffsetX, canvas.boardOffsetY, 3, 1, 0);
        for (int i = 0; i < itemCount; i++) {
            if (i == selIdx) {
                canvas.drawDots(g, marginX - arrowOffset, listY + i * itemSpacing + arrowYOffset, 1);
                renderer.drawIcon(g, menuData[currentScreen][i], marginX, listY + i * itemSpacing, itemAnchor, 0, 3);
            } else {
                canvas.drawDots(g, marginX - arrowOffset, listY + i * itemSpacing + arrowYOffset, 0);
                renderer.drawIcon(g, menuData[currentScreen][i], marginX, listY + i * itemSpacing, itemAnchor, 0, 0);
            }
        }
    }

    /**
     * Shows a window of itemCount ranges starting at rangeIdx, above a line with the chosen
     * difficulty name. itemCount is clamped to puzzleRanges.length before this screen is entered,
     * which keeps rangeIdx + i inside the array.
     */
    private void drawRangeMenu(Graphics g) {
        g.drawImage(canvas.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(102, 51, 0);
        g.fillRect(0, 299, 240, 25);
        renderer.drawIcon(g, "Select Puzzle Range", canvas.boardOffsetX, canvas.boardOffsetY, 3, 1, 0);
        renderer.drawIcon(g, canvas.difficulty, canvas.boardOffsetX, canvas.boardOffsetY + 30, 2, 1, 0);

        for (int i = 0; i < itemCount; i++) {
            if (i == selIdx) {
                canvas.drawDots(g, marginX - arrowOffset, listY + i * itemSpacing + arrowYOffset, 1);
                // Label example: rangeIdx 1 and i 0 read puzzleRanges[1] = 11, giving 11 - 20.
                renderer.drawIcon(g, puzzleRanges[rangeIdx + i] + " - " + (puzzleRanges[rangeIdx + i] + 9), marginX, listY + i * itemSpacing, itemAnchor, 0, 3);
            } else if (i < 1 && rangeIdx == 0) {
                canvas.drawDots(g, marginX - arrowOffset, listY + i * itemSpacing + arrowYOffset, 0);
                renderer.drawIcon(g, puzzleRanges[rangeIdx + i] + " - " + (puzzleRanges[rangeIdx + i] + 9), marginX, listY + i * itemSpacing, itemAnchor, 0, 0);
            } else {
                canvas.drawDots(g, marginX - arrowOffset, listY + i * itemSpacing + arrowYOffset, 0);
                renderer.drawIcon(g, puzzleRanges[rangeIdx + i] + " - " + (puzzleRanges[rangeIdx + i] + 9), marginX, listY + i * itemSpacing, itemAnchor, 0, 4);
            }

            // The one-pixel rows of widths 11 down to 1 stack into an up-pointing triangle over x
            // 105 to 115 and y 90 to 95. It appears once the window has scrolled and the list is
            // longer than the window.
            if (rangeIdx > 0 && puzzleRanges.length > itemCount) {
                g.setColor(102, 51, 0);
                g.fillRect(105, 95, 11, 1);
                g.fillRect(106, 94, 9, 1);
                g.fillRect(107, 93, 7, 1);
                g.fillRect(108, 92, 5, 1);
                g.fillRect(109, 91, 3, 1);
                g.fillRect(110, 90, 1, 1);
            }
            if (puzzleRanges.length > itemCount) {
                // The down triangle at y 245 to 250 appears while a range exists below the
                // highlighted one. For example, 10 ranges with rangeIdx 5 and selIdx 4 give 9,
                // which is not below 9, so it is hidden.
                if (selIdx + rangeIdx < puzzleRanges.length - 1) {
                    g.setColor(102, 51, 0);
                    g.fillRect(105, 245, 11, 1);
                    g.fillRect(106, 246, 9, 1);
                    g.fillRect(107, 247, 7, 1);
                    g.fillRect(108, 248, 5, 1);
                    g.fillRect(109, 249, 3, 1);
                    g.fillRect(110, 250, 1, 1);
                }
            }
        }
    }

    /**
     * Lists itemCount puzzles starting at puzzleNum + puzzleIdx. Each label is the row's menuData
     * text followed by its number, and solved puzzles also get the tick image 70 pixels right of
     * marginX.
     */
    private void drawPuzzleMenu(Graphics g) {
        g.drawImage(canvas.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(102, 51, 0);
        g.fillRect(0, 299, 240, 25);
        renderer.drawIcon(g, "Select Puzzle", canvas.boardOffsetX, canvas.boardOffsetY, 3, 1, 0);
        renderer.drawIcon(g, canvas.difficulty, canvas.boardOffsetX, canvas.boardOffsetY + 30, 2, 1, 0);

        for (int i = 0; i < itemCount; i++) {
            if (i == selIdx) {
                canvas.drawDots(g, marginX - arrowOffset, listY + i * itemSpacing + arrowYOffset, 1);
            } else {
                canvas.drawDots(g, marginX - arrowOffset, listY + i * itemSpacing + arrowYOffset, 0);
            }

            // isSolved receives a number one lower than the label shows. With puzzleNum 11,
            // puzzleIdx 0 and i 2, the row reads 13 and checks 12.
            if (canvas.isSolved(puzzleNum + i - 1 + puzzleIdx, canvas.difficulty)) {
                // The label's last drawIcon argument depends on solved state and on whether
                // puzzleNum exceeds canvas.elementaryCount: 5 or 2 for solved rows, 4 or 0 for
                // unsolved rows.
                if (puzzleNum > canvas.elementaryCount) {
                    renderer.drawIcon(g, menuData[currentScreen][i] + " " + (puzzleNum + i + puzzleIdx), marginX, listY + i * itemSpacing, itemAnchor, 0, 5);
                    g.drawImage(canvas.tickImage, marginX + 70, listY + i * itemSpacing, 0);
                } else {
                    renderer.drawIcon(g, menuData[currentScreen][i] + " " + (puzzleNum + i + puzzleIdx), marginX, listY + i * itemSpacing, itemAnchor, 0, 2);
                    g.drawImage(canvas.tickImage, marginX + 70, listY + i * itemSpacing, 0);
                }
            } else if (puzzleNum > canvas.elementaryCount) {
                renderer.drawIcon(g, menuData[currentScreen][i] + " " + (puzzleNum + i + puzzleIdx), marginX, listY + i * itemSpacing, itemAnchor, 0, 4);
            } else {
                renderer.drawIcon(g, menuData[currentScreen][i] + " " + (puzzleNum + i + puzzleIdx), marginX, listY + i * itemSpacing, itemAnchor, 0, 0);
            }

            // selIdx is capped at itemCount. The down triangle then shows whenever the highlight
            // is inside the list and puzzleIdx has not reached its limit of 5.
            int selectedIndex = selIdx > itemCount ? itemCount : selIdx;
            // The up triangle shows as soon as the list has been scrolled at all.
            if (puzzleIdx > 0) {
                g.setColor(102, 51, 0);
                g.fillRect(105, 95, 11, 1);
                g.fillRect(106, 94, 9, 1);
                g.fillRect(107, 93, 7, 1);
                g.fillRect(108, 92, 5, 1);
                g.fillRect(109, 91, 3, 1);
                g.fillRect(110, 90, 1, 1);
            }
            if (selectedIndex < itemCount && puzzleIdx < 5) {
                g.setColor(102, 51, 0);
                g.fillRect(105, 245, 11, 1);
                g.fillRect(106, 246, 9, 1);
                g.fillRect(107, 247, 7, 1);
                g.fillRect(108, 248, 5, 1);
                g.fillRect(109, 249, 3, 1);
                g.fillRect(110, 250, 1, 1);
            }
        }
    }

    /**
     * The text was assigned and laid out on canvas.textRenderer when leaving PLAYSCREEN. Here it
     * is only drawn, using the same renderer state as the help, about and terms screens.
     */
    private void drawHowToPlay(Graphics g) {
        g.drawImage(canvas.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(102, 51, 0);
        g.fillRect(0, 299, 240, 25);
        renderer.drawIcon(g, "How To Play", canvas.boardOffsetX, canvas.boardOffsetY, 3, 1, 0);
        canvas.textRenderer.paintLines(g, 0);
    }

    private void drawHelp(Graphics g) {
        g.drawImage(canvas.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(102, 51, 0);
        g.fillRect(0, 299, 240, 25);
        renderer.drawIcon(g, "Help", canvas.boardOffsetX, canvas.boardOffsetY, 3, 1, 0);
        canvas.textRenderer.paintLines(g, 0);
    }

    private void drawAbout(Graphics g) {
        g.drawImage(canvas.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(102, 51, 0);
        g.fillRect(0, 299, 240, 25);
        renderer.drawIcon(g, "About", canvas.boardOffsetX, canvas.boardOffsetY, 3, 1, 0);
        g.setColor(255, 0, 0);
        canvas.textRenderer.paintLines(g, 0);
    }

    private void drawTerms(Graphics g) {
        g.drawImage(canvas.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(102, 51, 0);
        g.fillRect(0, 299, 240, 25);
        renderer.drawIcon(g, "Terms & Conditions", canvas.boardOffsetX, canvas.boardOffsetY, 3, 1, 0);
        g.setColor(255, 0, 0);
        canvas.textRenderer.paintLines(g, 0);
    }

    private void drawDownloadFailed(Graphics g) {
        g.drawImage(canvas.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(102, 51, 0);
        g.fillRect(0, 299, 240, 25);
        renderer.drawIcon(g, "Downloading Failed", 130, 160, 1, 1, 0);
    }

    private void drawExitConfirm(Graphics g) {
        g.drawImage(canvas.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(102, 51, 0);
        g.fillRect(0, 299, 240, 25);
        renderer.drawIcon(g, "Exit", canvas.boardOffsetX, canvas.boardOffsetY, 3, 1, 0);
        renderer.drawIcon(g, "Do you want to exit?", 130, 160, 1, 1, 2);
    }

    /**
     * Labels come from the STATS row at x 50 and values are drawn at x 160. The values are matched
     * to labels only by row position: row 0 gamesPlayed, 1 gamesWon, 2 totalSolveTime, 3
     * avgSolveTime and 4 totalScore.
     */
    private void drawStats(Graphics g) {
        g.drawImage(canvas.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(102, 51, 0);
        g.fillRect(0, 299, 240, 25);
        renderer.drawIcon(g, "Game Stats", canvas.boardOffsetX, canvas.boardOffsetY, 3, 1, 0);

        g.setColor(255, 0, 0);
        renderer.drawIcon(g, difficultyNames[savedScreen], 120, canvas.boardOffsetY + 30, 2, 1, 3);

        for (int i = 0; i < itemCount; i++) {
            // With marginX 45 set by paint, the dot sits at x 20. Like the labels, each row is
            // shifted 20 pixels below listY.
            canvas.drawDots(g, marginX - arrowOffset - 10, listY + i * itemSpacing + arrowYOffset + 20, 0);
            renderer.drawIcon(g, menuData[currentScreen][i], 50, listY + 20 + i * itemSpacing, 2, 0, 0);
        }

        renderer.drawIcon(g, ": " + gamesPlayed[savedScreen], 160, listY + 20 + 0 * itemSpacing, 2, 0, 3);
        renderer.drawIcon(g, ": " + gamesWon[savedScreen], 160, listY + 20 + 1 * itemSpacing, 2, 0, 3);
        renderer.drawIcon(g, ": " + totalSolveTime[savedScreen], 160, listY + 20 + 2 * itemSpacing, 2, 0, 3);
        // 0 means no solved games for this difficulty, so a dash is shown instead of a number.
        if (avgSolveTime[savedScreen] == 0) {
            renderer.drawIcon(g, ": - ", 160, listY + 20 + 3 * itemSpacing, 2, 0, 3);
        } else {
            renderer.drawIcon(g, ": " + avgSolveTime[savedScreen], 160, listY + 20 + 3 * itemSpacing, 2, 0, 3);
        }
        renderer.drawIcon(g, ": " + totalScore, 160, listY + 20 + 4 * itemSpacing, 2, 0, 3);

    }

    /**
     * Row 0 is the sound row. With sound on, volume bars follow its label; otherwise the word Off
     * does. Both are drawn at listY, the row 0 position, and their look depends on selIdx being 0.
     */
    private void drawOptions(Graphics g) {
        g.drawImage(canvas.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(102, 51, 0);
        g.fillRect(0, 299, 240, 25);
        renderer.drawIcon(g, "Options", canvas.boardOffsetX, canvas.boardOffsetY, 3, 1, 0);
        g.setColor(0xff0000);

        for (int i = 0; i < itemCount; i++) {
            if (canvas.soundEnabled) {
                // With sound on, volume 1 to 3 draws that many bars, 4, 8 and 12 pixels tall,
                // all bottom-aligned at listY + 12.
                g.setColor(selIdx == 0 ? 0x996601 : 0x993300);

                // volume bars
                if (canvas.volume == 1) {
                    g.fillRect(marginX + 55, listY + 12 - 4, 4, 4);
                } else if (canvas.volume == 2) {
                    g.fillRect(marginX + 55, listY + 12 - 4, 4, 4);
                    g.fillRect(marginX + 55 + 8, listY + 12 - 8, 4, 8);
                } else if (canvas.volume == 3) {
                    g.fillRect(marginX + 55, listY + 12 - 4, 4, 4);
                    g.fillRect(marginX + 55 + 8, listY + 12 - 8, 4, 8);
                    g.fillRect(marginX + 55 + 16, listY + 12 - 12, 4, 12);
                }
            } else {
                // The last argument is 2 while the sound row is highlighted and 0 otherwise.
                renderer.drawIcon(g, "Off", marginX + 50, listY, 1, 0, selIdx == 0 ? 2 : 0);
            }

            if (i == selIdx) {
                canvas.drawDots(g, marginX - arrowOffset, listY + i * itemSpacing + arrowYOffset, 1);
                renderer.drawIcon(g, menuData[currentScreen][i], marginX, listY + i * itemSpacing, itemAnchor, 0, 3);
            } else {
                canvas.drawDots(g, marginX - arrowOffset, listY + i * itemSpacing + arrowYOffset, 0);
                renderer.drawIcon(g, menuData[currentScreen][i], marginX, listY + i * itemSpacing, itemAnchor, 0, 0);
            }
        }
    }

    /**
     * Keeps a running y instead of using listY + i * itemSpacing, because an entry containing '|'
     * takes an extra 16 pixels. For example, with listY 45 and spacing 24, a split first entry
     * pushes the second row from 69 to 85.
     */
    private void drawWordList(Graphics g) {
        g.drawImage(canvas.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(102, 51, 0);
        g.fillRect(0, 299, 240, 25);
        int y = listY;
        for (int i = 0; i < itemCount; i++) {
            if (i == selIdx) {
                canvas.drawDots(g, marginX - arrowOffset - 30, y + arrowYOffset, 1);
                // an entry containing '|' is drawn on two lines
                if (menuData[currentScreen][i].indexOf('|') != -1) {
                    // Only the first '|' splits an entry; any later '|' stays in the second line.
                    // Both halves start at marginX - 30.
                    int pipeIdx = menuData[currentScreen][i].indexOf('|');
                    renderer.drawIcon(g, menuData[currentScreen][i].substring(0, pipeIdx), marginX - 30, y, itemAnchor, 0, 3);
                    y += 16;
                    renderer.drawIcon(g, menuData[currentScreen][i].substring(pipeIdx + 1), marginX - 30, y, itemAnchor, 0, 3);
                } else {
                    renderer.drawIcon(g, menuData[currentScreen][i], marginX - 30, y, itemAnchor, 0, 3);
                }
            } else {
                canvas.drawDots(g, marginX - arrowOffset - 30, y + arrowYOffset, 0);
                if (menuData[currentScreen][i].indexOf('|') != -1) {
                    int pipeIdx = menuData[currentScreen][i].indexOf('|');
                    renderer.drawIcon(g, menuData[currentScreen][i].substring(0, pipeIdx), marginX - 30, y, itemAnchor, 0, 0);
                    y += 16;
                    renderer.drawIcon(g, menuData[currentScreen][i].substring(pipeIdx + 1), marginX - 30, y, itemAnchor, 0, 0);
                } else {
                    renderer.drawIcon(g, menuData[currentScreen][i], marginX - 30, y, itemAnchor, 0, 0);
                }
            }
            y += itemSpacing;
        }
    }

    /**
     * downloadAnimTick % 4 gives zero to three dot pairs. A tick of 6 adds two, drawn to the right
     * of the word as " . .".
     */
    private void drawDownloading(Graphics g) {
        g.drawImage(canvas.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(102, 51, 0);
        g.fillRect(0, 299, 240, 25);
        g.setColor(255, 255, 255);
        String dots = "";
        for (int i = 0; i < downloadAnimTick % 4; ++i) {
            dots = dots + " .";
        }
        renderer.drawIcon(g, "Downloading", 120, 160, 1, 1, 0);
        renderer.drawIcon(g, dots, 160, 160, 1, 0, 0);
    }

    /**
     * Counts the non-null entries in the given screen's menuData row. The draw loops then read
     * indexes 0 to itemCount - 1 of that row.
     */
    public final int countItems(int screen) {
        int count = 0;
        for (int i = 0; i < menuData[screen].length; i++) {
            if (menuData[screen][i] != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Acts on the highlighted row of the current screen. Most branches set currentScreen and
     * recount itemCount for it, and the next paint draws the new state.
     */
    public final void onSelect() {
        switch (currentScreen) {
            case MAIN: {
                switch (selIdx) {
                    case 0:
                        // The URL is the buyPageURL application property plus "?gid=" plus the
                        // gameId property. A property that is absent comes back as null, and
                        // StringBuffer appends it as the text null.
                        String url = new StringBuffer().append(((MIDlet) canvas.midlet).getAppProperty("buyPageURL")).append("?gid=").append(((MIDlet) canvas.midlet).getAppProperty("gameId")).toString();
                        System.out.println(new StringBuffer().append("url=").append(url).toString());
                        // If platformRequest throws, launchUrl never reaches the shutdown calls,
                        // so the app stays on MAIN after the stack trace is printed.
                        try {
                            launchUrl(url);
                        } catch (ConnectionNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 1:
                        currentScreen = PLAYSCREEN;
                        itemCount = countItems(currentScreen);
                        break;
                    // Help text is assigned and laid out before paint needs it. drawHelp only
                    // draws the lines already prepared.
                    case 2: {
                        currentScreen = HELP;
                        canvas.textRenderer.wrapped = true;
                        canvas.textRenderer.text = helpText;
                        canvas.textRenderer.layout(28, 75, 180, 220, null, 0);
                        break;
                    }
                    case 3:
                        currentScreen = OPTIONS;
                        itemCount = countItems(currentScreen);
                        selIdx = 0;
                        break;
                    // Takes the stats arrays by reference. For each difficulty, totalScore adds
                    // bestScore, and avgSolveTime becomes attempts divided by solved with integer
                    // division, e.g. 25 / 4 = 6. A solved count of 0 gives 0 instead of a division
                    // by zero.
                    case 4: {
                        gamesPlayed = canvas.midlet.stats.solved;
                        gamesWon = canvas.midlet.stats.bestScore;
                        totalSolveTime = canvas.midlet.stats.bestTime;
                        totalScore = 0;
                        for (int i = 0; i < 3; i++) {
                            totalScore += canvas.midlet.stats.bestScore[i];
                            if (gamesPlayed[i] != 0) {
                                avgSolveTime[i] = canvas.midlet.stats.attempts[i] / gamesPlayed[i];
                            } else {
                                avgSolveTime[i] = 0;
                            }
                        }
                        currentScreen = STATS;
                        itemCount = countItems(currentScreen);
                        break;
                    }
                    case 5:
                        currentScreen = ABOUT;
                        canvas.textRenderer.wrapped = true;
                        canvas.textRenderer.text = aboutText;
                        canvas.textRenderer.layout(58, 75, 170, 220, null, 0);
                        break;
                    case 6:
                        currentScreen = EXITCONFIRM;
                        break;
                }
                break;
            }
            case PLAYSCREEN:
                // currentScreen is switched before the lookup, so the how-to text is
                // menuData[HOWTO][0] and not an entry from the PLAYSCREEN row.
                canvas.textRenderer.wrapped = true;
                currentScreen = HOWTO;
                canvas.textRenderer.text = menuData[currentScreen][0];
                canvas.textRenderer.layout(28, 80, 180, 220, null, 0);
                break;
            case DIFFICULTY: {
                // Maps the highlighted row to both the canvas name string, used in later titles,
                // and the numeric index used for stats and ranges.
                if (selIdx == 0) {
                    canvas.difficulty = "Elementary";
                    difficulty = 0;
                } else if (selIdx == 1) {
                    canvas.difficulty = "Intermediate";
                    difficulty = 1;
                } else if (selIdx == 2) {
                    canvas.difficulty = "Expert";
                    difficulty = 2;
                }

                // Normal path: the difficulty and highlighted row are cached under DIFFICULTY for
                // onBack, then the range list is rebuilt and RANGES opens on its first row.
                if (!isDownloading) {
                    puzzleNumCache[currentScreen] = difficulty;
                    selIdxCache[currentScreen] = selIdx;

                    // Example: 25 puzzles give 1 + 26 / 10 = 3 blocks, starting at 1, 11 and 21. A
                    // count of 0 still gives one block.
                    int numRanges = 1 + (canvas.midlet.stats.puzzleCounts[difficulty] + 1) / 10;

                    // The array is replaced only when the block count differs, since both the
                    // initial and the rebuilt arrays follow 10k + 1.
                    if (numRanges != puzzleRanges.length) {
                        int[] ranges = new int[numRanges];
                        for (int i = 0; i < ranges.length; i++) {
                            ranges[i] = i * 10 + 1;
                        }
                        puzzleRanges = null;
                        puzzleRanges = ranges;
                    }
                    currentScreen = RANGES;
                    itemCount = countItems(currentScreen);
                    // Clamping keeps rangeIdx + i inside puzzleRanges when there are fewer blocks
                    // than menu rows.
                    if (itemCount > puzzleRanges.length) {
                        itemCount = puzzleRanges.length;
                    }
                    puzzleNum = 0;
                    selIdx = 0;
                } else {
                    // Download path: the shared downloader is reset, then run on a new Thread,
                    // since a Java Thread cannot be started twice. repaint followed by
                    // serviceRepaints makes the DOWNLOADING screen paint before this method
                    // returns.
                    puzzleNumCache[currentScreen] = difficulty;
                    selIdxCache[currentScreen] = selIdx;
                    downloader.reset();
                    downloadWorker = new Thread(downloader);
                    downloadWorker.start();
                    currentScreen = DOWNLOADING;
                    canvas.repaint();
                    canvas.serviceRepaints();
                }
                break;
            }
            // Caches puzzleNum and selIdx under RANGES for onBack, then takes the chosen block's
            // first number. For example, rangeIdx 2 and selIdx 1 give 31. PUZZLES then opens with
            // its window and highlight at the top.
            case RANGES: {
                puzzleNumCache[currentScreen] = puzzleNum;
                selIdxCache[currentScreen] = selIdx;
                puzzleNum = puzzleRanges[rangeIdx + selIdx];
                currentScreen = PUZZLES;
                itemCount = countItems(currentScreen);
                selIdx = 0;
                puzzleIdx = 0;
                break;
            }
            // Hands control to the game. The global canvas state and the puzzle-screen state are
            // switched, and levelIndex and saveLoaded are set before resetLevel(false) runs.
            case HOWTO:
                CrosswordCanvas.state = CrosswordCanvas.GAME_SCREENS;
                canvas.levelIndex = 1;
                canvas.saveLoaded = false;
                canvas.resetLevel(false);
                PuzzleScreens.screenState = PuzzleScreens.PuzzleGridScreen;
                break;
            case STATS:
            case HELP:
            case ABOUT:
                break;
            case OPTIONS: {
                switch (selIdx) {
                    // Selecting the sound row cycles the volume 0, 1, 2, 3 and back to 0,
                    // restarting music at each non-zero step and stopping it at 0, as the right
                    // key does.
                    case 0:
                        if (canvas.volume < 3) {
                            canvas.volume++;
                            canvas.soundEnabled = true;
                            canvas.soundPlayer.playMusic((byte) 0);
                        } else {
                            canvas.volume = 0;
                            canvas.soundEnabled = false;
                            canvas.soundPlayer.stopMusic();
                        }
                        break;
                    // Pauses the canvas and opens the theme screen. screenState is set before it
                    // is passed to countItems.
                    case 1:
                        canvas.paused = true;
                        CrosswordCanvas.state = CrosswordCanvas.GAME_SCREENS;
                        PuzzleScreens.screenState = PuzzleScreens.ThemeScreen;
                        // screenState is set before countItems, which is passed it.
                        canvas.levelScreen.itemCount = canvas.levelScreen.countItems(PuzzleScreens.screenState);
                        break;
                }
                break;
            }
            // Confirming exit shuts down through destroyApp(false) and notifyDestroyed.
            case EXITCONFIRM: {
                canvas.midlet.destroyApp(false);
                canvas.midlet.notifyDestroyed();
                break;
            }
            case TERMS: {
                break;
            }
            // Row 0 reuses DIFFICULTY with isDownloading set, so the next difficulty choice starts
            // a download. Row 1 lays out the terms text for TERMS.
            case WORDLIST: {
                switch (selIdx) {
                    case 0:
                        currentScreen = DIFFICULTY;
                        itemCount = countItems(currentScreen);
                        isDownloading = true;
                        break;
                    case 1:
                        currentScreen = TERMS;
                        canvas.textRenderer.wrapped = true;
                        canvas.textRenderer.text = tcText;
                        canvas.textRenderer.layout(28, 75, 180, 220, null, 0);
                        break;
                }
                break;
            }
            case FAILED:
            case NOT_AVAILABLE:
            case DOWNLOADING:
                break;
            // Rebuilds the ranges from the chosen difficulty's new puzzle count and grows that
            // difficulty's solved array by ten, copying the old flags and leaving the new slots at
            // 0. RANGES then opens with the window at the end of the list and its last row
            // highlighted.
            case PUZZLE_DOWNLOADED: {
                isDownloading = false;
                int numRanges = 1 + (canvas.midlet.stats.puzzleCounts[difficulty] + 1) / 10;
                int[] ranges = new int[numRanges];
                for (int i = 0; i < ranges.length; i++) {
                    ranges[i] = i * 10 + 1;
                }
                // make room for the ten new puzzles
                if (difficulty == 0) {
                    byte[] solved = new byte[canvas.elementarySolved.length + 10];
                    System.arraycopy(canvas.elementarySolved, 0, solved, 0, canvas.elementarySolved.length);
                    canvas.elementarySolved = solved;
                } else if (difficulty == 1) {
                    byte[] solved = new byte[canvas.intermediateSolved.length + 10];
                    System.arraycopy(canvas.intermediateSolved, 0, solved, 0, canvas.intermediateSolved.length);
                    canvas.intermediateSolved = solved;
                } else if (difficulty == 2) {
                    byte[] solved = new byte[canvas.expertSolved.length + 10];
                    System.arraycopy(canvas.expertSolved, 0, solved, 0, canvas.expertSolved.length);
                    canvas.expertSolved = solved;
                }
                puzzleRanges = null;
                puzzleRanges = ranges;
                currentScreen = RANGES;
                itemCount = countItems(currentScreen);
                if (itemCount > puzzleRanges.length) {
                    itemCount = puzzleRanges.length;
                }
                // For example, 4 blocks and 5 menu rows give itemCount 4, selIdx 3 and rangeIdx 0;
                // 7 blocks and 5 rows give selIdx 4 and rangeIdx 2.
                selIdx = itemCount - 1;
                rangeIdx = puzzleRanges.length - itemCount;
                // Takes back the puzzleNum cached when RANGES was last left forward, or the
                // initial 0 if that never happened.
                puzzleNum = puzzleNumCache[currentScreen];
                break;
            }
            case COMPLETED: {
                selIdx = 0;
                downloader.reset();
                downloadWorker = new Thread(downloader);
                downloadWorker.start();
                currentScreen = DOWNLOADING;
                canvas.repaint();
                canvas.serviceRepaints();
            }
        }
    }

    /**
     * Moves one level up. Cases that break fall through to the itemCount recount at the end; cases
     * that return either set itemCount themselves or leave the screen unchanged.
     */
    public final void onBack() {
        switch (currentScreen) {
            case MAIN:
                currentScreen = EXITCONFIRM;
                break;

            // DOWNLOADING cancels the worker, then runs on without a break, through the empty
            // NOT_AVAILABLE case into the COMPLETED code. All three screens land on MAIN with row
            // 1 highlighted.
            case DOWNLOADING: {
                downloader.cancel();
            }
            case NOT_AVAILABLE: {
            }
            case COMPLETED: {
                selIdx = 1;
                currentScreen = MAIN;
                break;
            }
            case FAILED: {
                selIdx = 1;
                currentScreen = MAIN;
                break;
            }
            // Back is ignored here, so this screen is left only through onSelect.
            case PUZZLE_DOWNLOADED:
                return;
            case DIFFICULTY:
            case WORDLIST:
            case PLAYSCREEN:
                currentScreen = MAIN;
                selIdx = 1;
                break;
            case HOWTO: {
                currentScreen = PLAYSCREEN;
                selIdx = 1;
                break;
            }
            // Restores the difficulty and row cached under DIFFICULTY. rangeIdx is reset so that
            // the next RANGES visit starts at the top of the list.
            case RANGES:
                currentScreen = DIFFICULTY;
                itemCount = countItems(currentScreen);
                rangeIdx = 0;
                difficulty = puzzleNumCache[currentScreen];
                selIdx = selIdxCache[currentScreen];
                return;
            // Restores the RANGES row and the puzzleNum cached when the range was chosen. rangeIdx
            // is kept, so the window reappears where it was.
            case PUZZLES:
                currentScreen = RANGES;
                itemCount = countItems(currentScreen);
                if (itemCount > puzzleRanges.length) {
                    itemCount = puzzleRanges.length;
                }
                selIdx = selIdxCache[currentScreen];
                puzzleNum = puzzleNumCache[currentScreen];
                return;
            case STATS:
            case HELP:
            case ABOUT:
            case EXITCONFIRM:
                currentScreen = MAIN;
                break;
            case TERMS:
                currentScreen = WORDLIST;
                itemCount = countItems(currentScreen);
                selIdx = 1;
                return;
            // Unpauses the canvas and returns to MAIN with row 3 highlighted, the row that opens
            // OPTIONS. Here itemCount is counted from the MAIN row directly, since the method
            // returns before the shared recount.
            case OPTIONS:
                canvas.paused = false;
                itemCount = countItems(MAIN);
                currentScreen = MAIN;
                selIdx = 3;
                return;
            default:
                return;
        }
        itemCount = countItems(currentScreen);
    }

    /**
     * The fire key and the select path share one handler, onSelect.
     */
    private void onFireKey() {
        onSelect();
    }

    /**
     * MAIN and DIFFICULTY wrap from the top row to the bottom. RANGES and PUZZLES scroll their
     * window instead when on the top row, stopping at offset 0. The text screens scroll the canvas
     * text renderer.
     */
    private void onUpKey() {
        switch (currentScreen) {
            case MAIN:
                if (selIdx > 0) {
                    selIdx--;
                } else {
                    selIdx = itemCount - 1;
                }
                break;

            case DIFFICULTY:
                // Wrap example: selIdx 0 with 3 rows gives 2. difficulty follows the highlight.
                selIdx = (selIdx > 0 ? selIdx : itemCount) - 1;
                difficulty = selIdx;
                break;
            case RANGES:
                if (selIdx > 0) {
                    selIdx--;
                } else {
                    selIdx = 0;
                    if (rangeIdx > 0) {
                        rangeIdx--;
                    }
                }
                break;
            case PUZZLES:
                if (selIdx > 0) {
                    selIdx--;
                } else {
                    selIdx = 0;
                    if (puzzleIdx > 0) {
                        puzzleIdx--;
                    }
                }
                break;
            case FAILED:
                break;
            case NOT_AVAILABLE:
                break;
            case DOWNLOADING:
                break;
            case PLAYSCREEN:
                break;
            case HOWTO:
                break;
            case HELP:
                canvas.textRenderer.scrollBy(-1);
                break;
            case STATS:
                break;
            case ABOUT:
                canvas.textRenderer.scrollBy(-1);
                break;
            case EXITCONFIRM:
                break;
            case TERMS:
                canvas.textRenderer.scrollBy(-1);
                break;
        }
    }

    /**
     * MAIN, OPTIONS, DIFFICULTY and WORDLIST wrap from the last row to row 0. On the last row,
     * RANGES scrolls until rangeIdx reaches puzzleRanges.length - itemCount, and PUZZLES scrolls
     * until puzzleIdx reaches 5.
     */
    private void onDownKey() {
        switch (currentScreen) {
            case MAIN:
            case OPTIONS:
            case DIFFICULTY:
            case WORDLIST:
                if (selIdx < itemCount - 1) {
                    selIdx++;
                } else {
                    selIdx = 0;
                }
                break;
            case RANGES:
                if (selIdx < itemCount - 1) {
                    selIdx++;
                } else {
                    selIdx = itemCount - 1;
                    // This bound keeps the bottom row at the last range. For example, 10 ranges
                    // and 5 rows let rangeIdx reach 5, showing 51 - 60 through 91 - 100.
                    if (rangeIdx < puzzleRanges.length - itemCount) {
                        rangeIdx++;
                    }
                }
                break;
            case PUZZLES:
                if (selIdx < itemCount - 1) {
                    selIdx++;
                } else {
                    selIdx = itemCount - 1;
                    if (puzzleIdx < 5) {
                        puzzleIdx++;
                    }
                }
                break;
            case FAILED:
                break;
            case NOT_AVAILABLE:
                break;
            case DOWNLOADING:
                break;
            case PLAYSCREEN:
                break;
            case HOWTO:
                break;
            case HELP:
                canvas.textRenderer.scrollBy(-2);
                break;
            case STATS:
                break;
            case ABOUT:
                canvas.textRenderer.scrollBy(-2);
                break;
            case EXITCONFIRM:
                break;
            case TERMS:
                canvas.textRenderer.scrollBy(-2);
                break;
        }
    }

    /**
     * On the sound row, steps the volume 0, 1, 2, 3 and back to 0. Music is restarted at each
     * non-zero level and stopped at 0.
     */
    private void onRightKey() {
        switch (currentScreen) {
            case MAIN:
                break;
            case RANGES:
                break;
            case OPTIONS: {
                if (selIdx == 0) {
                    if (canvas.volume < 3) {
                        canvas.volume++;
                        canvas.soundEnabled = true;
                        canvas.soundPlayer.playMusic((byte) 0);
                    } else {
                        canvas.volume = 0;
                        canvas.soundEnabled = false;
                        canvas.soundPlayer.stopMusic();
                    }
                }
                break;
            }

        }
    }

    /**
     * On the sound row, steps the volume the other way: 3, 2, 1, 0 and back to 3. Music plays at
     * every non-zero level and stops at 0.
     */
    private void onLeftKey() {
        switch (currentScreen) {
            case MAIN:
                break;
            case RANGES:
                break;
            case OPTIONS: {
                if (selIdx == 0) {
                    if (canvas.volume == 0) {
                        canvas.volume = 3;
                        canvas.soundEnabled = true;
                        canvas.soundPlayer.playMusic((byte) 0);
                    } else if (canvas.volume > 1) {
                        canvas.volume--;
                        canvas.soundEnabled = true;
                        canvas.soundPlayer.playMusic((byte) 0);
                    } else {
                        canvas.volume = 0;
                        canvas.soundEnabled = false;
                        canvas.soundPlayer.stopMusic();
                    }
                }
                break;
            }

        }
    }

    /**
     * Each screen passes its own pair of codes to canvas.paintSoftKeys. PLAYSCREEN has no case, so
     * no soft keys are drawn for it here.
     */
    public final void drawSoftKeys(Graphics g) {
        switch (currentScreen) {
            case MAIN: {
                canvas.paintSoftKeys(g, 2, 3);
                break;
            }
            case EXITCONFIRM: {
                canvas.paintSoftKeys(g, 0, 1);
                break;
            }
            case WORDLIST: {
                canvas.paintSoftKeys(g, 2, 8);
                break;
            }
            case DIFFICULTY:
            case RANGES:
            case PUZZLES:
            case OPTIONS:
            case HOWTO: {
                canvas.paintSoftKeys(g, 13, 8);
                break;
            }
            case ABOUT:
            case HELP:
            case STATS: {
                canvas.paintSoftKeys(g, 9, 8);
                break;
            }
            case TERMS: {
                canvas.paintSoftKeys(g, 9, 8);
                break;
            }
            case DOWNLOADING: {
                canvas.paintSoftKeys(g, 9, 7);
                break;
            }
            case FAILED: {
                canvas.paintSoftKeys(g, 9, 8);
                break;
            }
            case NOT_AVAILABLE: {
                canvas.paintSoftKeys(g, 9, 8);
                break;
            }
            case PUZZLE_DOWNLOADED: {
                canvas.paintSoftKeys(g, 6, 9);
                break;
            }
            case COMPLETED: {
                canvas.paintSoftKeys(g, 0, 1);
                break;
            }
        }
    }

    private void drawPuzzleDownloaded(Graphics g) {
        g.drawImage(canvas.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(102, 51, 0);
        g.fillRect(0, 299, 240, 25);
        renderer.drawIcon(g, "Puzzle Downloaded", 130, 160, 1, 1, 0);
    }

    /**
     * Each direction accepts two codes: a negative key code and the MIDP code of a numeric key.
     * These are 50 for 2 (up), 56 for 8 (down), 53 for 5 (select), 52 for 4 (left) and 54 for 6
     * (right). onBack is not reached from here.
     */
    public final void onKeyPressed(int key) {
        switch (key) {
            case -1:
            case 50: {
                onUpKey();
                break;
            }
            case -2:
            case 56: {
                onDownKey();
                break;
            }
            case -5:
            case 53: {
                onFireKey();
                break;
            }
            case -3:
            case 52: {
                onLeftKey();
                break;
            }
            case -4:
            case 54: {
                onRightKey();
                break;
            }
        }
    }

    /**
     * Asks the platform to handle url, then calls destroyApp(true) and notifyDestroyed whatever
     * platformRequest returned. An exception from platformRequest skips both shutdown calls and
     * reaches the caller.
     */
    public final boolean launchUrl(String url) throws ConnectionNotFoundException {
        boolean retVal = ((MIDlet) canvas.midlet).platformRequest(url);
        canvas.midlet.destroyApp(true);
        ((MIDlet) canvas.midlet).notifyDestroyed();
        return retVal;
    }
}
