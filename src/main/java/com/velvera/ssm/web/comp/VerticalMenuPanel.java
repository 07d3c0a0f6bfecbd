/*
 * Panel that renders one list item per page class. Each item holds a bookmarkable link whose text
 * is the page's "menuName" string, and gets the "selected" CSS class when it matches the page
 * being shown. ListView rebuilds its items on every render, so the names follow the current
 * locale.
 */
package com.velvera.ssm.web.comp;

import java.util.List;

import org.apache.wicket.Page;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.link.BookmarkablePageLink;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.resource.loader.ClassStringResourceLoader;

import com.velvera.ssm.web.util.CssAppender;

/**
 * A vertical menu with a link to each page, named by the page's "menuName" string. The current page's entry is
 * marked selected.
 */
public class VerticalMenuPanel extends Panel {

    private static final long serialVersionUID = 1L;

    public VerticalMenuPanel(String aId, List<Class<? extends Page>> aPages) {
        super(aId);
        add(new ListView<Class<? extends Page>>("menu", aPages) {
            private static final long serialVersionUID = 1L;

            @Override
            protected void populateItem(ListItem<Class<? extends Page>> aItem) {
                Class<? extends Page> pageClass = aItem.getModelObject();
                BookmarkablePageLink<Void> link = new BookmarkablePageLink<Void>("link", pageClass);
                // The loader is based on the page class, not this panel, so each page's own
                // properties supply its name in the session's locale and style.
                String name = new ClassStringResourceLoader(pageClass).loadStringResource(VerticalMenuPanel.this,
                        "menuName", getLocale(), getStyle(), null);
                // A page without a menuName string is listed under its class's simple name.
                link.add(new Label("name", name != null ? name : pageClass.getSimpleName()));
                aItem.add(link);
                // Exact class equality is used, so a page that merely extends a listed class does
                // not mark that entry.
                aItem.add(new CssAppender("selected", pageClass.equals(getPage().getClass())));
            }
        });
    }
}
