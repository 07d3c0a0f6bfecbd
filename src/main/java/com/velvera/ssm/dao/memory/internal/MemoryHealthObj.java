/*
 * Turns per-DIMM ECC results from MemoryInfoProvider into ItemBean health items and pairs the
 * correctable and uncorrectable readings for each module. Conditions and the monitoring switch are
 * held by MemoryHealthPropertiesHandler. Each query parses the current condition string into a
 * BiosLogCondition map and asks the provider for MemECCBean results. translateMemECCBeanToItemBean
 * then gives each result a display index, a state and a monitored flag. getMemoryHealthItems runs
 * both queries and matches their items by locator name, and getAllInOneStatus reduces both error
 * kinds to one pass or fail.
 */
package com.velvera.ssm.dao.memory.internal;

import com.velvera.ssm.common.Pair;
import com.velvera.ssm.common.bioslog.BiosLogCondition;
import com.velvera.ssm.common.bioslog.BiosLogUtil;
import com.velvera.ssm.dao.health.IModelObj;
import com.velvera.ssm.dao.health.vo.ItemBean;
import com.velvera.ssm.dao.memory.IMemoryInfo;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemoryHealthObj implements IMemoryInfo {
    private static Logger logger = LoggerFactory.getLogger(MemoryHealthObj.class);

    private MemoryInfoProvider memoryInfoProvider = null;
    private MemoryHealthPropertiesHandler memoryHealthPropHandler = null;
    private IModelObj modelObj;

    public IModelObj getModelObj() {
		return modelObj;
	}

	public void setModelObj(IModelObj modelObj) {
		this.modelObj = modelObj;
	}

	/**
	 * Both collaborators are built eagerly, and the handler reads its file, or writes a default
	 * one, during construction, so conditions are available at once.
	 */
	public MemoryHealthObj() {
        memoryInfoProvider = new MemoryInfoProvider();
        memoryHealthPropHandler = new MemoryHealthPropertiesHandler();
    }

    public void setUECCCondition(String condition) {
        memoryHealthPropHandler.setUECCCondition(condition);
    }

    public void setCECCCondition(String condition) {
        memoryHealthPropHandler.setCECCCondition(condition);
    }

    public String getCECCCondition() {
        return memoryHealthPropHandler.getCECCCondition();
    }

    public String getUECCCondition() {
        return memoryHealthPropHandler.getUECCCondition();
    }

    /**
     * The handler first reloads the properties file when its modification time has changed, so
     * edits made on disk take effect on the next call.
     */
    public boolean isMonitored() {
        return memoryHealthPropHandler.isMonitoringEable();
    }

    /**
     * Length is compared before content, so names sharing a prefix sort by numeric suffix; with
     * different prefixes length still wins, e.g. B1 sorts before A10.
     */
    private int compareDimmName(String a, String b) {
        int aLen = a.length();
        int bLen = b.length();

        // same length: plain lexical order
        if (aLen == bLen) {
            return a.compareTo(b);
        }
        // longer name sorts after, e.g. DIMM11 > DIMM5
        else if (aLen > bLen) {
            return 1;
        }
        // shorter name sorts before, e.g. DIMM5 < DIMM11
        else {
            return -1;
        }
    }
    /**
     * Exchange sort done in place: position i is swapped with each later element that compares
     * smaller, so after pass i it holds the minimum of the rest, and the same list instance is
     * returned. For example, [DIMM11, DIMM5, DIMM2] becomes [DIMM2, DIMM5, DIMM11].
     */
    private List<String> sortMemDimmNameList(List<String> nameList) {
        int listSize = nameList.size();
        for (int i = 0; i < listSize - 1; i++) {
            for (int j = i + 1; j < listSize; j++) {
                String iStr = nameList.get(i);
                String jStr = nameList.get(j);

                if (compareDimmName(iStr, jStr) > 0) {
                    nameList.set(i, jStr);
                    nameList.set(j, iStr);
                }
            }
        }
        return nameList;
    }

    private List<ItemBean> translateMemECCBeanToItemBean(List<MemECCBean> ceccCheckResults, MonitorItemOperatorEnum typeEnum) {
        List<String> bankNameList = new ArrayList<String>();
        int unknownIndex = -1;
        for (MemECCBean memEccBean : ceccCheckResults) {
            String bank = memEccBean.getBank();
            // The index of unknown is mean the last one
            if (bank.equalsIgnoreCase(MemECCBean.UNKNOWN_KEY)) {
                // unknownIndex is only compared with -1 below, so it serves as a flag that an
                // unknown bean exists.
                unknownIndex = ceccCheckResults.indexOf(memEccBean);
            } else {
                bankNameList.add(bank);
            }
        }
        bankNameList = sortMemDimmNameList(bankNameList);
        // Appending after the sort puts the unknown bucket at the last index, whatever its name
        // would compare as.
        if (unknownIndex != -1) {
            bankNameList.add(MemECCBean.UNKNOWN_KEY);
        }

        // create item bean list, indexed by sorted bank name
        List<ItemBean> itemBeanList = new ArrayList<ItemBean>();
        for (MemECCBean memEccBean : ceccCheckResults) {
            ItemBean ib = new ItemBean();
            ib.setKey(memEccBean.getKey() + "_" + typeEnum.getName());
            ib.setName(memEccBean.getLocator());
            // indexOf returns the first match, so beans sharing a bank get the same index; e.g.
            // sorted [A, B, DIMM Unknown] gives B index 1 and the unknown bean index 2.
            ib.setIndex(bankNameList.indexOf(memEccBean.getBank()));
            ib.setReading(memEccBean.getFailCount());
            ib.setHighLimit(memEccBean.getFailLimit());
            ib.setUnit("");
            ExitCodeEnum state = (memEccBean.getState() == 0 ? ExitCodeEnum.OK : ExitCodeEnum.CRITICAL);
            ib.setState(state.getValue());
            // The global switch must be on and the slot populated; the unknown bucket has size 0
            // but stays monitored through isUnknown.
            boolean isMonitored = isMonitored();
            if(isMonitored) {
            	isMonitored = (memEccBean.getSizeGB() != 0 || memEccBean.isUnknown()); 
            }
            ib.setMonitored(isMonitored);
            ib.setSensorType(typeEnum.getValue());
            itemBeanList.add(ib);
        }
        Collections.sort(itemBeanList);

        return itemBeanList;
    }

    public List<ItemBean> getCECCMemoryHealthItems() {
        Map<String, BiosLogCondition> cnMap = BiosLogUtil.createBiosLogConditionMap(getCECCCondition());
        List<MemECCBean> ceccCheckResults = memoryInfoProvider.getMemCECCCheckResult(cnMap);
        return translateMemECCBeanToItemBean(ceccCheckResults,MonitorItemOperatorEnum.CECC);
    }

    public List<ItemBean> getUECCMemoryHealthItems() {
        Map<String, BiosLogCondition> cnMap = BiosLogUtil.createBiosLogConditionMap(getUECCCondition());
        List<MemECCBean> ueccCheckResults = memoryInfoProvider.getMemUECCCheckResult(cnMap);
        return translateMemECCBeanToItemBean(ueccCheckResults, MonitorItemOperatorEnum.UECC);
    }

    private ItemBean findItemBeanByName(String name, List<ItemBean> itemBeanList) {
        for (ItemBean ib : itemBeanList) {
            if (ib.getName().equals(name)) {
                return ib;
            }
        }

        return null;
    }

    /**
     * Each CECC item is paired with the UECC item of the same name, or with null when there is
     * none; UECC items left unmatched are not returned.
     */
    public List<Pair<ItemBean, ItemBean>> getMemoryHealthItems() {
        // get CECC error result
        List<ItemBean> ceccItemBeanList = getCECCMemoryHealthItems();
        // get UECC error result
        List<ItemBean> ueccItemBeanList = getUECCMemoryHealthItems();
        // the list is used for pair CECC and UECC information
        List<Pair<ItemBean, ItemBean>> memoryHealthList = new ArrayList<Pair<ItemBean, ItemBean>>();

        // match the memory information of correctable error and uncorrectable error.
        for (ItemBean eccIB : ceccItemBeanList) {
            String name = eccIB.getName();
            // find eccIB item name and ueccItemBeanList item name is the same
            ItemBean ueccIB = findItemBeanByName(name, ueccItemBeanList);
            // remove the find one
            if (ueccIB != null) {
                // Removing the match keeps a later CECC item with the same name from pairing with
                // it again.
                ueccItemBeanList.remove(ueccIB);
            }
            Pair<ItemBean, ItemBean> pair = new Pair<ItemBean, ItemBean>(eccIB, ueccIB);
            memoryHealthList.add(pair);
        }

        // The unknown-bucket pair is dropped when both its readings are 0. Both branches break
        // right after the first unknown pair, so iteration ends immediately after the remove.
        for (Pair<ItemBean, ItemBean> pair : memoryHealthList) {
            ItemBean cecc = pair.getFirst();
            ItemBean uecc = pair.getSecond();
            String name = cecc.getName();
            if (name.equals(MemECCBean.UNKNOWN_KEY)) {
                if (cecc.getReading() == 0 && uecc.getReading() == 0) {
                    memoryHealthList.remove(pair);
                    break;
                }
                break;
            }
        }

        return memoryHealthList;
    }

    public void save(boolean isEnalbe) {
    	memoryHealthPropHandler.setMonitoring(isEnalbe);
        memoryHealthPropHandler.save();
    }

    public void setMemoryInfoProvider(MemoryInfoProvider provider) {
        this.memoryInfoProvider = provider;
    }

    /**
     * Returns false at the first CECC bean, then the first UECC bean, whose state is non-zero,
     * that is, whose count exceeds its limit. The UECC query is skipped when a CECC failure is
     * found.
     */
    public boolean getAllInOneStatus() {
        Map<String, BiosLogCondition> cnMap = BiosLogUtil.createBiosLogConditionMap(getCECCCondition());
        List<MemECCBean> checkResults = memoryInfoProvider.getMemCECCCheckResult(cnMap);

        // check all memory ECC is normal
        for (MemECCBean memECCBean : checkResults) {
            final int failCount = memECCBean.getState();
            if (failCount != 0) {
                return false;
            }
        }

        cnMap = BiosLogUtil.createBiosLogConditionMap(getUECCCondition());
        checkResults = memoryInfoProvider.getMemUECCCheckResult(cnMap);
        // check all memory ECC is normal
        for (MemECCBean memECCBean : checkResults) {
            final int failCount = memECCBean.getState();
            if (failCount != 0) {
                return false;
            }
        }

        return true;
    }
}
