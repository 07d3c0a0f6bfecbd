/*
 * Wicket page that shows the current BIOS details, lets a user upload ROM images into a rom folder
 * under the SD5 home path, and starts and monitors a background BIOS flash job. The flash link
 * first runs the interactor as a dry run with empty BMC credentials. It falls back to a credential
 * dialog when that throws GetBMCCredentialFailedException, and both paths end in
 * triggerFlashBiosAction. That method registers a FlashBIOSTask with the application under the
 * FLASH_BIOS key, unless another job is active, and then opens a status dialog. A FlashTimer polls
 * that dialog every five seconds until the job ends, and then removes the job. Page-level flags
 * isFlashing and isOtherProcessFlashing are shared by the form, the timer and both status models.
 */
package com.velvera.ssm.agent.web;

import com.velvera.ssm.bmc.credential.IBMCCredentialProvider;
import com.velvera.ssm.common.SD5HomeUtil;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.dao.bios.IFlashBIOSFactory;
import com.velvera.ssm.dao.bios.internal.FlashBIOSCache;
import com.velvera.ssm.dao.bios.internal.FlashBIOSFactory;
import com.velvera.ssm.dao.bios.internal.FlashOption;
import com.velvera.ssm.dao.bios.internal.RoTDetector;
import com.velvera.ssm.dao.systemInfo.vo.BiosBean;
import com.velvera.ssm.ipmi.command.IPMICommandCreator;
import com.velvera.ssm.ipmi.credential.BootstrapAccountCredentialProvider;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.repository.flashbios.FdtFlashBiosProgressStatusRepository;
import com.velvera.ssm.repository.flashbios.FlashBiosProgressStatusRepository;
import com.velvera.ssm.repository.flashbios.impl.FdtFlashBIOSProgressStatusRepositoryImpl;
import com.velvera.ssm.repository.flashbios.impl.FlashBiosProgressStatusRepositoryImpl;
import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.core.impl.SystemSupportImpl;
import com.velvera.ssm.sysinfo.hostinterface.ProxyRedfishHostInterfaceProvider;
import com.velvera.ssm.sysinfo.hostinterface.credential.AccountCredentialValidator;
import com.velvera.ssm.sysinfo.hostinterface.credential.FileAccountCredentialProvider;
import com.velvera.ssm.sysinfo.hostinterface.credential.GetMemoryAccountCredentialProvider;
import com.velvera.ssm.tasks.CmdFutureTask;
import com.velvera.ssm.usecase.flashbios.FlashBiosInput;
import com.velvera.ssm.usecase.flashbios.FlashBiosInteractor;
import com.velvera.ssm.usecase.flashbios.FlashBiosOutput;
import com.velvera.ssm.usecase.flashbios.GetBMCCredentialFailedException;
import com.velvera.ssm.usecase.flashbios.impl.IBFlashBiosInteractorImpl;
import com.velvera.ssm.web.behavior.LoadedEventBehavior;
import com.velvera.ssm.web.lambda.ISerializableConsumer;
import com.velvera.ssm.web.upload.FileUploadForm;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Future;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.MetaDataKey;
import org.apache.wicket.ajax.AbstractAjaxTimerBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.AjaxCallListener;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.ajax.markup.html.form.AjaxButton;
import org.apache.wicket.authroles.authorization.strategies.role.annotations.AuthorizeInstantiation;
import org.apache.wicket.core.util.string.JavaScriptUtils;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.feedback.DefaultCleanupFeedbackMessageFilter;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.ListChoice;
import org.apache.wicket.markup.html.form.upload.FileUpload;
import org.apache.wicket.markup.html.form.upload.FileUploadField;
import org.apache.wicket.markup.html.image.Image;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.markup.html.panel.Fragment;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.request.resource.PackageResourceReference;
import org.apache.wicket.spring.injection.annot.SpringBean;
import org.apache.wicket.util.file.Files;
import org.apache.wicket.util.file.Folder;
import org.apache.wicket.util.lang.Bytes;
import org.apache.wicket.util.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Flash BIOS page.
 *
 */
