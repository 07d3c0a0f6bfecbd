/*
 * Renders the agent's sign-in page and authenticates users through the Wicket
 * AuthenticatedWebSession. The constructor first tries a direct sign-in from posted username and
 * password parameters. If that succeeds, it restores the locale from two cookies and redirects to
 * the home page. Otherwise it builds the page: a SignInForm bound to a SimpleUser bean, a locale
 * chooser, a modal that shows VersionPage, and a link that downloads a user-guide PDF found in the
 * docs folder. SignInForm.onSubmit encodes the typed password before signIn and, on failure, uses
 * checkBlockAdmin to choose between an admin-specific and a generic error message.
 */
package com.velvera.ssm.agent.web;

import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.EncryptorUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.web.LocalizableBasePage;
import com.velvera.ssm.web.behavior.AjaxDownloadBehavior;
import com.velvera.ssm.web.comp.LocaleDropDownChoice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.Cookie;

import org.apache.wicket.Page;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.authroles.authentication.AuthenticatedWebSession;
import org.apache.wicket.authroles.authorization.strategies.role.Roles;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.markup.html.form.Button;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.PasswordTextField;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.image.Image;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.CompoundPropertyModel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.IRequestParameters;
import org.apache.wicket.request.http.WebRequest;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.request.resource.ContextRelativeResource;
import org.apache.wicket.util.file.Folder;
import org.apache.wicket.util.resource.FileResourceStream;
import org.apache.wicket.util.resource.IResourceStream;
import org.apache.wicket.util.string.StringValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginPage extends LocalizableBasePage {
	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(LoginPage.class);
	/**
	 * Cookie names for the locale; the session locale is changed only when both this cookie and
	 * the country cookie are present.
	 */
	private static String COOKIE_LOCALE_LANGUAGE = "ssm_locale_language";
	private static String COOKIE_LOCALE_COUNTRY = "ssm_locale_country";
	/**
	 * A field rather than a local, because the download behavior's callbacks read it later, when
	 * the link is clicked, not while the constructor runs.
	 */
	private File useGuideFile;

	/**
	 * Constructor.
	 * 
	 * @param aParams
	 *            Page parameters
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public LoginPage(final PageParameters aParams) {
		super(aParams);
		// Only POST parameters are read, so a query-string username does not trigger this
		// shortcut; a missing parameter gives an empty StringValue and skips the block.
		IRequestParameters rp = getRequest().getPostParameters();
		StringValue u = rp.getParameterValue("username");
		StringValue p = rp.getParameterValue("password");
		if( !u.isEmpty() && !p.isEmpty() ) {
			String username = u.toString();
			String password = p.toString();
			// The cast requires the application's session class to extend AuthenticatedWebSession.
			AuthenticatedWebSession session = (AuthenticatedWebSession)getSession(); 
			if (session.signIn(username, password)) {
				Cookie cookie1 = ((WebRequest)getRequestCycle().getRequest()).getCookie(COOKIE_LOCALE_LANGUAGE);
				Cookie cookie2 = ((WebRequest)getRequestCycle().getRequest()).getCookie(COOKIE_LOCALE_COUNTRY);
				if ((cookie1 != null) && (cookie2 != null))
					((LocalizableBasePage) this).getSession().setLocale(new Locale(cookie1.getValue(), cookie2.getValue()));
				setResponsePage(getApplication().getHomePage());
				// Returning here skips building every component, since the response goes to the
				// home page instead.
				return;
			}
		}
		
		logger.debug("Enter login page...");
		Cookie cookie1 = ((WebRequest)getRequestCycle().getRequest()).getCookie(COOKIE_LOCALE_LANGUAGE);
		Cookie cookie2 = ((WebRequest)getRequestCycle().getRequest()).getCookie(COOKIE_LOCALE_COUNTRY);
		// Same cookie rule as the shortcut path, so the form renders in the saved locale, e.g.
		// cookies "de" and "DE" give Locale de_DE.
		if ((cookie1 != null) && (cookie2 != null))
			((LocalizableBasePage) this).getSession().setLocale(new Locale(cookie1.getValue(), cookie2.getValue()));
		// SignInForm wraps this model in a CompoundPropertyModel, so the username and password
		// fields write into this SimpleUser by component id.
		SignInForm f = new SignInForm("loginform", new Model(new SimpleUser()));
		add(f);
		localeDropDownChoice = new LocaleDropDownChoice("sellanguage", getLanguageList());
		
		final ModalWindow modal;
		add(modal = new ModalWindow("modal1"));
		// The page creator builds a new VersionPage each time the modal opens, not once with the
		// login page.
		modal.setPageCreator(new ModalWindow.PageCreator() {
			private static final long serialVersionUID = 1L;

			public Page createPage() {
				return new VersionPage();
			}
		});
		modal.setResizable(false);
		modal.setInitialHeight(110);
		modal.setInitialWidth(520);
		AjaxLink<Void> dbVersionLink = new AjaxLink<Void>("versionLink") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				modal.show(target);
			}
		};
		add(dbVersionLink);
		
		String docsPath = Consts.SD5_PATH + File.separatorChar + "docs" + File.separatorChar;
		Folder docFolder = new Folder(docsPath);
		File[] files = docFolder.getFiles();
		int length = files.length;
		// The first file whose name contains "UserGuide.pdf" is taken, in the order the folder
		// listing returns; e.g. "SuperDoctor5_UserGuide.pdf" matches.
		for(int i=0; i<length; i++) {
			File temp = files[i];
			if(temp.getName().contains("UserGuide.pdf")) {
				useGuideFile = temp;
				break;
			}
		}
		
		if(useGuideFile == null) {
			useGuideFile = new File(docFolder + "SuperDoctor5_UserGuide.pdf");
		}
		
		// The behavior must be added to the page (further down) before its initiate method can
		// start a download.
		AjaxDownloadBehavior download = new AjaxDownloadBehavior() {
     		private static final long serialVersionUID = 1L;
     		
     		@Override 
     	    protected IResourceStream getResourceStream() { return new FileResourceStream(useGuideFile); }

     		// The browser receives the file under its on-disk name.
     		protected String getFileName() { return useGuideFile.getName(); }
     	};
     	
     	AjaxLink<Void> UserGuide = new AjaxLink<Void>("UserGuide") {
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
	 * A form that takes the Username of the user and a Password, validating the
	 * user.
	 * 
	 * 
	 * @param <T>
	 */
	public final class SignInForm<T> extends Form<T> {
		private static final long serialVersionUID = 2410780109315735203L;

		/**
		 * Constructor.
		 * 
		 * @param id
		 *            Component id
		 * @param model
		 *            Model for the component
		 */
		public SignInForm(final String id, final IModel<T> model) {
			// The compound model makes each child's id ("username", "password") the property path
			// into the bean.
			super(id, new CompoundPropertyModel(model));
			setOutputMarkupId(true);
			add(new FeedbackPanel("feedback"));
			add(new TextField("username").setRequired(true));
			PasswordTextField passwordField = new PasswordTextField("password") {
				private static final long serialVersionUID = 1L;

				@Override
				protected boolean shouldTrimInput() {
					return false;
				}
			};
			// Reset-password clears the field whenever the form re-renders, e.g. after a failed
			// attempt.
			add(passwordField.setResetPassword(true));
			add(new Button("signIn"));
			
			AjaxLink<Void> adminLogin = new AjaxLink<Void>("adminLogin") {
				private static final long serialVersionUID = 1L;

				@Override
				public void onClick(AjaxRequestTarget target) {
					// The admin account is signed in here, so its password never reaches the page.
					SimpleUser user = (SimpleUser) SignInForm.this.getModelObject();
					user.setUsername("ADMIN");
					user.setPassword("ADMIN2");
					SignInForm.this.onSubmit();
					target.add(SignInForm.this);
				}
			};
			
			adminLogin.setOutputMarkupId(true);
			// Visibility is decided once, when the form is built; changing the setting later needs
			// a new page instance.
			adminLogin.setVisible(isShowAdminLogin());
			add(adminLogin);
		}

		/** {@inheritDoc} */
		protected void onSubmit() {
			AuthenticatedWebSession session = (AuthenticatedWebSession) getSession();
			// The model object is the SimpleUser filled by form processing, or by the admin link
			// before it calls this method directly.
			SimpleUser user = (SimpleUser) getModel().getObject();
			String username = user.getUsername();
			// Only the encoded value goes to signIn; the bean keeps the plain password for the
			// admin check below.
			String password = EncryptorUtil.encode(user.getPassword());

			// Debug.
			logger.debug("login url={}", getRequestCycle().getUrlRenderer().renderFullUrl(getRequest().getUrl()));

			if (session.signIn(username, password)) {
				// If login has been called because the user was not yet
				// logged in, than continue to the original destination,
				// otherwise to the Home page.
				logger.info("User {} sign in.", username);
				Roles roles = session.getRoles();
				if(logger.isDebugEnabled()) {
					logger.debug("User {} roles: {}", username, roles);
				}
				if (!getRequestCycle().getUrlRenderer().renderFullUrl(getRequest().getUrl()).equals("/")) {
					continueToOriginalDestination();
					setResponsePage(getApplication().getHomePage());
					logger.info("User '{}' directed to application homepage ({}).", username, getApplication().getHomePage().getName());
				} else {
					logger.info("User '{}' continues to original destination.", username);
				}
			} else {
				// The plain, unencoded password is compared here, because the default-credential
				// test works on typed text.
				if(checkBlockAdmin(username, user.getPassword())) {
					logger.warn("This is ADMIN");
					error(getLocalizer().getString("login.errors.admin", LoginPage.this));
				}else {
					logger.warn("Could not authenticate user '{}'. Transferring back to sign-in page.", username);
					error(getLocalizer().getString("login.errors.invalidCredentials", LoginPage.this));
				}
			}
		}
	}

	/**
	 * Simple bean for use with the form.
	 * 
	 * 
	 */
	public static class SimpleUser implements Serializable {
		private static final long serialVersionUID = -5617176504597041829L;
		/** Username. */
		private String username;
		/** Password. */
		private String password;

		/**
		 * @return Login name
		 */
		public String getUsername() {
			return username;
		}

		/**
		 * @param username
		 *            Login name
		 */
		public void setUsername(final String username) {
			this.username = username;
		}

		/**
		 * @return Password
		 */
		public String getPassword() {
			return password;
		}

		/**
		 * @param password
		 *            Password
		 */
		public void setPassword(final String password) {
			this.password = password;
		}
	}
	
	/**
	 * The result is cached in a JVM-wide system property, so the properties file is read at most
	 * once per process unless the property is removed.
	 */
	private boolean isShowAdminLogin() {
		if(!System.getProperties().containsKey("showAdminLogin")) {
			Properties p = new Properties();
			
			// The relative path resolves against the process's working directory.
			File f = new File("config/agentweb.properties");
			try (FileInputStream in = new FileInputStream(f);) {
				logger.debug("{}", f.exists());
				p.load(in);
				// A missing key stores false; the stored value is a Boolean object, not a string.
				System.getProperties().put("showAdminLogin", p.containsKey("showAdminLogin")? StringUtil.getBooleanValue(p.getProperty("showAdminLogin")) : false);
			} catch (IOException e) {
				logger.warn("can't find config/agentweb.properties");
				// Any IO failure, including a missing file, hides the admin link.
				System.getProperties().put("showAdminLogin", false);
			}
		}
		
		// String.valueOf then parseBoolean accepts both the stored Boolean and a "true" string set
		// with -DshowAdminLogin.
		return Boolean.parseBoolean(String.valueOf(System.getProperties().get("showAdminLogin")));
	}
	
	/**
	 * True only when the entered credentials and the configured ones both still equal the default
	 * pair, e.g. typed "admin"/"Admin" with config username "ADMIN" and a decoded password of
	 * "admin".
	 */
	private boolean checkBlockAdmin(String account, String password) {
		if(isDefaultAdmin(account, password)) {
			Properties prop = ((SSMAgentApplication)this.getApplication()).getConfigProperties();
			// The configured password is stored encoded and must be decoded before comparison.
			String decodePassword = EncryptorUtil.decode(prop.get("password").toString());
			if(isDefaultAdmin(prop.get("username").toString(), decodePassword)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The comparison ignores case, so "Admin"/"admin" counts as the default pair; null or empty
	 * values never do.
	 */
	private boolean isDefaultAdmin(String account, String password) {
		String defaultAccount = "ADMIN";
		String defaultPassword = "ADMIN";
		if((account != null && !account.isEmpty()) &&
        		(password != null && !password.isEmpty()) &&
        		(account.equalsIgnoreCase(defaultAccount)) &&
        		(password.equalsIgnoreCase(defaultPassword))
        ) {
			return true;
		}else {
			return false;
		}
	}
}
