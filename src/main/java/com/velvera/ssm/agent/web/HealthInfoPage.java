/*
 * Renders the agent's hardware health tab: fan, voltage and temperature gauges, switch icons,
 * storage, memory ECC counters and power groups, plus error feedback and a smartmontools download
 * flow. Each section pairs a LoadableDetachableModel with a ListView. The model asks an injected
 * DAO for fresh items and falls back to an empty list if the DAO throws. The ListView turns each
 * item into labels, CSS state classes and, for gauges, a JFreeChart built on demand by the
 * feach/fetch chart methods. The constructor places these views in containers whose self-updating
 * Ajax timers re-render them every mInterval seconds and then call page scripts, while the
 * clearing, timer and resetBtn fields carry the chassis reset countdown across requests.
 */
package com.velvera.ssm.agent.web;

import com.velvera.ssm.common.Pair;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.health.SensorNameUtil;
import com.velvera.ssm.dao.health.IMonitorItem;
import com.velvera.ssm.dao.health.vo.ItemBean;
import com.velvera.ssm.dao.memory.IMemoryInfo;
import com.velvera.ssm.dao.raid.IRaidControlDao;
import com.velvera.ssm.dao.raid.RaidFailException;
import com.velvera.ssm.dao.storage.IStorageInfo;
import com.velvera.ssm.dao.storage.SMARTHardDrive;
import com.velvera.ssm.dao.storage.StorageItemBean;
import com.velvera.ssm.dao.util.HealthOutputFormatter;
import com.velvera.ssm.ipmi.IpmiConfigInitializationException;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.tmhealth.HWFactory;
import com.velvera.ssm.tmhealth.chip.ThermalTextEnum;
import com.velvera.ssm.tmhealth.model.I2CAdapterDriverNotExistException;
import com.velvera.ssm.tmhealth.model.I2CDeviceNotExistException;
import com.velvera.ssm.tmhealth.model.MotherboardModelNotExistException;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;
import com.velvera.ssm.web.comp.JFreeChartImage;
import com.velvera.ssm.web.util.CssAppender;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Point;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractAjaxTimerBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.AjaxSelfUpdatingTimerBehavior;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.ajax.markup.html.form.AjaxButton;
import org.apache.wicket.authroles.authorization.strategies.role.annotations.AuthorizeInstantiation;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Button;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.spring.injection.annot.SpringBean;
import org.apache.wicket.util.time.Duration;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.dial.ArcDialFrame;
import org.jfree.chart.plot.dial.DialBackground;
import org.jfree.chart.plot.dial.DialCap;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.DialTextAnnotation;
import org.jfree.chart.plot.dial.DialValueIndicator;
import org.jfree.chart.plot.dial.StandardDialFrame;
import org.jfree.chart.plot.dial.StandardDialRange;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.ui.GradientPaintTransformType;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.StandardGradientPaintTransformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wicket's role strategy refuses to construct the page unless the session holds the ADMIN or USER
 * role.
 */
@AuthorizeInstantiation(value = {"ADMIN", "USER"})
public class HealthInfoPage extends AgentTabBasePage {

	private static final long serialVersionUID = 1L;

	private static Logger logger = LoggerFactory.getLogger(HealthInfoPage.class);

	@SpringBean(name = "healthDao")
	private IMonitorItem mMonitorItem;

	@SpringBean(name = "storageDao")
	private IStorageInfo mStorageInfo;

	@SpringBean(name = "memoryDao")
	private IMemoryInfo mMemoryInfo;

	@SpringBean(name = "raidControlDao")
	private IRaidControlDao mRaidControlDao;

	// Read once per page instance from the application; every self-updating timer on this page
	// uses this many seconds, so a changed setting only affects pages built afterwards.
	private int mInterval = getApp().getHealthInfoInterval();

	// A single feedback label for all errors: each error branch in the constructor replaces its
	// model, so when several exceptions are reported, the last one processed decides the message.
	private Label mFeedback;
    // Number of two-second timer ticks the reset countdown lasts; starting from 15, the reset
    // button comes back after about 30 seconds.
    private static int CHECK_TIMER = 15;
    // True from a reset click until the countdown reaches zero or the chassis reports state 0;
    // read by the button label, the form timer and populateItem.
    private boolean clearing = false;
    // Remaining ticks of the countdown; set back to CHECK_TIMER whenever clearing ends.
    private int timer = CHECK_TIMER;
	// Holds the reset button of the most recently populated chassis-intrusion row; the timer and
	// later populateItem calls act on this reference.
	private AjaxButton resetBtn;
	// Kept in a field so the motherboard container's timer can re-evaluate the link's visibility
	// and repaint it.
	private AjaxLink<Void> downloadSmartCTLBtn;
	private WebMarkupContainer mStorageContainer;

	// Static, so it is shared by every page instance and not re-read while the class stays loaded.
	private static String mMotherboardName;

	static {
		mMotherboardName = "";
		// The native model lookup runs once, when the class is first loaded.
		mMotherboardName = HWFactory.getNativeMBModel();
	}