@AuthorizeInstantiation({ "ADMIN", "USER" })
public class FlashBIOSPage extends ConfigPage {
    // Metadata key under which the flash job is registered with the application; startJob, getJob
    // and stopJob all use it, which is how hasOtherJobFlashing sees a job that is still
    // registered.
    private static final MetaDataKey<Future<IPluginState>> FLASH_BIOS = new MetaDataKey<>() {
        private static final long serialVersionUID = 1L;
    };

    // Prompt placed, together with OTHER_FLASHING_STATUS, in front of the flash summary by
    // appendOtherProcessPrompt when isOtherProcessFlashing is true.
    public static final String OTHER_FLASHING_WAIT = "Flash BIOS is executing by another person. Please wait until the job is finished.";

    public static final String OTHER_FLASHING_STATUS = "Flash BIOS is executing by another person. You can check status as bellow:";

    private static final long serialVersionUID = 1L;

	static Logger logger = LoggerFactory.getLogger(FlashBIOSPage.class);

    // Drives the flashing image style, the flash link's enabled state and the close link's
    // visibility; set when a job is started or detected, recomputed by setupFlashingStatus on
    // every timer tick, and cleared by AutoExecFlashStatusModel once the FDT task is done.
    boolean isFlashing = false;
    // Captured from FlashBIOSCache.isCacheAvailable() just before a job is started; when true,
    // FlashStatusModel prefixes its summary with the two waiting prompts.
    private boolean isOtherProcessFlashing = false;

    // Injected factory; every feature below calls createFlashBIOS() afresh for the support check,
    // history log, ROM list and RoT flag.
    @SpringBean(name = "flashBIOSFactory")
    IFlashBIOSFactory mFlashBIOSFactory;

	/**
	 * Constructor
	 */
	@SuppressWarnings("serial")
	public FlashBIOSPage() {
        // When flashing is not supported the response page is switched to the home page, but
        // construction still continues, so the component tree below is always built.
        if(mFlashBIOSFactory.createFlashBIOS().isSupported()==false) {
            RequestCycle requestCycle = RequestCycle.get();
            requestCycle.setResponsePage(getApp().getHomePage());
        }

        FlashBIOSForm form = new FlashBIOSForm("form");
        add(form);

        // The empty default bean keeps every label bound when systemInfo returns no BIOS for id 0;
        // only the first entry is used, and PropertyModel reads each property at render time.
        BiosBean bean = new BiosBean();
        List<BiosBean> list = systemInfo.getBiosesById(0);
        if(list.size()>0) {
            bean = list.get(0);
        }
        form.add(new Label("manufacturer", new PropertyModel(bean, "manufacturer")));
        form.add(new Label("version", new PropertyModel(bean, "ver")));
        form.add(new Label("releaseDate", new PropertyModel(bean, "releaseDate")));
        form.add(new Label("smbiosmajorVersion", new PropertyModel(bean, "smbiosmajorVersion")));
        form.add(new Label("smbiosminorVersion", new PropertyModel(bean, "smbiosminorVersion")));
        form.add(new Label("smbiospresent", new PropertyModel(bean, "smbiospresent")));
        form.add(new Label("romSizeKb", new PropertyModel(bean, "romSizeKb")));
        form.add(new Label("uefiSupported", new PropertyModel(bean, "uefiSupported")));
	}

    // Form that holds the upload controls, the history and ROM lists, the flashing indicator, the
    // flash link and the two modal windows; it owns the dialog and timer logic that follows a
    // running job.
    class FlashBIOSForm extends FileUploadForm<Void> {
        private static final long serialVersionUID = 1L;

        private FileUploadField fileUploadField;

        private FeedbackPanel uploadFeedback;

        private AjaxLink<Void> cleanLink;

        private ListChoice<String> historyListChoice;

        ListChoice<String> romListChoice;

        private Image flashingImg;

        /**
         * Makes sure the history and ROM lists are reloaded only on the first timer tick after
         * flashing ends; reset whenever a job is triggered or a tick still sees flashing.
         */
        private boolean firstflashingComplete = false;

        private AjaxLink<Void> mFlashBtn;

