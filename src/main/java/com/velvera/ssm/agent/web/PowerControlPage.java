/*
 * Lets an ADMIN or USER pick one of five power actions with radio buttons and run it through the
 * "powercontrol" plugin via AdminUtil.executePlugin. The radio group writes the choice into the
 * page field selected, and each change re-renders the form so the submit link's client-side check
 * is rebuilt with the current choice. That check either alerts when nothing is chosen or asks for
 * confirmation; only then does the Ajax submit reach onSubmit. Cancel, Reboot and Shutdown run the
 * plugin at once on the request thread and alert. Graceful reboot or shutdown starts a
 * PowerControlThread and opens a modal CountDownPanel, whose abort link runs an AbortThread and
 * waits for it.
 */
package com.velvera.ssm.agent.web;

import com.velvera.ssm.agent.AdminUtil;
import com.velvera.ssm.exception.DefaultErrorHandler;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.IPluginState;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.AjaxSelfUpdatingTimerBehavior;
import org.apache.wicket.ajax.attributes.AjaxCallListener;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.ajax.form.AjaxFormChoiceComponentUpdatingBehavior;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.ajax.markup.html.form.AjaxSubmitLink;
import org.apache.wicket.authroles.authorization.strategies.role.annotations.AuthorizeInstantiation;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.Radio;
import org.apache.wicket.markup.html.form.RadioGroup;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.util.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wicket refuses to instantiate this page unless the session holds the ADMIN or USER role.
 */
@AuthorizeInstantiation({"ADMIN","USER"})
public class PowerControlPage  extends AgentTabBasePage {
	private static final long serialVersionUID = 1L;
	static Logger logger = LoggerFactory.getLogger(PowerControlPage.class);
	
	// Null until a radio is chosen; the PropertyModel below reads and writes it by the name
	// "selected", so renaming the field or its accessors breaks the binding.
	POWERCONTROL selected;
	public POWERCONTROL getSelected() {
		return selected;
	}
	public void setSelected(POWERCONTROL selected) {
		this.selected = selected;
	}
	
