/*
 * Read-only inventory interface: each method takes a host object id and returns a list with one
 * bean per item of its category, and no method saves or changes data. The categories run from
 * hardware (boards, processors, memory, disks, ports, slots) through operating-system data
 * (accounts, processes, services, shares, time zones) to IPMI and RAID. The three Lsi methods
 * reuse AdapterBean, VirtualDriveBean and PhysicalDeviceBean from the RAID value objects, so their
 * health codes come from the same getStatus logic the RAID DAO uses.
 */
package com.velvera.ssm.dao.systemInfo;

import com.velvera.ssm.dao.raid.vo.AdapterBean;
import com.velvera.ssm.dao.raid.vo.PhysicalDeviceBean;
import com.velvera.ssm.dao.raid.vo.VirtualDriveBean;
import com.velvera.ssm.dao.systemInfo.vo.AccountBean;
import com.velvera.ssm.dao.systemInfo.vo.BaseboardBean;
import com.velvera.ssm.dao.systemInfo.vo.BiosBean;
import com.velvera.ssm.dao.systemInfo.vo.CdromBean;
import com.velvera.ssm.dao.systemInfo.vo.ChassisBean;
import com.velvera.ssm.dao.systemInfo.vo.ComputerSummaryBean;
import com.velvera.ssm.dao.systemInfo.vo.ComputerSystemBean;
import com.velvera.ssm.dao.systemInfo.vo.DesktopMonitorBean;
import com.velvera.ssm.dao.systemInfo.vo.DiskDriveBean;
import com.velvera.ssm.dao.systemInfo.vo.FloppyBean;
import com.velvera.ssm.dao.systemInfo.vo.IPMIBean;
import com.velvera.ssm.dao.systemInfo.vo.KeyboardBean;
import com.velvera.ssm.dao.systemInfo.vo.LogicalDiskBean;
import com.velvera.ssm.dao.systemInfo.vo.NetworkBean;
import com.velvera.ssm.dao.systemInfo.vo.OSBean;
import com.velvera.ssm.dao.systemInfo.vo.OemStringBean;
import com.velvera.ssm.dao.systemInfo.vo.ParallelPortBean;
import com.velvera.ssm.dao.systemInfo.vo.PhysicalMemoryBean;
import com.velvera.ssm.dao.systemInfo.vo.PointingDeviceBean;
import com.velvera.ssm.dao.systemInfo.vo.PortConnectorBean;
import com.velvera.ssm.dao.systemInfo.vo.PowerSupplyBean;
import com.velvera.ssm.dao.systemInfo.vo.PrinterBean;
import com.velvera.ssm.dao.systemInfo.vo.ProcessBean;
import com.velvera.ssm.dao.systemInfo.vo.ProcessorBean;
import com.velvera.ssm.dao.systemInfo.vo.SerialPortBean;
import com.velvera.ssm.dao.systemInfo.vo.ServiceBean;
import com.velvera.ssm.dao.systemInfo.vo.ShareBean;
import com.velvera.ssm.dao.systemInfo.vo.StartupCommandBean;
import com.velvera.ssm.dao.systemInfo.vo.SystemCfgOptionBean;
import com.velvera.ssm.dao.systemInfo.vo.SystemSlotBean;
import com.velvera.ssm.dao.systemInfo.vo.TimeZoneBean;
import com.velvera.ssm.dao.systemInfo.vo.VideoControllerBean;

import java.util.List;

/**
 * The inventory of the host: one bean per item of each category, filled from the system
 * information records. The host id is not used by the agent's own implementation.
 */
public interface ISystemInfo {
    List<AccountBean> getAccountsById(int aHostObjectId);

    List<BaseboardBean> getBaseboardsById(int aHostObjectId);

    List<BiosBean> getBiosesById(int aHostObjectId);

    List<CdromBean> getCdromsById(int aHostObjectId);

    List<ChassisBean> getChassisById(int aHostObjectId);

    List<DesktopMonitorBean> getDesktopMonitorsById(int aHostObjectId);

    List<DiskDriveBean> getDiskDrivesById(int aHostObjectId);

    List<FloppyBean> getFloppyById(int aHostObjectId);

    List<KeyboardBean> getKeyboardsById(int aHostObjectId);

    List<LogicalDiskBean> getLogicalDisksById(int aHostObjectId);

    List<NetworkBean> getNetworksById(int aHostObjectId);

    List<OSBean> getOSesById(int aHostObjectId);

    List<ParallelPortBean> getParallelPortsById(int aHostObjectId);

    List<PhysicalMemoryBean> getPhysicalMemoriesById(int aHostObjectId);

    List<PointingDeviceBean> getPointingDevicesById(int aHostObjectId);

    List<PortConnectorBean> getPortConnectorsById(int aHostObjectId);

    List<PrinterBean> getPrintersById(int aHostObjectId);

    List<ProcessBean> getProcessesById(int aHostObjectId);

    List<ProcessorBean> getProcessorsById(int aHostObjectId);

    List<SerialPortBean> getSerialPortsById(int aHostObjectId);

    List<ServiceBean> getServicesById(int aHostObjectId);

    List<ShareBean> getSharesById(int aHostObjectId);

    List<SystemSlotBean> getSystemSlotsById(int aHostObjectId);

    List<TimeZoneBean> getTimeZonesById(int aHostObjectId);

    List<VideoControllerBean> getVideoControllersById(int aHostObjectId);

    List<ComputerSummaryBean> getComputerSummaryById(int aHostObjectId);

    /**
     * IPMI data comes back as a list like every other category, one bean per record.
     */
    List<IPMIBean> getIPMIById(int aHostObjectId);

    /**
     * These adapter beans carry the BBU strings from which AdapterBean derives battery health. The
     * bean defaults those strings to empty, which getBbuStatus ranks CRITICAL until real values
     * are set.
     */
    List<AdapterBean> getLsiAdapterById(int aHostObjectId);

    /**
     * Each virtual drive keeps its disk group id, -1 when none was set, so it can be matched with
     * the physical drives of the same group.
     */
    List<VirtualDriveBean> getLsiVirtualDriveById(int aHostObjectId);

    /**
     * These physical drive beans compute health from firmware state, ports and counters; a bean
     * whose port 0 status was never set reports CRITICAL.
     */
    List<PhysicalDeviceBean> getLsiPhysicalDeviceById(int aHostObjectId);

    List<ComputerSystemBean> getComputerSystemById(int aHostObjectId);

    /**
     * Startup commands, OEM strings, power supplies and system config options have matching
     * classes in the persistent po package, but those classes hold no fields.
     */
    List<StartupCommandBean> getStartupCommandById(int aHostObjectId);

    List<OemStringBean> getOemStringById(int aHostObjectId);

    List<PowerSupplyBean> getPowerSupplyById(int aHostObjectId);

    List<SystemCfgOptionBean> getSystemCfgOptionById(int aHostObjectId);
}
