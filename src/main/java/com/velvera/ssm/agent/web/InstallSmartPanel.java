/*
 * Installs smartmontools from inside a modal window and reports the result in one label. A
 * two-second self-updating timer drives the steps. The first tick runs the install and stores its
 * state. The next tick shows either success or manual-install instructions, reveals the close
 * control and stops the timer. mState is the only state carried between ticks.
 */
package com.velvera.ssm.agent.web;

import com.velvera.ssm.dao.util.AgentDownloadGPL;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;

import java.util.concurrent.ForkJoinPool;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.AjaxSelfUpdatingTimerBehavior;
import org.apache.wicket.authroles.authorization.strategies.role.annotations.AuthorizeInstantiation;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.util.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AuthorizeInstantiation({"ADMIN","USER"})
public class InstallSmartPanel extends Panel {
	private static final long serialVersionUID = 1L;
	
	private static Logger logger = LoggerFactory.getLogger(InstallSmartPanel.class);
	
	private IPluginState mState;
	/**
	 * Constructor
	 * @param id
	 * @param modal
	 */
	public InstallSmartPanel(final String id, final ModalWindow modal) {
		super(id);
		String msg = (new StringResourceModel("smartctl.approvement.content.installing", this)
				.setDefaultValue("Installing...")).getString();
		final Label info = new Label("info", msg);
		info.setOutputMarkupId(true);
		// Escaping is off because the failure message is HTML with line breaks and bold text.
		info.setEscapeModelStrings(false);
		add(info);
		final AjaxSelfUpdatingTimerBehavior behavior = new AjaxSelfUpdatingTimerBehavior(Duration.seconds(2)) {
			private static final long serialVersionUID = 1L;
			
			@Override
			protected void onPostProcessTarget(AjaxRequestTarget target) {
				// The first tick finds no state yet and runs the install; join blocks this request
				// until installSmartCTL returns, so mState is set before the next tick.
				if(mState == null) {
					logger.debug("Start Download...");
					ForkJoinPool customThreadPool = new ForkJoinPool();
					mState = customThreadPool.submit(
						() -> {
							AgentDownloadGPL gpl = new AgentDownloadGPL();
							return gpl.installSmartCTL();
						}
					).join();

				} else {
					// Only ExitCodeEnum.OK counts as success; any other exit code shows the
					// network-failure text with the manual steps.
					if(mState.getExitCode() == ExitCodeEnum.OK) {
						String message = (new StringResourceModel("smartctl.approvement.content.installSuccess", InstallSmartPanel.this)
                			.setDefaultValue("Install Smartmontools successfully.")).getString();
						info.setDefaultModelObject(message);
						target.add(info);
					} else {
						StringBuffer sb = new StringBuffer();
						sb.append("Install Smartmontools failed: Can not connect to "
								+ "https://www.vendor.example/wftp/GPL.<br/>Please check the network connection.<br/><br/>"
								+ "To manually install the smartmontools package, follow these steps:<br/><br/>"
								+ "1. Download the smartmontools package from<br/>&nbsp;&nbsp;&nbsp;&nbsp;"
								+ "<b>https://www.vendor.example/wftp/GPL/smartmontools/windows/smartctl.zip</b><br/><br/>"
								+ "2. Extract the zip file and copy all(*.*) files into the [install folder]/libs/native.<br/><br/>"
								+ "3. In text console, execute the \\\"sdc -rd\\\" command to detect the hardware configuration again.");
						info.setDefaultModelObject(sb.toString());
						target.add(info);
						//Auto resize modal window depend on content height
                        target.appendJavaScript(
                                "window.parent.Wicket.Window.current.autoSizeWindow();");
					}
					// The close control appears only after a result is displayed; stopping the
					// timer keeps later ticks from re-rendering the message.
					target.appendJavaScript("$('.w_close').show();");
					stop(target);
				}
			}
		};
		add(behavior);
	}
}
