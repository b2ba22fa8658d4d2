/*
 * Lays out and draws scrollable text for the owning canvas using bitmap font strip images. Text
 * comes from '~'-terminated resources through readText or readTable and is assigned to text.
 * layout then wraps it by turning chosen spaces into '|' separators, splits it into lines, and
 * sizes the scrollbar from the number of hidden lines. paintLines draws the lines from topLine
 * through drawIcon and drawStyledText, which cut each glyph out of a strip image using the static
 * offset and width tables of the chosen style, while scrollBy moves topLine and the thumb
 * together. layout must run before paintLines or scrollBy so that lines, visibleLines and the
 * scrollbar match the current text.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageText {
  /**
   * Canvas that supplies the strip images, the bullet images and the levelScreen theme state read
   * while drawing.
   */
  public CrosswordCanvas owner;

  /**
   * Pixel height of a glyph cell and of a line; layout and drawStyledText set it to 12, 14, 16 or
   * 19 for styles 0 to 3.
   */
  public int charHeight = 12;

  public int anchor = 0;

  /**
   * Index in lines of the first line drawn; layout resets it to 0 and scrollBy keeps it between 0
   * and lineCount - visibleLines.
   */
  public int topLine;

  public boolean wrapped;

  /**
   * Number of lines that fit in boxHeight at charHeight + lineGap pixels each.
   */
  public int visibleLines;

  public int boxHeight = 0;

  /**
   * Wrapped lines of text without their '|' separators, rebuilt by each layout call.
   */
  public Vector lines = new Vector(1);

  public int x;

  public int y;

  /**
   * Text to lay out; layout writes it back with every chosen wrap point replaced by '|'.
   */
  public String text = " ";

  public int lineGap = 5;

  /**
   * Current glyph metrics: entry k is the x position of glyph k in the strip image, and the same
   * entry of charWidths is its width. drawStyledText swaps in the per-style tables, and because
   * both fields are static, every instance and textWidth sees the last style drawn.
   */
  public static int[] charOffsets = { 0, 2, 4, 7, 12, 14, 16, 17, 20, 24, 26, 30, 34, 39, 43, 47, 51, 55, 59, 64, 69, 74, 79, 84, 87, 92, 96, 97, 99, 103, 104, 111, 115, 120, 125, 130, 133, 136, 139, 143, 148, 157, 162, 167, 171, 175, 182, 186, 191, 196, 200, 204, 210, 215, 218, 222, 226, 229, 236, 241, 247, 251, 257, 261, 265, 268, 273, 280, 289, 294, 299, 303, 309, 310, 310 };

  public static int[] charWidths = { 2, 2, 3, 5, 2, 2, 1, 3, 4, 2, 4, 4, 5, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 3, 5, 4, 1, 2, 4, 1, 7, 4, 5, 5, 5, 3, 3, 3, 4, 5, 9, 5, 5, 4, 4, 7, 4, 5, 5, 4, 4, 6, 5, 3, 4, 4, 3, 7, 5, 6, 4, 6, 4, 4, 3, 5, 7, 9, 5, 5, 4, 6, 1, 1, 1 };

  public int lineCount;

  /**
   * Per-line underline flags indexed like lines; a null or shorter array means the remaining lines
   * are not underlined.
   */
  public boolean[] underlinedLines;

  /**
   * Set by paintLines before each line and cleared by drawStyledText once it has drawn that line's
   * underline.
   */
  public boolean underlined;

  public static int[] size3Offsets;

  public static int[] size3Widths;

  public static int[] size2Offsets;

  public static int[] size2Widths;

  public static int[] size1Offsets;

  public static int[] size1Widths;

  public static int[] size0Offsets;

  public static int[] size0Widths;

  /**
   * Clip rectangle saved by saveClip and reapplied by restoreClip around each glyph.
   */
  public int clipX;

  public int clipY;

  public int clipWidth;

  public int clipHeight;

  /**
   * Scrollbar track rectangle.
   */
  public int trackX;

  public int trackY;

  public int trackWidth;

  public int trackHeight;

  /**
   * Scrollbar thumb rectangle; thumbY moves by scrollStep for each line scrolled.
   */
  public int thumbX;

  public int thumbY;

  public int thumbWidth;

  public int thumbHeight;

  /**
   * Pixels the thumb moves per line, computed by layout.
   */
  public int scrollStep;

  static {
    int[] extraOffsets = { 0, 5, 10, 15, 22, 24, 29, 31, 38, 47, 51, 59, 67, 75, 83, 91, 99, 107, 115, 124, 133, 141, 150, 159, 164, 173, 180, 182, 188, 195, 197, 210, 217, 226, 235, 244, 249, 255, 260, 267, 275, 287, 295, 303, 310, 317, 328, 336, 346, 355, 361, 367, 379, 388, 390, 396, 405, 411, 424, 433, 444, 451, 463, 470, 477, 485, 493, 503, 516, 525, 534, 543, 555, 558, 560, 569, 577, 579, 581, 586, 594, 603, 605, 605 };
    int[] extraWidths = { 5, 5, 5, 7, 2, 5, 2, 7, 9, 4, 8, 8, 8, 8, 8, 8, 8, 8, 9, 9, 8, 9, 9, 5, 9, 7, 2, 6, 7, 2, 13, 7, 9, 9, 9, 5, 6, 5, 7, 8, 12, 8, 8, 7, 7, 11, 8, 10, 9, 6, 6, 12, 9, 2, 6, 9, 6, 13, 9, 11, 7, 12, 7, 7, 8, 8, 10, 13, 9, 9, 9, 12, 3, 2, 9, 8, 2, 2, 5, 8, 9, 2, 12, 12 };
    // Metric tables for styles 3 down to 0: entry k of an Offsets table is the x position of glyph
    // k in that style's strip image, and entry k of the matching Widths table is its width.
    size3Offsets = new int[] { 0, 7, 14, 23, 34, 39, 51, 59, 65, 76, 84, 95, 106, 118, 129, 140, 151, 162, 173, 184, 195, 205, 216, 227, 235, 246, 256, 261, 268, 278, 283, 298, 308, 319, 330, 341, 349, 359, 367, 377, 388, 403, 414, 425, 436, 447, 460, 472, 485, 498, 510, 522, 536, 549, 554, 564, 577, 588, 603, 616, 630, 642, 656, 669, 682, 693, 706, 719, 738, 753, 766, 779, 798, 804, 809, 822, 833, 838, 843, 863, 850, 877, 882, 882 };
    size3Widths = new int[] { 7, 7, 9, 11, 5, 12, 8, 5, 11, 8, 11, 11, 12, 11, 11, 11, 11, 11, 11, 11, 10, 11, 11, 8, 11, 10, 5, 7, 10, 5, 15, 10, 11, 11, 11, 8, 10, 8, 10, 11, 15, 11, 11, 11, 11, 13, 12, 13, 13, 12, 12, 14, 13, 5, 10, 13, 11, 15, 13, 14, 12, 14, 13, 13, 11, 13, 13, 19, 15, 13, 13, 19, 6, 5, 13, 11, 5, 5, 7, 13, 13, 5, 16, 12 };
    size2Offsets = new int[] { 0, 3, 8, 13, 22, 27, 36, 40, 46, 54, 59, 67, 75, 83, 91, 99, 107, 115, 123, 131, 139, 146, 154, 161, 167, 175, 183, 185, 189, 196, 198, 210, 218, 226, 234, 242, 248, 255, 260, 268, 275, 288, 295, 304, 312, 321, 332, 342, 352, 362, 371, 379, 390, 400, 402, 410, 420, 428, 439, 449, 460, 469, 480, 491, 500, 510, 520, 531, 544, 553, 563, 572, 588, 592, 594, 604, 612, 614, 617, 624, 634, 646, 649, 649 };
    size2Widths = new int[] { 4, 4, 5, 8, 2, 5, 2, 5, 8, 5, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 7, 8, 7, 6, 8, 8, 2, 4, 7, 2, 12, 8, 8, 8, 8, 6, 7, 5, 8, 7, 13, 7, 9, 7, 8, 11, 10, 10, 10, 9, 8, 11, 10, 2, 8, 10, 8, 11, 10, 11, 9, 11, 11, 9, 10, 10, 11, 13, 9, 10, 9, 16, 3, 2, 10, 7, 2, 2, 6, 9, 11, 2, 14, 4 };
    size1Offsets = new int[] { 0, 3, 7, 12, 21, 26, 32, 37, 43, 50, 54, 61, 68, 75, 82, 90, 97, 104, 111, 118, 125, 131, 138, 145, 150, 157, 164, 166, 170, 176, 178, 188, 195, 202, 209, 216, 221, 227, 232, 239, 246, 257, 263, 270, 275, 282, 291, 299, 307, 315, 322, 329, 338, 346, 348, 355, 363, 370, 381, 389, 398, 405, 414, 423, 430, 438, 446, 455, 468, 475, 483, 491, 506, 511, 514, 521, 530, 534, 537, 543, 552, 562, 565, 565 };
    size1Widths = new int[] { 3, 3, 5, 8, 2, 5, 2, 4, 7, 4, 7, 7, 7, 7, 8, 7, 7, 7, 7, 7, 6, 7, 7, 5, 7, 7, 2, 4, 6, 2, 10, 7, 7, 7, 7, 5, 6, 5, 7, 7, 11, 6, 7, 5, 7, 9, 8, 8, 8, 7, 7, 9, 8, 2, 7, 8, 7, 11, 8, 9, 7, 9, 9, 7, 8, 8, 9, 13, 7, 8, 8, 14, 3, 2, 6, 7, 2, 2, 5, 8, 9, 2, 8, 8 };
    size0Offsets = new int[] { 0, 3, 6, 10, 17, 21, 28, 32, 36, 42, 46, 52, 58, 64, 70, 76, 82, 88, 94, 100, 106, 112, 118, 124, 130, 136, 142, 144, 147, 153, 155, 165, 171, 177, 183, 189, 193, 199, 203, 209, 216, 225, 231, 238, 243, 250, 257, 264, 271, 278, 284, 289, 296, 303, 305, 311, 318, 324, 333, 340, 348, 355, 363, 371, 378, 384, 391, 400, 413, 420, 428, 434, 445, 448, 451, 458, 464, 467, 470, 475, 482, 491, 494, 494 };
    size0Widths = new int[] { 3, 3, 3, 6, 2, 4, 2, 3, 6, 4, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 5, 6, 6, 2, 3, 6, 2, 10, 6, 6, 6, 6, 4, 6, 4, 6, 7, 9, 6, 7, 5, 6, 7, 7, 7, 7, 6, 5, 7, 7, 2, 6, 7, 6, 9, 7, 8, 7, 8, 8, 7, 6, 7, 9, 13, 7, 8, 6, 11, 3, 2, 6, 5, 2, 2, 5, 7, 8, 2, 8, 8 };
  }

  public PageText(CrosswordCanvas owner) {
    // Initial scrollbar geometry; layout replaces it through resetScrollbar, which uses a narrower
    // thumb.
    trackX = 216;
    trackY = 64;
    trackWidth = 8;
    trackHeight = 218;
    thumbX = 214;
    thumbY = 64;
    thumbWidth = 12;
    thumbHeight = 5;
    scrollStep = 5;
    this.owner = owner;
  }

  public final String readText(String name) {
    String str = "";
    try {
      // The leading '/' makes the name an absolute classpath resource path.
      DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/" + name));
      StringBuffer buffer = new StringBuffer();
      // Each byte read is widened to one char, so the resource is taken as single-byte text.
      char c;
      // the resource text ends at the first '~'
      while ((c = (char) stream.read()) != '~')
        buffer.append(c);
      // If an IOException occurs, str is never assigned and the method returns the empty initial
      // value.
      str = buffer.toString().trim();
      stream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return str;
  }

  /**
   * Reads a resource into a table: sections separated by '%' become rows, and the non-blank
   * newline-terminated lines of each section become that row's cells. The resource is read twice,
   * once to size the array and once to fill it.
   */
  public final String[][] readTable(String name) {
    try {
      int rows = 1;
      int lineIndex = 0;
      int maxLines = 0;
      DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/" + name));
      StringBuffer buffer = new StringBuffer();
      char c;
      // first pass: count the '%'-separated sections and the lines per section
      while ((c = (char) stream.read()) != '~') {
        if (c == '%') {
          rows++;
          lineIndex = 0;
          // The byte following '%' is discarded unread in both passes, so each section starts
          // after it.
          stream.read();
        } else if (c == '\n') {
          lineIndex++;
          if (lineIndex > maxLines) {
            maxLines = lineIndex;
            // A later section lowers its count by one each time it sets a new maximum, so it needs
            // n - 1 slots for n newlines. Example: first section 3 newlines gives 3; a second
            // section with 5 newlines reaches 4 and ends at 4.
            if (rows > 1)
              maxLines--;
          }
        }
      }
      // Cells that no line fills stay null.
      String[][] table = new String[rows][maxLines];
      stream.close();
      stream = new DataInputStream(getClass().getResourceAsStream("/" + name));
      int row = 0;
      lineIndex = 0;
      while ((c = (char) stream.read()) != '~')
        switch (c) {
        case '\n':
          // A blank line leaves the buffer empty and takes no cell; text after the last '\n'
          // before '~' is never stored.
          if (buffer.length() > 0) {
            table[row][lineIndex] = buffer.toString().trim();
            lineIndex++;
            buffer.delete(0, buffer.length());
          }
          break;
        // The buffer is not cleared here, so characters after a section's last newline are
        // prefixed to the next row's first cell.
        case '%':
          row++;
          lineIndex = 0;
          stream.read();
          break;
        default:
          buffer.append(c);
        }
      stream.close();
      return table;
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Returned only when an IOException was thrown.
    return null;
  }

  /**
   * Wraps text to width pixels, then fills lines, visibleLines, lineCount and the scrollbar
   * geometry. With font null it measures using the bitmap tables of the given style; otherwise it
   * uses font.charWidth and ignores style.
   */
  public final void layout(int left, int top, int width, int height, Font font, int style) {
    this.topLine = 0;
    // breaks holds the break candidates on the current line, with lastBreak indexing the newest
    // one (-1 for none); there is at most one per character, so text.length() slots suffice.
    int[] breaks = new int[this.text.length()];
    int lastBreak = -1;
    int start = 0;
    int lineWidth = 0;
    char[] chars = this.text.toCharArray();
    this.boxHeight = height;
    // Provisional value; it is computed again after the loop because the style cases change
    // charHeight.
    this.visibleLines = (height / (this.charHeight + this.lineGap));
    this.x = left;
    this.y = top;
    for (int i = 0; i < chars.length; i++) {
      if (font == null) {
        int glyph = glyphIndex(chars[i]);
        // Spaces are measured with the style-0 table whatever the style, plus 1 pixel of spacing.
        if (chars[i] == ' ') {
          lastBreak++;
          breaks[lastBreak] = i;
          lineWidth += size0Widths[glyph] + 1;
        } else if ((chars.length >= i + 3) && (chars[i] == '<') && (chars[(i + 1)] == 'B') && (chars[(i + 2)] == '>')) {
          i += 2;
          lastBreak++;
          breaks[lastBreak] = i;
          lineWidth = 0;
        } else if (chars[i] == '|') {
          lineWidth = 0;
          lastBreak = -1;
        } else {
          // Styles 1 to 3 use their own table; style 3 adds no 1-pixel spacing. Any other style
          // adds no width.
          switch (style) {
          case 3:
            lineWidth += size3Widths[glyph];
            this.charHeight = 19;
            break;
          case 2:
            lineWidth += size2Widths[glyph] + 1;
            this.charHeight = 16;
            break;
          case 1:
            lineWidth += size1Widths[glyph] + 1;
            this.charHeight = 14;
            break;
          case 0:
            lineWidth += size0Widths[glyph] + 1;
            this.charHeight = 12;
          }
        }
      } else {
        // With a font, '|' is also recorded as a candidate and its own charWidth is added after
        // the width reset.
        if ((chars[i] == ' ') || (chars[i] == '|')) {
          if (chars[i] == '|')
            lineWidth = 0;
          lastBreak++;
          breaks[lastBreak] = i;
        } else if (chars[i] == '`') {
          // The backquote is replaced in the text itself, so lines show an apostrophe.
          chars[i] = '\'';
        }
        lineWidth += font.charWidth(chars[i]);
      }
      // too wide: turn the last break position into a line break and continue from there. A
      // word with no break before it on its line is left wider than the box.
      if ((lineWidth > width) && (lastBreak >= 0)) {
        lineWidth = 0;
        chars[breaks[lastBreak]] = '|';
        // The loop's i++ resumes just after the new break, so the rest of the word is measured
        // again on the fresh line.
        i = breaks[lastBreak];
        lastBreak = -1;
      }
    }
    // text now carries every inserted '|', so running layout again keeps these breaks.
    this.text = new String(chars);
    this.lines.removeAllElements();
    for (int i = 0; i < chars.length; i++) {
      if (chars[i] == '|') {
        this.lines.addElement(this.text.substring(start, i));
        start = i + 1;
      }
    }
    // The segment after the last '|' is always added, so lines has at least one entry even for
    // empty text.
    this.lines.addElement(this.text.substring(start));
    this.lineCount = this.lines.size();
    this.visibleLines = (height / (this.charHeight + this.lineGap));
    int hiddenLines = this.lineCount - this.visibleLines;
    resetScrollbar();
    // Example: 30 lines with 12 visible leaves 18 hidden; (218 - 1) / 18 = 12, capped at 5, so the
    // thumb moves 5 px per line. With 10 or fewer hidden lines the step is 10.
    this.scrollStep = (hiddenLines > 10 ? Math.min(5, (this.trackHeight - 1) / hiddenLines) : 10);
    // The thumb shrinks by the total travel: 218 - 5 * 18 = 128. At the last scroll position its
    // bottom, 64 + 90 + 128, meets the track's bottom at 282.
    this.thumbHeight = (this.trackHeight - this.scrollStep * hiddenLines);
  }

  /**
   * Draws up to visibleLines lines from topLine downward, each through drawIcon with style 0, and
   * adds the scrollbar only when some lines are hidden. align 1 centres each line on x, align 0
   * starts it at x, and other values draw no text.
   */
  public final void paintLines(Graphics graphics, int align) {
    int offsetY = 0;
    // The counters are bytes, so line indices are taken modulo the byte range.
    byte line = (byte) this.topLine;
    byte drawn = 0;
    while ((line < this.lines.size()) && (drawn < this.visibleLines)) {
      String str = (String) this.lines.elementAt(line);
      // A line whose top would fall within 10 px of the box bottom is skipped, and offsetY stops
      // growing, so every later line is skipped too.
      if (offsetY < this.boxHeight - 10) {
        this.underlined = ((this.underlinedLines != null) && (line < this.underlinedLines.length) && this.underlinedLines[line]);
        // On the list screen with a non-zero theme, variant 1 selects buttonImages[1]; otherwise
        // variant 0 selects buttonImages[0].
        if ((PuzzleScreens.screenState == PuzzleScreens.ListScreen) && (this.owner.levelScreen.themeSelect != 0)) {
          if (align == 1)
            drawIcon(graphics, str, this.x, this.y + offsetY, 0, 1, 1);
          else if (align == 0)
            drawIcon(graphics, str, this.x, this.y + offsetY, 0, 0, 1);
        } else if (align == 1) {
          drawIcon(graphics, str, this.x, this.y + offsetY, 0, 1, 0);
        } else if (align == 0) {
          drawIcon(graphics, str, this.x, this.y + offsetY, 0, 0, 0);
        }
        offsetY += this.charHeight + this.lineGap;
      }
      line++;
      drawn++;
    }
    if (this.lineCount > this.visibleLines)
      drawScrollbar(graphics);
  }

  /**
   * Picks the strip image for the style and variant from owner.fontTable. Combinations not listed
   * draw nothing. For style 1, variants 2 and 3 use images 3 and 2.
   */
  public final void drawIcon(Graphics graphics, String str, int left, int top, int style, int align, int variant) {
    // The last argument of each drawStyledText call equals style, which there selects the matching
    // metric tables and line height.
    switch (style) {
    case 0:
      switch (variant) {
      case 0:
        drawStyledText(this.owner.fontTable.buttonImages[0], align, graphics, left, top, str, 0);
        break;
      case 1:
        drawStyledText(this.owner.fontTable.buttonImages[1], align, graphics, left, top, str, 0);
        break;
      case 4:
        drawStyledText(this.owner.fontTable.buttonImages[4], align, graphics, left, top, str, 0);
        break;
      case 2:
        drawStyledText(this.owner.fontTable.buttonImages[2], align, graphics, left, top, str, 0);
        break;
      case 3:
        drawStyledText(this.owner.fontTable.buttonImages[3], align, graphics, left, top, str, 0);
        break;
      case 5:
        drawStyledText(this.owner.fontTable.buttonImages[5], align, graphics, left, top, str, 0);
      }
      break;
    case 1:
      switch (variant) {
      case 0:
        drawStyledText(this.owner.fontTable.frameImages[0], align, graphics, left, top, str, 1);
        break;
      case 1:
        drawStyledText(this.owner.fontTable.frameImages[1], align, graphics, left, top, str, 1);
        break;
      case 3:
        drawStyledText(this.owner.fontTable.frameImages[2], align, graphics, left, top, str, 1);
        break;
      case 2:
        drawStyledText(this.owner.fontTable.frameImages[3], align, graphics, left, top, str, 1);
      }
      break;
    case 2:
      switch (variant) {
      case 0:
        drawStyledText(this.owner.fontTable.tabImages[0], align, graphics, left, top, str, 2);
        break;
      case 1:
        drawStyledText(this.owner.fontTable.tabImages[1], align, graphics, left, top, str, 2);
        break;
      case 4:
        drawStyledText(this.owner.fontTable.tabImages[4], align, graphics, left, top, str, 2);
        break;
      case 2:
        drawStyledText(this.owner.fontTable.tabImages[2], align, graphics, left, top, str, 2);
        break;
      case 3:
        drawStyledText(this.owner.fontTable.tabImages[3], align, graphics, left, top, str, 2);
        break;
      case 5:
        drawStyledText(this.owner.fontTable.tabImages[5], align, graphics, left, top, str, 2);
      }
      break;
    case 3:
      switch (variant) {
      case 0:
        drawStyledText(this.owner.fontTable.logoImages[0], align, graphics, left, top, str, 3);
      }
    }
  }

  /**
   * Sums glyph widths from the static charWidths, plus 1 px per glyph except in style 3. Example
   * with the style-0 table: "ab" maps to glyphs 18 and 19, each 6 wide, giving 7 + 7 = 14.
   */
  public static int textWidth(String str, int style) {
    int width = 0;
    for (int i = 0; i < str.length(); i++) {
      int glyph;
      if ((glyph = glyphIndex(str.charAt(i))) >= 0)
        if (style == 3)
          width += charWidths[glyph];
        else
          width += charWidths[glyph] + 1;
    }
    return width;
  }

  /**
   * Draws one line of text from a font strip image, with an optional bullet and underline. style
   * picks the metric tables and charHeight; align 1 centres the text on left.
   */
  private void drawStyledText(Image image, int align, Graphics graphics, int left, int top, String str, int style) {
    try {
      // Swapping the static tables here also changes what textWidth and later draws use, until
      // another style is drawn.
      switch (style) {
      case 0:
        charOffsets = size0Offsets;
        charWidths = size0Widths;
        this.charHeight = 12;
        break;
      case 1:
        charOffsets = size1Offsets;
        charWidths = size1Widths;
        this.charHeight = 14;
        break;
      case 2:
        charOffsets = size2Offsets;
        charWidths = size2Widths;
        this.charHeight = 16;
        break;
      case 3:
        charOffsets = size3Offsets;
        charWidths = size3Widths;
        this.charHeight = 19;
      }
      boolean bold = false;
      // Everything before the marker is dropped and the '>' is kept. The draw loop maps '>' to no
      // glyph and skips it, but textWidth measures it as a space.
      if (str.indexOf("<B>") != -1) {
        str = str.substring(str.indexOf("<B>") + 2);
        bold = true;
      }
      saveClip(graphics);
      int width = textWidth(str, style);
      // Example: a width of 40 moves the start 22 px left.
      if (align == 1)
        left -= (width >> 1) + 2;
      int startX = left;
      if (bold) {
        if ((PuzzleScreens.screenState == PuzzleScreens.ListScreen) && (this.owner.levelScreen.themeSelect != 0)) {
          if (this.owner.levelScreen.themeSelect == 1)
            graphics.drawImage(this.owner.jungleBulletImage, left - 15 - 1, top, 20);
          else if (this.owner.levelScreen.themeSelect == 2)
            graphics.drawImage(this.owner.galaxyBulletImage, left - 15 - 1, top, 20);
        } else {
          // The clip limits the dots image to an 11 x 11 cell; the saved clip is restored before
          // the first glyph is drawn.
          graphics.setClip(left - 15, top, 11, 11);
          graphics.drawImage(this.owner.dotsImage, left - 15 - 1, top, 20);
        }
      }
      // each glyph is cut out of the font strip image by clipping to its cell
      for (int i = 0; i < str.length(); i++) {
        char c = str.charAt(i);
        int glyph = -1;
        // Uses the same index mapping as glyphIndex, except that unmapped characters get -1 and
        // are skipped without advancing.
        if ((c >= '(') && (c <= '9'))
          glyph = c - '(';
        if ((c >= 'a') && (c <= 'z'))
          glyph = c - 'a' + 18;
        if ((c >= '@') && (c <= '['))
          glyph = c - '@' + 44;
        if (c == '@')
          glyph = 71;
        if (c == '`')
          glyph = 72;
        if (c == ':')
          glyph = 73;
        if (c == '#')
          glyph = 74;
        if (c == '$')
          glyph = 75;
        if (c == ';')
          glyph = 76;
        if (c == '\'')
          glyph = 77;
        if (c == '"')
          glyph = 78;
        if (c == '_')
          glyph = 79;
        if (c == '&')
          glyph = 80;
        if (c == '!')
          glyph = 81;
        if (c == '%')
          glyph = 82;
        if (c == ' ')
          glyph = 83;
        if (c == '?')
          glyph = 44;
        if (glyph < 0)
          continue;
        // A space draws nothing and only advances by its width.
        if (glyph == 83) {
          if (style == 3)
            left += charWidths[glyph];
          else
            left += charWidths[glyph] + 1;
          continue;
        }
        // Restoring first and then calling clipRect intersects the two clips, so each glyph is cut
        // to its own cell inside the caller's clip.
        restoreClip(graphics);
        if (glyph >= 0) {
          // In style 3, '&' is drawn from the cell before its own index.
          if ((c == '&') && (style == 3)) {
            graphics.clipRect(left, top, charWidths[(glyph - 1)], this.charHeight);
            graphics.drawImage(image, left - charOffsets[(glyph - 1)], top, 20);
          } else if (c == '.') {
            graphics.clipRect(left, top - 2, charWidths[glyph], this.charHeight);
            graphics.drawImage(image, left - charOffsets[glyph], top - 2, 20);
          } else {
            graphics.clipRect(left, top, charWidths[glyph], this.charHeight);
            // Anchor 20 is TOP | LEFT; shifting the image left by the glyph's offset places that
            // glyph's column at left.
            graphics.drawImage(image, left - charOffsets[glyph], top, 20);
          }
          if (style == 3)
            left += charWidths[glyph];
          else
            left += charWidths[glyph] + 1;
        }
      }
      restoreClip(graphics);
      // The underline is a 2-px bar from 20 px before the text to 10 px after it; its colour
      // depends on the screen and theme.
      if (this.underlined) {
        if (PuzzleScreens.screenState != PuzzleScreens.ListScreen) {
          graphics.setColor(6501122);
          graphics.fillRect(startX - 20, top + 4 - 1, textWidth(str, style) + 20 + 10, 2);
          this.underlined = false;
        } else if (this.owner.levelScreen.themeSelect == 0) {
          graphics.setColor(6501122);
          graphics.fillRect(startX - 20, top + 4 - 1, textWidth(str, style) + 20 + 10, 2);
          this.underlined = false;
        } else if (this.owner.levelScreen.themeSelect == 1) {
          graphics.setColor(71, 102, 60);
          graphics.fillRect(startX - 20, top + 4 - 1, textWidth(str, style) + 20 + 10, 2);
          this.underlined = false;
        } else {
          graphics.setColor(0, 177, 236);
          graphics.fillRect(startX - 20, top + 4 - 1, textWidth(str, style) + 20 + 10, 2);
          this.underlined = false;
        }
      }
    } catch (Exception e) {
      // Any exception, for example from an index outside the tables, ends the line's drawing with
      // a stack trace.
      e.printStackTrace();
    }
  }

  /**
   * Stores the caller's clip in the instance fields so that restoreClip can reapply it.
   */
  private void saveClip(Graphics graphics) {
    this.clipX = graphics.getClipX();
    this.clipY = graphics.getClipY();
    this.clipWidth = graphics.getClipWidth();
    this.clipHeight = graphics.getClipHeight();
  }

  private void restoreClip(Graphics graphics) {
    graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
  }

  /**
   * Maps a character to its index in the metric tables, returning 83 (the space) for characters
   * without a case, so they measure as a space.
   */
  private static int glyphIndex(char ch) {
    int i = 83;
    if ((ch >= '(') && (ch <= '9'))
      i = ch - '(';
    if ((ch >= 'a') && (ch <= 'z'))
      i = ch - 'a' + 18;
    if ((ch >= '@') && (ch <= '['))
      i = ch - '@' + 44;
    if (ch == '@')
      i = 71;
    if (ch == '`')
      i = 72;
    if (ch == ':')
      i = 73;
    if (ch == ';')
      i = 76;
    if (ch == '\'')
      i = 77;
    if (ch == '"')
      i = 78;
    if (ch == '_')
      i = 79;
    if (ch == '&')
      i = 80;
    if (ch == '!')
      i = 81;
    if (ch == '%')
      i = 82;
    if (ch == ' ')
      i = 83;
    if (ch == '$')
      i = 75;
    if (ch == '#')
      i = 74;
    if (ch == '?')
      i = 44;
    return i;
  }

  /**
   * Resets the track and the thumb to the top of the track before layout sizes the thumb.
   */
  private void resetScrollbar() {
    this.trackX = 216;
    this.trackY = 64;
    this.trackWidth = 8;
    this.trackHeight = 218;
    this.thumbX = 216;
    this.thumbY = 64;
    this.thumbWidth = 8;
    this.thumbHeight = 5;
  }

  /**
   * Fills and outlines the track, then fills and outlines the thumb over it.
   */
  private void drawScrollbar(Graphics graphics) {
    graphics.setColor(10053120);
    graphics.fillRect(this.trackX, this.trackY, this.trackWidth, this.trackHeight);
    graphics.setColor(16764006);
    graphics.drawRect(this.trackX, this.trackY, this.trackWidth, this.trackHeight);
    graphics.setColor(6697728);
    graphics.fillRect(this.thumbX, this.thumbY, this.thumbWidth, this.thumbHeight);
    graphics.setColor(16764006);
    graphics.drawRect(this.thumbX, this.thumbY, this.thumbWidth, this.thumbHeight);
  }

  /**
   * direction -1 scrolls up one line and -2 scrolls down one line; other values are ignored. Each
   * step moves the thumb by scrollStep, so at the limits topLine is 0 or lineCount - visibleLines.
   */
  public final void scrollBy(int direction) {
    switch (direction) {
    case -1:
      if (this.topLine > 0) {
        this.topLine -= 1;
        this.thumbY -= this.scrollStep;
      }
      break;
    case -2:
      if (this.topLine < this.lineCount - this.visibleLines) {
        this.topLine += 1;
        this.thumbY += this.scrollStep;
      }
      break;
    }
  }
}