        @SuppressWarnings("serial")
        public FlashBIOSForm (String name) {
            super (name);

            uploadFeedback = new FeedbackPanel("uploadFeedback");
            uploadFeedback.setOutputMarkupId(true);
            add(uploadFeedback);

            //BIOS history combo box
            historyListChoice = new ListChoice<String>("history", new Model<>(""), new LoadableDetachableModel<List<String>>() {
                @Override
                protected List<String> load() {
                    // Reloaded on each request through LoadableDetachableModel, so the list
                    // follows the history log in the reversed order produced by getBIOSHistory.
                    return getBIOSHistory();
                }
            });
            add(historyListChoice.setOutputMarkupId(true));


            // Clears every message from the upload feedback panel and hides itself again; it
            // starts hidden and is shown only after an upload or an upload error.
            cleanLink = new AjaxLink<Void>("clean") {
                @Override
                public void onClick(AjaxRequestTarget target) {
                    uploadFeedback.getFeedbackMessages().clear(new DefaultCleanupFeedbackMessageFilter());
                    target.add(uploadFeedback);

                    add(new AttributeModifier("style", "display:none"));
                    target.add(this);
                }
            };

            cleanLink.setOutputMarkupId(true);
            cleanLink.add(new AttributeModifier("style", "display:none"));
            add(cleanLink);

            // Multipart encoding is needed for FileUploadField to receive file content with the
            // Ajax submit.
            setMultiPart(true);
            add(fileUploadField = new FileUploadField("fileInput"));

            AjaxButton fileUploadBtn = new AjaxButton("fileUpload") {
                @Override
                protected void onSubmit(AjaxRequestTarget target) {
                    FileUpload upload = fileUploadField.getFileUpload();

                    if (upload != null) {
                        // Wicket's Bytes uses 1024-based units, so the limit is 64 × 1024 × 1024 =
                        // 67,108,864 bytes; a 70 MB file fails this check and reports the
                        // uploadTooLarge message without writing anything.
                        Bytes bytes = Bytes.megabytes(64);
                        if (upload.getSize() > bytes.bytes())
                        {
                            Map<String, Object> model = new HashMap<>();
                            model.put("maxSize", bytes);
                            model.put("fileMaxSize", bytes);

                            error(getString("uploadTooLarge", Model.ofMap(model)));

                            target.add(uploadFeedback);

                            return;
                        }

                        String fileName = upload.getClientFileName();
                        logger.debug("fileName={}", fileName);

                        // Resolves to <SD5 home>/BIOS/rom; the folder is created on the first
                        // upload if missing.
                        Folder uploadFolder = getBIOSRomUploadFolder();

                        if (!uploadFolder.exists())
                            FileUtil.createFolder(uploadFolder.getAbsolutePath());

                        // The client-supplied name is joined to the folder, so it must be checked
                        // before any disk write.
                        File romFile = new File(uploadFolder, fileName);

                        // A name like "../x.rom" canonicalises to the folder's parent and
                        // "a/b.rom" to rom/a; both fail the direct-child test and are rejected
                        // with an error instead of being written.
                        if (!isDirectChildOf(uploadFolder, romFile)) {
                            error("Invalid file name: " + fileName);
                            target.add(uploadFeedback);
                            return;
                        }

                        // A file with the same name is removed first so the upload replaces it; if
                        // removal fails, deleteFileIfExists throws and nothing is written.
                        deleteFileIfExists(romFile);
                        saveFile(upload, romFile);

                        // The success text is posted to the feedback panel; the third argument is
                        // the fallback used when the FlashBIOSPage.success key is missing.
                        error(getLocalizer().getString("FlashBIOSPage.success", FlashBIOSPage.this, "Upload file successfully!"));

                        target.add(uploadFeedback);

                        cleanLink.add(new AttributeModifier("style", "display:block"));
                        target.add(cleanLink);

                        // After saving, the ROM choices are rebuilt from disk and the new file is
                        // preselected, so the flash link acts on it without another selection.
                        romListChoice.setChoices(getBIOSRoms());
                        romListChoice.setModelObject(fileName);
                        target.add(romListChoice);
                    }
                }

                @Override
                protected void updateAjaxAttributes(AjaxRequestAttributes aAttributes) {
                    super.updateAjaxAttributes(aAttributes);

                    // The upload request is sent only when the page's checkROM() script returns
                    // true.
                    aAttributes.getAjaxCallListeners().add(new AjaxCallListener() {
                        @Override
                        public CharSequence getPrecondition(Component component) {
                            return "return checkROM()";
                        }
                    });
                }

                @Override
                protected void onError(AjaxRequestTarget target) {
                    target.add(uploadFeedback);

                    cleanLink.add(new AttributeModifier("style", "display:block"));
                    target.add(cleanLink);
                }

                // Compares canonical paths, so symbolic links and ".." segments are resolved
                // first; any IOException while resolving counts as not a direct child.
                private boolean isDirectChildOf(File folder, File file) {
                    try {
                        File parent = file.getCanonicalFile().getParentFile();
                        return parent != null && parent.equals(folder.getCanonicalFile());
                    }
                    catch (IOException ex) {
                        return false;
                    }
                }

                // The temporary upload data is deleted in every case, even when writing fails; a
                // write failure is rethrown as IllegalStateException.
                private void saveFile(FileUpload upload, File newFile) {
                    try {
                        upload.writeTo(newFile);
                    }
                    catch (Exception ex) {
                        throw new IllegalStateException("Unable to write file", ex);
                    }
                    finally {
                        upload.delete();
                    }
                }
            };
            add(fileUploadBtn);

            // Runs before the flashing image and flash link exist; it only sets isFlashing and
            // adds load behaviors to the page, and those components read isFlashing later at
            // render time.
            checkSetupFlashBiosStatus();

            flashingImg = new Image("flashing", new PackageResourceReference(FlashBIOSPage.class, "flashing.gif"));
            // The style model is evaluated on every render, so adding flashingImg to a target
            // shows or hides it according to the current isFlashing.
            flashingImg.add(new AttributeModifier("style", new IModel<String>() {
                @Override
                public String getObject() {
                    return isFlashing ? "display:block" : "display:none";
                }
            }));
            add(flashingImg.setOutputMarkupId(true));

			// Choices are the file names of the ROM files reported by the flash BIOS object, so
			// the model holds a bare name that FlashOption later receives.
			romListChoice = new ListChoice<>("rom", new Model<>(""), new LoadableDetachableModel<List<String>>() {
				@Override
				protected List<String> load() {
					return getBIOSRoms();
				}
			});
			// The flash link is an AjaxLink and does not submit the form, so this change behavior
			// is what pushes the selected ROM name into the model before flashing.
			romListChoice.add(new AjaxFormComponentUpdatingBehavior("change"){

						@Override
						protected void onUpdate(AjaxRequestTarget target) {
							logger.debug("update romListChoice model!!");
						}});
			add(romListChoice.setOutputMarkupId(true));

            // Hosts the flash status fragment built by createDialogContent; the field is declared
            // further down in this class.
            add(mMessageDialog = new ModalWindow("messageDialog"));
            mMessageDialog.setInitialHeight(450);
            mMessageDialog.setInitialWidth(600);
            mMessageDialog.setTitle(new StringResourceModel("FlashBIOSPage.result.dialog", FlashBIOSPage.this, null));
            mMessageDialog.showUnloadConfirmation(false);
            mMessageDialog.setResizable(false);
            mMessageDialog.setWindowClosedCallback(new ModalWindow.WindowClosedCallback() {
				private static final long serialVersionUID = 1L;

				public void onClose(AjaxRequestTarget aTarget) {
                	logger.error("WindowClosedCallback");
				}
			});

            // Shown only when the dry run cannot obtain BMC credentials; on submit it closes and
            // starts the flash with the entered account and password.
            final ModalWindow popupWindow = new ModalWindow("bmcCredentialDialog");
            BmcCredentialDialog bmcCredentialDialog = new BmcCredentialDialog(popupWindow.getContentId()) {
                private static final long serialVersionUID = 1L;

                @Override
                protected void onSubmit(AjaxRequestTarget target, String account, String password) {
                    popupWindow.close(target);

                    triggerFlashBiosAction(target, account, password);
                }
            };

            popupWindow.setTitle(new StringResourceModel("FlashBIOSPage.bmc.credential.title"));
            popupWindow.setContent(bmcCredentialDialog);
            add(popupWindow);
            popupWindow.setResizable(false);
            popupWindow.setInitialHeight(120);
            popupWindow.setInitialWidth(380);

            mFlashBtn = new AjaxLink<Void>("flash") {
                @Override
                public void onClick(AjaxRequestTarget target) {
                    // A fresh interactor runs a dry-run input built from the selected ROM and
                    // empty credentials; if it returns normally the flash starts with empty
                    // credentials.
                    FlashBiosInteractor interactor = getFlashBiosInteractor();
                    FlashBiosInput input = getFlashBiosInteractorInput(new FlashOption("", "", romListChoice.getModelObject()));

                    try {
                        interactor.execute(input, FlashBiosOutput.NO_OUTPUT);

                        triggerFlashBiosAction(target, "", "");
                    }
                    catch(GetBMCCredentialFailedException ex) {
                        // A credential failure opens the BMC credential dialog, and flashing then
                        // continues from that dialog's onSubmit.
                        popupWindow.show(target);
                    }
                    catch(Exception ex) {
                        logger.error("Failed to check flash bios input: {}", ex.getMessage());
                        // The message is quote-escaped so an apostrophe in it cannot end the
                        // JavaScript string literal early.
                        target.appendJavaScript("alert('" + JavaScriptUtils.escapeQuotes(ex.getMessage()) + "');");
                    }
                }

                @Override
                protected void updateAjaxAttributes(AjaxRequestAttributes aAttributes) {
                    super.updateAjaxAttributes(aAttributes);
                    aAttributes.getAjaxCallListeners().add(new AjaxCallListener() {
                        @Override
                        public CharSequence getPrecondition(Component component) {
                            // The click is cancelled when the page's confirmROM() script returns
                            // false.
                            return "if (!confirmROM()) { return false;}";
                        }

                        @Override
                        public CharSequence getBeforeSendHandler(Component component) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("alert('");
                            // Before sending, an alert shows the RoT-specific note or the general
                            // note, chosen on each click by asking the flash BIOS object whether
                            // it is RoT.
                            sb.append(getLocalizer().getString(mFlashBIOSFactory.createFlashBIOS().isRoT()?"FlashBIOSPage.js.note.rot":"FlashBIOSPage.js.note", FlashBIOSPage.this));
                            sb.append("');");

                            return sb.toString();
                        }
                    });
                }

                @Override
                public boolean isEnabled() {
                    return isFlashing == false;
                }
            };
            add(mFlashBtn.setOutputMarkupId(true));
        }

