/*
 * Builds the health-monitoring settings page, where users choose which hardware sensors are
 * watched and edit their alarm limits. One model per sensor group (fan, voltage, temperature,
 * switch, power, storage, RAID) loads its items from a DAO and caches them until the next save or
 * reset, so the checkboxes and limit fields edit the same item objects across Ajax requests. The
 * save button gathers those items, writes them back through the DAOs, then clears every cache so
 * the next render reloads fresh data. Reset asks the health DAO to restore default limits, then
 * clears the caches the same way. Re-detect removes the stored health configuration and restarts
 * the agent on a background thread.
 */
package com.velvera.ssm.agent.web;

import com.velvera.ssm.agent.AgentAdminProvider;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.health.SensorNameUtil;
import com.velvera.ssm.dao.health.IMonitorItem;
import com.velvera.ssm.dao.health.vo.ItemBean;
import com.velvera.ssm.dao.memory.IMemoryInfo;
import com.velvera.ssm.dao.raid.IRaidControlDao;
import com.velvera.ssm.dao.raid.vo.AdapterBean;
import com.velvera.ssm.dao.storage.IStorageInfo;
import com.velvera.ssm.dao.storage.StorageItemBean;
import com.velvera.ssm.dao.util.AgentConfigUtil;
import com.velvera.ssm.dao.util.HealthOutputFormatter;
import com.velvera.ssm.exception.DefaultErrorHandler;
import com.velvera.ssm.ipmi.SsmIPMI;
import com.velvera.ssm.tmhealth.ipmi.HealthInfoConfigHelper;
import com.velvera.ssm.tmhealth.model.MBObjectFactory;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;
import com.velvera.ssm.web.comp.NumberCompareValidator;
import com.velvera.ssm.web.util.CssAppender;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.AjaxCallListener;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.ajax.markup.html.form.AjaxButton;
import org.apache.wicket.authroles.authorization.strategies.role.annotations.AuthorizeInstantiation;
import org.apache.wicket.behavior.AttributeAppender;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.CheckBox;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.ComponentFeedbackPanel;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.markup.html.panel.Fragment;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.request.IRequestHandler;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.request.handler.resource.ResourceReferenceRequestHandler;
import org.apache.wicket.spring.injection.annot.SpringBean;
import org.apache.wicket.util.convert.IConverter;
import org.apache.wicket.util.convert.converter.DoubleConverter;
import org.apache.wicket.validation.validator.RangeValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only users holding the ADMIN or USER role may instantiate the page. All components hang off one
 * form, and the list views depend on the shared caches declared below.
 */
@AuthorizeInstantiation({"ADMIN", "USER"})
public class MonitorItemConfigPage extends ConfigPage {

    private static final long serialVersionUID = 1L;

    static Logger logger = LoggerFactory.getLogger(MonitorItemConfigPage.class);

    @SpringBean(name = "healthDao")
    IMonitorItem mMonitorItem;

    @SpringBean(name = "memoryDao")
    IMemoryInfo mMemoryInfo;

    @SpringBean(name = "storageDao")
    IStorageInfo mStorageInfo;

    @SpringBean(name = "raidControlDao")
    IRaidControlDao mRaidDao;

    // Maps adapter id to the adapter bean from the last RAID load. mRaidModel fills it, and save
    // uses it to copy the checkbox values back before calling mRaidDao.save with all of its
    // values.
    Map<Integer, AdapterBean> mAdapterMap = new HashMap<Integer, AdapterBean>();

    // Keeps one fan low-limit field per item index. ListView rebuilds its rows on every render, so
    // without this map each rebuild would make a new field and lose the typed input and its
    // validation messages. The map is cleared after save and reset.
    Map<Integer, ReadingField<Double>> fan_lowMap = new HashMap<Integer, ReadingField<Double>>();

    // Keeps one voltage low-limit field per item index, for the same reason as fan_lowMap. A new
    // entry also triggers a new form-level compare validator.
    Map<Integer, ReadingField<Double>> volt_lowMap = new HashMap<Integer, ReadingField<Double>>();

    // Keeps one voltage high-limit field per item index, paired with the entry of the same index
    // in volt_lowMap.
    Map<Integer, ReadingField<Double>> volt_highMap = new HashMap<Integer, ReadingField<Double>>();

    // The form-level compare validator per voltage index. It is replaced, not cleared, when the
    // voltage fields of that index are created anew.
    Map<Integer, NumberCompareValidator> volt_compareMap = new HashMap<Integer, NumberCompareValidator>();

    // Keeps one temperature high-limit field per item index, so typed input and range-validation
    // errors survive re-renders until save or reset.
    Map<Integer, ReadingField<Double>> temp_highMap = new HashMap<Integer, ReadingField<Double>>();

    // Shared reading formatter. It formats displayed readings, and ReadingField also uses it to
    // convert limit text to and from doubles, so both show values the same way.
    private final NumberFormat df = HealthOutputFormatter.READING_FORMATTER;

    // Shows only messages reported against the page itself, such as load failures and the
    // save-failure notice. Messages on individual limit fields go to their tooltips instead.
    private FeedbackPanel mcFeedback = new ComponentFeedbackPanel("feedback", this);

    // Backing field for the memory checkbox, bound through a PropertyModel on this page. It is
    // read from mMemoryInfo in the constructor and written back on save.
    boolean memoryCheck;
    
    LoadControlModel<ItemBean> mFanModel = new LoadControlModel<ItemBean>() {
        
        private static final long serialVersionUID = -6901763322673768306L;

        protected List<ItemBean> internalLoad() {
            return mMonitorItem.getFanItems();
        }
    };

    LoadControlModel<ItemBean> mVoltageModel = new LoadControlModel<ItemBean>() {

        private static final long serialVersionUID = -7131025460886997168L;

        protected List<ItemBean> internalLoad() {
            return mMonitorItem.getVoltageItems();
        }
    };

    LoadControlModel<ItemBean> mTemperatureModel = new LoadControlModel<ItemBean>() {

        private static final long serialVersionUID = -2945822928034414429L;

        protected List<ItemBean> internalLoad() {
            return mMonitorItem.getTemperatureItems();
        }
    };

    LoadControlModel<ItemBean> mSwitchModel = new LoadControlModel<ItemBean>() {

        private static final long serialVersionUID = 1078108428501478356L;

        protected List<ItemBean> internalLoad() {
            return mMonitorItem.getSwitchItems();
        }
    };