	// Field initializers have already built every model and list view, so this constructor only
	// places them into containers. Error feedback is decided here from the DAOs' error flags and
	// is not refreshed by the timers.
	public HealthInfoPage() {

		// Display current motherboard
		WebMarkupContainer mbContainer = new WebMarkupContainer("mbContainer") ;
		// A fixed model, so the name shown never changes for the life of the page.
		Label motherboard = new Label("motherboard", Model.of(mMotherboardName));
		mbContainer.add(motherboard);
		add(mbContainer);

		mFeedback = new Label("feedback");
		add(mFeedback);

		// Only to detect when reading monitor items got an error
		if(mMonitorItem.isErrorFlag()) {

            // The motherboard name stays shown unless an exception reports an unknown model or is
            // of an unexpected type; once hidden, later exceptions cannot bring it back.
            boolean isMBNameVisible = true;
			for(final Exception ex : mMonitorItem.dumpExceptions()) {

				logger.debug(" is Error Log: " + ex);
				if(ex instanceof MotherboardModelNotExistException)  {

                    isMBNameVisible = false;
					// The message is resolved lazily at render time, with the exception's
					// modelName property substituted into the localized string.
					mFeedback.setDefaultModel(new IModel<String>() {

						private static final long serialVersionUID = 1L;

						@Override
						public String getObject() {

							return getLocalizer().getString("message.error.MotherboardModelNotExist",
									null, new PropertyModel(ex, "modelName"));
						}
					});

				}
				else if(ex instanceof I2CAdapterDriverNotExistException) {

					mFeedback.setDefaultModel(new IModel<String>() {

						private static final long serialVersionUID = 1L;

						@Override
						public String getObject() {

							// The exception's driverNames property fills the localized message.
							return getLocalizer().getString("message.error.I2CDriverNotExist",
									null, new PropertyModel(ex, "driverNames"));
						}
					});
				}
				else if(ex instanceof I2CDeviceNotExistException) {

					mFeedback.setDefaultModel(new IModel<String>() {

						private static final long serialVersionUID = 1L;

						@Override
						public String getObject() {

							// The chip name and driver name fill the resource string's first and
							// second positional parameters.
							StringResourceModel model = new StringResourceModel("message.error.I2CDeviceNotExist", HealthInfoPage.this)
									.setParameters(((I2CDeviceNotExistException)ex).getChipName(), ((I2CDeviceNotExistException)ex).getDriverName());
							return model.getObject().toString();
						}
					});
				}
				else if(ex instanceof IpmiConfigInitializationException){
					mFeedback.setDefaultModel(new IModel<String>() {

						private static final long serialVersionUID = 1L;

						@Override
						public String getObject() {
							return getLocalizer().getString("message.error.initIPMIConfigFailed", null);
						}
					});
				}
				else {
                    // Unrecognised exceptions are logged with their stack trace and shown as their
                    // message, or as their toString when the message is null.
                    isMBNameVisible = false;

					logger.error("excpetion:", ex);
					mFeedback.setDefaultModel(new IModel<String>() {

						private static final long serialVersionUID = 1L;

						@Override
						public String getObject() {

							return (ex.getMessage() != null ? ex.getMessage() : ex.toString());
						}
					});
				}
			}

			mFeedback.setVisible(true);
            mbContainer.setVisible(isMBNameVisible);
		}
        // Holds the smartctl install panel; its content is created only when the license dialog
        // closes without being cancelled.
        final ModalWindow installSmartModalWindow = new ModalWindow("modal3");
        add(installSmartModalWindow);
        installSmartModalWindow.setTitle(new StringResourceModel("downloadsmartctl", this, null));
        installSmartModalWindow.showUnloadConfirmation(false);
        installSmartModalWindow.setResizable(false);
        installSmartModalWindow.setInitialWidth(300);
        installSmartModalWindow.setInitialHeight(80);
        installSmartModalWindow.setWidthUnit("px");
        installSmartModalWindow.setHeightUnit("px");

		final ModalWindow aGPLDialog = new ModalWindow("modal2");
        add(aGPLDialog);

		// The license panel receives its own dialog and reports the user's choice through its
		// isCancel field.
		final GPLLicensePanel aGPLPanel = new GPLLicensePanel(aGPLDialog.getContentId(), aGPLDialog);
		aGPLDialog.setContent(aGPLPanel);
		aGPLDialog.setTitle(new StringResourceModel("downloadsmartctl", this, null));
		aGPLDialog.setCookieName("sysModal");
		aGPLDialog.showUnloadConfirmation(false);
		aGPLDialog.setResizable(false);

		// Once the license dialog is closed without cancel, show the install dialog
		aGPLDialog.setWindowClosedCallback(new ModalWindow.WindowClosedCallback() {

			private static final long serialVersionUID = 1L;

			public void onClose(AjaxRequestTarget target) {
                logger.info("GPL Panel is Cancel={}", aGPLPanel.isCancel);
                // A close opens the installer only when the panel's isCancel is false. Setting it
                // back to true makes a later close count as cancelled unless the panel clears it
                // again.
                if (!aGPLPanel.isCancel) {
                    aGPLPanel.isCancel = true;
                    final InstallSmartPanel panel = new InstallSmartPanel(installSmartModalWindow.getContentId(), installSmartModalWindow);
                    installSmartModalWindow.setContent(panel);
                    installSmartModalWindow.show(target);
                    target.appendJavaScript("checkDialogClosed()");
                }
			}
		});

		downloadSmartCTLBtn = new AjaxLink<Void>("downloadSmartctl") {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {

				// A click re-checks smartctl. On Windows, if smartctl has become ready since the
				// page rendered, the user is told and the link hides itself; otherwise the license
				// dialog opens first.
				if(checkSmartVisible() && PlatformUtil.isWindows()) {

					target.appendJavaScript("alert('The smartmontools package has been installed.');");
					setVisible(false);
					target.add(this);
				}
				else {

					aGPLDialog.show(target);
				}
			}
		};
		// A placeholder tag keeps the hidden link in the markup, so an Ajax update can show it
		// again.
		downloadSmartCTLBtn.setOutputMarkupPlaceholderTag(true);
		// Shown only on Windows while smartctl is not ready.
		downloadSmartCTLBtn.setVisible(!checkSmartVisible() && PlatformUtil.isWindows());
		add(downloadSmartCTLBtn);

		// Only to detect when reading RAID items got an error
		if(mRaidControlDao.isErrorFlag()) {

			// RAID errors are handled after the monitor errors, so a RaidFailException overrides
			// any monitor message; other RAID exceptions are only logged at debug level.
			for(final Exception ex : mRaidControlDao.dumpExceptions()) {

				logger.debug(" is Error Log: " + ex);
				if(ex instanceof RaidFailException) {

                  mFeedback.setDefaultModel(new IModel<String>() {
                      private static final long serialVersionUID = 1L;

                      @Override
                      public String getObject() {
                          return getString("message.raid.initfail");
                      }
                  });

                  mFeedback.setVisible(true);
				}
			}
		}

		// Hidden Block is Fan, Voltage, Temperature List.
		WebMarkupContainer hiddenBlock = new WebMarkupContainer("hiddenBlock");
		// The markup id lets the self-updating timer replace this block through Ajax.
		hiddenBlock.setOutputMarkupId(true);
		hiddenBlock.add(mFanListView);
		hiddenBlock.add(mVoltListView);
		hiddenBlock.add(mTempListView);
		add(hiddenBlock);

		logger.info("mInterval={}", mInterval);
		// Every mInterval seconds the block re-renders, which reloads the fan, voltage and
		// temperature models, and then runs the page's updateContent script.
		hiddenBlock.add(new AjaxSelfUpdatingTimerBehavior(Duration.seconds(mInterval)) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onPostProcessTarget(AjaxRequestTarget aTarget) {

				aTarget.appendJavaScript("updateContent();");
			}
		});

