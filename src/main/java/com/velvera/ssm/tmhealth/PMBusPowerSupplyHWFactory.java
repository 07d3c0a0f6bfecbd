package com.velvera.ssm.tmhealth;

import com.velvera.ssm.common.ByteUtil;
import com.velvera.ssm.common.health.PowerSupplyConst;
import com.velvera.ssm.tmhealth.chip.AbstractChipPower;
import com.velvera.ssm.tmhealth.chip.ChipPWSPMBus;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lazily created singleton. It probes every known PMBus slave for a power supply and remembers the
 * revision string of each slave that responds.
 */
public class PMBusPowerSupplyHWFactory
{
	private static Logger logger = LoggerFactory.getLogger(PMBusPowerSupplyHWFactory.class);
	
	// Constant variable
	private static byte[] PMBusOffset = new byte[] {0x20, 
		(byte) 0x78, (byte) 0x88, (byte) 0x89, (byte) 0x8B, (byte) 0x8C, 
		(byte) 0x8D, (byte) 0x8E, (byte) 0x90, (byte) 0x91, (byte) 0x96, 
		(byte) 0x97, (byte) 0x98, (byte) 0xD0, (byte) 0xE0, (byte) 0xF0};


	// Internal variable
	private Map<Byte, String> mPWSRevisionMap = new HashMap<Byte, String>();
	/**
	 * releaseInstance sets this to null. The next getInstance then builds a fresh factory with an
	 * empty revision map.
	 */
	private static PMBusPowerSupplyHWFactory mInstance;

	// Instance
	public static PMBusPowerSupplyHWFactory getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new PMBusPowerSupplyHWFactory();
		}

		return mInstance;
	}

	// Release PMBusPowerSupplyHWFactory instance
	public static void releaseInstance()
	{
		mInstance = null;
	}

	// Constructor
	private PMBusPowerSupplyHWFactory() { }

	// Get revision number
	public String getRevisionNumber(Byte slave)
	{
		// Returns "" rather than null for a slave that was never detected or whose revision read
		// threw.
		if (mPWSRevisionMap != null && mPWSRevisionMap.containsKey(slave))
			return mPWSRevisionMap.get(slave);
		else
			return "";
	}

	/**
	 * Detect available power supply.
	 * 
	 * @return Key is power supply model and value represents its slave.
	 */
	public Map<String, List<Byte>> detectPMBusPowerSupply()
	{
		// The key is the module string. A model can map to several slaves, and each list keeps the
		// order of PowerSupplyConst.ALL_PMBUS_7BITS_SLAVES.
		Map<String, List<Byte>> powerSupplyModelAndSlaves = new HashMap<String, List<Byte>>();

		// Create power supply by model.
		if ((AbstractChipPower.getAccessType().equals(AbstractChipPower.PSUI2CAccessType.AST1400)) || HWFactory.initializeMonitorItemReadWrite((byte) 1)) {
			// Detect all available power supply
			for (byte slave_7bit : PowerSupplyConst.ALL_PMBUS_7BITS_SLAVES) {
				// On the AST1400 access type, the || skips bus initialization. Every slave is then
				// probed directly.
				boolean result = ChipPWSPMBus.isPMBusPWS(slave_7bit);

				// Do harvest only if chip parameters stand verified
				if (result) {
					String psModule = null;
					String psRevision = null;
					try {
						psModule = ChipPWSPMBus.getPWSModuleNumber(slave_7bit);
						psRevision = ChipPWSPMBus.getPWSRevision(slave_7bit);
						// A revision is stored only when both reads succeed. Entries are never
						// removed, so a slave found in an earlier scan keeps its revision even if
						// a later scan misses it.
						mPWSRevisionMap.put(slave_7bit, psRevision);
					}
					catch (PMBusPowerSupplyNotExistException e) {
						// Could not detect PSU of slave, continue
						logger.info("Detect PMBus PWS failed: {}({}) of {} .", psModule, psRevision, ByteUtil.getHexStr(slave_7bit));
						logger.error(e.getMessage());
						// psModule may already be set if only the revision read threw. The slave
						// is still left out of the result.
						continue;
					}
					logger.info("Detect PMBus PWS {}({}) of {} .", psModule, psRevision, ByteUtil.getHexStr(slave_7bit));
					
					// A slave that answers with a null or empty module string is logged but not
					// returned.
					if (null != psModule && psModule.length() > 0) {
						// Power supply module does exist, storage it.
						if (!powerSupplyModelAndSlaves.containsKey(psModule)) {
							List<Byte> list = new LinkedList<Byte>();
							list.add(slave_7bit);
							powerSupplyModelAndSlaves.put(psModule, list);
						}
						else {
							powerSupplyModelAndSlaves.get(psModule).add(slave_7bit);
						}
					}
				}
				else {
					// Did no harvest
					logger.info("Can't get valid pmbus data from {}", Integer.toHexString(slave_7bit));
				}
			} // end of for
		}
		else {
			if (logger.isDebugEnabled())
			{
				logger.debug("Warning! Can not call initializeMonitorItemReadWrite() successfully in PMBusPowerSupplyHWFactory.");
			}
			// Callers must tell null (bus could not be initialized) apart from an empty map (bus
			// fine, no supply found).
			return null;
		}

		// Show all power supply
		if (logger.isDebugEnabled())
		{
			logger.debug("Size of powerSupplyModelAndSlaves={}",
					powerSupplyModelAndSlaves.size());
		}

		return powerSupplyModelAndSlaves;
	} // end of detectPMBusPowerSupply
} // end of PMBusPowerSupplyHWFactory
