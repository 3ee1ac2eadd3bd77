// Stand-in for Nokia's com.nokia.mid.ui.FullCanvas, which the phone itself supplies and no
// registry serves: a Canvas in full-screen mode, so the whole screen is the game's and the soft
// keys reach keyPressed as -6 and -7.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's class, addCommand here does not throw IllegalStateException.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