        /**
         * Marks the page as flashing and refreshes the indicator and link. It starts a new job
         * only when no other job is active, then always opens the status dialog, so the user sees
         * whichever job is running.
         */
        final void triggerFlashBiosAction(AjaxRequestTarget target, String bmcId, String bmcPwd) {
            isFlashing = true;
            firstflashingComplete = false;
            target.add(flashingImg);
            mFlashBtn.setEnabled(isFlashing == false);
            target.add(mFlashBtn);

            String romName = romListChoice.getModelObject();
            FlashOption options = new FlashOption(bmcId, bmcPwd, romName);

            if(hasOtherJobFlashing() == false) {
                FlashBiosInteractor interactor = getFlashBiosInteractor();
                FlashBiosProgressStatusRepository progressStatusRepository = new FlashBiosProgressStatusRepositoryImpl();

                // Must be read before startJob registers the new task; FlashStatusModel uses it to
                // add the waiting prompt.
                isOtherProcessFlashing = FlashBIOSCache.isCacheAvailable();
                // The task is given the options, the RoT detector, a TerminalNotifier, the
                // interactor and a progress repository, and is then registered under FLASH_BIOS.
                FlashBIOSTask job = FlashBIOSTask.createTask(options, RoTDetector.get(), new TerminalNotifier(), interactor, progressStatusRepository);
                getApp().startJob(FLASH_BIOS, job);
            }

            createDialogContent(target);

            target.add(this);
        }

