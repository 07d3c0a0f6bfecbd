/*
 * Wicket behavior that adds one CSS class to the class attribute, separated from existing classes
 * by a space. The flag fixed at construction decides, through isEnabled, whether the class is
 * added at all.
 */
package com.velvera.ssm.web.util;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.AttributeAppender;

/**
 * Appends a CSS class to a component's class attribute, when enabled.
 */
public class CssAppender extends AttributeAppender {

    private static final long serialVersionUID = 1L;

    private final boolean mEnabled;

    public CssAppender(String aCssClass) {
        this(aCssClass, true);
    }

    public CssAppender(String aCssClass, boolean aEnabled) {
        super("class", aCssClass);
        setSeparator(" ");
        mEnabled = aEnabled;
    }

    @Override
    public boolean isEnabled(Component aComponent) {
        return mEnabled;
    }
}
