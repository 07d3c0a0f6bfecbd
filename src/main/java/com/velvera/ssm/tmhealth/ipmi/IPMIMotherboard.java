/*
 * Motherboard model backed by IPMI: it extends the generic motherboard object with an SsmIPMI
 * handle, so that saving pushes threshold and monitoring settings through updateSensors.
 * saveToSuperD fetches the configured sensor list, matches each monitor item to a sensor by index,
 * rescales its limits and writes the whole list back before saving the child motherboard objects.
 * getConfigList and getPSModelName add IPMI sources on top of the inherited data.
 */
package com.velvera.ssm.tmhealth.ipmi;

import com.velvera.ssm.ipmi.SensorBean;
import com.velvera.ssm.ipmi.SensorTypeEnum;
import com.velvera.ssm.ipmi.SsmIPMI;
import com.velvera.ssm.tmhealth.config.IMotherboardConfig;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.model.IMotherboardObject;
import com.velvera.ssm.tmhealth.model.internal.MotherboardObjectImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IPMIMotherboard extends MotherboardObjectImpl {

    private static Logger logger = LoggerFactory.getLogger(IPMIMotherboard.class);

    private final SsmIPMI mSsmIpmi;

    public IPMIMotherboard(IMotherboardConfig aConfig, SsmIPMI ssmIpmi) {
        super(aConfig);
        mSsmIpmi = ssmIpmi;
    }

    /**
     * Get the list of the config files
     */
    @Override
    public List<File> getConfigList() {
        List<File> configFilelist = new ArrayList<>();
        // Child objects' files come first, and the IPMI config file path is appended last whether
        // or not it exists.
        for (IMotherboardObject object : getMotherBoardObjectList()) {
            configFilelist.addAll(object.getConfigList());
        }
        configFilelist.add(new File(SsmIPMI.IPMI_CFG_FILEPATH));
        return configFilelist;
    }

    /**
     * Update IPMI Mb config data to BMC, then save the child motherboard objects.
     */
    @Override
    public void saveToSuperD(boolean aOverwrite) throws IOException {
        // Locking on this keeps concurrent saves of this board from interleaving the fetch, edit
        // and update of the sensor list.
        synchronized (this) {
            List<SensorBean> sensors = mSsmIpmi.getIPMICfgList();

            List<IMonitorItemObject> monitorItemObjs = getMonitorItemObjects();
            for (IMonitorItemObject item : monitorItemObjs) {
                // Linear search for each item; an item whose ID matches no sensor index is only
                // logged and skipped.
                SensorBean sb = getSensorBean(item.getID(), sensors);

                if (logger.isDebugEnabled()) {
                    logger.debug("Update sensor data for name={}, id={}, high={}, low={}", item.getName(), item.getID(),
                            item.getHighLimit(), item.getLowLimit());
                }

                if (sb != null) {
                    // Current, voltage and watt items hold limits in thousandths, so they are
                    // divided by 1000 for IPMI: a high limit of 12500 becomes 12.5. Other sensor
                    // types pass through unchanged.
                    double factor = ((
                            sb.getSensorType() == SensorTypeEnum.CURRENT.getValue()) ||
                            (sb.getSensorType() == SensorTypeEnum.VOLTAGE.getValue()
                            || (sb.getSensorType() == SensorTypeEnum.WATT.getValue()))
                    ) ?
                            1000.0 : 1.0;

                    // ParaIndex1 gates the high limits and ParaIndex2 the low ones; a limit and
                    // its factory value are written only when that threshold is enabled, but the
                    // monitored flag is always copied.
                    if (item.getParaIndex1() != null) {
                        if (item.getParaIndex1().isThresholdEnabled()) {
                            sb.setHiLimit(item.getHighLimit() / factor);
                            sb.setFactoryHiLimit(item.getFactoryHighLimit() / factor);
                        }
                    }
                    if (item.getParaIndex2() != null) {
                        if (item.getParaIndex2().isThresholdEnabled()) {
                            sb.setLowLimit(item.getLowLimit() / factor);
                            sb.setFactoryLowLimit(item.getFactoryLowLimit() / factor);
                        }
                    }
                    sb.setMonitored(item.getMonitor());
                } else {
                    logger.warn("Can't find the sensor: ID={}, Name={}", item.getID(), item.getName());
                }
            }

            // The whole list goes back in one call, including sensors no item touched, and only
            // afterwards are the child boards saved.
            mSsmIpmi.updateSensors(sensors);

            List<IMotherboardObject> motherboardObjs = getMotherBoardObjectList();
            for (IMotherboardObject mbObj : motherboardObjs) {
                mbObj.saveToSuperD(aOverwrite);
            }
        }

    }

    private SensorBean getSensorBean(String id, List<SensorBean> sensors) {
        SensorBean sb;
        String index;
        Iterator<SensorBean> iterator = sensors.iterator();

        while (iterator.hasNext()) {
            sb = iterator.next();
            // IDs are matched as decimal text, so an ID of 07 does not match index 7; the first
            // matching sensor wins.
            index = Integer.toString(sb.getIndex());

            if (index.equals(id)) {
                return sb;
            }
        }
        return null;
    }

    /**
     * If no PS model name is set, take it from the first available power supply.
	 * If not available, set model name to empty.
     * @return power supply name
     */
    @Override
    public String getPSModelName() {
        String name = super.getPSModelName();
        if(name != null && !name.isEmpty()) {
            return name;
        }

        // Takes the first value the map's iterator yields; with an empty map the name stays as
        // inherited, either null or empty.
        Map<Byte, String> pwsNameMap = this.mSsmIpmi.getAllPWSNameMap();
        Iterator<String> iterator = pwsNameMap.values().iterator();
        if(iterator.hasNext()) {
            String model = iterator.next();
            name = model;
        }

        name = name == null ? "" : name;
        // SDR_PWS counts as no name. The result is stored through setPSModelName, and since an
        // empty stored name fails the check above, the lookup repeats on every call until a real
        // name is found.
        name = "SDR_PWS".equals(name) ? "" : name;
        setPSModelName(name);
        return name;
    }
}