        /**
         * At construction, isFlashing becomes true when the flash cache is available or another
         * job is running. Each case adds a load behavior that re-checks its condition when it
         * fires, because the state can change between render and page load. If another job runs,
         * the status dialog opens; if only the cache is available, a concurrency warning is shown.
         */
        private void checkSetupFlashBiosStatus() {
            if(FlashBIOSCache.isCacheAvailable() || hasOtherJobFlashing()) {
                isFlashing = true;

                if(hasOtherJobFlashing() == true) {
                    // The intersection cast makes the lambda Serializable so the behavior can be
                    // stored with the page.
                    FlashBIOSPage.this.add(new LoadedEventBehavior((ISerializableConsumer<AjaxRequestTarget> & Serializable) target -> {
                        if (hasOtherJobFlashing()) {
                            createDialogContent(target);
                        }
                    }));
                } else if(FlashBIOSCache.isCacheAvailable() == true) {
                    FlashBIOSPage.this.add(new LoadedEventBehavior((ISerializableConsumer<AjaxRequestTarget> & Serializable) target -> {
                        if (FlashBIOSCache.isCacheAvailable()) {
                            target.prependJavaScript("alert('" + getString("FlashBIOSPage.warning.concurrent") + "')");
                        }
                    }));
                }
            } else {
                isFlashing = false;
            }
        }

