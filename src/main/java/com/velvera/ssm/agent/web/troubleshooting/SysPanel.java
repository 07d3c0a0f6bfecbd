/*
 * Shows ticked checkboxes, one per system information item. On download it writes a system
 * information file for the ticked items, zips that single file and starts the download. Each
 * SysCheckBox adds or removes its own id in the shared mResultList. The download link passes that
 * list to createSystemInfo and stores the zip in mTargetZip, which the download behavior reads for
 * both stream and name.
 */
package com.velvera.ssm.agent.web.troubleshooting;

import com.velvera.ssm.common.Consts;
import com.velvera.ssm.dao.systemInfo.ISystemInfo;
import com.velvera.ssm.web.behavior.AjaxDownloadBehavior;
import com.velvera.ssm.web.troubleshooting.TroubleshootingUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.ajax.markup.html.form.AjaxCheckBox;
import org.apache.wicket.authroles.authorization.strategies.role.annotations.AuthorizeInstantiation;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.spring.injection.annot.SpringBean;
import org.apache.wicket.util.resource.AbstractResourceStream;
import org.apache.wicket.util.resource.IResourceStream;
import org.apache.wicket.util.resource.ResourceStreamNotFoundException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AuthorizeInstantiation({"ADMIN", "USER"})
public class SysPanel extends Panel {

	private static final long serialVersionUID = 1L;

	@SpringBean(name = "systemInfo")
	protected ISystemInfo systemInfo;

	private static Logger logger = LoggerFactory.getLogger(SysPanel.class);
	// Used only in the constructor's debug log; the zip call uses Consts.SD5_PATH directly.
	private static String agentDir = Consts.SD5_PATH;

	/** The selected system information items. */
	private List<String> mResultList = new ArrayList<String>();

	/** The zip file to download. */
	private File mTargetZip;

	/**
	 * Instantiates a new sys panel.
	 * 
	 * @param id
	 *            the id
	 * @param modal
	 *            the modal window that holds this panel
	 */
	public SysPanel(String id, final ModalWindow modal) {
		super(id);

		logger.debug("logPath={}", agentDir);

		// The selection starts as the full systeminfoList, matching the checkboxes that all start
		// true.
		mResultList.addAll(TroubleshootingUtil.systeminfoList);

		// SysCheckBox System information list
		add(new SysCheckBox("bios", Model.of(true)));
		// As with bios, each id, including momory, is also the string its box adds to or removes
		// from mResultList.
		add(new SysCheckBox("baseboard", Model.of(true)));
		add(new SysCheckBox("chassis", Model.of(true)));
		add(new SysCheckBox("disk", Model.of(true)));
		add(new SysCheckBox("momory", Model.of(true)));
		add(new SysCheckBox("network", Model.of(true)));
		add(new SysCheckBox("printer", Model.of(true)));
		add(new SysCheckBox("processor", Model.of(true)));
		add(new SysCheckBox("slot", Model.of(true)));
		add(new SysCheckBox("ipmi", Model.of(true)));

		AjaxLink<Void> closeLink = new AjaxLink<Void>("close") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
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
							// Opens mTargetZip when the download is served; a missing file prints
							// the trace and yields null.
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
				// build the system information file from the selected items
				File f = TroubleshootingUtil.createSystemInfo(mResultList, systemInfo);
				// Only the one generated file is zipped, so no log files from the directory are
				// included.
				mTargetZip = TroubleshootingUtil.zipFiles(Arrays.asList(f.getAbsolutePath()), Consts.SD5_PATH);

				// debug output
				for (final String result : mResultList) {
					logger.debug("choose result={}", result);
				}
				// The download starts only when zipFiles left a regular file.
				if (mTargetZip.exists() && mTargetZip.isFile()) {
					download.initiate(target);
				}
			}
		};

		add(download);
		add(closeLink);
		add(downloadLink);
	}

	/**
	 * Check box that adds or removes its id from the selected items.
	 */
	private final class SysCheckBox extends AjaxCheckBox {
		private static final long serialVersionUID = 1L;
		/**
		 * Kept so onUpdate can add or remove the same string the box was created with.
		 */
		private String id;

		/**
		 * Instantiates a new sys check box.
		 * 
		 * @param id
		 *            the id
		 * @param model
		 *            the model
		 */
		public SysCheckBox(String id, IModel<Boolean> model) {
			super(id, model);
			this.id = id;
		}

		@Override
		protected void onUpdate(AjaxRequestTarget target) {
			// Ticking appends the id and unticking removes only its first matching entry, so the
			// list follows each box's state.
			if (getModelObject())
				mResultList.add(id);
			else
				mResultList.remove(id);
		}
	}
}