    // Storage items are always requested with id 0. The storage list view casts each result to
    // StorageItemBean.
    LoadControlModel<ItemBean> mStorageModel = new LoadControlModel<ItemBean>() {

        private static final long serialVersionUID = -1401767775539487597L;

        @Override
        protected List<ItemBean> internalLoad() {
            return mStorageInfo.getStoragesById(0);
        }
    };

    // Builds two ItemBeans per RAID adapter, one for the adapter and one for its BBU. Both get the
    // adapter id as index and are told apart only by desc ("adapter" or "BBU"). Save relies on
    // exactly this pairing.
    LoadControlModel<ItemBean> mRaidModel = new LoadControlModel<ItemBean>() {

        private static final long serialVersionUID = 1078108428501478356L;

        @Override
        protected List<ItemBean> internalLoad() {
            try {
                // Any failure here is caught locally: the page gets an error message and the list
                // comes back empty. The outer load's catch is not reached in that case.
                List<AdapterBean> alist = mRaidDao.getAdapters(0);
                List<ItemBean> list = new ArrayList<ItemBean>();
                for (AdapterBean adapterBean : alist) {
                    // Fills mAdapterMap as a side effect of loading. Save reads the map, so it
                    // only holds adapters loaded since the page was built.
                    mAdapterMap.put(adapterBean.getAdapterId(), adapterBean);
                    ItemBean ib = new ItemBean();
                    ib.setName(adapterBean.getProductName() + " Adapter");
                    ib.setMonitored(adapterBean.isMonitored());
                    ib.setIndex(adapterBean.getAdapterId());
                    ib.setDesc("adapter");
                    ib.setState(adapterBean.getStatus());
                    logger.debug("itemBean.getState={}", ib.getState());
                    logger.debug("itemBean.getReading={}", ib.getReading());
                    list.add(ib);

                    ItemBean ibBBU = new ItemBean();
                    ibBBU.setName(adapterBean.getProductName() + " BBU");
                    ibBBU.setMonitored(adapterBean.isBBUMonitored());
                    ibBBU.setIndex(adapterBean.getAdapterId());
                    ibBBU.setDesc("BBU");
                    ibBBU.setState(adapterBean.getBbuStatus());
                    logger.debug("BBU itemBean.getState={}", ibBBU.getState());
                    logger.debug("BBU itemBean.getReading={}", ibBBU.getReading());
                    list.add(ibBBU);

                }
                return list;
            } catch (Exception ex) {
                logger.error("load storage list fail", ex);
                MonitorItemConfigPage.this.error(ex.getMessage());
                return new ArrayList<ItemBean>();
            }
        }
    };

    // Each element is the list of sensor items belonging to one power unit. The power view shows
    // one row per unit, not per sensor.
    LoadControlModel<List<ItemBean>> mPowerModel = new LoadControlModel<List<ItemBean>>() {

        private static final long serialVersionUID = 1078108428501478356L;

        protected List<List<ItemBean>> internalLoad() {
            return mMonitorItem.getPowerItems();
        }
    };

    /**
     * The View class to provide each item UI.
     */
    private ListView<ItemBean> mFanListView = new AutoVisibleListView<ItemBean>("fanList",
            mFanModel) {

        private static final long serialVersionUID = 8559921886988176356L;

        // Each render rebuilds the row, but the low-limit field is taken from fan_lowMap so the
        // user's input and errors persist. The high limit is an empty label because fans only have
        // a low limit here.
        @Override
        protected void populateItem(ListItem<ItemBean> aItem) {
            ItemBean ib = aItem.getModelObject();
            logger.debug("Fan item: {} ({})", ib, ib.hashCode());

            WebMarkupContainer itemContainer = new WebMarkupContainer("itemContainer");
            aItem.add(itemContainer);

            String unit = ib.getUnit();
            Label unitLabel = new Label("unit", unit);

            CheckBox checkBox = new CheckBox("checkbox", new PropertyModel<Boolean>(ib,
                    "isMonitored"));

            Label name = new Label("name", ib.getName());
            Label highLimit = new Label("highLimit", "");
            highLimit.setEscapeModelStrings(false);
            double readingVal = ib.getReading();
            // A reading that is zero, negative or above 20000 shows "NA". For example, 3600 with
            // unit "RPM" shows "3600.0 RPM" or similar, depending on how StringUtil.apendStrings
            // turns the double into text.
            Label reading = new Label("reading", readingVal == 0 || readingVal < 0
                    || readingVal > 20000 ? "NA" : StringUtil.apendStrings(ib.getReading(), " ",
                    unit));

            // Status is chosen in order. An unmonitored item shows "NA". An unrestricted sensor
            // reading below its low limit shows "No Limit". Otherwise the numeric state is mapped
            // through getStateString, so state 1 shows "Warning".
            String statusStr = null;
            if (!ib.isMonitored()) {
                statusStr = "NA";
            } else if (ib.isUnrestrictedSensor() && ib.getReading() < ib.getLowLimit()) {
                statusStr = "No Limit";
            } else {
                statusStr = getStateString(ib.getState());
            }
            Label status = new Label("status", statusStr);
            // The tooltip carries the raw double, so it still shows the value when the label says
            // "NA".
            reading.add(new AttributeModifier("title", String.valueOf(readingVal)));

            itemContainer.add(unitLabel);
            itemContainer.add(checkBox);
            itemContainer.add(name);
            itemContainer.add(highLimit);
            itemContainer.add(reading);
            itemContainer.add(status);

            ReadingField<Double> lowLimit;
            // The map is keyed by item index. Only a newly created field gets the validator, which
            // keeps a reused field from collecting a second copy.
            if (fan_lowMap.containsKey(ib.getIndex())) {
                lowLimit = fan_lowMap.get(ib.getIndex());
            } else {
                lowLimit = new ReadingField<Double>("lowLimit", ib);
                fan_lowMap.put(ib.getIndex(), lowLimit);
                // The fan low limit must be at least 1, with no upper bound. ReadingField also
                // makes the field required.
                lowLimit.add(new RangeValidator<Double>(Double.valueOf(1), null));
            }

            // The red marker and the invalid styling appear only while the reused field still
            // holds an error message from the last failed submit.
            WebMarkupContainer red = new WebMarkupContainer("red");
            red.setVisible(lowLimit.hasErrorMessage());
            if (lowLimit.hasErrorMessage()) {
                itemContainer.add(new CssAppender("invalidate", true));
                // show the error message as tooltip
                lowLimit.add(new AttributeModifier("title", lowLimit.getFeedbackMessages()
                        .first().getMessage()));
                red.add(new AttributeModifier("title", lowLimit.getFeedbackMessages().first()
                        .getMessage()));
            }
            itemContainer.add(red);
            itemContainer.add(lowLimit);
        }
    };

