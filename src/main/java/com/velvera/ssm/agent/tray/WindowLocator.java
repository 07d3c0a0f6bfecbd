/*
 * Computes where to put a tray popup of a given size. The popup is centred horizontally on the
 * click, with its bottom edge at the click, and is then pulled back inside the usable screen area.
 */
package com.velvera.ssm.agent.tray;

import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import com.velvera.ssm.common.Pair;

/**
 * Places the tray window next to the point clicked on the tray icon, inside the screen's usable area.
 */
public final class WindowLocator {

    private WindowLocator() {
    }

    public static Pair<Integer, Integer> getLocation(MouseEvent aEvent, int aWidth, int aHeight) {
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(
                GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration());
        int x = aEvent.getXOnScreen() - aWidth / 2;
        int y = aEvent.getYOnScreen() - aHeight;
        // The upper limit keeps the right edge on screen. The lower limit is applied last, so it
        // wins when the window is wider than the screen. E.g. a click at x 1900 with width 300 on
        // a 1920-wide screen gives min(1750, 1620) = 1620.
        x = Math.max(screen.x + insets.left, Math.min(x, screen.x + screen.width - aWidth));
        // Same for y: a click at y 100 with height 200 gives -100, which is raised to the top edge
        // plus the top inset.
        y = Math.max(screen.y + insets.top, Math.min(y, screen.y + screen.height - aHeight));
        return new Pair<Integer, Integer>(x, y);
    }
}
