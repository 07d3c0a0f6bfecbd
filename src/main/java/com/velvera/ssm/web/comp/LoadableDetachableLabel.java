/*
 * Label whose detachable model returns the string captured at construction, reloaded after each
 * detach, and which sets its title attribute from aTitle. Because the captured text never changes,
 * every render shows the same string.
 */
package com.velvera.ssm.web.comp;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.LoadableDetachableModel;

/**
 * A label whose text is rebuilt on each render, with the full text as its tooltip.
 */
public class LoadableDetachableLabel extends Label {

    private static final long serialVersionUID = 1L;

    public LoadableDetachableLabel(String aId, final String aText, Component aOwner, String aTitle) {
        super(aId, new LoadableDetachableModel<String>() {
            private static final long serialVersionUID = 1L;

            @Override
            protected String load() {
                return aText;
            }
        });
        add(AttributeModifier.replace("title", aTitle));
    }
}