    // Assigned in the constructor before any rendering, so the voltage rows can attach their
    // compare validators to it while they populate.
    Form<List<ItemBean>> mForm;

    private ListView<ItemBean> mVoltListView = new AutoVisibleListView<ItemBean>("voltageList",
            mVoltageModel) {

        private static final long serialVersionUID = 5181591176842775480L;

        // Unlike the fan row, both limits are editable fields here. Each is reused by index from
        // its map, and newFields records whether either one had to be created in this pass.
        @Override
        protected void populateItem(ListItem<ItemBean> aItem) {
            ItemBean ib = aItem.getModelObject();

            WebMarkupContainer itemContainer = new WebMarkupContainer("itemContainer");
            aItem.add(itemContainer);

            CheckBox checkBox = new CheckBox("checkbox", new PropertyModel<Boolean>(ib,
                    "isMonitored"));

            double aReading = ib.getReading();
            String unit = ib.getUnit();
            Label name = new Label("name", ib.getName());
            Label highUnitLabel = new Label("highUnit", unit);
            Label lowUnitLabel = new Label("lowUnit", unit);
            // An unmonitored item shows "NA". Otherwise the reading is formatted with df plus the
            // unit, with the raw double kept in the tooltip.
            Label reading = new Label("reading", ib.isMonitored() ? StringUtil.apendStrings(
                    df.format(aReading), " ", unit) : "NA");
            reading.add(new AttributeModifier("title", String.valueOf(aReading)));
            Label status = new Label("status", (ib.isMonitored() ? getStateString(ib.getState())
                    : "NA"));

            // Turns true when the low or high field for this index is missing from its map, which
            // happens on first render and after save or reset clear the maps.
            boolean newFields = false;
            ReadingField<Double> lowLimit;
            if (volt_lowMap.containsKey(ib.getIndex())) {
                lowLimit = volt_lowMap.get(ib.getIndex());
            } else {
                lowLimit = new ReadingField<Double>("lowLimit", ib);
                volt_lowMap.put(ib.getIndex(), lowLimit);
                newFields = true;
            }
            itemContainer.add(lowLimit);

            ReadingField<Double> highLimit;
            if (volt_highMap.containsKey(ib.getIndex())) {
                highLimit = volt_highMap.get(ib.getIndex());
            } else {
                highLimit = new ReadingField<Double>("highLimit", ib);
                volt_highMap.put(ib.getIndex(), highLimit);
                newFields = true;
            }
            itemContainer.add(highLimit);

            // This is a form-level check that compares this item's low and high fields against
            // each other. It is attached only when the fields are new, replacing the one for the
            // earlier fields of this index.
            if (newFields) {
                NumberCompareValidator compare = new NumberCompareValidator(lowLimit, highLimit,
                        NumberCompareValidator.CompareType.GREATER);
                // Map.put returns the validator this one replaces. Removing it from the form keeps
                // the validator that points at the discarded fields from still running on submit.
                NumberCompareValidator old = volt_compareMap.put(ib.getIndex(), compare);
                if (old != null) {
                    mForm.remove(old);
                }
                mForm.add(compare);
            }

            // The two markers are separate, so the low and the high field can each be flagged on
            // their own.
            WebMarkupContainer red_high = new WebMarkupContainer("red_high");
            red_high.setVisible(highLimit.hasErrorMessage());
            itemContainer.add(red_high);

            WebMarkupContainer red_low = new WebMarkupContainer("red_low");
            red_low.setVisible(lowLimit.hasErrorMessage());
            itemContainer.add(red_low);

            if (lowLimit.hasErrorMessage()) {
                itemContainer.add(new CssAppender("invalidate", true));
                // show the error message as tooltip
                lowLimit.add(new AttributeModifier("title", lowLimit.getFeedbackMessages()
                        .first().getMessage()));
                red_low.add(new AttributeModifier("title", lowLimit.getFeedbackMessages().first()
                        .getMessage()));

            }
            if (highLimit.hasErrorMessage()) {
                itemContainer.add(new CssAppender("invalidate", true));
                // show the error message as tooltip
                highLimit.add(new AttributeModifier("title", highLimit.getFeedbackMessages()
                        .first().getMessage()));
                red_high.add(new AttributeModifier("title", highLimit.getFeedbackMessages()
                        .first().getMessage()));
            }

            itemContainer.add(checkBox);
            itemContainer.add(name);
            itemContainer.add(highUnitLabel);
            itemContainer.add(lowUnitLabel);

            itemContainer.add(reading);
            itemContainer.add(status);

        }

    };

