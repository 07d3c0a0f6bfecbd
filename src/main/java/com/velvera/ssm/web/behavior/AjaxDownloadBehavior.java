/*
 * Download in two steps. During an AJAX request, initiate adds script that navigates the window to
 * this behavior's callback URL after 100 ms. That plain request reaches onRequest, which schedules
 * a handler to stream the subclass's data as an attachment. Subclasses supply the stream and may
 * name the file.
 */
package com.velvera.ssm.web.behavior;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.AbstractAjaxBehavior;
import org.apache.wicket.request.handler.resource.ResourceStreamRequestHandler;
import org.apache.wicket.request.resource.ContentDisposition;
import org.apache.wicket.util.resource.IResourceStream;

/**
 * Starts a file download from an AJAX request: {@link #initiate(AjaxRequestTarget)} sends the browser to this
 * behavior's URL, which answers with the stream of {@link #getResourceStream()} as an attachment.
 */
public abstract class AjaxDownloadBehavior extends AbstractAjaxBehavior {

    private static final long serialVersionUID = 1L;

    public void initiate(AjaxRequestTarget aTarget) {
        String url = getCallbackUrl().toString();
        // The current time makes each URL unique so the browser cannot answer from its cache. The
        // separator depends on whether a query already exists: "p?x=1" becomes
        // "p?x=1&antiCache=…", and "p" becomes "p?antiCache=…".
        url = url + (url.contains("?") ? "&" : "?") + "antiCache=" + System.currentTimeMillis();
        aTarget.appendJavaScript("setTimeout(\"window.location.href='" + url + "'\", 100);");
    }

    @Override
    public void onRequest() {
        ResourceStreamRequestHandler handler = new ResourceStreamRequestHandler(getResourceStream(), getFileName());
        handler.setContentDisposition(ContentDisposition.ATTACHMENT);
        // Scheduled after the current handler so the stream becomes the response to this request.
        getComponent().getRequestCycle().scheduleRequestHandlerAfterCurrent(handler);
    }

    protected String getFileName() {
        // No name by default; override it to give the download a file name.
        return null;
    }

    protected abstract IResourceStream getResourceStream();
}
