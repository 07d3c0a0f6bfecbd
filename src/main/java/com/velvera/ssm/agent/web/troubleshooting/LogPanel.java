/*
 * Lists the agent directory with a checkbox, icon and size per entry, lets the user untick
 * entries, and zips the remaining selection for download. mPathList is read once in the
 * constructor and feeds the repeater. mResultList starts as a copy of it and is edited by the
 * checkboxes. The download link zips mResultList into mTargetZip, which the download behavior then
 * reads for both stream and name.
 */
package com.velvera.ssm.agent.web.troubleshooting;

import com.velvera.ssm.common.Consts;
import com.velvera.ssm.web.behavior.AjaxDownloadBehavior;
import com.velvera.ssm.web.comp.LoadableDetachableLabel;
import com.velvera.ssm.web.troubleshooting.TroubleshootingUtil;
import com.velvera.ssm.web.util.LoadableDetachableDataProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.ajax.markup.html.form.AjaxCheckBox;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.image.Image;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.markup.repeater.data.DataView;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.resource.ContextRelativeResource;
import org.apache.wicket.util.resource.AbstractResourceStream;
import org.apache.wicket.util.resource.IResourceStream;
import org.apache.wicket.util.resource.ResourceStreamNotFoundException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogPanel extends Panel {

	private static Logger logger = LoggerFactory.getLogger(LogPanel.class);

	private static final long serialVersionUID = 1L;
	private List<String> mPathList;
	private List<String> mResultList;
	private File mTargetZip;

	public LogPanel(String id, final ModalWindow modal) {
		super(id);

		final String agentDir = Consts.SD5_PATH;
		final File file = new File(agentDir);

		LoadableDetachableModel<String> messageModel = new LoadableDetachableModel<String>() {
			private static final long serialVersionUID = 1L;

			@Override
			protected String load() {
				// When the directory is missing the message is red HTML; otherwise it is empty, so
				// the label shows nothing.
				if (!file.isDirectory()) {
					return "<b><font color=red>Directory \"" + agentDir + "\" not found!!</font></b>";
				}
				return "";
			}
		};
		final Label message = new Label("message", messageModel);
		// Escaping is off so the bold and font tags in the message render as markup instead of
		// text.
		message.setEscapeModelStrings(false);

		// The listing is taken once here, so files created or removed later do not appear until
		// the panel is built again.
		mPathList = TroubleshootingUtil.getSD5ListOfFilePath(file);
		mResultList = new ArrayList<String>();
		// Every path starts selected, matching the checkboxes whose model starts true.
		mResultList.addAll(mPathList);
		// Create repeating view
		final WebMarkupContainer container = new WebMarkupContainer("container");
		container.setOutputMarkupId(true);
		LoadableDetachableDataProvider<String> provider = new LoadableDetachableDataProvider<String>() {

			private static final long serialVersionUID = 1L;

			@Override
			protected List<String> load() {
				// Returns the same construction-time list each time the repeater loads.
				return mPathList;
			}
		};

		DataView<String> repeater = new DataView<String>("repeater", provider) {

			private static final long serialVersionUID = 1L;

			protected void populateItem(final Item<String> item) {
				final String pathLabel = item.getModelObject();
				final File f = new File(pathLabel);
				AjaxCheckBox check = new AjaxCheckBox("check", Model.of(true)) {
					private static final long serialVersionUID = 1L;

					@Override
					protected void onUpdate(AjaxRequestTarget target) {
						// Ticking appends the path and unticking removes its first occurrence, so
						// the list follows each box's state.
						if (getModelObject())
							mResultList.add(pathLabel);
						else
							mResultList.remove(pathLabel);
					}
				};
				// Directory checkboxes cannot be changed; since they start ticked, directory paths
				// stay in mResultList.
				check.setEnabled(!f.isDirectory());
				Image img;
				// The extension checks come before the directory test, so a directory named
				// logs.txt gets the text icon; report.xml gets the XML icon, and a file such as
				// agent.log falls through to the generic icon.
				if (pathLabel.endsWith(".txt")) {
					img = new Image("img", new ContextRelativeResource("/css/" + "imgs/admin/mime_txt.png"));
				}
				else if (pathLabel.endsWith(".xml")) {
					img = new Image("img", new ContextRelativeResource("/css/" + "imgs/admin/mime_xml.png"));
				}
				else if (new File(pathLabel).isDirectory()) {
					img = new Image("img", new ContextRelativeResource("/css/" + "imgs/admin/folder.png"));
				}
				else {
					img = new Image("img", new ContextRelativeResource("/css/" + "imgs/admin/file.png"));
				}
				LoadableDetachableLabel label = new LoadableDetachableLabel("path", pathLabel, this, pathLabel);
				// Directories show an empty size; a 2048-byte file shows "2048 Bytes", taken from
				// File.length().
				if (f.isDirectory()) {
					item.add(new Label("size", ""));
				}
				else {
					item.add(new LoadableDetachableLabel("size", f.length() + " Bytes", this, f.length() + " Bytes"));
				}

				item.add(check);
				item.add(label);
				item.add(img);
			}
		};
		container.add(repeater);

		AjaxLink<Void> closeLink = new AjaxLink<Void>("close") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				// Closes the modal window given to the constructor.
				modal.close(target);
			}
		};
		final AjaxDownloadBehavior download = new AjaxDownloadBehavior() {

			private static final long serialVersionUID = 1L;

			@Override
			protected IResourceStream getResourceStream() {
				return new AbstractResourceStream() {

					private static final long serialVersionUID = 1L;

					@Override
					public InputStream getInputStream() throws ResourceStreamNotFoundException {
						try {
							// Opens mTargetZip when the download is served; if it is gone, the
							// trace is printed and null is returned.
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

		AjaxLink<Void> downloadLink = new AjaxLink<Void>("download") {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				// The zip is rebuilt from the current selection on every click, replacing
				// mTargetZip.
				mTargetZip = TroubleshootingUtil.zipFiles(mResultList, Consts.SD5_PATH);
				for (final String path : mResultList) {
					logger.debug("choose file path={}", path);
				}
				// The download starts only when zipFiles left a regular file; otherwise no
				// download is started.
				if (mTargetZip.exists() && mTargetZip.isFile()) {
					download.initiate(target);
				}
			}
		};

		add(download);
		add(container);
		add(closeLink);
		add(downloadLink);
		add(message);
	}
}