    /**
     * The View class to provide each item UI.
     */
    private ListView<ItemBean> mTempListView = new AutoVisibleListView<ItemBean>("temperatureList",
            mTemperatureModel) {

        private static final long serialVersionUID = -3442740033841785254L;

        // Temperature rows edit only the high limit. The low limit is an empty label, and the
        // high-limit field is reused by index from temp_highMap.
        @Override
        protected void populateItem(ListItem<ItemBean> aItem) {
            ItemBean ib = aItem.getModelObject();

            WebMarkupContainer itemContainer = new WebMarkupContainer("itemContainer");
            aItem.add(itemContainer);

            CheckBox checkBox = new CheckBox("checkbox", new PropertyModel<Boolean>(ib,
                    "isMonitored"));
            Label name = new Label("name", ib.getName());

            Label lowLimit = new Label("lowLimit", "");
            lowLimit.setEscapeModelStrings(false);

            StringBuffer sb = new StringBuffer();
            double readingVal = ib.getReading();
            // A thermal-text sensor shows its description instead of a number. Otherwise a reading
            // of zero or less, or above 100, shows "NA".
            if (ib.isThermalText()) {
                sb.append(ib.getDesc());
            } else if (readingVal <= 0 || readingVal > 100) {
                sb.append("NA");
            } else {
                // Shows Celsius and the derived Fahrenheit value. For 45, this gives 45 * 1.8 + 32
                // = 113, so the label reads "45 °C / 113 °F", with digits depending on df.
                sb.append(df.format(readingVal)).append(" \u00B0C / ")
                        .append(df.format(((readingVal * 1.8) + 32))).append(" \u00B0F");
            }
            Label reading = new Label("reading", sb.toString());
            Label status = new Label("status", (ib.isMonitored() ? getStateString(ib.getState())
                    : "NA"));
            reading.add(new AttributeModifier("title", String.valueOf(readingVal)));

            ReadingField<Double> highLimit;
            if (temp_highMap.containsKey(ib.getIndex())) {
                highLimit = temp_highMap.get(ib.getIndex());
            } else {
                highLimit = new ReadingField<Double>("highLimit", ib);
                temp_highMap.put(ib.getIndex(), highLimit);
                // Only a newly created field gets this range check, which accepts values from 0 to
                // 120 inclusive.
                highLimit.add(new RangeValidator<Double>(0d, 120d));
            }

            // thermal text sensors have no editable high limit
            if (ib.isThermalText()) {
                // The field is still added below, because the row markup expects the component. It
                // is just not rendered.
                highLimit.setVisible(false);
            }

            itemContainer.add(highLimit);
            WebMarkupContainer red = new WebMarkupContainer("red");
            red.setVisible(highLimit.hasErrorMessage());
            itemContainer.add(red);

            if (highLimit.hasErrorMessage()) {
                itemContainer.add(new CssAppender("invalidate", true));
                // show the error message as tooltip
                highLimit.add(new AttributeModifier("title", highLimit.getFeedbackMessages()
                        .first().getMessage()));
                red.add(new AttributeModifier("title", highLimit.getFeedbackMessages().first()
                        .getMessage()));
            }

            itemContainer.add(checkBox);
            itemContainer.add(name);
            itemContainer.add(lowLimit);
            itemContainer.add(reading);
            itemContainer.add(status);

        }

    };

    /**
     * The View class to provide each item UI.
     */
    private ListView<ItemBean> mSwitchListView = new AutoVisibleListView<ItemBean>("switchList",
            mSwitchModel) {

        private static final long serialVersionUID = -2638806579081963336L;

        // Switch rows have no editable limits or container. Only the watchdog switch shows its
        // description as the reading, and every other switch leaves the reading empty.
        @Override
        protected void populateItem(ListItem<ItemBean> aItem) {
            ItemBean ib = aItem.getModelObject();
            CheckBox checkBox = new CheckBox("checkbox", new PropertyModel<Boolean>(ib,
                    "isMonitored"));
            Label name = new Label("name", ib.getName());
            Label highLimit = new Label("highLimit", "");
            highLimit.setEscapeModelStrings(false);
            Label lowLimit = new Label("lowLimit", "");
            lowLimit.setEscapeModelStrings(false);
            Label reading = new Label("reading", ib.getSwitchFunc() == ItemBean.SwitchTypeEnum.WATCHDOG ? ib
                    .getDesc() : "");
            Label status = new Label("status", (ib.isMonitored() ? getStateString(ib.getState())
                    : "NA"));
            aItem.add(checkBox);
            aItem.add(name);
            aItem.add(highLimit);
            aItem.add(lowLimit);
            aItem.add(reading);
            aItem.add(status);
        }

    };

    /**
     * The {@link LoadableDetachableModel} to ensure view called the retrieve method only once.
     *
     * @param <T> the type for list containing
     */
    abstract class LoadControlModel<T> extends LoadableDetachableModel<List<T>> {

        private static final long serialVersionUID = 780567717395526813L;

        /**
         * Set after the first successful load. While it is true, later loads after each detach
         * return mTempList, so the same item objects, with the user's unsaved checkbox and limit
         * edits, are reused across requests.
         */
        private boolean isReturnTemp = false;

        /**
         * Holds the element references from the last successful internalLoad. It is cleared and
         * refilled in place rather than replaced.
         */
        private List<T> mTempList = new ArrayList<T>();

        private LoadControlModel() {
        }

        /**
         * On the first call, or after clearTemp, this queries the DAO through internalLoad and
         * caches the result. Later calls return the cache without touching the DAO.
         */
        protected List<T> load() {
            logger.debug("##load item...{}", isReturnTemp);
            if (isReturnTemp) {
                return mTempList;
            } else {
                logger.debug("load item...");
                try {
                    List<T> list = internalLoad();
                    // The sort works on a copy from toArray, so the returned list keeps its
                    // original order.
                    if (list.size() > 0 && list.get(0).getClass().isAssignableFrom(Comparable.class)) {
                        Arrays.sort(list.toArray());
                    }
                    // Caching happens only after internalLoad returns. A thrown exception skips
                    // it, so the next request tries the DAO again.
                    mTempList.clear();
                    mTempList.addAll(list);
                    isReturnTemp = true;
                    return list;
                } catch (Exception ex) {
                    logger.error("load item list fail", ex);
                    MonitorItemConfigPage.this.error(ex.getMessage());
                    return new ArrayList<T>();
                }
            }
        }

        /**
         * Drops the cached list and detaches, so the next getObject calls internalLoad again. Save
         * and reset call this after clearing the field maps.
         */
        public void clearTemp() {
            isReturnTemp = false;
            detach();
        }

        protected abstract List<T> internalLoad();
    }

    // Decides visibility once, from the size of the model list on the first check, and keeps that
    // answer in mIsVisible for the life of the view. Neither clearTemp nor a later non-empty load
    // changes it.
    private abstract class AutoVisibleListView<T> extends ListView<T> {

        private static final long serialVersionUID = 1L;

        private Boolean mIsVisible = null;

        public AutoVisibleListView(String aId, IModel<List<T>> aModel) {
            super(aId, aModel);
        }

        public boolean isVisible() {
            if (mIsVisible == null) {
                mIsVisible = (getModelObject().size() != 0);
            }
            return mIsVisible;
        }

    }

    // Text field for a numeric limit. The two-argument constructor binds it to the ItemBean
    // property named by its component id, for example "lowLimit" to the bean's lowLimit.
    private class ReadingField<T> extends TextField<T> {

