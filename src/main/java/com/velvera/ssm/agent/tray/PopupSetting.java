/*
 * Holds the tray program's shared look as static constants, and the class has no instances. The
 * two images are built when the class is initialized, from PNG files found by name through the
 * default AWT toolkit.
 */
package com.velvera.ssm.agent.tray;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;

import com.velvera.ssm.common.Consts;

/**
 * Look of the tray program: its title, icons (beside this class) and colours.
 */
public final class PopupSetting {

    public static final String TRAY_TITLE = Consts.SD5_FULLNAME + " Tray";

    public static final Color BORDER_COLOR = new Color(0x33, 0x66, 0x99);

    public static final String NORMAL_TRAY_ICON = "tray_normal.png";

    public static final String CRITICAL_TRAY_ICON = "tray_critical.png";

    /**
     * getResource resolves the bare file name relative to this class's package.
     */
    public static final Image NORMAL_IMG = Toolkit.getDefaultToolkit().getImage(PopupSetting.class.getResource(NORMAL_TRAY_ICON));

    public static final Image CRITICAL_IMG = Toolkit.getDefaultToolkit().getImage(PopupSetting.class.getResource(CRITICAL_TRAY_ICON));

    private PopupSetting() {
    }
}
