/*
 * Wicket page that shows the failing exception's message in its "message" label and reports itself
 * as an error page.
 */
package com.velvera.ssm.web;

import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.markup.html.basic.Label;

/**
 * Shown when a request fails with an unexpected error.
 */
public class ErrorPage extends WebPage {

    private static final long serialVersionUID = 1L;

    public ErrorPage(Exception aException) {
        // A null exception shows empty text. A null message shows the word "null", because
        // String.valueOf turns a null object into that text.
        add(new Label("message", aException == null ? "" : String.valueOf(aException.getMessage())));
    }

    @Override
    public boolean isErrorPage() {
        // Returning true marks this page as an error page, which Wicket uses to avoid failure
        // loops when the page itself fails to render.
        return true;
    }
}
