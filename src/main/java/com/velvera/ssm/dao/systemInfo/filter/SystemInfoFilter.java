/*
 * Turns a bean into (name, value) pairs in three steps: the section enum gives a lookup name,
 * ServiceLocator gives that section's field map, and each map value is read from the bean as a
 * JavaBean property. No state is kept besides the logger, so one instance can serve any section.
 */
package com.velvera.ssm.dao.systemInfo.filter;

import com.velvera.ssm.common.Pair;
import com.velvera.ssm.dao.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lists the fields of an inventory bean as (record field name, value) pairs, in the order of
 * the section's lookup map.
 */
public class SystemInfoFilter {
    private static Logger logger = LoggerFactory.getLogger(SystemInfoFilter.class);

    /**
     * Fields the bean has no readable property for are left out; an unknown map gives no pairs.
     */
    @SuppressWarnings("unchecked")
    public List<Pair<String, Object>> getDeviceFieldPairList(Object aBean, DeviceLookupEnum aDevice) {
        List<Pair<String, Object>> pairs = new ArrayList<>();
        Map<String, String> keyMap = (Map<String, String>) ServiceLocator.getService(aDevice.getLookupName());
        if (null == keyMap) {
            return pairs;
        }
        // Output order is the iteration order of whatever map ServiceLocator returns; nothing here
        // sorts the pairs.
        for (Map.Entry<String, String> entry : keyMap.entrySet()) {
            try {
                // A getter that returns null is not an error and still gives a pair, with a null
                // value.
                pairs.add(new Pair<String, Object>(entry.getKey(), PropertyUtils.getProperty(aBean, entry.getValue())));
            } catch (ReflectiveOperationException | RuntimeException e) {
                // Logging at debug level lets the loop go on, so one bad entry costs only its own
                // pair.
                logger.debug("No property {} in {}", entry.getValue(), aBean.getClass().getSimpleName());
            }
        }
        return pairs;
    }
}