        private boolean hasOtherJobFlashing() {
            // True when a registered flash task is unfinished or the application reports an FDT
            // run.
            return isOtherBrowserFlashing() || getApp().isFDTRunning();
        }

        private boolean isOtherBrowserFlashing() {
            // A null task means no job is registered under FLASH_BIOS, so nothing is flashing from
            // a browser.
            FlashBIOSTask task = getFlashBiosTask();

            if(task == null) {
                return false;
            }

            return task.isDone() == false;
        }

        /**
         * Builds a new status fragment each time, choosing the FDT model or the browser-job model
         * by whether FDT is running at this moment. The fixed markup id lets the timer's
         * scrollMessage call find the label. The close link appears only once flashing stops, and
         * reopens the dialog if another job is still active.
         */
        private void createDialogContent(final AjaxRequestTarget target) {
            setupFlashingStatus();

            // Forced true after setupFlashingStatus so the close link stays hidden until the first
            // timer tick recomputes the state.
            isFlashing = true;
            mFlashStatusFrag = new Fragment(mMessageDialog.getContentId(), "flashStatusFrag", FlashBIOSPage.this);

            mFlashStatusMessage =  getApp().isFDTRunning() ? new Label("message", new AutoExecFlashStatusModel()) : new Label("message", new FlashStatusModel());
            mFlashStatusMessage.setOutputMarkupId(true);
            mFlashStatusMessage.setMarkupId("flashStatusMessage");
            mFlashStatusFrag.add(mFlashStatusMessage);

            mFlashStatusFrag.add(new AjaxLink<Void>("close") {
                private static final long serialVersionUID = 1L;

                public void onClick(AjaxRequestTarget aTarget) {
                    ModalWindow.closeCurrent(aTarget);

                    if (hasOtherJobFlashing())
                        createDialogContent(aTarget);

                    aTarget.add(FlashBIOSForm.this);
                }

                @Override
                public boolean isVisible() {
                    return isFlashing == false;
                }
            });

            // A new FlashTimer is added on each call; each one stops itself once flashing ends.
            mMessageDialog.add(new FlashTimer());
            mFlashStatusFrag.setOutputMarkupId(true);
            mMessageDialog.setContent(mFlashStatusFrag);
            mMessageDialog.show(target);

            target.appendJavaScript("checkDialogClosed();");
        }

        private Folder getBIOSRomUploadFolder() {
            String folderString = SD5HomeUtil.getSD5HomePath() + File.separator + "BIOS" + File.separator + "rom";
            logger.debug("bios upload folder={}", folderString);

            return new Folder(folderString);
        }

        private void deleteFileIfExists(File newFile)
        {
            if (newFile.exists())
            {
                // Files.remove returning false aborts the upload with an exception before the new
                // content is written.
                if (Files.remove(newFile) == false)
                {
                    throw new IllegalStateException("Unable to overwrite " +
                            newFile.getAbsolutePath());
                }
            }
        }

		private Fragment mFlashStatusFrag;
		private ModalWindow mMessageDialog;
		private Label mFlashStatusMessage;

        /**
         * An FDT run always counts as flashing; otherwise flashing lasts only while a registered
         * task is not done.
         */
        private void setupFlashingStatus() {
            if(getApp().isFDTRunning() == true) {
                isFlashing = true;
            } else {
                isFlashing = isOtherBrowserFlashing();
            }
        }

        /**
         * Ajax timer that polls every five seconds, re-rendering the status fragment and, once
         * flashing ends, refreshing the lists and removing the job.
         */
        private final class FlashTimer extends AbstractAjaxTimerBehavior {
            private static final long serialVersionUID = 1L;

