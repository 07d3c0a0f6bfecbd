/*
 * Builds the shared frame of every agent tab page: a user label, a logout link, the tab strip, a
 * version popup and a user-guide download. The tab strip is rebuilt from the application's tab
 * data providers on each render. It highlights the tab whose pages include the concrete running
 * page class. The user guide file is located once in init() by scanning the docs folder, and the
 * download behavior reads that chosen file each time the link is clicked.
 */
package com.velvera.ssm.agent.web;

import com.velvera.ssm.agent.web.tab.TabData;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.web.LocalizableBasePage;
import com.velvera.ssm.web.behavior.AjaxDownloadBehavior;
import com.velvera.ssm.web.util.CssAppender;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.wicket.Page;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.authroles.authentication.AuthenticatedWebSession;
import org.apache.wicket.authroles.authorization.strategies.role.annotations.AuthorizeInstantiation;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.image.Image;
import org.apache.wicket.markup.html.link.BookmarkablePageLink;
import org.apache.wicket.markup.html.link.Link;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.request.resource.ContextRelativeResource;
import org.apache.wicket.util.file.Folder;
import org.apache.wicket.util.resource.FileResourceStream;
import org.apache.wicket.util.resource.IResourceStream;

/**
 * The abstract base page of all agent window tab pages.
 * 
 */
@AuthorizeInstantiation("ROLE_USER")
public abstract class AgentTabBasePage extends LocalizableBasePage
{
    private static final long serialVersionUID = 1L;
    protected Label mUserInfo;
    protected Link<Void> mLogout;
    
    /**
     * Set in init() and read by the download behavior on every click; after init() it is never
     * null, because a fallback path is assigned when no file matches.
     */
    private File useGuideFile;
    /**
     * Create a page with parameters.
     * 
     * @param parameters The page parameters.
     */
    public AgentTabBasePage(PageParameters parameters)
    {
        super(parameters);
    }
    
    /**
     * Create a page without parameters.
     */
    public AgentTabBasePage()
    {
        super();
    }
    
    @Override
    protected void init()
    {
        super.init();
        
        // The property expression is resolved at render time against this page, so the label shows
        // the user property of the current session.
        mUserInfo = new Label("userInfo", new PropertyModel<String>(this, "session.user"));
        add(mUserInfo);
            
        // Allow user to logout
        mLogout = new Link<Void>("logout")
        {
            private static final long serialVersionUID = 1L;

            // Signs the session out first, so the role check on these pages no longer passes for
            // it, then sends the browser to the login page.
            public void onClick()
            {
            	// Deauthenticate current user
                ((AuthenticatedWebSession)getSession()).signOut();
                // Return to landing page
                setResponsePage(LoginPage.class);
            }
        };
        add(mLogout);

        // Existing tabs
        IModel<List<TabData>> tabModel = new IModel<List<TabData>>()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public List<TabData> getObject()
            {
                // Recomputed on each call rather than cached, so tabs from any provider appear on
                // the next render. sorted() uses TabData's natural ordering, so TabData must be
                // Comparable or the sort throws ClassCastException.
                return getApp().getTabDataProviders().stream()
                    .flatMap(provider -> provider.getTabDatas().stream())
                    .sorted()
                    .collect(Collectors.toList());
            }
        };
        ListView<TabData> tabs = new ListView<TabData>("tabs", tabModel)
        {
            private static final long serialVersionUID = 1L;

            protected void populateItem(ListItem<TabData> aItem)
            {
                final TabData tabData = aItem.getModelObject();
                Class<? extends Page> pageClass = tabData.getMainPageClass();

                // Compares against the concrete subclass, not AgentTabBasePage, so each tab page
                // highlights its own tab.
                if (tabData.containsPage(AgentTabBasePage.this.getClass())) {
                    // The current tab data contains the running page. Add
                    // special class to highlight.
                    aItem.add(new CssAppender("selected"));
                }

                BookmarkablePageLink<TabData> tabLink = new BookmarkablePageLink<TabData>("tabLink", pageClass);
                // The text key doubles as the default, so a missing resource shows the raw key
                // instead of failing.
                Label tabText = new Label("tabText", getString(tabData.getTextKey(), null, tabData.getTextKey()));
                tabLink.add(tabText);
                aItem.add(tabLink);
            }
        };
        add(tabs);

        // Version link
        final ModalWindow modal1;
        add(modal1 = new ModalWindow("modal1"));
        // The creator defers building the version page until the modal is actually shown.
        modal1.setPageCreator(new ModalWindow.PageCreator()
        {
                private static final long serialVersionUID = 1L;
                public Page createPage()
                {
                    return new VersionPage();
                }
            });
        modal1.setResizable(false);
        modal1.setInitialHeight(110);
        modal1.setInitialWidth(520);
        AjaxLink<Void> dbVersionLink = new AjaxLink<Void>("versionLink")
        {
            private static final long serialVersionUID = 1L;

            public void onClick(AjaxRequestTarget target)
            {
                modal1.show(target);
            }
        };
        add(dbVersionLink);
        
      //userGuide
		String docsPath = Consts.SD5_PATH + File.separatorChar + "docs" + File.separatorChar;
		Folder docFolder = new Folder(docsPath);
		File[] files = docFolder.getFiles();
		// Takes the first file whose name contains the marker; if several match, the order
		// returned by getFiles() decides which one wins.
		for (File temp : files) {
			if (temp.getName().contains("UserGuide.pdf")) {
				useGuideFile = temp;
				break;
			}
		}
		if (useGuideFile == null)
			useGuideFile = new File(docFolder + "SuperDoctor5_UserGuide.pdf");
		
		// Both overrides read useGuideFile at download time, so the file is opened per request and
		// its own name becomes the download file name.
		AjaxDownloadBehavior download = new AjaxDownloadBehavior(){
			private static final long serialVersionUID = 1L;
			@Override
			protected IResourceStream getResourceStream() {

				return new FileResourceStream(useGuideFile);
			}
			@Override
			protected String getFileName() {
				return useGuideFile.getName();
			}
		};
		
		AjaxLink<Void> UserGuide = new AjaxLink<Void>("UserGuide"){
		
			private static final long serialVersionUID = 1L;
		
			@Override
			public void onClick(AjaxRequestTarget target) {
				download.initiate(target);	
			}		
		};
		Image PDFIcon = new Image("PDFIcon", new ContextRelativeResource("/css/imgs/pdf.gif"));
		UserGuide.add(PDFIcon);
		add(download);
		add(UserGuide);
    }
    
    /**
     * Casts the running application, so these pages must run under SSMAgentApplication or this
     * throws ClassCastException.
     */
    public SSMAgentApplication getApp()
    {
        return (SSMAgentApplication) super.getApplication();
    }
}
