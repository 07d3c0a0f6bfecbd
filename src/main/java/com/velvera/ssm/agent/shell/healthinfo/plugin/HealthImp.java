/*
 * Builds SNMP rows, as "oid,type,value" lines, for every sensor item that the motherboard adapter
 * of a fresh MonitorTask reports. Each column (name, type, reading, limits, max and min reading,
 * divisor, monitor flag, unit, state) is written by its own dump method. All of these walk the
 * same item list, so the suffix i+1 names the same item in every column. dumpStatus also folds the
 * items' states into mAllStatus and mAllMessage. dumpAllStatus and dumpAllMessage then turn those
 * into the two summary rows, so they must run after it.
 */
package com.velvera.ssm.agent.shell.healthinfo.plugin;

import com.velvera.ssm.agent.shell.healthinfo.ISNMPPlugin;
import com.velvera.ssm.agent.shell.healthinfo.MonitorTask;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.enums.SNMPSensorTypeEnum;
import com.velvera.ssm.dao.health.ItemBeanUtil;
import com.velvera.ssm.dao.health.vo.ItemBean;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.monitoritem.ICurrentObject;
import com.velvera.ssm.tmhealth.monitoritem.IFanObject;
import com.velvera.ssm.tmhealth.monitoritem.IMonitorItemOperator;
import com.velvera.ssm.tmhealth.monitoritem.IPowerObject;
import com.velvera.ssm.tmhealth.monitoritem.ITemperatureObject;
import com.velvera.ssm.tmhealth.monitoritem.IVoltageObject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HealthImp implements ISNMPPlugin {
	private static Logger logger = LoggerFactory.getLogger(HealthImp.class);

	/**
	 * Column prefixes end in a dot so the 1-based item number can be appended directly: WIN_NAME
	 * plus 1 gives "2.1.1.1.1.2.1". The two summary OIDs have no trailing dot and carry a single
	 * row each.
	 */
	public static final String WIN_NAME = "2.1.1.1.1.2.";
	public static final String WIN_Type = "2.1.1.1.1.3.";
	public static final String WIN_Reading = "2.1.1.1.1.4.";
	public static final String WIN_HighLimit = "2.1.1.1.1.5.";
	public static final String WIN_LowLimit = "2.1.1.1.1.6.";
	public static final String WIN_MaxReading = "2.1.1.1.1.7.";
	public static final String WIN_MinReading = "2.1.1.1.1.8.";
	public static final String WIN_Divisor = "2.1.1.1.1.9.";
	public static final String WIN_Monitor = "2.1.1.1.1.10.";
	public static final String WIN_Unit = "2.1.1.1.1.11.";
	public static final String WIN_Status = "2.1.1.1.1.12.";
	public static final String WIN_all_status = "2.2";
	public static final String WIN_all_msg = "2.3";

	// marks a limit that is not reported
	private static int ignore = -100000;

	/**
	 * Overall result and problem text, rebuilt by each dumpStatus call. mAllMessage stays null
	 * until then, which dumpAllMessage tolerates only because mAllStatus starts as OK.
	 */
	private ExitCodeEnum mAllStatus = ExitCodeEnum.OK;
	private static final String TRAP_MSG_FORMAT="%s is %s";
	private StringBuffer mAllMessage;

	@Override
	public String dumpSNMPMessage() {
		StringBuffer snmpMsg = new StringBuffer();
		MonitorTask mt = null;
		try {
			mt = new MonitorTask();
		} catch (Exception e) {
			// Construction failures surface as a RuntimeException carrying only the original
			// message.
			throw new RuntimeException(e.getMessage());
		}

		List<IMonitorItemOperator> items = mt.getMotherboardAdapter()
				.getAllItems();

		snmpMsg.append(dumpName(items, WIN_NAME));
		snmpMsg.append(dumpType(items, WIN_Type));
		snmpMsg.append(dumpReading(items, WIN_Reading));
		snmpMsg.append(dumpHighLimit(items, WIN_HighLimit));
		snmpMsg.append(dumpLowLimit(items, WIN_LowLimit));
		snmpMsg.append(dumpMaxReading(items, WIN_MaxReading));
		snmpMsg.append(dumpMinReading(items, WIN_MinReading));
		snmpMsg.append(dumpDivisor(items, WIN_Divisor));
		snmpMsg.append(dumpMonitor(items, WIN_Monitor));
		snmpMsg.append(dumpUnit(items, WIN_Unit));
		// dumpStatus must precede the two summary dumps below, since it resets and fills the
		// status and message they read.
		snmpMsg.append(dumpStatus(items, WIN_Status));
		snmpMsg.append(dumpAllStatus());	
		snmpMsg.append(dumpAllMessage());

		return snmpMsg.toString();
	}

	private String dumpAllMessage() {
		StringBuffer snmpMsg = new StringBuffer();
		String msg = "No problem.\n";
		
		if (mAllStatus != ExitCodeEnum.OK)
			msg="Problem: "+mAllMessage+"\n";		
		snmpMsg.append(WIN_all_msg).append(",string,").append(msg);
		// The whole row, OID prefix included, is capped. A 300-character row keeps its first 250
		// characters and gets "...\n" appended, 254 in total, so it still ends in a newline.
		if (snmpMsg.length()>255)
		{						
			return StringUtil.apendStrings(snmpMsg.subSequence(0, 250),"...\n");			
		}
		return snmpMsg.toString();
	}

	public String dumpAllStatus() {
		StringBuffer snmpMsg = new StringBuffer();

		snmpMsg.append(WIN_all_status + ",integer," + mAllStatus.getValue()
				+ "\n");

		return snmpMsg.toString();
	}

	public Object dumpStatus(List<IMonitorItemOperator> aItems,
			String aWinStatus) {
		StringBuffer snmpMsg = new StringBuffer();
		// Reset on each call so problems from a previous dump do not carry over.
		mAllStatus = ExitCodeEnum.OK;		
		mAllMessage = new StringBuffer();
		for (int i = 0; i < aItems.size(); i++) {
			ItemBean ib = ItemBeanUtil.newItemBean(aItems.get(i));
			// A row is written for every item, monitored or not; only monitored items with a state
			// above 0 count toward the summary.
			snmpMsg.append(aWinStatus + (i + 1) + ",integer," + ib.getState()
					+ "\n");
			if (ib.isMonitored() && ib.getState() > 0) {
				ExitCodeEnum exitcode = ExitCodeEnum.valueOf(ib.getState());
				// Once CRITICAL is reached it stays; otherwise each later problem item replaces
				// the overall status with its own. The result is CRITICAL if any counted item is,
				// else the last problem item's state.
				if (mAllStatus != ExitCodeEnum.CRITICAL)
					mAllStatus = exitcode;
				if (mAllMessage.length() > 0) 
					mAllMessage.append("; ");				
				// Each problem item adds "name is STATE", separated from the previous one by "; ".
				mAllMessage.append(String.format(TRAP_MSG_FORMAT,ib.getName(),exitcode.toString()));
			}
		}
		return snmpMsg.toString();
	}

	public String dumpName(List<IMonitorItemOperator> items, String aOSName) {
		StringBuffer snmpMsg = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			snmpMsg.append(aOSName + (i + 1) + ",string,"
					+ items.get(i).getMonitorItemObject().getName() + "\n");
		}
		return snmpMsg.toString();
	}

	public String dumpUnit(List<IMonitorItemOperator> items, String aOSName) {

		StringBuffer snmpMsg = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			snmpMsg.append(aOSName + (i + 1) + ",string,"
					+ items.get(i).getUnit().getShortName() + "\n");
		}
		return snmpMsg.toString();
	}
	
	public String dumpType(List<IMonitorItemOperator> items, String aOSType) {
		StringBuffer snmpMsg = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			// valueOf looks up the enum constant by the item type's name, so every type name must
			// match an SNMPSensorTypeEnum constant or the call fails.
			snmpMsg.append(aOSType + (i + 1) + ",integer,"
					+ SNMPSensorTypeEnum.valueOf(
							items.get(i).getType().getName()).getValue() + "\n");
		}
		return snmpMsg.toString();
	}
	
	public String dumpReading(List<IMonitorItemOperator> items, String aOSReading) {
		StringBuffer snmpMsg = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			int reading = 0;
			// A failed read is logged at debug level and reported as 0 instead of aborting the
			// whole dump.
			try {
				reading = items.get(i).getReading();
			} catch (Exception e) {
				logger.debug(e.getMessage());
			}
			snmpMsg.append(aOSReading + (i + 1) + ",integer,"
					+ reading + "\n");
		}
		return snmpMsg.toString();
	}

	public String dumpLowLimit(List<IMonitorItemOperator> items,
			String aOSLowLimit) {
		StringBuffer snmpMsg = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			// Limits are fetched separately here and in dumpHighLimit, so getSNMPLimit runs twice
			// per item per dump.
			int[] lmits = getSNMPLimit(items.get(i));
			int low = lmits[0];
			// Items without a low limit get no row, so this column's index sequence can have gaps
			// while the name and type columns do not.
			if (low != ignore) {
				snmpMsg.append(aOSLowLimit + (i + 1) + ",integer,"
						+ low + "\n");
			}
		}
		return snmpMsg.toString();
	}
	
	public String dumpHighLimit(List<IMonitorItemOperator> items,
			String aOSHighLimit) {
		StringBuffer snmpMsg = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			int[] lmits = getSNMPLimit(items.get(i));
			int hi=lmits[1];
			if(hi!=ignore) {
				snmpMsg.append(aOSHighLimit + (i + 1) + ",integer,"
						+ hi + "\n");
			}
		}
		return snmpMsg.toString();
	}
	
	/**
	 * Returns {low, high}, each left at ignore unless the item's type supplies it. FAN gives only
	 * a low limit, TEMP only a high one, VOLTAGE, CURRENT and POWER give both, and any other type
	 * gives neither.
	 */
	private int[] getSNMPLimit(IMonitorItemOperator item)
	{
		int[]lmits = {ignore,ignore}; 
		try
		{
			switch(item.getType())
			{
			case FAN:
				lmits[0]=((IFanObject)item).getLowLimit();
				break;
			case TEMP:
				{
					// no high limit is reported for temperatures given as thermal text
					ITemperatureObject oTemp =(ITemperatureObject)item;					
					if (oTemp.getThermalText().length() > 0) {
						lmits[1]=ignore;	
					}else
					{
						int hl=((ITemperatureObject) item).getHighLimit();
						lmits[1]=hl;	
					}
				}				
				break;
			case VOLTAGE:
				lmits[0]=((IVoltageObject)item).getLowLimit();
				lmits[1]=((IVoltageObject)item).getHighLimit();				
				break;
			case CURRENT:
				lmits[0]=((ICurrentObject)item).getLowLimit();
				lmits[1]=((ICurrentObject)item).getHighLimit();				
				break;
			case POWER:
				lmits[0]=((IPowerObject)item).getLowLimit();
				lmits[1]=((IPowerObject)item).getHighLimit();				
				break;
			default:
				break;
			}
		}catch(ChipException e)
		{
			// A ChipException keeps whatever limits were read before it; for a VOLTAGE item whose
			// high-limit read fails, the result is {low, ignore}.
			logger.warn(e.getMessage());
		}		
		return lmits;
	}

	/**
	 * Writes 0 for every item; dumpMinReading and dumpDivisor do the same for their columns.
	 */
	public String dumpMaxReading(List<IMonitorItemOperator> items,
			String aOSMaxReading) {
		StringBuffer snmpMsg = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			int maxReading = 0;

			snmpMsg.append(aOSMaxReading + (i + 1) + ",integer,"
					+ maxReading + "\n");
		}
		return snmpMsg.toString();
	}

	public String dumpMinReading(List<IMonitorItemOperator> items,
			String aOSMinReading) {
		StringBuffer snmpMsg = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			int minReading = 0;
			snmpMsg.append(aOSMinReading + (i + 1) + ",integer,"
					+ minReading + "\n");
		}
		return snmpMsg.toString();
	}

	public String dumpDivisor(List<IMonitorItemOperator> items,
			String aOSDivisor) {
		StringBuffer snmpMsg = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			int divisor = 0;
			snmpMsg.append(aOSDivisor + (i + 1) + ",integer,"
					+ divisor + "\n");
		}
		return snmpMsg.toString();
	}

	public String dumpMonitor(List<IMonitorItemOperator> items,
			String aOSMonitor) {
		StringBuffer snmpMsg = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			// The monitor flag is written as 1 when monitoring is enabled and 0 otherwise.
			int enable=0;
			if (items.get(i).getMonitorItemObject().getMonitor())
				enable=1;
			snmpMsg.append(aOSMonitor + (i + 1) + ",integer,"
					+ enable + "\n");
		}
		return snmpMsg.toString();
	}

	/**
	 * Matches the prefix anywhere in the string, not only at its start.
	 */
	public boolean isTMHealthOID(String aOid) {
		if (aOid.indexOf("1.3.6.1.4.1.10876") > -1)
			return true;
		else
			return false;
	}

}
