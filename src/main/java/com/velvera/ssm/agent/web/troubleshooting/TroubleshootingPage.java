/*
 * Builds a Wicket page, limited to the ADMIN and USER roles, with a home link, a logout link, two
 * modal windows (one for logs, one for system info) and a download-all link. Clicking download-all
 * gathers file paths under Consts.SD5_PATH, adds a newly created system info file, zips the list
 * and stores the archive in mTargetZip. Only when that archive exists as a regular file does it
 * start the AjaxDownloadBehavior. Both the stream and the file name of that behavior read
 * mTargetZip, so the click must assign it before the download runs. The browser asks for
 * confirmation before the Ajax call is sent.
 */
package com.velvera.ssm.agent.web.troubleshooting;

import com.velvera.ssm.agent.web.HealthInfoPage;
import com.velvera.ssm.agent.web.LoginPage;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.dao.systemInfo.ISystemInfo;
import com.velvera.ssm.web.behavior.AjaxDownloadBehavior;
import com.velvera.ssm.web.troubleshooting.TroubleshootingUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.AjaxCallListener;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.authroles.authentication.AuthenticatedWebSession;
import org.apache.wicket.authroles.authorization.strategies.role.annotations.AuthorizeInstantiation;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.markup.html.link.BookmarkablePageLink;
import org.apache.wicket.markup.html.link.Link;
import org.apache.wicket.spring.injection.annot.SpringBean;
import org.apache.wicket.util.resource.AbstractResourceStream;
import org.apache.wicket.util.resource.IResourceStream;
import org.apache.wicket.util.resource.ResourceStreamNotFoundException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**************************************************
 * 
 * @brief Troubleshooting page
 */
@AuthorizeInstantiation({ "ADMIN", "USER" })
public class TroubleshootingPage extends WebPage
{
	private static final long	serialVersionUID	= 1L;

	@SpringBean(name = "systemInfo")
	protected ISystemInfo		systemInfo;

	private static Logger		logger				= LoggerFactory.getLogger(TroubleshootingPage.class);

	private Link<Void>			mLogout;
	// Archive built by the most recent dlAll click. It stays null until the first click, and the
	// download behavior reads it at download time.
	private File				mTargetZip;

	// Browser width and height from the client info, kept only for the debug logging below.
	@SuppressWarnings("unused")
	private int mWidth = -1, mHeight = -1;

	/*****
	 * @brief Constructor
	 */

	public TroubleshootingPage()
	{
		logger.info("=== Into advanced page for administrator ===");

		// Page Properties
		AuthenticatedWebSession session = (AuthenticatedWebSession) this.getSession();
		mWidth = session.getClientInfo().getProperties().getBrowserWidth();
		mHeight = session.getClientInfo().getProperties().getBrowserHeight();
		logger.debug("height={}", mHeight);
		logger.debug("Width={}", mWidth);

		// Go to Health Information page
		Link<Void> home = new BookmarkablePageLink<Void>("home", HealthInfoPage.class);

		add(home);

		final ModalWindow modal;
		add(modal = new ModalWindow("modal"));
		modal.setContent(new LogPanel(modal.getContentId(), modal));
		modal.setTitle("Download Log");
		// Each modal uses its own cookie name ("logModal" and "sysModal"), so Wicket stores each
		// window's position and size separately.
		modal.setCookieName("logModal");
		// Turns off the browser's leave-page prompt while the modal is open.
		modal.showUnloadConfirmation(false);
		modal.setResizable(false);

		AjaxLink<Void> showModal = new AjaxLink<Void>("showModal")
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target)
			{
				modal.show(target);
			}
		};
		add(showModal);

		final ModalWindow modal2;
		add(modal2 = new ModalWindow("modal2"));
		modal2.setContent(new SysPanel(modal2.getContentId(), modal2));
		modal2.setTitle("Download Systeminfo");
		modal2.setCookieName("sysModal");
		modal2.showUnloadConfirmation(false);
		modal2.setResizable(false);

		AjaxLink<Void> showModal2 = new AjaxLink<Void>("showModal2")
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target)
			{
				modal2.show(target);
			}
		};
		add(showModal2);

		// Logout
		mLogout = new Link<Void>("logout")
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick()
			{
				((AuthenticatedWebSession) getSession()).signOut();
				// The session is signed out first, so the login page is shown to an
				// unauthenticated user.
				setResponsePage(LoginPage.class);
			}
		};
		add(mLogout);

		String agentDir = Consts.SD5_PATH;
		// Declared final so the dlAll link can capture it. This directory is scanned again on
		// every click.
		final File file = new File(agentDir);

		final AjaxDownloadBehavior download = new AjaxDownloadBehavior()
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected IResourceStream getResourceStream()
			{
				return new AbstractResourceStream()
				{
					private static final long serialVersionUID = 1L;

					@Override
					public InputStream getInputStream() throws ResourceStreamNotFoundException
					{
						try
						{
							// Opens a fresh stream on whatever mTargetZip holds when the download
							// is served.
							return new FileInputStream(mTargetZip);
						}
						catch (FileNotFoundException e)
						{
							// When the file is missing, the trace is printed and null is returned
							// instead of throwing ResourceStreamNotFoundException.
							e.printStackTrace();
						}
						return null;
					}

					@Override
					public void close() throws IOException
					{
					}
				};
			}

			@Override
			protected String getFileName()
			{
				return mTargetZip.getName();
			}
		};

		AjaxLink<Void> downloadLink = new AjaxLink<Void>("dlAll")
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target)
			{

				List<String> list = TroubleshootingUtil.getSD5ListOfFilePath(file);
				// add the system info file to the archive as well
				File f = TroubleshootingUtil.createSystemInfo(TroubleshootingUtil.systeminfoList, systemInfo);
				// Appending here requires the list returned by getSD5ListOfFilePath to be
				// modifiable.
				list.add(f.getAbsolutePath());
				mTargetZip = TroubleshootingUtil.zipFiles(list, Consts.SD5_PATH);

				// The download starts only for an existing regular file; otherwise the click ends
				// without adding anything to the Ajax response.
				if (mTargetZip.exists() && mTargetZip.isFile())
				{
					download.initiate(target);
				}

			}

			@Override
			protected void updateAjaxAttributes(AjaxRequestAttributes aAttributes)
			{
				super.updateAjaxAttributes(aAttributes);

				// The precondition script runs in the browser before the request. Cancelling the
				// confirm returns false, so Wicket drops the call and no archive is built.
				aAttributes.getAjaxCallListeners().add(new AjaxCallListener()
				{
					private static final long serialVersionUID = 1L;

					@Override
					public CharSequence getPrecondition(Component aComponent)
					{
						StringBuffer sb = new StringBuffer();
						sb.append("var b = confirm('");
						sb.append("Download now?");
						sb.append("');");
						sb.append("if (!b) {return false;}");
						return sb;
					}
				});
			}
		};

		// downloadAll
		add(download);
		add(downloadLink);

	}
}
