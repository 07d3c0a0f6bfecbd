/*
 * Drop-down whose model reads and writes the session locale directly, so picking an entry changes
 * the language for the whole session. On each change the AJAX behavior stores the language and
 * country in two long-lived cookies and re-renders the whole page. Every string is then looked up
 * in the new language. Entries show each locale's name in its own language.
 */
package com.velvera.ssm.web.comp;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.Cookie;

import org.apache.wicket.Session;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.OnChangeAjaxBehavior;
import org.apache.wicket.markup.html.form.ChoiceRenderer;
import org.apache.wicket.markup.html.form.DropDownChoice;
import org.apache.wicket.model.IModel;
import org.apache.wicket.request.http.WebResponse;

/**
 * Lets the user pick the session's language. The choice is kept in the cookies the login page reads back.
 */
public class LocaleDropDownChoice extends DropDownChoice<Locale> {

    private static final long serialVersionUID = 1L;

    public static final String COOKIE_LOCALE_LANGUAGE = "ssm_locale_language";
    public static final String COOKIE_LOCALE_COUNTRY = "ssm_locale_country";
    /**
     * One year in seconds: 365 * 24 * 3600 = 31,536,000.
     */
    private static final int COOKIE_MAX_AGE = 365 * 24 * 3600;

    public LocaleDropDownChoice(String aId, List<Locale> aLocales) {
        super(aId, new IModel<Locale>() {
            private static final long serialVersionUID = 1L;

            @Override
            public Locale getObject() {
                return Session.get().getLocale();
            }

            @Override
            public void setObject(Locale aLocale) {
                Session.get().setLocale(aLocale);
            }
        }, aLocales, new ChoiceRenderer<Locale>() {
            private static final long serialVersionUID = 1L;

            @Override
            public Object getDisplayValue(Locale aLocale) {
                // Each locale names itself: Locale.US shows as "English (United States)" and
                // Locale.TAIWAN in Chinese.
                return aLocale.getDisplayName(aLocale);
            }

            @Override
            public String getIdValue(Locale aLocale, int aIndex) {
                // For example "en_US" and "zh_TW". The submitted value is matched back against
                // these ids, so the locales in the list must be distinct.
                return aLocale.toString();
            }
        });
        add(new OnChangeAjaxBehavior() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void onUpdate(AjaxRequestTarget aTarget) {
                // OnChangeAjaxBehavior has already pushed the choice into the model, so this is
                // the session's new locale.
                Locale locale = getModelObject();
                WebResponse response = (WebResponse) getResponse();
                response.addCookie(cookie(COOKIE_LOCALE_LANGUAGE, locale.getLanguage()));
                response.addCookie(cookie(COOKIE_LOCALE_COUNTRY, locale.getCountry()));
                // Adding the page re-renders all of it, so every string appears in the new locale.
                aTarget.add(getPage());
            }
        });
    }

    private static Cookie cookie(String aName, String aValue) {
        Cookie cookie = new Cookie(aName, aValue);
        cookie.setMaxAge(COOKIE_MAX_AGE);
        // Path "/" makes the browser send the cookies for every path of the site, not only the
        // current page's.
        cookie.setPath("/");
        return cookie;
    }
}