	public PowerControlPage() {
		
		 final ModalWindow modal;  
         // One modal serves every graceful action; each submit replaces its content with a fresh
         // CountDownPanel.
         add(modal = new ModalWindow("modal"));  
         
         // The title is resolved through the localizer at render time, falling back to "Countdown
         // Dialog" when the key is missing.
         modal.setTitle(new LoadableDetachableModel<String>() {
			private static final long serialVersionUID = 1L;
			@Override
            protected String load() {
                return getLocalizer().getString("PowerControlPage.countdown.dialog",
                		PowerControlPage.this,  "Countdown Dialog");
            }
        });
        modal.showUnloadConfirmation(false);
        modal.setResizable(false);  
         
        modal.setInitialWidth(300);  
        modal.setInitialHeight(99);
         
		Form<Void> form = new Form<Void>("form");
		FeedbackPanel feedbackPanel  = new FeedbackPanel("feedback");
		feedbackPanel.setOutputMarkupId(true);
		form.add(feedbackPanel);
		
		// Radios added to this group store their Model value (a POWERCONTROL constant) into
		// selected on update.
		RadioGroup<POWERCONTROL> radioGroup = new RadioGroup<POWERCONTROL>("radioGroup",
				new PropertyModel<POWERCONTROL>(this, "selected"));
		Radio<POWERCONTROL> gRebootRadio = new Radio<POWERCONTROL>("gracefulRebootRadio",
                                             new Model<POWERCONTROL>(POWERCONTROL.GracefulReboot), radioGroup);
		// Fixed markup ids replace Wicket's generated ones, so each radio keeps the same DOM id
		// across re-renders.
		gRebootRadio.setMarkupId("gracefulRebootRadio");
		Radio<POWERCONTROL> gShutdownRadio = new Radio<POWERCONTROL>("gracefulShutdownRadio",
                       new Model<POWERCONTROL>(POWERCONTROL.GracefulShutdown), radioGroup);
		gShutdownRadio.setMarkupId("gracefulShutdownRadio");
		Radio<POWERCONTROL> gCancelRadio = new Radio<POWERCONTROL>("gracefulCancelRadio",
                new Model<POWERCONTROL>(POWERCONTROL.GracefulCancel), radioGroup);
		gCancelRadio.setMarkupId("gracefulCancelRadio");
		Radio<POWERCONTROL> rebootRadio = new Radio<POWERCONTROL>("rebootRadio",
                                        new Model<POWERCONTROL>(POWERCONTROL.Reboot), radioGroup);
		rebootRadio.setMarkupId("rebootRadio");
		Radio<POWERCONTROL> shutdownRadio = new Radio<POWERCONTROL>("shutdownRadio",
                                        new Model<POWERCONTROL>(POWERCONTROL.Shutdown), radioGroup);
		shutdownRadio.setMarkupId("shutdownRadio");
		
		// Each click sends the choice to the server and updates selected. Re-rendering the whole
		// form also re-renders the save link, whose precondition script is built from selected at
		// render time. Without this the script would keep the state of the first render, where
		// selected is null and the check always reports that nothing was chosen.
		radioGroup.add(new AjaxFormChoiceComponentUpdatingBehavior() {
			private static final long serialVersionUID = 1L;

			@Override
            protected void onUpdate(AjaxRequestTarget target) {
                target.add(form);
            }
        });

		radioGroup.add(gRebootRadio);
		radioGroup.add(gShutdownRadio);
		radioGroup.add(gCancelRadio);
		radioGroup.add(rebootRadio);
		radioGroup.add(shutdownRadio);
		
		form.add(radioGroup);
		
		AjaxSubmitLink saveButton = new AjaxSubmitLink("save", form) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onSubmit(AjaxRequestTarget target) {
				
				logger.debug("radio={}", PowerControlPage.this.selected);
				
				IPluginExecutionContext context = ((SSMAgentApplication)getApplication()).getPluginExecutionContext();
				
				IPluginState result = null;
				
				// The client precondition stops the request when nothing is selected, so selected
				// is set here in normal use.
				switch(selected) {
				case GracefulReboot:
					
					// The plugin runs on a separate thread after a delay, so this response returns
					// at once and can open the countdown dialog. The null result passed in is
					// never read back here.
					PowerControlThread pcThread = new PowerControlThread(result, context, PowerControlPage.this.selected);
					Thread thread = new Thread(pcThread, "reboot-thread");
					thread.setUncaughtExceptionHandler(DefaultErrorHandler.get());
					thread.start();
					
					// A new panel per submit restarts the countdown at 59.
					modal.setContent(new CountDownPanel(modal.getContentId(), modal, PowerControlPage.this.selected));
					modal.show(target);
					
					target.appendJavaScript("checkDialogClosed();");
					
					break;
				case GracefulShutdown:
					// Same flow as GracefulReboot; only the thread name and the action passed to
					// the thread differ.
					pcThread = new PowerControlThread(result, context, PowerControlPage.this.selected);
					thread = new Thread(pcThread, "shutdown-thread");
					thread.setUncaughtExceptionHandler(DefaultErrorHandler.get());
					thread.start();
					
					modal.setContent(new CountDownPanel(modal.getContentId(), modal, PowerControlPage.this.selected));
					modal.show(target);
					
					target.appendJavaScript("checkDialogClosed();");
					
					break;
				case GracefulCancel:
					// Runs synchronously, with the same arguments AbortThread sends. The logging
					// below dereferences the result and its exit code, so a null return would
					// throw here.
					result = AdminUtil.executePlugin(context, "powercontrol", new String[] { "powercontrol", "0","0" });

					logger.debug("result.getExitCode()={}",result.getExitCode().getFullName());
					logger.debug("result.getSummary()={}",result.getSummary());
					
					// Builds alert('"<action name>" <triggered text>'), e.g. alert('"Cancel" has
					// been successfully triggered.') with the fallback texts.
					target.appendJavaScript("alert('\""
		                    + getLocalizer().getString(selected.geti8nKey(), PowerControlPage.this, selected.getString()) + "\" " + 
		                    getLocalizer().getString("PowerControlPage.triggered", PowerControlPage.this, "has been successfully triggered.")
		                                                         + "')");
					break;
				case Reboot:
					
					// The same second argument as the graceful reboot thread, but "0" instead of
					// "60" as the third.
					result = AdminUtil.executePlugin(context, "powercontrol", new String[] { "powercontrol", "2","0" });
					
					logger.debug("result.getExitCode()={}",result.getExitCode().getFullName());
					logger.debug("result.getSummary()={}",result.getSummary());
					
					target.appendJavaScript("alert('\"" + 
						    getLocalizer().getString(selected.geti8nKey(), PowerControlPage.this, selected.getString()) + "\" " +
		                    getLocalizer().getString("PowerControlPage.triggered", PowerControlPage.this, "has been successfully triggered.")
		                                                             + "')");
					break;
				case Shutdown:
					result = AdminUtil.executePlugin(context, "powercontrol", new String[] { "powercontrol", "3","0" });
					
					logger.debug("result.getExitCode()={}",result.getExitCode().getFullName());
					logger.debug("result.getSummary()={}",result.getSummary());
					target.appendJavaScript("alert('\"" + 
						    getLocalizer().getString(selected.geti8nKey(), PowerControlPage.this, selected.getString()) + "\" " + 
		                    getLocalizer().getString("PowerControlPage.triggered", PowerControlPage.this, "has been successfully triggered.")
		                                                             + "')");
					break;
				default:
					// With all five constants handled, this branch is reached only if a constant
					// is added without a case.
					throw new IllegalArgumentException("can't find the index");
				}
				
			}
			@Override
			protected void onError(AjaxRequestTarget target) {
				target.add(form);
			}
			
			@Override
			protected void updateAjaxAttributes(AjaxRequestAttributes attributes) {
                attributes.getAjaxCallListeners().add(new AjaxCallListener() {
					private static final long serialVersionUID = 1L;

					@Override 
					public CharSequence getPrecondition(Component component) { 
						StringBuffer sb = new StringBuffer();
                		if (null == PowerControlPage.this.selected) {
                            sb.append("alert('" + getLocalizer().getString("PowerControlPage.choose.one", PowerControlPage.this)      +
                                                 "');");
                            sb.append("return false;");
                        } else {
                        	
                        	sb.append("var b = confirm('");
                        	sb.append(getLocalizer().getString("PowerControlPage.sure", PowerControlPage.this)     +
                        	        " \"" +
                        			getLocalizer().getString(selected.geti8nKey(), PowerControlPage.this, selected.getString()) +
									  "\" ?"); 
                            sb.append("');"); 
                            sb.append("if (!b) {return false;}");
                        }
				        return sb;
					}
                });
		    }
		};
		saveButton.setOutputMarkupId(true);
		form.add(saveButton);
		
