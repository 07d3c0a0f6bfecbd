/*
 * Reads the ifcfg file of the interface named by the $ARG1$ macro and maps its KEY=value lines
 * onto a NetworkAdapter. setArgument must supply at least one value before getCommand, execute or
 * parse is called. Without one, getCommand throws SysInfoRuntimeException, and parse calls
 * getCommand for its log line. The shell text chooses between the network-scripts path and the
 * networking/devices path through a conditional built by CommandShell, and MacroUtil fills in the
 * macros.
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.common.MacroUtil;
import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.core.SysInfoRuntimeException;
import com.velvera.ssm.sysinfo.element.networkadapter.impl.NetworkAdapter;
import com.velvera.ssm.sysinfo.util.CommandShell;
import com.velvera.ssm.sysinfo.util.SysInfoUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatIfcfgCmd implements ICommand {

    private static Logger logger = LoggerFactory.getLogger(CatIfcfgCmd.class);

    /**
     * Holds the values that replace the argument macros; the empty default makes getCommand throw
     * until setArgument supplies one.
     */
    private String[] mArgs = new String[0]; // arguments for command

    // cat /etc/sysconfig/networking/devices/ifcfg-eth0 for red hat
    // cat /etc/sysconfig/network-scripts/ifcfg-eth0 for red hat

    @Override
    public void setArgument(String ... aArgs) {
        mArgs = aArgs;
    }

    @Override
    public String getCommand() {
        // Prepare if statement macros.
        String condition = "/etc/sysconfig/network-scripts/ifcfg-$ARG1$";
        String thenStmt = "cat /etc/sysconfig/network-scripts/ifcfg-$ARG1$";
        String elseStmt = "cat /etc/sysconfig/networking/devices/ifcfg-$ARG1$";

        // Prepare command string.
        String cmd = null;
        // A null array passed to setArgument is refused the same way as an empty one.
        if (null == mArgs || 0 == mArgs.length) {
            throw new SysInfoRuntimeException("No arguments is provided.");
        } else {
            cmd = CommandShell.getIfFileEmptyThenElseStmt(condition, thenStmt, elseStmt);
            // Fills the $ARG1$ macros only after the condition and both cat statements are
            // assembled into one string, so one replacement covers all three.
            cmd = MacroUtil.replaceArgumentMacros(cmd, mArgs);
        }
        return cmd;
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
    public String execute() {
        String[] snCmd = { "/bin/sh", "-c", getCommand() };
        return CommandShell.execute(snCmd);
    }

    @Override
    public Object parse(String aContent) {
        logger.debug("cmd = {}", getCommand());
        logger.debug("content = {}", aContent);
        // Fill a NetworkAdapter instance accordingly.
        NetworkAdapter adapter = new NetworkAdapter();

        // Null content yields an adapter with no fields set rather than null.
        if (null == aContent) {
            return adapter;
        }

        // Double quotes become spaces and are trimmed away, so DEVICE="eth0" gives eth0; GATEWAY
        // and the DNS values keep their quotes.
        adapter.setName(SysInfoUtil.getValue(aContent, "DEVICE", '=').replace('"', ' ').trim());
        adapter.setDefaultIpGateway(SysInfoUtil.getValue(aContent, "GATEWAY", '='));
        // Only a BOOTPROTO of dhcp, in any case, maps to the string TRUE; static, none or any
        // other value gives FALSE.
        adapter.setDhcpEnabled(SysInfoUtil.getValue(aContent, "BOOTPROTO", '=').equalsIgnoreCase("dhcp") ? "TRUE" : "FALSE");
        // DNS1 and DNS2 are joined by one space and then trimmed, so an empty DNS2 leaves no
        // trailing space; the pair is stored in the DHCP server field.
        String dns = SysInfoUtil.getValue(aContent, "DNS1", '=') + " " + SysInfoUtil.getValue(aContent, "DNS2", '=');
        adapter.setDhcpServer(dns.trim());

        return adapter;
    }

    @Override
    public Object parse(String aContent, IParseStrategy aStrategy) {
        if (null == aStrategy) {
            return this.parse(aContent);
        } else {
            throw new UnhandledException("Not supported.");
        }
    }
}
