/*
 * Builds a Wicket panel that shows system-information sections as a row of links and the records
 * of one section as tables of name/value fields. The constructor reads the selected section from
 * the request parameters. It renders the keys of SECTIONS as links that reload the same page class
 * with that section's name. It then attaches a detachable model that reads the selected section's
 * beans from the injected ISystemInfo and turns each one into a field list through
 * SystemInfoFilter. The anonymous components capture the selected value, so one page request shows
 * one section.
 */
package com.velvera.ssm.web.systeminfo;

import com.velvera.ssm.common.Pair;
import com.velvera.ssm.dao.systemInfo.ISystemInfo;
import com.velvera.ssm.dao.systemInfo.filter.DeviceLookupEnum;
import com.velvera.ssm.dao.systemInfo.filter.SystemInfoFilter;
import com.velvera.ssm.web.util.CssAppender;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.link.BookmarkablePageLink;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.ResourceModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.spring.injection.annot.SpringBean;
import org.apache.wicket.util.value.ValueMap;

/**
 * Shows the inventory of the bean "systemInfo": a link per section and the records of the chosen one (parameter
 * "device", a DeviceLookupEnum name; the computer summary when absent), one table of fields per record.
 */
public class SystemInfoPanel extends Panel {

    private static final long serialVersionUID = 1L;

    public static final String PARAM_DEVICE = "device";

    /**
     * Insertion order is kept, so the links appear in this order. Each entry maps a section to the
     * ISystemInfo getter that fetches its beans, always called with argument 0. Only keys present
     * here can be selected or linked.
     */
    private static final Map<DeviceLookupEnum, Function<ISystemInfo, List<?>>> SECTIONS = new LinkedHashMap<>();

    static {
        SECTIONS.put(DeviceLookupEnum.COMPUTERSUMMARY, s -> s.getComputerSummaryById(0));
        SECTIONS.put(DeviceLookupEnum.COMPUTERSYSTEM, s -> s.getComputerSystemById(0));
        SECTIONS.put(DeviceLookupEnum.BIOS, s -> s.getBiosesById(0));
        SECTIONS.put(DeviceLookupEnum.BASEBOARD, s -> s.getBaseboardsById(0));
        SECTIONS.put(DeviceLookupEnum.CHASSIS, s -> s.getChassisById(0));
        SECTIONS.put(DeviceLookupEnum.PROCESSOR, s -> s.getProcessorsById(0));
        SECTIONS.put(DeviceLookupEnum.PHYSICALMEMORY, s -> s.getPhysicalMemoriesById(0));
        SECTIONS.put(DeviceLookupEnum.DISK, s -> s.getDiskDrivesById(0));
        SECTIONS.put(DeviceLookupEnum.LOGICALDISK, s -> s.getLogicalDisksById(0));
        SECTIONS.put(DeviceLookupEnum.STORAGEADAPTER, s -> s.getLsiAdapterById(0));
        SECTIONS.put(DeviceLookupEnum.NETWORK, s -> s.getNetworksById(0));
        SECTIONS.put(DeviceLookupEnum.SYSTEMSLOT, s -> s.getSystemSlotsById(0));
        SECTIONS.put(DeviceLookupEnum.POWERSUPPLY, s -> s.getPowerSupplyById(0));
        SECTIONS.put(DeviceLookupEnum.IPMI, s -> s.getIPMIById(0));
        SECTIONS.put(DeviceLookupEnum.OS, s -> s.getOSesById(0));
        SECTIONS.put(DeviceLookupEnum.OEM, s -> s.getOemStringById(0));
        SECTIONS.put(DeviceLookupEnum.SYSTEMCFGOPTION, s -> s.getSystemCfgOptionById(0));
    }

    /**
     * The Wicket Spring integration injects this as a serializable proxy rather than the bean
     * itself, so the field survives page serialization.
     */
    @SpringBean(name = "systemInfo")
    private ISystemInfo mSystemInfo;

    public SystemInfoPanel(String aId, ValueMap aParams) {
        super(aId);
        // The parameter is matched only against the names of SECTIONS keys. A missing or unknown
        // name, or one with no entry such as PRINTER, falls back to COMPUTERSUMMARY, so
        // SECTIONS.get(selected) below is never null.
        DeviceLookupEnum selected = SECTIONS.keySet().stream().filter(d -> d.name().equals(aParams.getString(PARAM_DEVICE)))
                .findFirst().orElse(DeviceLookupEnum.COMPUTERSUMMARY);

        // ListView takes a List, so the key set is copied into one in map order.
        add(new ListView<DeviceLookupEnum>("sections", new ArrayList<>(SECTIONS.keySet())) {
            private static final long serialVersionUID = 1L;

            @Override
            protected void populateItem(ListItem<DeviceLookupEnum> aItem) {
                DeviceLookupEnum device = aItem.getModelObject();
                // Links back to whichever page holds this panel, so choosing a section is a full,
                // bookmarkable request that rebuilds the panel with the new parameter.
                BookmarkablePageLink<Void> link = new BookmarkablePageLink<Void>("link", getPage().getClass(),
                        new PageParameters().add(PARAM_DEVICE, device.name()));
                // The resource key is the enum name, and the name itself is the default when no
                // localized text exists.
                link.add(new Label("name", new ResourceModel(device.name(), device.name())));
                aItem.add(link);
                // Only the link of the section being shown gets the selected class.
                aItem.add(new CssAppender("selected", device == selected));
            }
        });
        add(new Label("title", new ResourceModel(selected.name(), selected.name())));

        // Loaded at most once per request and dropped on detach, so the section is read fresh on
        // every render and is not kept in the serialized page.
        add(new ListView<List<Pair<String, Object>>>("records", new LoadableDetachableModel<List<List<Pair<String, Object>>>>() {
            private static final long serialVersionUID = 1L;

            @Override
            protected List<List<Pair<String, Object>>> load() {
                SystemInfoFilter filter = new SystemInfoFilter();
                List<List<Pair<String, Object>>> records = new ArrayList<>();
                // A null from the getter gives an empty list of tables rather than an error;
                // otherwise there is one inner list per bean.
                List<?> beans = SECTIONS.get(selected).apply(mSystemInfo);
                if (beans != null) {
                    beans.forEach(b -> records.add(filter.getDeviceFieldPairList(b, selected)));
                }
                return records;
            }
        }) {
            private static final long serialVersionUID = 1L;

            @Override
            protected void populateItem(ListItem<List<Pair<String, Object>>> aItem) {
                // The inner ListView uses the record's own model, so each field pair of that
                // record becomes one row.
                aItem.add(new ListView<Pair<String, Object>>("fields", aItem.getModel()) {
                    private static final long serialVersionUID = 1L;

                    @Override
                    protected void populateItem(ListItem<Pair<String, Object>> aField) {
                        Pair<String, Object> pair = aField.getModelObject();
                        aField.add(new Label("name", pair.getFirst()));
                        // A null value shows as an empty cell instead of the text null.
                        aField.add(new Label("value", pair.getSecond() == null ? "" : String.valueOf(pair.getSecond())));
                        // Rows at odd indexes (the second, fourth and so on) get the alt class,
                        // which stripes the table.
                        aField.add(new CssAppender("alt", aField.getIndex() % 2 == 1));
                    }
                });
            }
        });
    }
}