        private static final long serialVersionUID = 1L;

        /**
         * Exposed through getWidth and setWidth, so the PropertyModel with expression "width" in
         * the style appender reads it on each render.
         */
        private Integer mWidth;

        /**
         * The item whose name prefixes the field label in validation messages.
         */
        private ItemBean mItem;

        /**
         * @see org.apache.wicket.markup.html.form.TextField#TextField(java.lang.String,
         *      org.apache.wicket.model.IModel)
         */
        public ReadingField(String aId, IModel<T> aModel, Integer aWidth, ItemBean aItemBean) {
            super(aId, aModel);
            mWidth = aWidth;
            // Appends the width to the style attribute, using ";" as the separator from any
            // existing style.
            add(new AttributeAppender("style", new PropertyModel<Integer>(this, "width"), ";"));
            // An empty limit fails validation, so the form's onError runs instead of saving.
            setRequired(true);
            if (aItemBean != null) {
                mItem = aItemBean;
                // Computed on each use: the item name plus the localized string for "name." plus
                // the field id, for example the item name followed by the text for
                // "name.highLimit".
                IModel<String> labelModel = new IModel<String>() {

                    private static final long serialVersionUID = 1L;

                    public String getObject() {
                        StringBuilder sb = new StringBuilder();
                        sb.append(mItem.getName()).append(" ")
                                .append(getString("name." + getId()));
                        return sb.toString();
                    }
                };
                this.setLabel(labelModel);
            }
        }

        /**
         * Uses aId both as the component id and as the property expression on the bean. The width
         * is left null.
         */
        public ReadingField(String aId, ItemBean aItemBean) {
            this(aId, new PropertyModel<T>(aItemBean, aId), null, aItemBean);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public <C> org.apache.wicket.util.convert.IConverter<C> getConverter(Class<C> type) {
            IConverter<C> converter = super.getConverter(type);
            if (converter instanceof DoubleConverter) {
                IConverter c = new DoubleConverter() {

                    private static final long serialVersionUID = 1L;

                    @Override
                    protected NumberFormat newNumberFormat(Locale aLocale) {
                        return df;
                    }
                };
                return c;
            } else {
                return converter;
            }
        }

        /**
         * Gets mWidth.
         *
         * @return mWidth
         */
        public Integer getWidth() {
            return mWidth;
        }

        /**
         * Sets mWidth.
         *
         * @param aWidth the value for mWidth
         */
        public void setWidth(Integer aWidth) {
            mWidth = aWidth;
        }

    }

    /**
     * The View class to provide each item UI.
     */
    private ListView<ItemBean> mStorageListView = new AutoVisibleListView<ItemBean>("storageList",
            mStorageModel) {

        private static final long serialVersionUID = -5909401100932033287L;

        // Storage rows have only a monitor checkbox, the name, the serial number in parentheses
        // and the status.
        @Override
        protected void populateItem(ListItem<ItemBean> aItem) {
            // Assumes the storage DAO returns StorageItemBean instances. Any other ItemBean here
            // throws ClassCastException during render.
            StorageItemBean sib = (StorageItemBean) aItem.getModelObject();
            CheckBox checkBox = new CheckBox("checkbox", new PropertyModel<Boolean>(sib,
                    "isMonitored"));
            Label name = new Label("name", sib.getName());
            Label sn = new Label("sn", "(" + sib.getSN() + ")");
            Label status = new Label("status", (sib.isMonitored() ? getStateString(sib.getState())
                    : "NA"));

            aItem.add(checkBox);
            aItem.add(name);
            aItem.add(sn);

            aItem.add(status);
        }

    };

    private ListView<ItemBean> mRaidListView = new AutoVisibleListView<ItemBean>("raidList",
            mRaidModel) {

        private static final long serialVersionUID = 1L;

        // Adapter and BBU rows look the same. Only the name suffix and the desc checked at save
        // time tell them apart.
        @Override
        protected void populateItem(ListItem<ItemBean> aItem) {
            ItemBean ib = aItem.getModelObject();
            CheckBox checkBox = new CheckBox("checkbox", new PropertyModel<Boolean>(ib,
                    "isMonitored"));
            Label name = new Label("name", ib.getName());
            aItem.add(checkBox);
            aItem.add(name);
            String statusStr = getStateString(ib.getState());
            Label status = new Label("status", (ib.isMonitored() ? statusStr : "NA"));

            aItem.add(status);
        }
    };

    // Lets one checkbox stand for every sensor of a power unit. It reads as checked when any item
    // is monitored, and setting it writes the same flag to every item.
    private static class PowerItemModel extends Model<Boolean> {

        private static final long serialVersionUID = 1L;

        private List<ItemBean> mPowerItems;

        public PowerItemModel(List<ItemBean> aPowerItems) {
            mPowerItems = aPowerItems;
        }

        @Override
        public Boolean getObject() {
            // For an empty list this is false, so the checkbox renders unchecked.
            return checkPowerEnabled(mPowerItems);
        }

        @Override
        public void setObject(Boolean isMonitored) {
            for (ItemBean item : mPowerItems) {
                item.setMonitored(isMonitored);
            }
        }

        @Override
        public boolean equals(Object obj) {
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }

    // Returns the state text of the first item whose sensor type equals the SWITCH operator value.
    // A unit with no such item reports "OK".
    private String getPowerState(List<ItemBean> aPowerItems) {
        for (ItemBean ib : aPowerItems) {
            if (ib.getSensorType() == MonitorItemOperatorEnum.SWITCH.getValue()) {
                return getStateString(ib.getState());
            }
        }
        return "OK";
    }

    /**
     * Check whether any of the monitor items of this power is enabled.
     *
     * @param aPowerItems a list of power monitor items.
     * @return {@code true} if at least one monitor item is enabled, otherwise {@code false}.
     */
    static boolean checkPowerEnabled(List<ItemBean> aPowerItems) {
        // Stops at the first monitored item. An empty list returns false.
        for (ItemBean item : aPowerItems) {
            if (item.isMonitored() == true)
                return true;
        }
        return false;

    }

    // Returns the source of the first item only, or 0 for an empty list. The loop body always
    // returns on its first pass.
    private int checkPowerSource(List<ItemBean> aPowerItems) {
        for (ItemBean itemBean : aPowerItems) {
            return itemBean.getSource();
        }
        return 0;
    }


