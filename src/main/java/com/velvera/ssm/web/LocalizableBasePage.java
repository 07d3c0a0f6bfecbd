/*
 * Wicket page base whose onInitialize first lets the subclass build its components through init,
 * then adds the language drop-down if one was assigned. A subclass must set localeDropDownChoice
 * in its constructor or in init, because the field is read right after init returns; a value set
 * later is never added.
 */
package com.velvera.ssm.web;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.request.mapper.parameter.PageParameters;

import com.velvera.ssm.web.comp.LocaleDropDownChoice;

/**
 * Base of the pages whose language the user can choose. A page that shows the choice sets
 * {@link #localeDropDownChoice}; it is added when the page is initialized.
 */
public abstract class LocalizableBasePage extends WebPage {

    private static final long serialVersionUID = 1L;

    /**
     * Offered in this order; a subclass may return a different list from getLanguageList.
     */
    private static final List<Locale> LANGUAGES = Arrays.asList(Locale.US, Locale.TAIWAN);

    protected LocaleDropDownChoice localeDropDownChoice;

    public LocalizableBasePage() {
        super();
    }

    public LocalizableBasePage(PageParameters aParams) {
        super(aParams);
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        init();
        if (localeDropDownChoice != null) {
            add(localeDropDownChoice);
        }
    }

    /**
     * Adds the components shared by a family of pages; called once when the page is initialized.
     */
    protected void init() {
    }

    protected List<Locale> getLanguageList() {
        return LANGUAGES;
    }
}