		add(form);
	}
	
	
	// Static, so it holds no reference to the page; it gets the context and action through the
	// constructor.
	static class PowerControlThread implements Runnable {
		IPluginState result;
		POWERCONTROL pc;
		IPluginExecutionContext context;
		PowerControlThread(IPluginState result, IPluginExecutionContext context, POWERCONTROL pc) {
			this.result = result;
			this.pc = pc;
			this.context = context;
		}
		@Override
		public void run() {
			try {
				// Waits 2000 ms before calling the plugin. Only the two graceful constants lead to
				// a call; any other value ends the thread after the sleep.
				Thread.sleep(2000);
				
				if (pc == POWERCONTROL.GracefulReboot) {
					result = AdminUtil.executePlugin(context, "powercontrol", new String[] { "powercontrol", "2","60" });

					logger.debug("result.getExitCode()={}",result.getExitCode().getFullName());
					logger.debug("result.getSummary()={}",result.getSummary());
				} else if (pc == POWERCONTROL.GracefulShutdown) {
					result = AdminUtil.executePlugin(context, "powercontrol", new String[] { "powercontrol", "3","60" });

					logger.debug("result.getExitCode()={}",result.getExitCode().getFullName());
					logger.debug("result.getSummary()={}",result.getSummary());
				}
			
			} catch (Exception e) {
				// Errors are logged and swallowed, so the uncaught-exception handler set by the
				// caller only sees errors that escape this catch.
				logger.error(e.getMessage());
				e.printStackTrace();
			}
		}
		
	}
	
	// Sends the same cancel arguments as GracefulCancel. cd is the panel's countDown value at
	// click time.
	private static class AbortThread implements Runnable {
		IPluginState result;
		int cd;
		IPluginExecutionContext context;
		AbortThread(IPluginState result, IPluginExecutionContext context, int cd) {
			this.result = result;
			this.context = context;
			this.cd = cd;
		}
		@Override
		public void run() {
			try {
				// aborted right after the countdown started: wait a little before cancelling
				if (cd > 56) {
					Thread.sleep(3000);
				}
				
				// The result field stays null if this throws, which the abort link reads as
				// failure after join.
				result = AdminUtil.executePlugin(context, "powercontrol", new String[] { "powercontrol", "0","0" });

				logger.debug("result.getExitCode()={}",result.getExitCode().getFullName());
				logger.debug("result.getSummary()={}",result.getSummary());
				
			} catch (Exception e) {
				logger.error(e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	// Each constant maps to an English fallback label (getString) and a localizer key (geti8nKey).
	// The two are always passed together, so the label shows when the key is missing.
	enum POWERCONTROL {
		
		GracefulReboot,
		GracefulShutdown,
		GracefulCancel,
		Reboot,
		Shutdown;

		final String getString() {
			switch(this) {
			case GracefulReboot:
				return "Graceful Reboot";
			case GracefulShutdown:
				return "Graceful Shutdown";
			case GracefulCancel:
				return "Cancel";
			case Reboot:
				return "Reboot";
			case Shutdown:
				return "Shutdown";
			default:
				return "";
			}
		}
		
		final String geti8nKey() {
			switch(this) {
			case GracefulReboot:
				return "PowerControlPage.graceful.reboot";
			case GracefulShutdown:
				return "PowerControlPage.graceful.shutdown";
			case GracefulCancel:
				return "PowerControlPage.cancel";
			case Reboot:
				return "PowerControlPage.reboot";
			case Shutdown:
				return "PowerControlPage.shutdown";
			default:
				return "";
			}
		}
	}
	
	// An inner class, so it can use PowerControlPage.this for localizer lookups.
	class CountDownPanel extends Panel {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Counts down once per label render, not per wall-clock second.
		 */
		private int countDown = 59;

		private POWERCONTROL mPc;

		public CountDownPanel(String id, final ModalWindow modal, POWERCONTROL pc) {
			super(id);
			mPc = pc;
			Label countDownLabel = new Label("countDownLabel", new LoadableDetachableModel<String>() {
				private static final long serialVersionUID = 1L;

				@Override
				protected String load() {
					// Returns the value before decrementing: the first render shows 59 and leaves
					// 58.
					String label = String.valueOf(countDown);
					countDown--;
					return label;
				}
			});
			// Re-renders the label every second. The check runs after the label's load, so when
			// the label shows "1" countDown becomes 0, and that same response alerts and closes.
			// That is 59 renders in total, counting the first one.
			countDownLabel.add(new AjaxSelfUpdatingTimerBehavior(Duration.seconds(1)) {
				private static final long serialVersionUID = 1L;

				@Override
				protected void onPostProcessTarget(AjaxRequestTarget target) {
					// Only an exact 0 triggers; later ticks would go negative, but closing the
					// modal removes the timer.
					if (countDown == 0) {
						target.appendJavaScript("alert('\""
			                    + getLocalizer().getString(mPc.geti8nKey(), PowerControlPage.this, mPc.getString()) + "\" " + 
			                    getLocalizer().getString("PowerControlPage.triggered", PowerControlPage.this, "has been successfully triggered.")
			                                                         + "')");
						modal.close(target);
					}
				}
				
			});
			add(countDownLabel);
			AjaxLink<Void> abortLink = new AjaxLink<Void>("abort") {
				private static final long serialVersionUID = 1L;
				@Override
				public void onClick(AjaxRequestTarget target) {
					IPluginExecutionContext context = ((SSMAgentApplication)getApplication()).getPluginExecutionContext();
					
					IPluginState result = null;
					
					// countDown is read now, before the thread starts, so the delay rule uses the
					// value at click time.
					AbortThread abortThread = new AbortThread(result, context, countDown);
					Thread thread = new Thread(abortThread, "abort-thread");
					thread.setUncaughtExceptionHandler(DefaultErrorHandler.get());
					thread.start();
					try {
						// Blocks this Ajax request until the cancel finishes, up to 3 s of sleep
						// plus the plugin call, so the result below is final.
						thread.join();
					} catch (InterruptedException e) {
						// Restores the interrupt flag. The result may still be null then, which
						// reports a failed abort.
						Thread.currentThread().interrupt();
					}
					// A null result means the plugin call threw or returned nothing. The dialog
					// stays open so the countdown continues.
					if (abortThread.result == null) {
						target.appendJavaScript("alert('\""
			                    + getLocalizer().getString(mPc.geti8nKey(), PowerControlPage.this, mPc.getString()) + "\" " + 
			                    getLocalizer().getString("PowerControlPage.abort.failed", PowerControlPage.this, "could not be aborted.")
			                                                         + "')");
						return;
					}
					
					target.appendJavaScript("alert('\""
		                    + getLocalizer().getString(mPc.geti8nKey(), PowerControlPage.this, mPc.getString()) + "\" " + 
		                    getLocalizer().getString("PowerControlPage.aborted", PowerControlPage.this, "has been successfully aborted.")
		                                                         + "')");
					
					modal.close(target);
				}
			};
			add(abortLink);
			AjaxLink<Void> closeLink = new AjaxLink<Void>("close") {
				private static final long serialVersionUID = 1L;
				@Override
				public void onClick(AjaxRequestTarget target) {
					// Only hides the dialog; the PowerControlThread already started keeps running
					// and still calls the plugin.
					modal.close(target);
				}
				
			};
			add(closeLink);
		}
	}
}