            private FlashTimer() {
                super(Duration.seconds(5));
            }

            @Override
            protected void onTimer(AjaxRequestTarget target) {
                setupFlashingStatus();

                logger.debug("on timer : isFlashing={},", isFlashing);

                if (mFlashStatusFrag != null) {
                    // Re-rendering the fragment re-evaluates the label's status model, which is
                    // what updates the summary text on each tick.
                    target.add(mFlashStatusFrag);

                    StringBuffer sb = new StringBuffer();
                    sb.append("scrollMessage('").append(mFlashStatusMessage.getMarkupId()).append("')");
                    target.appendJavaScript(sb.toString());
                }

                if (isFlashing) {
                    if (mFlashBtn.isEnabled()) {
                        target.add(flashingImg);
                        target.add(mFlashBtn);
                    }

                    firstflashingComplete = false;
                } else {
                    // Once flashing ends, the history and ROM lists are reloaded and their
                    // selections cleared.
                    if (firstflashingComplete == false) {
                        firstflashingComplete = true;

                        historyListChoice.setChoices(getBIOSHistory());
                        historyListChoice.setModelObject("");
                        target.add(historyListChoice);

						romListChoice.setChoices(getBIOSRoms());
						romListChoice.setModelObject("");
						target.add(romListChoice);
					}

                    if (mFlashBtn.isEnabled() == false) {
                        target.add(flashingImg);
                        target.add(mFlashBtn);
                    }

                    // Stops polling so no further ticks reach the status model.
                    stop(target);

                    // Reading the label before stopJob lets FlashStatusModel store its final
                    // summary in mLastOutput and delete the snapshot, which later renders show
                    // once getFlashBiosTask returns null.
                    FlashBIOSTask flashBIOSTask = (FlashBIOSTask) getApp().getJob(FLASH_BIOS);

                    if (flashBIOSTask != null) {
                        // The summary is evaluated once more while the job is still registered.
                        mFlashStatusMessage.getDefaultModelObject();
                        getApp().stopJob(FLASH_BIOS);
                    }
                }
            }

            @Override
            protected void updateAjaxAttributes(AjaxRequestAttributes aAttributes) {
                // Each poll may take up to five minutes before the browser treats it as failed.
                aAttributes.setRequestTimeout(java.time.Duration.ofMinutes(5));

                aAttributes.getAjaxCallListeners().add(new AjaxCallListener() {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public CharSequence getFailureHandler(Component aComponent) {
                        StringBuffer sb = new StringBuffer();
                        sb.append("reajax(attrs, true)");

                        return sb;
                    }

                    public CharSequence getBeforeHandler(Component aComponent) {
                        return "disableLoading();";
                    }

                    public CharSequence getAfterHandler(Component aComponent) {
                        return "enableLoading()";
                    }
                });
            }
        }

        /**
         * Builds a new credential chain on each call: each outer provider wraps the next one,
         * starting from the bootstrap IPMI provider, and the file and memory providers share one
         * validator.
         */
        final FlashBiosInteractor getFlashBiosInteractor() {
            ISysInfoSupport aSysInfoSupport = new SystemSupportImpl();
            final AccountCredentialValidator validator = new AccountCredentialValidator(ProxyRedfishHostInterfaceProvider.getInstance(), aSysInfoSupport);
            IBMCCredentialProvider credentialProvider = new BootstrapAccountCredentialProvider(new IPMICommandCreator());
            IBMCCredentialProvider fileCredentialProvider = new FileAccountCredentialProvider(credentialProvider, validator);
            IBMCCredentialProvider memoryCredentialProvider = new GetMemoryAccountCredentialProvider(fileCredentialProvider, validator);
            return new IBFlashBiosInteractorImpl(memoryCredentialProvider, FlashBIOSFactory.get(), RoTDetector.get());
        }

