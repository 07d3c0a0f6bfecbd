/*
 * Wicket page that answers with status 400 and marks itself as an error page.
 */
package com.velvera.ssm.agent.web;

import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.request.http.WebResponse;

/**
 * Shown for a malformed request (HTTP 400).
 */
public class ErrorPage400 extends WebPage {

    private static final long serialVersionUID = 1L;

    @Override
    protected void configureResponse(WebResponse aResponse) {
        // The status is set after the base call so that the base configuration cannot replace it.
        super.configureResponse(aResponse);
        aResponse.setStatus(400);
    }

    @Override
    public boolean isErrorPage() {
        return true;
    }
}
