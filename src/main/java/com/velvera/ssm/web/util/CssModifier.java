/*
 * Wicket behavior that sets the class attribute to the model's current string, replacing any
 * classes given in the markup.
 */
package com.velvera.ssm.web.util;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.model.IModel;

/**
 * Replaces a component's class attribute with the model's value.
 */
public class CssModifier extends AttributeModifier {

    private static final long serialVersionUID = 1L;

    public CssModifier(IModel<String> aModel) {
        super("class", aModel);
    }
}