		WebMarkupContainer switchContainer = new WebMarkupContainer("switchContainer");
		switchContainer.add(mSwitchListView);
		// Switch icons refresh on the same interval and then run the updateSwitch script.
		switchContainer.add(new AjaxSelfUpdatingTimerBehavior(Duration.seconds(mInterval)) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onPostProcessTarget(AjaxRequestTarget aTarget) {
				aTarget.appendJavaScript("updateSwitch();");
			}
		});

		add(switchContainer);

		mStorageContainer = new WebMarkupContainer("storageContainer");
		mStorageContainer.setOutputMarkupId(true);
		mStorageContainer.add(mStorageListView);
		// The storage list reloads on the same interval and also ends with the updateSwitch
		// script.
		mStorageContainer.add(new AjaxSelfUpdatingTimerBehavior(Duration.seconds(mInterval)) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onPostProcessTarget(AjaxRequestTarget aTarget) {
				aTarget.appendJavaScript("updateSwitch();");
			}
		});
		add(mStorageContainer);
		// This timer only repaints the download link. Each tick it re-evaluates visibility through
		// checkSmartVisible, so installing smartctl hides the link without a page reload.
		mbContainer.add(new AjaxSelfUpdatingTimerBehavior(Duration.seconds(mInterval)) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onPostProcessTarget(AjaxRequestTarget aTarget) {

				downloadSmartCTLBtn.setVisible(!checkSmartVisible() && PlatformUtil.isWindows());
				aTarget.add(downloadSmartCTLBtn);
			}
		});
		mbContainer.add(downloadSmartCTLBtn);

		WebMarkupContainer blockContainer = new WebMarkupContainer("blockContainer");
		blockContainer.add(mMemoryListView);
		blockContainer.add(mPowerListView);

		RaidStatusBlock raidBlock = new RaidStatusBlock("raidBlock");
		// The RAID block is shown only when the application reports a RAID controller.
		raidBlock.setVisible(((SSMAgentApplication) getApplication()).hasRAID());
		blockContainer.add(raidBlock);
		// Memory, power and RAID blocks refresh together on one timer.
		blockContainer.add(new AjaxSelfUpdatingTimerBehavior(Duration.seconds(mInterval)) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onPostProcessTarget(AjaxRequestTarget aTarget) {
				aTarget.appendJavaScript("updateSwitch();");
			}
		});
		add(blockContainer);
	}
	// Creates a new SMARTHardDrive on every call, including each timer tick and link click, so
	// readiness is checked afresh each time.
	private boolean checkSmartVisible() {

		boolean isSmartReady = new SMARTHardDrive().isSmartCtlReady();
		logger.debug("isSmartReady={}", isSmartReady);
		return isSmartReady;
	}
	/*
	 * 0:OK, 1:Warning, 2:Critical, 3:NA
	 */

	private void attributeModifier(int aState, Component itemContainer) {

		// The class attribute is replaced, not appended: state 2 gives "healthInfo_item_text
		// cell_critical". States outside 0 to 3 add no modifier and leave the markup's own class
		// in place.
		switch(aState) {
			case 0:
				itemContainer.add(new AttributeModifier("class", "healthInfo_item_text cell_ok" ));
				break;
			case 1:
				itemContainer.add(new AttributeModifier("class", "healthInfo_item_text cell_warning" ));
				break;
			case 2:
				itemContainer.add(new AttributeModifier("class", "healthInfo_item_text cell_critical" ));
				break;
			case 3:
				itemContainer.add(new AttributeModifier("class", "healthInfo_item_text cell_unknown" ));
				break;
		}
	}

	// LoadableDetachableModel caches the list until the request detaches, so the DAO is asked at
	// most once per render. Any exception is logged and yields an empty list, so the fan section
	// renders empty instead of failing the page.
	private LoadableDetachableModel<List<ItemBean>> mFanModel = new LoadableDetachableModel<List<ItemBean>>() {

		private static final long serialVersionUID = 1L;

		@Override
		protected List<ItemBean> load() {

            try {

	            List<ItemBean> list = mMonitorItem.getFanItems();
	            if(logger.isDebugEnabled()) {

            		for(ItemBean item : list) {

            			logger.debug("load fan item={},{},{}", item.getName(), item.getReading(), item.isMonitored());
          	            }
	            }
	            return list;
	        }
	        catch(Exception ex) {

                logger.error("Fetch fan reading fail:{}", ex);
            }
            return new ArrayList<ItemBean>();
		}
	};

	// The initializer reads mFanModel directly, so that field must stay declared above this one.
	private ListView<ItemBean> mFanListView = new ListView<ItemBean>("fanList", mFanModel) {

	    private static final long serialVersionUID = 1L;

	    @Override
        protected void populateItem(ListItem<ItemBean> aItem) {

            // The name label's CSS class follows the item's state. Unmonitored items are still
            // built, but they are hidden together with their row.
            final ItemBean ib = aItem.getModelObject();
            final Label itemName = new Label("itemName", ib.getName());
            itemName.setOutputMarkupId(true);

		    attributeModifier(ib.getState(), itemName);

			IModel<JFreeChart> chartModel = new LoadableDetachableModel<JFreeChart>() {

				private static final long serialVersionUID = 1L;

				@Override
				protected JFreeChart load() {

				    // The chart model captures this row's ItemBean, so each chart load redraws
				    // from the values loaded for this row.
				    double reading = ib.getReading();
				    // Negative readings are drawn as zero
                    if (reading < 0) reading = 0;

					return feachFanSpeedChart(reading, ib.getHighLimit(), ib.getLowLimit());
				}
			};
			// A 110 by 110 pixel image whose chart is produced by the model above.
			JFreeChartImage chart = new JFreeChartImage("chart", chartModel, "", 110, 110);
			chart.setOutputMarkupId(true);
			if(!ib.isMonitored()) {

			    chart.setVisible(false);
			    itemName.setVisible(false);
			    aItem.setVisible(false);
			}

			aItem.add(new AttributeModifier("class", "healthInfo_item" ));
			aItem.add(chart);
			aItem.add(itemName);
			aItem.setOutputMarkupId(true);
		}
	};

	// Draws a 300-degree RPM dial starting at -120 degrees, with a red arc below the low limit and
	// a green arc above it, plus the low limit printed as text.
	protected JFreeChart feachFanSpeedChart(double aReading, double aHighLimit, double aLowLimit) {

		// The dial tops out at 13000 unless the reading or the low limit is larger than both 13000
		// and the other value; that value plus 100 becomes the top. For example, reading 14500
		// with low limit 600 gives 14600.
		int upperBound = 13000;
		// A non-positive low limit becomes 1, so the red range and the hidden scale keep a
		// non-zero span and the division below never uses a zero low limit.
		if (aLowLimit <= 0 ) aLowLimit = 1;
		if (aReading > aLowLimit && aReading > upperBound) upperBound = (int) aReading + 100;
		if (aLowLimit > aReading && aLowLimit > upperBound) upperBound = (int) aLowLimit + 100;

		DefaultValueDataset dataset = new DefaultValueDataset();
		dataset.setValue(aReading);

		DialPlot plot = new DialPlot();
		plot.setView(0.0, 0.0, 1.0, 1.0);
		plot.setDataset(dataset);

		StandardDialFrame dialFrame = new StandardDialFrame();
		dialFrame.setBackgroundPaint(Color.lightGray);
		dialFrame.setForegroundPaint(Color.darkGray);
		plot.setDialFrame(dialFrame);

		GradientPaint gp = new GradientPaint(
				new Point(), new Color(255, 255, 255), new Point(),
				new Color(170, 170, 220)
		);
		DialBackground db = new DialBackground(gp);
		db.setGradientPaintTransformer(new StandardGradientPaintTransformer(
				GradientPaintTransformType.VERTICAL));
		plot.setBackground(db);

		DialTextAnnotation rpmAnnotation = new DialTextAnnotation("RPM");
		rpmAnnotation.setFont(new Font("Dialog", Font.BOLD, 10));
		rpmAnnotation.setRadius(0.2);
		rpmAnnotation.setPaint(new Color(72, 178, 162));
		plot.addLayer(rpmAnnotation);

		// The low limit is printed truncated to an integer, e.g. 600.7 shows as 600.
		DialTextAnnotation LowLimitAnnotation = new DialTextAnnotation(String.valueOf((int)aLowLimit));
		LowLimitAnnotation.setFont(new Font("Dialog", Font.BOLD, 10));
		LowLimitAnnotation.setAngle(90.0);
		LowLimitAnnotation.setRadius(0.4);
		LowLimitAnnotation.setPaint(Color.red);
		plot.addLayer(LowLimitAnnotation);

		// Shows the value of dataset 0 as a whole number, with a transparent box near the rim.
		DialValueIndicator dvi = new DialValueIndicator(0);
		dvi.setOutlinePaint(new Color(255, 255, 255, 0));
		dvi.setBackgroundPaint(new Color(255, 255, 255, 0));
		dvi.setFont(new Font("Dialog", Font.BOLD, 9));
		dvi.setRadius(0.78);
		dvi.setNumberFormat(new DecimalFormat("0"));
		dvi.setPaint(Color.yellow);
		plot.addLayer(dvi);

		if(logger.isDebugEnabled()) {

			logger.debug("aReading={}", aReading);
			logger.debug("aHighLimit={}", aHighLimit);
			logger.debug("aLowLimit={}", aLowLimit);
			logger.debug("upperBound={}", upperBound);
			logger.debug("-1*((aLowLimit*300)/upperBound={}", -1 *((aLowLimit*300) / upperBound) );
			logger.debug("============================");
		}

		// This scale at index 0 is invisible: ticks have zero length and labels are hidden. Its
		// extent of -(low*300/upper) degrees gives it the same degrees per unit as the visible
		// scale, so a value lands at the same angle on either one. Example: low 600, upper 13000
		// gives about -13.85 degrees, i.e. 600 units over 13.85 degrees, the same rate as 13000
		// over 300.
		StandardDialScale scale2 = new StandardDialScale(0, aLowLimit, -120, -1 *((aLowLimit*300) / upperBound), aLowLimit, 0);
		scale2.setTickLabelsVisible(false);
		scale2.setTickRadius(0.88);
		scale2.setTickLabelOffset(0.15);
		scale2.setTickLabelFont(new Font("Dialog", Font.PLAIN, 8));
		scale2.setTickLabelFormatter(new DecimalFormat("0"));
		scale2.setMajorTickLength(0);
		scale2.setMinorTickLength(0);
		scale2.setMajorTickPaint(Color.lightGray);
		scale2.setMinorTickPaint(Color.lightGray);
		plot.addScale(0, scale2);

		// The visible scale at index 1 runs from 0 to upperBound over 300 degrees. Its major
		// increment equals upperBound, so major labels appear only at 0 and the top, with 20 minor
		// ticks between them.
		StandardDialScale scale = new StandardDialScale(0, upperBound, -120, -300, upperBound, 20);
		scale.setTickRadius(0.88);
		scale.setTickLabelOffset(0.15);
		scale.setTickLabelFont(new Font("Dialog", Font.PLAIN, 8));
		scale.setTickLabelFormatter(new DecimalFormat("0"));
		plot.addScale(1, scale);

		StandardDialRange range = new StandardDialRange(0, aLowLimit, Color.red);
		range.setInnerRadius(0.52);
		range.setOuterRadius(0.55);
		plot.addLayer(range);

		StandardDialRange range2 = new StandardDialRange(aLowLimit, upperBound, Color.green);
		range2.setInnerRadius(0.52);
		range2.setOuterRadius(0.55);
		plot.addLayer(range2);
		// Both ranges are drawn against the visible scale at index 1, so the colour boundary sits
		// exactly at the low limit.
		range.setScaleIndex(1);
		range2.setScaleIndex(1);

		// The needle is added after the ranges, so it paints on top of them.
		DialPointer.Pointer needle = new DialPointer.Pointer();
		plot.addLayer(needle);
		DialCap cap = new DialCap();
		cap.setRadius(0.10);
		plot.setCap(cap);

		return new JFreeChart(plot);
	}

	// Same load-or-empty pattern as the fan model, for voltage sensors.
	private LoadableDetachableModel<List<ItemBean>> mVoltageModel = new LoadableDetachableModel<List<ItemBean>>() {

		private static final long serialVersionUID = 1L;

		@Override
		protected List<ItemBean> load() {
            try {

                List<ItemBean> list = mMonitorItem.getVoltageItems();
                if(logger.isDebugEnabled()) {
                    for(ItemBean item : list) {
                        logger.debug("load voltage item={},{},{}", item.getName(), item.getReading(), item.isMonitored());
                    }
                }
                return list;
            }
            catch(Exception ex) {
                logger.error("Fetch voltage reading fail:{}", ex);
            }
            return new ArrayList<ItemBean>();
		}
	};

	// Unlike the fan list, the state class goes on the itemBg container that wraps the name, not
	// on the label itself.
	private ListView<ItemBean> mVoltListView = new ListView<ItemBean>("voltageList", mVoltageModel) {

		private static final long serialVersionUID = 1L;

		@Override
		protected void populateItem(ListItem<ItemBean> aItem) {

		    ItemBean ib = aItem.getModelObject();

		    WebMarkupContainer itemContainer = new WebMarkupContainer("itemBg");
	        Label itemName = new Label("itemName", ib.getName());

		    attributeModifier(ib.getState(), itemContainer);

	        itemContainer.add(itemName);

	        if(logger.isTraceEnabled()) {
    	        logger.trace("voltage name={}", ib.getName());
    	        logger.trace("voltage reading={}", ib.getReading());
    	        logger.trace("voltage high={}", ib.getHighLimit());
    	        logger.trace("voltage low={}", ib.getLowLimit());
    	        logger.trace("voltage state={}\n", ib.getState());
    	        logger.trace("voltage monitored={}\n", ib.isMonitored());
    	    }
		    final ItemBean ib2 = ib;
			// The chart model reads the row's reading and limits only when the image renders.
			IModel<JFreeChart> chartModel = new LoadableDetachableModel<JFreeChart>() {

				private static final long serialVersionUID = -6718055532821412346L;

				@Override
				protected JFreeChart load() {

					return feachVoltageChart(ib2.getReading(), ib2.getHighLimit(), ib2.getLowLimit());
				}
			};
			// A wide, short 120 by 80 image; feachVoltageChart crops the plot to match it.
			JFreeChartImage chart = new JFreeChartImage("chart", chartModel, "", 120, 80);
	        if(!ib.isMonitored()) {

	            chart.setVisible(false);
	            itemName.setVisible(false);
	            aItem.setVisible(false);
	        }

	        aItem.add(new AttributeModifier("class", "healthInfo_item" ));
		    aItem.add(chart);
		    aItem.add(itemContainer);
		}
	};

	// Draws a 40-degree arc gauge from the low limit to the high limit. When the limits do not
	// form a positive span, the dataset gets no value and the major increment keeps its default of
	// 10.
	protected JFreeChart feachVoltageChart(double aReading, double aHighLimit, double aLowLimit) {

	    double reading = aReading;
	    double highlimit = aHighLimit;
	    double lowlimit = aLowLimit;

	    if(logger.isTraceEnabled()) {

            logger.trace("Voltage Reading={}", aReading);
            logger.trace("Voltage HighLimit={}", aHighLimit);
            logger.trace("Voltage LowLimit={}", aLowLimit);
            logger.trace("============================");
	    }

		DefaultValueDataset dataset = new DefaultValueDataset();

		if(aHighLimit-aLowLimit>0) dataset.setValue(reading);

		DialPlot plot = new DialPlot();
		plot.setNoDataMessage("No Data");
		plot.setNoDataMessageFont(new Font("Verdana", Font.BOLD, 14));
		plot.setNoDataMessagePaint(Color.red);

		// The view crops the dial to the strip around the arc, matching the image's shape.
		plot.setView(0.25, 0.03, 0.50, 0.26);
		plot.setDataset(dataset);

		ArcDialFrame dialFrame = new ArcDialFrame(60,60);
		dialFrame.setInnerRadius(0.50);
		dialFrame.setOuterRadius(0.90);
		dialFrame.setForegroundPaint(java.awt.Color.darkGray);
		dialFrame.setBackgroundPaint(java.awt.Color.lightGray);
		plot.setDialFrame(dialFrame);

		GradientPaint gp = new GradientPaint(
        		new Point(), new Color(255, 255, 255), new Point(),
        		new Color(240, 240, 240));
		DialBackground db = new DialBackground(gp);
		db.setGradientPaintTransformer(
				new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL)
				);
		plot.addLayer(db);

		// The scale starts at 110 degrees and sweeps -40 degrees from the low limit to the high
		// limit, with a default major increment of 10 and 8 minor ticks.
		StandardDialScale scale = new StandardDialScale(lowlimit, highlimit, 110, -40, 10, 8);
		scale.setTickRadius(0.88);
		scale.setTickLabelOffset(0.10);

		// Setting the increment to the full span leaves major ticks only at the two limits: limits
		// 11.4 and 12.6 give an increment of 1.2 and labels "11.4" and "12.6".
		if(highlimit-lowlimit>0) scale.setMajorTickIncrement(highlimit-lowlimit);

		scale.setTickLabelFormatter(new DecimalFormat("0.##"));
		scale.setTickLabelFont(new Font("Dialog", Font.PLAIN, 8));
		plot.addScale(0, scale);

		DialPointer needle = new DialPointer.Pin();
		needle.setRadius(0.82);
		plot.addLayer(needle);

		// createTitle
		DialTextAnnotation annotation1 = new DialTextAnnotation("Volts");
		annotation1.setFont(new Font("Dialog", Font.BOLD, 9));
		annotation1.setRadius(0.58);
		annotation1.setAngle(90.0);
		annotation1.setPaint(new Color(58, 178, 162));
		plot.addLayer(annotation1);

		DialValueIndicator dvi = new DialValueIndicator();
		dvi.setNumberFormat(new DecimalFormat("0.##"));

		dvi.setFont(new Font("Dialog", Font.BOLD, 10));
		dvi.setBackgroundPaint(new Color(255, 255, 255, 0));
		dvi.setOutlinePaint(Color.lightGray);
		dvi.setRadius(0.65);
		dvi.setAngle(90.0);
		dvi.setInsets(new RectangleInsets(0,12,0,12));
		plot.addLayer(dvi);

		return new JFreeChart(plot);
	}

	// Same load-or-empty pattern, for temperature sensors.
	private LoadableDetachableModel<List<ItemBean>> mTemperatureModel = new LoadableDetachableModel<List<ItemBean>>() {

		private static final long serialVersionUID = 1L;

		@Override
		protected List<ItemBean> load() {
            try {

                List<ItemBean> list = mMonitorItem.getTemperatureItems();
                if(logger.isDebugEnabled()) {
                    for(ItemBean item : list) {
                        logger.debug("load temperature item={},{},{}", item.getName(), item.getReading(), item.isMonitored());
                    }
                }
                return list;
            }
            catch(Exception ex) {
                logger.error("Fetch temurature reading fail:{}", ex);
            }
            return new ArrayList<ItemBean>();
		}
	};
	private ListView<ItemBean> mTempListView = new ListView<ItemBean>("temperatureList", mTemperatureModel) {

		private static final long serialVersionUID = 1L;

		@Override
		protected void populateItem(ListItem<ItemBean> aItem) {

        	final ItemBean ib = aItem.getModelObject();
        	WebMarkupContainer itemContainer = new WebMarkupContainer("itemBg");
        	Label itemName = new Label("itemName", ib.getName());

    	    attributeModifier(ib.getState(), itemContainer);
            itemContainer.add(itemName);

			// Passes the thermal-text flag and description so the chart can switch between state
			// and numeric drawing.
			IModel<JFreeChart> chartModel = new LoadableDetachableModel<JFreeChart>() {

				private static final long serialVersionUID = 1L;

				@Override
				protected JFreeChart load() {
				    logger.debug("item name={}", ib.getName());
					return fetchTemperatureChart(ib.getReading(), ib.getHighLimit(), ib.getLowLimit(), ib.isThermalText(), ib.getDesc());
				}
			};
			// A tall 120 by 250 image for the thermometer.
			JFreeChartImage chart = new JFreeChartImage("chart", chartModel, "", 120, 250);

			if(!ib.isMonitored()) {

			    chart.setVisible(false);
                itemName.setVisible(false);
                aItem.setVisible(false);
            }
			aItem.add(new AttributeModifier("class", "healthInfo_item" ));
            aItem.add(chart);
            aItem.add(itemContainer);
		}
	};

	// In thermal-text mode the reading is a state code, not a temperature. It is mapped to a
	// temperature that falls in the matching colour band, and the description is passed as text.
	// Otherwise the text is dropped and the raw reading is drawn against a band that turns red
	// above the high limit.
	protected JFreeChart fetchTemperatureChart(double aReading, double aHighLimit, double aLowLimit, boolean isThermalText, String aThermalText) {

		if(isThermalText) {

			// The reading is truncated to an int code. LOW and MEDIUM both become 10, in the green
			// band below 25; HIGH becomes 50, in yellow from 25 to 70; OVERHEAT becomes 90, in red
			// from 70 to 120. NA and any other state become 0.
			ThermalTextEnum state = ThermalTextEnum.valueOf((int)aReading);
			switch(state) {

				case NA:
					aReading = 0;
					break;
				case LOW:
					aReading = 10;
					break;
				case MEDIUM:
					aReading = 10;
					break;
				case HIGH:
					aReading = 50;
					break;
				case OVERHEAT:
					aReading = 90;
					break;
				default:
					aReading = 0;
			}
			logger.debug("draw temperature state={}, num={}", state, aReading);
		}
		else {

			aThermalText = null;
		}

		DefaultValueDataset dataset = new DefaultValueDataset(new Double(aReading));

		DualThermometerPlot thermometerplot = new DualThermometerPlot();
		thermometerplot.setDataset(dataset);
		thermometerplot.setThermalText(aThermalText);
	    thermometerplot.setInsets(new RectangleInsets(5D, 5D, 5D, 5D));
	    thermometerplot.setThermometerStroke(new BasicStroke(2.0f));
	    thermometerplot.setThermometerPaint(Color.lightGray);

	    // A high limit above 100 widens the axis: a high limit of 105 gives 0 to 120, while
	    // anything up to 100 gives 0 to 100.
	    if(aHighLimit > 100.0) thermometerplot.setRange(0D, 120D);
	    else thermometerplot.setRange(0D, 100D);
	    thermometerplot.setValueFont(new Font("Dialog", Font.BOLD, 13));
	    thermometerplot.setValuePaint(Color.black);

	    if(isThermalText) {

	    	thermometerplot.setSubrange(0, -500D, 25D);
	    	thermometerplot.setSubrangePaint(0, Color.green);
	    	thermometerplot.setSubrange(1, 25D, 70D);
	    	thermometerplot.setSubrangePaint(1, Color.yellow);
	    	thermometerplot.setSubrange(2, 70D, 120D);
	    	thermometerplot.setSubrangePaint(2, Color.red);
	    }
	    else{

	    	// With a high limit of 80, the bands are green from -500 to 80, red from 80 to 120 and
	    	// white from 120 to 900, so any reading from -500 to 900 falls in some band.
	    	thermometerplot.setSubrange(0, -500D, aHighLimit);
	    	thermometerplot.setSubrangePaint(0, Color.green);
	    	thermometerplot.setSubrange(1, aHighLimit, 120D);
	    	thermometerplot.setSubrangePaint(1, Color.red);
	    	thermometerplot.setSubrange(2, 120D, 900D);
	    	thermometerplot.setSubrangePaint(2, Color.white);
	    }
	    thermometerplot.setRightAxisRange();

	    return new JFreeChart(thermometerplot);
	}

	// Draws an Amp arc gauge with the same layout as the voltage gauge, but with a wider 50-degree
	// sweep starting at 115 degrees.
	protected JFreeChart feachCurrentChart(double aReading, double aHighLimit, double aLowLimit) {

	    // Reading and limits are divided by 1000 before plotting, so a raw reading of 2500 is
	    // drawn as 2.5.
	    double reading = aReading/(double)1000;
	    double highlimit = aHighLimit/(double)1000;
	    double lowlimit = aLowLimit/(double)1000;

		DefaultValueDataset dataset = new DefaultValueDataset();

		// The span test uses the undivided limits; dividing both by 1000 does not change its sign.
		if(aHighLimit-aLowLimit>0) dataset.setValue(reading);

		DialPlot plot = new DialPlot();
		plot.setNoDataMessage("No Data");
		plot.setNoDataMessageFont(new Font("Verdana", Font.BOLD, 14));
		plot.setNoDataMessagePaint(Color.red);

		plot.setView(0.21, 0.00, 0.58, 0.30);
		plot.setDataset(dataset);

		ArcDialFrame dialFrame = new ArcDialFrame(60,60);
		dialFrame.setInnerRadius(0.50);
		dialFrame.setOuterRadius(0.90);
		dialFrame.setForegroundPaint(java.awt.Color.darkGray);
		dialFrame.setBackgroundPaint(java.awt.Color.lightGray);
		plot.setDialFrame(dialFrame);

		GradientPaint gp = new GradientPaint(
        		new Point(), new Color(255, 255, 255), new Point(),
        		new Color(240, 240, 240));
		DialBackground db = new DialBackground(gp);
		db.setGradientPaintTransformer(
				new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL)
				);
		plot.addLayer(db);

		StandardDialScale scale = new StandardDialScale(lowlimit, highlimit, 115, -50, 10, 8);
		scale.setTickRadius(0.88);
		scale.setTickLabelOffset(0.10);

		if(highlimit - lowlimit>0) scale.setMajorTickIncrement(highlimit-lowlimit);

		scale.setTickLabelFormatter(new DecimalFormat("0.##"));
		scale.setTickLabelFont(new Font("Dialog", Font.PLAIN, 10));
		plot.addScale(0, scale);

		DialPointer needle = new DialPointer.Pin();
		needle.setRadius(0.82);
		plot.addLayer(needle);

		// Title
		DialTextAnnotation annotation1 = new DialTextAnnotation("Amp");
		annotation1.setFont(new Font("Dialog", Font.BOLD, 10));
		annotation1.setRadius(0.58);
		annotation1.setAngle(90.0);
		annotation1.setPaint(new Color(58, 178, 162));
		plot.addLayer(annotation1);

		DialValueIndicator dvi = new DialValueIndicator();
		dvi.setFont(new Font("Dialog", Font.BOLD, 12));
		dvi.setBackgroundPaint(new Color(255, 255, 255, 0));
		dvi.setOutlinePaint(Color.lightGray);

		dvi.setRadius(0.65);
		dvi.setAngle(90.0);
		dvi.setInsets(new RectangleInsets(0,0,0,0));
		plot.addLayer(dvi);

		return new JFreeChart(plot);
	}

	// Same layout and scaling by 1000 as feachCurrentChart, titled Watt.
	protected JFreeChart feachWattChart(double aReading, double aHighLimit, double aLowLimit) {

	    double reading = aReading/(double)1000;
	    double highlimit = aHighLimit/(double)1000;
	    double lowlimit = aLowLimit/(double)1000;

		DefaultValueDataset dataset = new DefaultValueDataset();

		if(aHighLimit-aLowLimit>0) dataset.setValue(reading);

		DialPlot plot = new DialPlot();
		plot.setNoDataMessage("No Data");
		plot.setNoDataMessageFont(new Font("Verdana", Font.BOLD, 14));
		plot.setNoDataMessagePaint(Color.red);

		plot.setView(0.21, 0.00, 0.58, 0.30);
		plot.setDataset(dataset);

		ArcDialFrame dialFrame = new ArcDialFrame(60,60);
		dialFrame.setInnerRadius(0.50);
		dialFrame.setOuterRadius(0.90);
		dialFrame.setForegroundPaint(java.awt.Color.darkGray);
		dialFrame.setBackgroundPaint(java.awt.Color.lightGray);
		plot.setDialFrame(dialFrame);

		GradientPaint gp = new GradientPaint(
        		new Point(), new Color(255, 255, 255), new Point(),
        		new Color(240, 240, 240));
		DialBackground db = new DialBackground(gp);
		db.setGradientPaintTransformer(
				new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL)
				);
		plot.addLayer(db);

		StandardDialScale scale = new StandardDialScale(lowlimit, highlimit, 115, -50, 10, 8);
		scale.setTickRadius(0.88);
		scale.setTickLabelOffset(0.10);

		if(highlimit - lowlimit>0) scale.setMajorTickIncrement(highlimit-lowlimit);

		scale.setTickLabelFormatter(new DecimalFormat("0.##"));
		scale.setTickLabelFont(new Font("Dialog", Font.PLAIN, 10));
		plot.addScale(0, scale);

		DialPointer needle = new DialPointer.Pin();
		needle.setRadius(0.82);
		plot.addLayer(needle);

		// Title
		DialTextAnnotation annotation1 = new DialTextAnnotation("Watt");
		annotation1.setFont(new Font("Dialog", Font.BOLD, 10));
		annotation1.setRadius(0.58);
		annotation1.setAngle(90.0);
		annotation1.setPaint(new Color(58, 178, 162));
		plot.addLayer(annotation1);

		DialValueIndicator dvi = new DialValueIndicator();
		dvi.setFont(new Font("Dialog", Font.BOLD, 12));
		dvi.setBackgroundPaint(new Color(255, 255, 255, 0));
		dvi.setOutlinePaint(Color.lightGray);

		dvi.setRadius(0.65);
		dvi.setAngle(90.0);
		dvi.setInsets(new RectangleInsets(0,0,0,0));
		plot.addLayer(dvi);

		return new JFreeChart(plot);
	}


	// Same load-or-empty pattern, for switch sensors such as chassis intrusion, power, watchdog
	// and battery.
	private LoadableDetachableModel<List<ItemBean>> mSwitchModel = new LoadableDetachableModel<List<ItemBean>>() {

		private static final long serialVersionUID = 1L;

		@Override
		protected List<ItemBean> load() {
            try {

                List<ItemBean> list = mMonitorItem.getSwitchItems();
                if(logger.isDebugEnabled()) {
                    for(ItemBean item : list) {
                        logger.debug("load switch item={},{}", item.getName(), item.isMonitored());
                    }
                }
                return list;
            }
            catch(Exception ex) {
                logger.error("Fetch switch reading fail:{}", ex);
            }
            return new ArrayList<ItemBean>();
		}
	};

	private ListView<ItemBean> mSwitchListView = new ListView<ItemBean>("switchList", mSwitchModel) {

		private static final long serialVersionUID = -4160987859164704292L;

		/**
		 * CSS class of the switch icon, by switch type and state.
		 */
		private Behavior getCSSBehavior(ItemBean aItemBean) {

			String attr = null;
			// Chassis: state 0 is closed, anything else is open. Power: 0 ok, 1 warning, anything
			// else critical. Watchdog: always ok. Battery: 0, 1 and 2 map to ok, warning and
			// critical, anything else to unknown. Other types get only the base switchChart class.
			switch(aItemBean.getSwitchFunc()) {

				case CHASSIS_INTRU:
					attr = aItemBean.getState() == 0 ? "switchChart chassis_close" : "switchChart chassis_open";
					break;
				case POWER:
					switch(aItemBean.getState()) {
						case 0:
							attr = "switchChart powersupply_ok";
							break;
						case 1:
							attr = "switchChart powersupply_warning";
							break;
						default:
							attr = "switchChart powersupply_critical";
							break;
					}
					break;
				case WATCHDOG:
					attr = "switchChart watchdog_ok";
					break;
				case BATTERY:
					switch(aItemBean.getState()) {
						case 0:
							attr = "switchChart vbat_ok";
							break;
						case 1:
							attr = "switchChart vbat_warning";
							break;
						case 2:
							attr = "switchChart vbat_critical";
							break;
						default:
							attr = "switchChart vbat_unknown";
							break;
					}
					break;
				default:
					attr = "switchChart";
			}
			return new AttributeModifier("class", attr);
		}
		@Override
		protected void populateItem(ListItem<ItemBean> aItem) {

			final ItemBean ib = aItem.getModelObject();
        	WebMarkupContainer itemContainer = new WebMarkupContainer("itemBg");
        	String labelStr = ib.getName();
        	// Watchdog and battery labels include the description in parentheses. A description
        	// longer than 15 characters is preceded by "<br/>(" to put it on its own line; a
        	// shorter one follows a space.
        	if(ib.getSwitchFunc() == ItemBean.SwitchTypeEnum.WATCHDOG || ib.getSwitchFunc() == ItemBean.SwitchTypeEnum.BATTERY) {

			    labelStr = StringUtil.apendStrings(labelStr, ib.getDesc().length() > 15 ? "<br/>(" + ib.getDesc() : " (" + ib.getDesc(), ")");
        	}

        	final Label itemName = new Label("itemName", labelStr);
			// Escaping is off so the <br/> renders as a line break; the name and description
			// therefore also reach the page unescaped.
			itemName.setEscapeModelStrings(false);

        	attributeModifier(ib.getState(), itemContainer);
        	itemContainer.add(itemName);

    		final WebMarkupContainer chart = new WebMarkupContainer("chart");
    		chart.add(getCSSBehavior(ib));
			chart.setOutputMarkupId(true);

    		// Every row gets a form. Only chassis-intrusion rows get a working reset button; other
    		// rows get a plain Button under the same id with the form hidden, so the markup's
    		// resetChassis id is always matched.
    		final Form<?> form = new Form("form");

            if(ib.getSwitchFunc() == ItemBean.SwitchTypeEnum.CHASSIS_INTRU) {

                resetBtn = new AjaxButton("resetChassis", new LoadableDetachableModel<String>() {

                	private static final long serialVersionUID = -2783182576560796691L;

                	@Override
    	            protected String load() {

    	                // While counting down, the label shows "Clear...(n)", for example
    	                // "Clear...(12)" after three ticks from 15; otherwise it shows "Reset".
    	                return (clearing && timer > 0 ? "Clear...(" + timer + ")" : "Reset");
    	            }
                }) {

                	private static final long serialVersionUID = -2471871105961126742L;

                	@Override
    	            protected void onSubmit(AjaxRequestTarget target) {

						// Order on reset: tell the DAO, enter clearing, disable and repaint the
						// button, then restart the countdown. restart picks the first
						// AbstractAjaxTimerBehavior on the form, which is the one added just
						// below.
						mMonitorItem.reset();
                        clearing = true;
                        resetBtn.setEnabled(false);
                        target.add(this);
                        form.getBehaviors(AbstractAjaxTimerBehavior.class).get(0).restart(target);

    	            }

                };

                // Every two seconds this timer counts down while clearing is set. At zero it ends
                // clearing, re-enables a visible button and reloads CHECK_TIMER; the button is
                // repainted on every tick while it is visible.
                form.add(new AbstractAjaxTimerBehavior(Duration.seconds(2)) {

                    private static final long serialVersionUID = -4857520165715042460L;

                    @Override
                    protected void onTimer(AjaxRequestTarget target) {

                        // stop does not return from the method, so the remaining steps still run
                        // on this tick.
                        if(!clearing) {

                            stop(target);
                        }

                        if(clearing && timer > 0) {

                        	timer--;
                        }

                        if(timer == 0) {

                            clearing = false;
                            if (resetBtn.isVisible()) {
								resetBtn.setEnabled(true);
							}
                            timer = CHECK_TIMER;
                        }
						if (resetBtn.isVisible()) {
							target.add(resetBtn);
						}
                    }
                });
                form.add(resetBtn);
            }
            else {

                form.add(new Button("resetChassis"));
                form.setVisible(false);
            }
            // A row re-created during a countdown, for example by the switch container's refresh,
            // keeps the button disabled.
            if(clearing) {

				resetBtn.setEnabled(false);
    		}

            // A chassis reporting state 0 needs no reset, so the button is hidden and any running
            // countdown is cancelled.
            if(ib.getSwitchFunc() == ItemBean.SwitchTypeEnum.CHASSIS_INTRU && ib.getState() == 0) {

				resetBtn.setVisible(false);
                clearing = false;
                timer = CHECK_TIMER;
            }

			// Unmonitored switches are built but hidden, together with their reset form.
			if(!ib.isMonitored()) {

                chart.setVisible(false);
                itemName.setVisible(false);
                form.setVisible(false);
                aItem.setVisible(false);
            }

			aItem.add(new AttributeModifier("class", "healthInfo_item" ));
    		aItem.add(chart);
	        aItem.add(itemContainer);
	        aItem.add(form);
		}

	};


	private LoadableDetachableModel<List<ItemBean>> mStorageModel = new LoadableDetachableModel<List<ItemBean>>() {

		private static final long serialVersionUID = 1L;

		@Override
		protected List<ItemBean> load() {

            try {
                // Storage items for id 0 are sorted by name, so the order stays stable across
                // refreshes. A null name would throw in compare, and the catch then returns an
                // empty list.
                List<ItemBean> list = mStorageInfo.getStoragesById(0);

			    Collections.sort(list, new Comparator<ItemBean>() {

			    	public int compare(ItemBean o1, ItemBean o2) {

			    		return o1.getName().compareTo(o2.getName());
			    	}
			    });
				if(logger.isDebugEnabled()) {
				    for(ItemBean item : list) {
				    	logger.debug("load storage item={},{}", item.getName(), item.isMonitored());
				    }
				}
				return list;
            }
            catch(Exception ex) {
                logger.error("Fetch storage reading fail:", ex);
            }
            return new ArrayList<ItemBean>();
		}
	};

	private ListView<ItemBean> mStorageListView = new ListView<ItemBean>("storageList", mStorageModel) {

		private static final long serialVersionUID = 1L;

		/**
		 * CSS class of the hard disk icon, by state.
		 */
		private Behavior getCSSBehavior(ItemBean aItemBean) {

		    // The state is mapped through ExitCodeEnum; UNKNOWN and any state without its own case
		    // use the harddisk_unknown icon.
		    switch(ExitCodeEnum.valueOf(aItemBean.getState())) {

                case OK:
                    return new AttributeModifier("class", "switchChart harddisk_ok" );
                case CRITICAL:
                    return new AttributeModifier("class", "switchChart harddisk_critical" );
                case WARNING:
                    return new AttributeModifier("class", "switchChart harddisk_warning" );
                case UNKNOWN:
                    return new AttributeModifier("class", "switchChart harddisk_unknown" );
                default:
                    return new AttributeModifier("class", "switchChart harddisk_unknown" );
            }
		}

		@Override
		protected void populateItem(ListItem<ItemBean> aItem) {

			// Expects the storage DAO to return StorageItemBean instances; any other ItemBean type
			// fails this cast.
			StorageItemBean sib = (StorageItemBean)aItem.getModelObject();

        	WebMarkupContainer itemContainer = new WebMarkupContainer("itemBg");

        	Label itemName = new Label("itemName", sib.getName());
        	// The serial number is shown in parentheses next to the name.
        	Label itemSN = new Label("itemSN", "("+sib.getSN()+")");
        	attributeModifier(sib.getState(), itemContainer);
        	itemContainer.add(itemName);
        	itemContainer.add(itemSN);

    		WebMarkupContainer chart = new WebMarkupContainer("chart");
    		chart.add(getCSSBehavior(sib));
			chart.setOutputMarkupId(true);

			if(!sib.isMonitored()) {

                chart.setVisible(false);
                itemName.setVisible(false);
                itemSN.setVisible(false);
                aItem.setVisible(false);
            }

			aItem.add(new AttributeModifier("class", "healthInfo_item" ));
    		aItem.add(chart);
	        aItem.add(itemContainer);
		}

	};

	// Memory Model use for Memory Health List View
	private LoadableDetachableModel<List<Pair<ItemBean, ItemBean>>> mMemoryModel = new LoadableDetachableModel<List<Pair<ItemBean, ItemBean>>>() {

		private static final long serialVersionUID = 1L;

		@Override
		protected List<Pair<ItemBean, ItemBean>> load() {

            try {

                List<Pair<ItemBean, ItemBean>> list = mMemoryInfo.getMemoryHealthItems();
                if(logger.isDebugEnabled()) {

                    for(Pair<ItemBean, ItemBean> pair : list) {

                        logger.debug("load CECC items={}", pair.getFirst());
                        logger.debug("load UECC items={}", pair.getSecond());
                    }
                }

                return list;
            }
            catch(Exception ex) {

                logger.error("Fetch memory health fail:{}", ex);
            }

            return new ArrayList<Pair<ItemBean, ItemBean>>();
	    }
	};

	// Each pair is one memory item: the first holds the CECC counter and the second the UECC
	// counter. The row's name, visibility and alternate shading follow the CECC item.
	private ListView<Pair<ItemBean, ItemBean>> mMemoryListView = new ListView<Pair<ItemBean, ItemBean>>("memoryItems", mMemoryModel) {

		private static final long serialVersionUID = 1L;
		// The stripe flag persists across populateItem calls within one render. Only monitored
		// rows toggle it, so hidden rows do not break the alternation.
		private boolean flag = true;

		@Override
        protected void populateItem(ListItem<Pair<ItemBean, ItemBean>> aItem) {

		    Pair<ItemBean, ItemBean> pair = aItem.getModelObject();
            ItemBean cecc  = pair.getFirst();
            ItemBean uecc  = pair.getSecond();

    	    Label itemName = new Label("memoryItemName", cecc.getName());
    	    // Text has the form "CECC : " plus the state's full name and "(reading/limit)", with
    	    // both numbers truncated to int: reading 3.9 and limit 10 give "(3/10)".
    	    Label memoryItemCECC = new Label("memoryItemCECC", "CECC : " + getContentString(cecc));
    	    Label memoryItemUECC = new Label("memoryItemUECC", "UECC : " + getContentString(uecc));
    	    if(cecc.getState() == ExitCodeEnum.CRITICAL.getValue())
                memoryItemCECC.add(new CssAppender("cell_critical", true));
            else
                memoryItemCECC.add(new CssAppender("cell_ok", true));

    	    if(uecc.getState() == ExitCodeEnum.CRITICAL.getValue())
                memoryItemUECC.add(new CssAppender("cell_critical", true));
            else
                memoryItemUECC.add(new CssAppender("cell_ok", true));

    	    if(cecc.isMonitored()) {

    	        aItem.add(new CssAppender("alt", flag));
    	        flag = !flag;
    	    }

            // A row gets "ok" unless either counter is critical, so a warning state still counts
            // as ok here.
            if(cecc.getState() != ExitCodeEnum.CRITICAL.getValue() && uecc.getState() != ExitCodeEnum.CRITICAL.getValue())
                aItem.add(new CssAppender("ok", true));
            else
                aItem.add(new CssAppender("critical", true));

	        aItem.add(itemName);
	        aItem.add(memoryItemCECC);
	        aItem.add(memoryItemUECC);
	        aItem.setVisible(cecc.isMonitored());
		}

	    // Builds the state name followed by the integer reading and high limit in parentheses.
	    private String getContentString(final ItemBean ib) {

	        return new StringBuffer(ExitCodeEnum.valueOf(ib.getState()).getFullName()).append(" (")
	                                                                                  .append((int)ib.getReading())
	                                                                                  .append("/")
	                                                                                  .append((int)ib.getHighLimit())
	                                                                                  .append(")").toString();
	    }

	    // Resetting the flag makes the next render start its stripes from the first row again.
	    @Override
	    protected void onAfterRender() {

            // Back to first flag
            flag = true;
	        super.onAfterRender();
	    }
	};

	// Each inner list is one power supply or smart battery group, with its switch items and
	// readings together.
	private LoadableDetachableModel<List<List<ItemBean>>> mPowerModel = new LoadableDetachableModel<List<List<ItemBean>>>() {

		private static final long serialVersionUID = 1L;

		@Override
		protected List<List<ItemBean>> load() {
            try {

                List<List<ItemBean>> list = mMonitorItem.getPowerItems();
                if(logger.isDebugEnabled()) {
                    for(List<ItemBean> items : list) {
                        logger.debug("load power items={}", items);
                    }
                }
                return list;
            }
            catch(Exception ex) {
                logger.error("Fetch power reading fail:{}", ex);
            }
            return new ArrayList<List<ItemBean>>();
		}
	};

	private ListView<List<ItemBean>> mPowerListView = new ListView<List<ItemBean>>("powerList", mPowerModel) {

		private static final long serialVersionUID = 1L;

		@Override
		protected void populateItem(ListItem<List<ItemBean>> aItem) {

		    List<ItemBean> itemBeans = aItem.getModelObject();

		    // The first item's source decides the group type: 2 means smart battery, and anything
		    // else, including 0 for an empty group, is treated as a power supply.
		    int source = checkPowerSource(itemBeans);

		    // Only switch items decide the status, and the first critical or warning switch found
		    // wins: a warning switch listed before a critical one makes the whole group a warning.
		    boolean isOK = (checkPowerStatus(itemBeans) == ExitCodeEnum.OK);
		    boolean isCritical = (checkPowerStatus(itemBeans) == ExitCodeEnum.CRITICAL);
		    boolean isWarning = (checkPowerStatus(itemBeans) == ExitCodeEnum.WARNING);


		    WebMarkupContainer fieldset = new WebMarkupContainer("fieldset") ;
		    aItem.add(fieldset);

		    // The localized title depends only on the group type.
		    String title = (source == 2 ? getLocalizer().getString("name.smartBattery", this) : getLocalizer().getString("name.powerSupply", this));
            // The index is parsed from the first item's name by SensorNameUtil; an empty group
            // gets an empty index.
            String index = itemBeans.isEmpty() ? "" : (source == 2 ? String.valueOf(SensorNameUtil.getBBPIndex(itemBeans.get(0).getName())) : String.valueOf(SensorNameUtil.getPSIndex(itemBeans.get(0).getName())));

            Label powerTitle = new Label("powerTitle", title + " " + index);

		    // The DAO's model type is wrapped in parentheses when it is non-empty; battery groups
		    // replace it with "(FRU)" below.
		    String powerTypeStr = mMonitorItem.getPSModelType();
		    if(powerTypeStr != null && !powerTypeStr.isEmpty())
		        powerTypeStr = StringUtil.apendStrings("(", powerTypeStr, ")");

		    Label powerType = new Label("powerType", powerTypeStr);

		    // Battery groups get one of the battery_ok, battery_critical or battery_warning
		    // classes, while power supply groups get critical or warning only, with no ok class.
		    if(source == 2) {

		        fieldset.add(new CssAppender("battery_ok", isOK));
	            fieldset.add(new CssAppender("battery_critical", isCritical));
	            fieldset.add(new CssAppender("battery_warning", isWarning));
	            powerType = new Label("powerType", "(FRU)");
            }
		    else {

                fieldset.add(new CssAppender("critical", isCritical));
                fieldset.add(new CssAppender("warning", isWarning));
            }

            // The legend holds the failure and warning texts, which follow the group status,
            // together with the title, type, revision and name.
            WebMarkupContainer powerTitleLegend = new WebMarkupContainer("powerTitleLegend");
            WebMarkupContainer failText = new WebMarkupContainer("failText");
            WebMarkupContainer warnText = new WebMarkupContainer("warnText");
            failText.setVisible(isCritical);
            warnText.setVisible(isWarning);
            powerTitleLegend.add(failText);
            powerTitleLegend.add(warnText);

            powerTitleLegend.add(powerTitle);
            powerTitleLegend.add(powerType);

            // Show PS/BBP infomation in legend tag at first
            String revision = "";
            String psModelName = mMonitorItem.getPSModelName();
            // A copy is filtered so removing switch items leaves the model's list intact. A power
            // supply switch (source 1) supplies the revision. A battery switch (source 2) supplies
            // the revision and replaces the model name. Matched switches are removed from the
            // displayed rows, and if several match, the last one wins.
            List<ItemBean> items = new ArrayList<ItemBean>(itemBeans);
            Iterator<ItemBean> iter = items.iterator();
            while(iter.hasNext()) {

                ItemBean ib = iter.next();
                if(ib.getSource() == 1 && ib.getSensorType() == MonitorItemOperatorEnum.SWITCH.getValue()) {

                    byte slave = ib.getSlave();
                    revision = mMonitorItem.getPSModelRevision(slave);
                    iter.remove();
                    continue;
                }
                if(ib.getSource() == 2 && ib.getSensorType() == MonitorItemOperatorEnum.SWITCH.getValue()) {

                    byte slave = ib.getSlave();
                    revision = mMonitorItem.getSBRevision(slave);
                    psModelName = mMonitorItem.getSBName(slave);
                    iter.remove();
                }
            }

            // Revision and name both go through convertUniCodeString before display.
            revision = SensorNameUtil.convertUniCodeString(revision);
            final Label powerRevision = new Label("powerVersion", revision);
            powerTitleLegend.add(powerRevision);

            psModelName = SensorNameUtil.convertUniCodeString(psModelName);
            final Label powerName = new Label("powerName", psModelName);
            powerTitleLegend.add(powerName);
            fieldset.add(powerTitleLegend);

		    // Lists the remaining readings of the group, that is, everything except the switch
		    // items removed above.
		    ListView<ItemBean> powerItem = new ListView<ItemBean>("powerItems", items) {

		        private static final long serialVersionUID = 1L;

		        @Override
		        protected void populateItem(ListItem<ItemBean> aItem) {

	        		// Stripes follow the row index, so hidden rows still take part: even indices
	        		// get "alt".
	        		aItem.add(new CssAppender("alt", (aItem.getIndex() % 2 == 0)));

	                final ItemBean ib = aItem.getModelObject();

	                final Label powerName = new Label("powerItemName", ib.getName());
	                String unit = ib.getUnit();
	                double reading = ib.getReading();
	                String readingText = HealthOutputFormatter.READING_FORMATTER.format(reading);

	                // For temperature sensors, names containing "energy" (matched
	                // case-insensitively in English) are shown as percent. Others are shown in
	                // both scales using F = C*1.8+32: a reading of 40 gives "40 / 104" in
	                // READING_FORMATTER's format.
	                if(ib.getSensorType() == MonitorItemOperatorEnum.TEMP.getValue()) {

	                    NumberFormat nf = HealthOutputFormatter.READING_FORMATTER;
	                    if(ib.getName().toLowerCase(Locale.ENGLISH).contains("energy")) {

	                        unit = "%";
	                        readingText = nf.format(reading);
	                    }
	                    else {

	                        unit = "\u00B0C / \u00B0F";
	                        readingText = nf.format(reading)+ " / " + nf.format(new Double(reading*1.8+(double)32));
	                    }
	                }

	                final Label powerValue = new Label("powerItemValue", readingText);
	                final Label powerUnit = new Label("powerItemUnit", unit);

	                aItem.add(powerValue).add(powerName).add(powerUnit);
	    			aItem.setVisible(ib.isMonitored());
		        }
		    };
	        fieldset.add(powerItem);

	        // The group is shown if any item is monitored, including the switch items that were
	        // removed from the displayed rows.
	        if(checkMonitored(itemBeans)) {

	            aItem.setVisible(true);
	        }
	        else {

	            aItem.setVisible(false);
	        }
		}

		// Returns true at the first monitored item; an empty group returns false and stays hidden.
		private boolean checkMonitored(List<ItemBean> aItemBeans) {

		    for(ItemBean ib : aItemBeans) {

		        if(ib.isMonitored()) return true;
		    }

		    return false;
		}

		private ExitCodeEnum checkPowerStatus(List<ItemBean> aItemBeans) {

		    for(ItemBean ib : aItemBeans) {

		        // Non-switch items are ignored, so a group without switch items is always OK.
		        if(ib.getSensorType() == MonitorItemOperatorEnum.SWITCH.getValue()) {

		            if(ib.getState() == ExitCodeEnum.CRITICAL.getValue())
		                return ExitCodeEnum.CRITICAL;
		            if(ib.getState() == ExitCodeEnum.WARNING.getValue())
		                return ExitCodeEnum.WARNING;
		        }
		    }

		    return ExitCodeEnum.OK;
		}

		/**
		 * Source of the first item (2: battery), 0 when the list is empty.
		 */
		private int checkPowerSource(List<ItemBean> aItemBeans) {

		    // The loop returns on its first pass, so only the first item's source is ever read.
		    for(Iterator iterator = aItemBeans.iterator(); iterator.hasNext();) {

		        ItemBean ib = (ItemBean)iterator.next();

		        return ib.getSource();
		    }
		    return 0;
		}
	};

}
