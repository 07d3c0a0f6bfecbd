/*
 * Forms the base of the configuration pages, adding a vertical admin menu and a title label to the
 * agent tab frame. The menu always lists the alert, monitor item and admin password pages. It adds
 * the BIOS flash page only when the injected factory reports that flashing is supported. The title
 * text comes from the concrete subclass's resources under the menuName key.
 */
package com.velvera.ssm.agent.web;

import com.velvera.ssm.dao.bios.IFlashBIOSFactory;
import com.velvera.ssm.dao.systemInfo.ISystemInfo;
import com.velvera.ssm.dao.systemInfo.vo.BaseboardBean;
import com.velvera.ssm.web.comp.VerticalMenuPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.wicket.Page;
import org.apache.wicket.Session;
import org.apache.wicket.authroles.authorization.strategies.role.annotations.AuthorizeInstantiation;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.IModel;
import org.apache.wicket.resource.loader.ClassStringResourceLoader;
import org.apache.wicket.resource.loader.IStringResourceLoader;
import org.apache.wicket.spring.injection.annot.SpringBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This base page contains the admin menu panel.
 *
 */
@AuthorizeInstantiation({"ADMIN", "USER"})
public abstract class ConfigPage extends AgentTabBasePage {
    private static final long serialVersionUID = 1L;
    private static Logger logger = LoggerFactory.getLogger(ConfigPage.class);

    /**
     * SystemInfo object.
     */
    @SpringBean(name="systemInfo")
    protected ISystemInfo systemInfo;
    @SpringBean(name="flashBIOSFactory")
    private IFlashBIOSFactory mFlashBIOSFactory;
    /**
     * Create a page without parameters.
     */
    public ConfigPage() {
        super();

        List<Class<? extends Page>> list = new ArrayList<Class<? extends Page>>();

        list.add(AlertConfigPage.class);
        list.add(MonitorItemConfigPage.class);
        list.add(SetupAdminPwdPage.class);
        // The factory is already injected here because Wicket's Spring injector fills @SpringBean
        // fields while the base component constructor runs. A new flash object is created on every
        // page construction just to ask isSupported().
        if(this.mFlashBIOSFactory.createFlashBIOS().isSupported()) {
            list.add(FlashBIOSPage.class);
        }

        VerticalMenuPanel adminMenu = new VerticalMenuPanel("adminMenu", list);
        add(adminMenu);
        Label configTitle = new Label("configTitle",
                new IModel<String>() {
            private static final long serialVersionUID = 1L;

            @Override
            public String getObject() {
                // Evaluated on every render: looks up menuName in the concrete subclass's own
                // properties for the page locale and session style, then falls back to the
                // localizer keyed by the full class name.
                IStringResourceLoader loader = new ClassStringResourceLoader(
                        ConfigPage.this.getClass());
                String label = loader.loadStringResource(
                        ConfigPage.this, "menuName", ConfigPage.this.getLocale(),
                        Session.get().getStyle(), null);
                if (label == null) {
                   label = ConfigPage.this.getLocalizer().getString(
                           ConfigPage.this.getClass().getName(), ConfigPage.this);
                }
                return label;
            }
        });
        add(configTitle);

    }

    /**
     * To check if it's velvera platform
     * @return true, false
     */
    protected boolean isVelveraManufacturer(){
        // Only the first baseboard returned for id 0 is checked, and an empty list yields false.
        // The match is a case-insensitive substring test, lowercased with the English locale so it
        // does not depend on the default locale.
        List<BaseboardBean> list = systemInfo.getBaseboardsById(0);

        if(list.size()>0)
        {
            String manufacturer = list.get(0).getManufacturer();

            if(manufacturer.toLowerCase(Locale.ENGLISH).indexOf("velvera")>-1)
            {
                return true;
            }
        }
        return false;
    }
}
