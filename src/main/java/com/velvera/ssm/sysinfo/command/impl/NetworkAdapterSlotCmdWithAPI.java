/*
 * Collects Ethernet PCI devices by reading /proc/bus/pci/devices instead of running a shell
 * command. execute builds a reader, a provider over it and a query with the token "Ethernet". It
 * then joins each matching device's toString with the platform line separator. parse feeds that
 * text to the same slot extractor that the lspci-based command uses. Every other member throws, so
 * this command takes no arguments, no children and no parse strategy.
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.lspci.PCIDevice;
import com.velvera.ssm.sysinfo.lspci.PCIDeviceInfoReader;
import com.velvera.ssm.sysinfo.lspci.PCIDeviceProvider;
import com.velvera.ssm.sysinfo.lspci.QueryRequest;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkAdapterSlotCmdWithAPI implements ICommand {
    /**
     * A slf4j logger.
     */
    private static Logger logger =
        LoggerFactory.getLogger(NetworkAdapterSlotCmdWithAPI.class);
    @Override
    public String execute() {
        String devicePath = "/proc/bus/pci/devices";
        PCIDeviceInfoReader reader = new PCIDeviceInfoReader(devicePath);
        PCIDeviceProvider provider = new PCIDeviceProvider(reader);
        QueryRequest request = new QueryRequest();
        request.setSpecToken("Ethernet");
        List<PCIDevice> devices = provider.findAll(request);
        List<String> strs = devices.stream().map(d -> d.toString())
            .collect(Collectors.toList());
        return String.join(System.lineSeparator(), strs);
    }

    @Override
    public void setArgument(String... aArgs) {
        throw new UnhandledException("Not supported.");
    }

    @Override
    public boolean add(ICommand aCommand) {
        throw new UnhandledException("Not supported.");
    }

    @Override
    public boolean remove(ICommand aCommand) {
        throw new UnhandledException("Not supported.");
    }

    @Override
    public String getCommand() {
        throw new UnhandledException("Not supported.");
    }
    @Override
    public Object parse(String aContent) {
        // The extractor keys each line on the text before its first space, so the map depends on
        // the layout of PCIDevice.toString.
        return NetworkAdpaterSlotCmdUtil.extractDataMap(aContent);
    }

    @Override
    public Object parse(String aContent, IParseStrategy aStrategy) {
        // Unlike the shell-based command, a null strategy throws here too.
        throw new UnhandledException("Not supported.");
    }

}
