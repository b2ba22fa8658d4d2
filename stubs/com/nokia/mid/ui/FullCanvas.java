// Stand-in for the Nokia UI API class (no registry serves it): a plain full-screen Canvas.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
}
