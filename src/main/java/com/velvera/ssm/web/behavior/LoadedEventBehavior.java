/*
 * Fires a custom "ssmloaded" event from the page's onload script and listens for it as an AJAX
 * event. Server code therefore runs once the browser has finished loading, and gets a target for
 * updating components. onBind forces a markup id so the script can find the element.
 */
package com.velvera.ssm.web.behavior;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnLoadHeaderItem;

import com.velvera.ssm.web.lambda.ISerializableConsumer;

/**
 * Calls back to the server once the page has loaded in the browser, and hands the AJAX target to the consumer.
 */
public class LoadedEventBehavior extends AjaxEventBehavior {

    private static final long serialVersionUID = 1L;

    private static final String EVENT = "ssmloaded";

    /**
     * Must be serializable because it is stored with the page along with this behavior.
     */
    private final ISerializableConsumer<AjaxRequestTarget> mConsumer;

    public LoadedEventBehavior(ISerializableConsumer<AjaxRequestTarget> aConsumer) {
        super(EVENT);
        mConsumer = aConsumer;
    }

    @Override
    public void renderHead(Component aComponent, IHeaderResponse aResponse) {
        super.renderHead(aComponent, aResponse);
        // Falls back to window when Wicket.$ finds no element with the component's markup id.
        aResponse.render(OnLoadHeaderItem.forScript("Wicket.Event.fire(Wicket.$('" + aComponent.getMarkupId() + "') || window, '" + EVENT + "');"));
    }

    @Override
    protected void onBind() {
        super.onBind();
        getComponent().setOutputMarkupId(true);
    }

    @Override
    protected void onEvent(AjaxRequestTarget aTarget) {
        mConsumer.accept(aTarget);
    }
}