    // One row per power unit. The displayed name comes from the unit's first sensor name, not from
    // the items' own names.
    private ListView<List<ItemBean>> mPowerListView = new AutoVisibleListView<List<ItemBean>>(
            "powerList", mPowerModel) {

        private static final long serialVersionUID = -2638806579081963336L;

        @Override
        protected void populateItem(ListItem<List<ItemBean>> aItem) {
            List<ItemBean> aPowerItems = aItem.getModelObject();
            //convert power source number to string
            int source = checkPowerSource(aPowerItems);

            // An empty unit gives an empty index. Source 2 takes the number from
            // SensorNameUtil.getBBPIndex and any other source from getPSIndex, in both cases
            // applied to the first item's name.
            String index = aPowerItems.isEmpty() ? "" :
                  (source == 2) ?
                    String.valueOf(SensorNameUtil.getBBPIndex(aPowerItems.get(0).getName())) :
                    String.valueOf(SensorNameUtil.getPSIndex(aPowerItems.get(0).getName()));

            // Source 2 is labelled as battery backup power and every other source as a power
            // supply. An empty unit has source 0, so it shows "Power Supply " with no number.
            String nameStr = (source == 2) ? "Battery Backup Power (BBP\u2122) " + index :
                                             "Power Supply " + index;
            CheckBox checkBox = new CheckBox("checkbox", new PowerItemModel(aPowerItems));

            Label name = new Label("name", nameStr);

            boolean isEnabled = checkPowerEnabled(aPowerItems);

            aItem.add(checkBox);

            // The state comes from getPowerState only when at least one item of the unit is
            // monitored. Otherwise the row shows "NA".
            Label status = new Label("status", isEnabled ? String.valueOf(getPowerState(aPowerItems)) : "NA");

            aItem.add(name);

            aItem.add(status);
        }

    };

