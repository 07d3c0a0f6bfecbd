package com.velvera.ssm.agent.tray;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;

import com.velvera.ssm.common.Consts;

/**
 * Look of the tray program: its title, icons and colours. An icon missing from the classpath is drawn as a blank
 * square of its state's colour.
 */
public final class PopupSetting {

    public static final String TRAY_TITLE = Consts.SD5_FULLNAME + " Tray";

    public static final Color BORDER_COLOR = new Color(0x33, 0x66, 0x99);

    public static final String NORMAL_TRAY_ICON = "tray_normal.png";

    public static final String CRITICAL_TRAY_ICON = "tray_critical.png";

    public static final Image NORMAL_IMG = image(NORMAL_TRAY_ICON, Color.GREEN);

    public static final Image CRITICAL_IMG = image(CRITICAL_TRAY_ICON, Color.RED);

    private static final int ICON_SIZE = 16;

    private PopupSetting() {
    }

    private static Image image(String aName, Color aPlaceholder) {
        URL url = PopupSetting.class.getResource(aName);
        if (url != null) {
            return Toolkit.getDefaultToolkit().getImage(url);
        }
        BufferedImage img = new BufferedImage(ICON_SIZE, ICON_SIZE, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(aPlaceholder);
        g.fillRect(0, 0, ICON_SIZE, ICON_SIZE);
        g.dispose();
        return img;
    }
}