        /**
         * Dry run is set because this input is only used by the flash link to check options and
         * credentials; the real job is started separately through createTask.
         */
        final FlashBiosInput getFlashBiosInteractorInput(FlashOption options) {
            FlashBiosInput input = new FlashBiosInput();
            input.setDryRun(true);
            input.setFlashOption(options);
            input.setCmdStatuslisteners(new ArrayList<>());

            return input;
        }
    }

    // Reverses the list returned by getHistoryLog in place before returning it.
    private List<String> getBIOSHistory() {
        List<String> list = mFlashBIOSFactory.createFlashBIOS().getHistoryLog();
        Collections.reverse(list);

        return list;
    }

    // Keeps only file names, not paths; the flash option later receives one of these names.
    private List<String> getBIOSRoms() {
        List<String> list = new ArrayList<>();
        List<File> romList = mFlashBIOSFactory.createFlashBIOS().getROMOfBIOS();
        for(File file: romList) {
            list.add(file.getName());
        }

        return list;
    }

    // Returns null when no job is registered; the cast means anything stored under FLASH_BIOS must
    // be a FlashBIOSTask.
    private FlashBIOSTask getFlashBiosTask() {
        return (FlashBIOSTask) getApp().getJob(FLASH_BIOS);
    }

    // Status text for a browser-started job. A presenter turns the task into a summary, which is
    // written as a snapshot while the task runs and deleted once it is done. The completion text
    // is left empty for RoT; the "hh" pattern is a 12-hour clock, so 14:05:09 prints as 02:05:09.
    private class FlashStatusModel implements IModel<String> {
        private static final long serialVersionUID = 1L;

        /**
         * Last summary produced, returned once the job has been unregistered so the dialog keeps
         * its final text.
         */
        private String mLastOutput = "";

        @Override
        public String getObject() {
            FlashBIOSTask flashTask = getFlashBiosTask();
            // Once the job has been removed, the summary of its last evaluation is shown.
            if (flashTask == null) {
                return mLastOutput;
            }
            FlashBiosWebProgressStatusPresenter presenter = new FlashBiosWebProgressStatusPresenter(flashTask);

            FdtFlashBiosProgressStatusRepository repository = new FdtFlashBIOSProgressStatusRepositoryImpl();

            String i18nError = getString("FlashBIOSPage.error");
            String i18nComplete = mFlashBIOSFactory.createFlashBIOS().isRoT() ? ""
                    : getString("FlashBIOSPage.js.flash.complete", Model.of(new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").format(new Date())));

            String output = presenter.toFlashStatusModel(i18nError, i18nComplete);

            if(flashTask.isDone() == false) {
                repository.writeSnapshot(output);
            } else {
                repository.deleteSnapshot();
            }

            logger.info("flash summary:\n{}", output);

            // The cached value includes the waiting prompt whenever isOtherProcessFlashing is set,
            // so mLastOutput matches what was last shown.
            mLastOutput = isOtherProcessFlashing ? appendOtherProcessPrompt(output) : output;
            return mLastOutput;
        }

        private String appendOtherProcessPrompt(String summary) {
            StringBuilder sb = new StringBuilder();

            sb.append(OTHER_FLASHING_WAIT);
            sb.append(System.lineSeparator());
            sb.append(OTHER_FLASHING_STATUS);
            sb.append(System.lineSeparator());
            sb.append(System.lineSeparator());
            sb.append(summary);

            return sb.toString();
        }
    }

    // Status text used while FDT is running: it combines the stored snapshot with the FDT future
    // task, and requireNonNull throws if the application has no such task. When the task is done
    // it clears isFlashing and deletes the snapshot, which lets the timer stop on its next tick.
    private class AutoExecFlashStatusModel implements IModel<String> {
        private static final long serialVersionUID = 1L;

        @Override
        public String getObject() {
            // Uses the session locale with medium date and time styles for the completion
            // timestamp.
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, getSession().getLocale());
            CmdFutureTask task = getApp().findFlashBiosFutureTask();
            Objects.requireNonNull(task, "Task should not be null.");
            FdtFlashBiosProgressStatusRepository repository = new FdtFlashBIOSProgressStatusRepositoryImpl();
            FdtFlashBIOSProgressStatusPresenter presenter = new FdtFlashBIOSProgressStatusPresenter(repository.readSnapshot(), task);

            String i18nError = getString("FlashBIOSPage.error");
            String i18nComplete = getString("FlashBIOSPage.js.flash.complete", Model.of(df.format(new Date())));

            String summary  = presenter.toFdtFlashStatusModel(i18nError, i18nComplete);

            if(task.isDone()) {
                isFlashing = false;
                repository.deleteSnapshot();
            }

            logger.info("summary:\n{}", summary);

            return summary;
        }
    }

}