    /**
     * Constructor
     */
    public MonitorItemConfigPage() {

        // Page-level label filled from the resource key with a constant as its parameter. It sits
        // outside the form.
        Label redectError = new Label("restart.error",new StringResourceModel(
                "message.dialog.restart.error").setParameters(Consts.SD5_FULLNAME));
        add(redectError);

        final ModalWindow dialog = new ModalWindow("wicketDialog");
        // The title is a detachable model that looks up the localized dialog title, falling back
        // to "Result". Re-detect later replaces it with a fixed string for the rest of this page's
        // life.
        dialog.setTitle(new LoadableDetachableModel<String>() {

            private static final long serialVersionUID = 1L;

            @Override
            protected String load() {
                return getLocalizer().getString("title.result.dialog", MonitorItemConfigPage.this,
                        "Result");
            }

        });

        // Both settings are turned off, so closing the dialog neither asks to confirm leaving nor
        // lets the user resize the window.
        dialog.showUnloadConfirmation(false);
        dialog.setResizable(false);
        dialog.setWindowClosedCallback(new ModalWindow.WindowClosedCallback() {

            private static final long serialVersionUID = 1L;

            @Override
            public void onClose(AjaxRequestTarget target) {
                logger.debug("WindowClosedCallback");
            }

        });

        // The list views and buttons are added in the code below. mForm must exist before any row
        // is rendered, because voltage rows add validators to it.
        mForm = new Form<List<ItemBean>>("form");

        mForm.add(dialog);
        AjaxButton saveBtn = new AjaxButton("save", mForm) {

            private static final long serialVersionUID = 1L;

            // Runs when any field or form validator fails. Nothing is saved, and the cached beans
            // and fields keep the user's input so the rows can show their errors.
            @Override
            protected void onError(AjaxRequestTarget aTarget) {
                getPage().error(getString("ConfigPage.msg.field.fail"));
                aTarget.add(getForm());
                // Sets the client flag that the success handler checks, so createDegreeF is not
                // called a second time for this response.
                aTarget.appendJavaScript("$.createDegreeF();isMonitorItemValidateError=true;");
            }

            @Override
            protected void onSubmit(AjaxRequestTarget aTarget) {
                // Collects the fan, voltage, temperature, switch and power items into one list for
                // a single saveAllMonitorItems call. Storage, RAID and memory are saved separately
                // below.
                List<ItemBean> list = new ArrayList<ItemBean>();
                list.addAll(mFanModel.getObject());
                list.addAll(mVoltageModel.getObject());
                list.addAll(mTemperatureModel.getObject());
                list.addAll(mSwitchModel.getObject());
                // Flattens the per-unit power lists, so every sensor of a unit is saved with the
                // flag set by its PowerItemModel.
                for (List<ItemBean> psList : mPowerModel.getObject()) {
                    list.addAll(psList);
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("list size={}", list.size());
                    for (ItemBean itemBean : list) {
                        logger.debug("[{}]{}({}) {},  hi-limit={},lo-limit={}", itemBean.isMonitored(), itemBean
                                .getName(), itemBean.hashCode(), itemBean.isMonitored(), itemBean.getHighLimit(),
                                itemBean.getLowLimit());
                    }
                }

                // Receives the same cached ItemBean objects the checkboxes and limit fields wrote
                // into during form processing.
                mMonitorItem.saveAllMonitorItems(list);
                if (logger.isDebugEnabled()) {
                    logger.debug("list size={}", list.size());
                    for (ItemBean itemBean : mStorageModel.getObject()) {
                        logger.debug("[{}]{}({}) {},  hi-limit={},lo-limit={}", itemBean.isMonitored(), itemBean
                                .getName(), itemBean.hashCode(), itemBean.isMonitored(), itemBean.getHighLimit(),
                                itemBean.getLowLimit());
                    }
                }

                // getObject returns the cached storage list, the same objects whose monitor flags
                // were edited.
                mStorageInfo.save(mStorageModel.getObject());

                for (ItemBean raidItem : mRaidModel.getObject()) {
                    // Both the adapter row and the BBU row look up the same adapter, by the shared
                    // index. This relies on mAdapterMap holding every adapter from the last RAID
                    // load.
                    AdapterBean adapter = mAdapterMap.get(raidItem.getIndex());
                    if (raidItem.getDesc().equals("adapter")) {
                        adapter.setMonitored(raidItem.isMonitored());
                    }
                    if (raidItem.getDesc().equals("BBU")) {
                        adapter.setBBUMonitored(raidItem.isMonitored());
                    }
                }
                // Saves every adapter in the map, including any whose rows are no longer shown.
                mRaidDao.save(new ArrayList<AdapterBean>(mAdapterMap.values()));

                logger.debug("memory isMonitored={}", memoryCheck);
                // Saves the page field bound to the memory checkbox, not the value the DAO
                // reported at construction.
                mMemoryInfo.save(memoryCheck);

                //clean the low/high value map
                fan_lowMap.clear();
                // Clearing the field maps comes before the model caches are cleared, so the next
                // render builds new fields bound to freshly loaded beans. Reusing the old fields
                // would leave them pointing at the old beans.
                volt_lowMap.clear();
                volt_highMap.clear();
                temp_highMap.clear();

                //clean the temp buffer
                mFanModel.clearTemp();
                mVoltageModel.clearTemp();
                mTemperatureModel.clearTemp();
                mSwitchModel.clearTemp();
                mPowerModel.clearTemp();
                mStorageModel.clearTemp();
                mRaidModel.clearTemp();

                // The fixed size suits the short confirmation message. No loading indicator is
                // shown.
                dialog.setInitialHeight(70);
                dialog.setInitialWidth(300);
                createDialogContent(aTarget, dialog, getString("ConfigPage.msg.saveok"), false);
                // Re-rendering the form runs the list views again against the reloaded models.
                aTarget.add(mForm);
            }

            /* (non-Javadoc)
             * @see org.apache.wicket.ajax.markup.html.form.AjaxButton#updateAjaxAttributes(org.apache.wicket.ajax.attributes.AjaxRequestAttributes)
             */
            @Override
            protected void updateAjaxAttributes(AjaxRequestAttributes attributes) {
                // Adds client-side hooks around the save request. The precondition lets the user
                // cancel, and the other handlers work with the isMonitorItemValidateError flag.
                super.updateAjaxAttributes(attributes);
                AjaxCallListener ajaxCallListener = new AjaxCallListener() {

                    private static final long serialVersionUID = 1L;

                    @Override
                    public CharSequence getPrecondition(Component component) {
                        // If the user declines the confirm dialog, the precondition returns false
                        // and the Ajax request is never sent.
                        StringBuffer sb = new StringBuffer("if(!confirm('");
                        sb.append(getString("message.saveItemConfig.confirm"));
                        sb.append("')) return false;");
                        return sb.toString();
                    }

                    // Calls createDegreeF only when the flag set by onError's script is false.
                    public CharSequence getSuccessHandler(Component component) {
                        StringBuffer sb = new StringBuffer();
                        sb.append("if(!isMonitorItemValidateError){");
                        sb.append("$.createDegreeF();");
                        sb.append("}");
                        return sb.toString();
                    }

                    // Resets the flag after every request, so the next save starts clean.
                    @Override
                    public CharSequence getCompleteHandler(Component component) {
                        StringBuffer sb = new StringBuffer();
                        sb.append("isMonitorItemValidateError=false;");
                        return sb.toString();
                    }

                };
                attributes.getAjaxCallListeners().add(ajaxCallListener);
            }
        };

        AjaxLink<?> resetBtn = new AjaxLink<Void>("reset") {

            private static final long serialVersionUID = 1L;

            @Override
            public void onClick(AjaxRequestTarget aTarget) {
                // Limits are reset by the DAO, so nothing typed into the form is submitted. The
                // caches below are then dropped so the defaults are read back.
                mMonitorItem.reset2DefaultLimit();

                fan_lowMap.clear();
                volt_lowMap.clear();
                volt_highMap.clear();
                temp_highMap.clear();

                //clean the temp buffer
                mFanModel.clearTemp();
                mVoltageModel.clearTemp();
                mTemperatureModel.clearTemp();
                mSwitchModel.clearTemp();
                mPowerModel.clearTemp();
                mStorageModel.clearTemp();
                mRaidModel.clearTemp();

                // Same dialog size and flow as after a save, with a different message.
                dialog.setInitialHeight(70);
                dialog.setInitialWidth(300);
                createDialogContent(aTarget, dialog, getString("ConfigPage.msg.resetok"), false);
                aTarget.add(mForm);
            }

            @Override
            protected void updateAjaxAttributes(AjaxRequestAttributes attributes) {
                super.updateAjaxAttributes(attributes);
                AjaxCallListener ajaxCallListener = new AjaxCallListener() {

                    private static final long serialVersionUID = 1L;

                    @Override
                    public CharSequence getPrecondition(Component component) {
                        StringBuffer sb = new StringBuffer("if(!confirm('");
                        sb.append(getString("message.restConfig.confirm"));
                        sb.append("')) return false;");
                        return sb.toString();
                    }

                    // Reset has no validation path, so createDegreeF always runs on success.
                    public CharSequence getSuccessHandler(Component component) {
                        StringBuffer sb = new StringBuffer();
                        sb.append("$.createDegreeF();");
                        return sb.toString();
                    }

                };
                attributes.getAjaxCallListeners().add(ajaxCallListener);
            }
        };

        AjaxLink<?> redetectBtn = new AjaxLink<Void>("auto-detect") {
            private static final long serialVersionUID = 1L;

            @Override
            public void onClick(AjaxRequestTarget aTarget) {
                // The order below matters. Configuration is removed only after the IPMI check
                // passes, and the restart thread starts only after the dialog has been prepared.
                logger.info("Start to remove health config and restart service.");

                // Check the IPMI connection before redetecting, but only when the
                // configuration says IPMI is available.
                boolean canBeRedetected = true;

                // When the configuration does not report IPMI, canBeRedetected stays true and no
                // probe is made.
                boolean isIPMIAvailableInConfig = HealthInfoConfigHelper.isIPMIAvailable();

                if(isIPMIAvailableInConfig) {
                    SsmIPMI ssmIpmi = new SsmIPMI();
                    // The probe uses a timeout of 5 on the IPMI interface config, so a dead
                    // interface does not hold the request indefinitely.
                    ssmIpmi.getIPMIInterfaceConfig().setTimeout(5);
                    canBeRedetected = ssmIpmi.isAlive();
                }

                logger.debug(
                        "Precheck result for redetecting the sensor: canBeRedetected={}, isIPMIAvailableInConfig={}",
                        canBeRedetected, isIPMIAvailableInConfig);

                StringBuffer sb = new StringBuffer();

                // A failed probe rejects the request with a browser alert, leaving the
                // configuration and the service untouched.
                if(!canBeRedetected) {
                    logger.info("Ipmi is not working. Reject the redetect request.");
                    sb.append("alert('");
                    sb.append(getLocalizer().getString("message.redetect.precheck.ipmireset", null));
                    sb.append("');");
                    aTarget.appendJavaScript(sb.toString());
                } else {
                    // Both the in-memory model configuration and the config files are removed
                    // before the restart, so detection starts from nothing.
                    MBObjectFactory.removeConfig();
                    AgentConfigUtil.removeAllConfigFile();
                    // restart the service in a separate thread
                    Thread restartThread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            AgentAdminProvider.getDefaultInstance().restart(5);
                        }
                    });
                    // Sends any uncaught exception in the restart thread to the shared
                    // DefaultErrorHandler.
                    restartThread.setUncaughtExceptionHandler(DefaultErrorHandler.get());
                    dialog.setInitialHeight(80);
                    dialog.setInitialWidth(530);
                    // Replaces the title model with a plain string, so later dialogs on this page
                    // instance keep this title.
                    dialog.setTitle(getString("title.autodetect.dialog"));
                    // Passing true shows the loading indicator, since the service is going down.
                    createDialogContent(aTarget, dialog, getString("message.dialog.wait"), true);
                    aTarget.appendJavaScript("checkDialogClosed();");
                    aTarget.appendJavaScript("showRestartAlert();");
                    // Started last, after the dialog and scripts have been queued on this
                    // response.
                    restartThread.start();
                }
            }

