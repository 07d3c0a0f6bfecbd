/*
 * Zips the agent directory's files together with a fresh system information file as soon as the
 * page loads, then starts the download. The on-load behavior renders a callback script whose
 * request runs respond. respond builds the zip and stores it in mTargetZip, which the download
 * behavior reads for both the stream and the file name, so it must be set before the download
 * starts.
 */
package com.velvera.ssm.agent.web.troubleshooting;

import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.io.FileUtil;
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
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.authroles.authorization.strategies.role.annotations.AuthorizeInstantiation;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnLoadHeaderItem;
import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.spring.injection.annot.SpringBean;
import org.apache.wicket.util.resource.AbstractResourceStream;
import org.apache.wicket.util.resource.IResourceStream;
import org.apache.wicket.util.resource.ResourceStreamNotFoundException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Page that zips all logs together with the system information on load and downloads the archive.
 */
@AuthorizeInstantiation({"ADMIN", "USER"})
public class DownloadAllLogPage extends WebPage {

	private static final long serialVersionUID = 1L;

	@SpringBean(name = "systemInfo")
	protected ISystemInfo systemInfo;

	private static Logger logger = LoggerFactory.getLogger(DownloadAllLogPage.class);


	/** The target zip file. */
	private File mTargetZip;

	public DownloadAllLogPage() {
		logger.info("=== download all log ===");

		final String agentDir = Consts.SD5_PATH;
		final File file = new File(agentDir);
		final AjaxDownloadBehavior download = new AjaxDownloadBehavior() {

			private static final long serialVersionUID = 1L;

			@Override
			protected IResourceStream getResourceStream() {
				return new AbstractResourceStream() {

					private static final long serialVersionUID = 1L;

					@Override
					public InputStream getInputStream() throws ResourceStreamNotFoundException {
						try {
							// Opens mTargetZip each time the stream is requested; a missing file
							// prints the trace and yields null.
							return new FileInputStream(mTargetZip);
						}
						catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					public void close() throws IOException {
					}
				};
			}

			@Override
			protected String getFileName() {
				return mTargetZip.getName();
			}
		};

		add(new AbstractDefaultAjaxBehavior() {

			private static final long serialVersionUID = 1L;

			@Override
			public void renderHead(Component component, IHeaderResponse response) {
				super.renderHead(component, response);
				// The callback script is only rendered while the page is enabled, so a disabled
				// page never builds the zip.
				if (component.isEnabledInHierarchy()) {
					CharSequence js = getCallbackScript(component);
					response.render(OnLoadHeaderItem.forScript(js.toString()));
				}
			}

			@Override
			protected void respond(AjaxRequestTarget target) {
				List<String> list = TroubleshootingUtil.getSD5ListOfFilePath(file);
				// The whole systeminfoList is passed, so every system information item is written
				// rather than a user selection.
				File f = TroubleshootingUtil.createSystemInfo(TroubleshootingUtil.systeminfoList, systemInfo);
				File dest = new File(agentDir + File.separator + f.getName());
				// If a file of that name already exists in the directory, it is zipped as is
				// instead of the new file and is not deleted afterward; isDup carries this to both
				// steps.
				boolean isDup = dest.exists();
				try {
					if (!isDup)
						FileUtil.copyFile(f, dest);
					list.add(dest.getCanonicalPath());
				}
				catch (IOException e) {
					e.printStackTrace();
					// If copying or resolving the path fails, the generated file is zipped from
					// where it was created.
					list.add(f.getAbsolutePath());
				}
				
				mTargetZip = TroubleshootingUtil.zipFiles(list, agentDir);

				// The download is only started when zipFiles left a regular file; otherwise the
				// request ends without one.
				if (mTargetZip.exists() && mTargetZip.isFile()) {
					download.initiate(target);
				}
				try {
					// The copy is removed only after zipFiles has returned, and only if this
					// request created it.
					if (!isDup)
						FileUtil.deleteRetry(dest.getAbsolutePath());
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		add(download);
	}
}