            @Override
            protected void updateAjaxAttributes(AjaxRequestAttributes attributes) {
                super.updateAjaxAttributes(attributes);
                AjaxCallListener ajaxCallListener = new AjaxCallListener() {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public CharSequence getPrecondition(Component component) {
                        StringBuffer sb = new StringBuffer("if(!confirm('");
                        // The confirm text comes from a parameterized resource, with the same
                        // constant as the restart-error label.
                        String confirmMsg = new StringResourceModel("message.redetect.confirm").
                                setParameters(Consts.SD5_FULLNAME).getString();                       
                        sb.append(confirmMsg);
                        sb.append("')) return false;");
                        return sb.toString();
                    }
                };
                attributes.getAjaxCallListeners().add(ajaxCallListener);
            }
        };

        // Components are added only after mForm exists, and the list views render in the order
        // added here.
        mForm.add(redetectBtn);
        mForm.add(resetBtn);
        mForm.add(saveBtn);
        mForm.add(mFanListView);
        mForm.add(mVoltListView);
        mForm.add(mTempListView);
        mForm.add(mSwitchListView);
        mForm.add(mPowerListView);
        mForm.add(mStorageListView);
        mForm.add(mRaidListView);

        // The checkbox starts from the DAO's current value. Edits only reach the DAO on save.
        memoryCheck = mMemoryInfo.isMonitored();

        CheckBox memoryCheckBox = new CheckBox("memoryCheck", new PropertyModel<Boolean>(this,
                "memoryCheck"));
        // The memory checkbox is shown only when the DAO reports at least one memory health item.
        memoryCheckBox.setVisible(mMemoryInfo.getMemoryHealthItems().size() > 0 ? true : false);
        Label status = new Label("status", new Model<String>() {

            private static final long serialVersionUID = -9207534430312671899L;

            // Recomputed on each render from the DAO. The status shows "NA" unless the DAO says
            // memory is monitored, then "OK" or "Critical" from the all-in-one status, whatever
            // the unsaved checkbox says.
            public String getObject() {
                boolean allInOneStatus = mMemoryInfo.getAllInOneStatus();
                String statusStr = allInOneStatus ? "OK" : "Critical";
                return !mMemoryInfo.isMonitored() ? "NA" : String.valueOf(statusStr);
            }
        });
        mForm.add(memoryCheckBox);
        mForm.add(status);
        // Lets Ajax responses find and replace the panel.
        mcFeedback.setOutputMarkupId(true);
        mForm.add(mcFeedback);
        add(mForm);
    }

    // Replaces the modal's content with a message fragment and shows it on the current Ajax
    // target. It is used after save, after reset and for re-detect.
    final void createDialogContent(AjaxRequestTarget aTarget, ModalWindow aDialog, String aMessage,
            boolean withLoading) {
        Fragment fragment = new Fragment(aDialog.getContentId(), "wicketMessage", this);
        fragment.setOutputMarkupId(true);
        Label message = new Label("message", aMessage);
        // Fixed markup ids, "dialogContent" here and "dialogLoading" below, replace generated
        // ones, so the elements keep the same id every time. Escaping is off, so aMessage is
        // rendered as markup.
        message.setMarkupId("dialogContent");
        message.setOutputMarkupId(true);
        message.setEscapeModelStrings(false);
        fragment.add(message);

        // loading
        WebMarkupContainer loading = new WebMarkupContainer("loading");
        loading.setOutputMarkupId(true);
        loading.setMarkupId("dialogLoading");
        // The loading block is rendered only when withLoading is true. Save and reset pass false,
        // and re-detect passes true.
        loading.setVisible(withLoading);
        fragment.add(loading);
        // Points the icon at Wicket's built-in Ajax indicator image. The URL comes from the
        // current request cycle.
        IRequestHandler handler = new ResourceReferenceRequestHandler(
                AbstractDefaultAjaxBehavior.INDICATOR);
        Label loadingIcon = new Label("loadingIcon", "<img alt=\"Loading...\" src=\""
                + RequestCycle.get().urlFor(handler) + "\"/>");
        loadingIcon.setEscapeModelStrings(false).setOutputMarkupId(true);
        loading.add(loadingIcon);

        aDialog.setContent(fragment);
        aDialog.show(aTarget);
    }

    // Maps a numeric sensor state to display text: 0 is "OK", 1 is "Warning", 2 is "Critical", and
    // any other value, such as 3 or -1, is "Unknown".
    private String getStateString(int aState) {
        String stateStr = "Unknown";
        switch (aState) {
        case 0:
            stateStr = "OK";
            break;
        case 1:
            stateStr = "Warning";
            break;
        case 2:
            stateStr = "Critical";
            break;
        }
        return stateStr;
    }

}
