/*
 * Configures system lockdown on a BMC: execute turns the input's BmcInfo into a
 * BmcInterfaceConfig, gets a lockdown command for it from the provider, sets the requested mode,
 * and can then reset the BMC through a reset command built for the same config. Provider failures
 * are translated: UnsupportedBMCException becomes UnsupportConfigSystemLockdownException and
 * BMCCommandRequestException becomes ConfigSystemLockdownException, both keeping the original
 * message and cause. The output argument is never written to.
 */
package com.velvera.ssm.usecase.bmc.systemlockdown.impl;

import com.velvera.ssm.bmc.BMCCommandProvider;
import com.velvera.ssm.bmc.BmcInterfaceConfig;
import com.velvera.ssm.bmc.BmcProtocol;
import com.velvera.ssm.bmc.exception.BMCCommandRequestException;
import com.velvera.ssm.bmc.exception.UnsupportedBMCException;
import com.velvera.ssm.bmc.oem.SetSystemLockdownCommand;
import com.velvera.ssm.bmc.powercontrol.ResetCommand;
import com.velvera.ssm.usecase.bmc.BmcInfo;
import com.velvera.ssm.usecase.bmc.systemlockdown.ConfigSystemLockdownException;
import com.velvera.ssm.usecase.bmc.systemlockdown.ConfigSystemLockdownInput;
import com.velvera.ssm.usecase.bmc.systemlockdown.ConfigSystemLockdownInteractor;
import com.velvera.ssm.usecase.bmc.systemlockdown.ConfigSystemLockdownOutput;
import com.velvera.ssm.usecase.bmc.systemlockdown.UnsupportConfigSystemLockdownException;

public class ConfigSystemLockdownInteractorImpl implements ConfigSystemLockdownInteractor {
    
    /**
     * Shared factory for command objects bound to one BMC config; both the lockdown and the reset
     * commands come from it.
     */
    private BMCCommandProvider cmdProvider;  
    
    public ConfigSystemLockdownInteractorImpl(BMCCommandProvider cmdProvider) {
        this.cmdProvider = cmdProvider;
    }
    
    @Override
    public void execute(ConfigSystemLockdownInput input, ConfigSystemLockdownOutput output)
            throws ConfigSystemLockdownException {
        BmcInfo bmcInfo = input.getBmcInfo();
        BmcInterfaceConfig bmcCfg = BmcInterfaceConfig.custom()
                                                      .withIp(bmcInfo.getIp())
                                                      .withId(bmcInfo.getId())
                                                      .withPasswd(bmcInfo.getPassword())
                                                      .withProtocol(bmcInfo.getProtocol())
                                                      .build();
        
        // The cast relies on the provider returning an instance of the requested class, and
        // because this call sits outside the try, anything it throws is not translated below.
        SetSystemLockdownCommand lockdownCommand = (SetSystemLockdownCommand) this.cmdProvider
                .createCommand(bmcCfg, SetSystemLockdownCommand.class);      

        try {
            lockdownCommand.mode(input.isEnabledLockDown());
            
            // The reset is reached only when setting the mode returned normally, so a failed mode
            // change never triggers a reboot.
            if(input.isRebootAfterCmd()) {
                ResetCommand resetCommand = (ResetCommand) this.cmdProvider
                        .createCommand(bmcCfg, ResetCommand.class);
                resetCommand.reset();
            }
        } catch(UnsupportedBMCException ex) {
            throw new UnsupportConfigSystemLockdownException(ex.getMessage(), ex);
        } catch(BMCCommandRequestException ex) {
            throw new ConfigSystemLockdownException(ex.getMessage(), ex);
        }
    }
    
    /**
     * Manual entry point that runs the interactor once with a Redfish BmcInfo and both input flags
     * true, then prints the stack trace on failure.
     */
    public static void main(String args[]) {
        ConfigSystemLockdownInteractor interactor = new ConfigSystemLockdownInteractorImpl(BMCCommandProvider.get());
        
        BmcInfo info = new BmcInfo("", "", "", BmcProtocol.REDFISH);
        ConfigSystemLockdownInput input = new ConfigSystemLockdownInput(true, true, info);
        
        try {
            interactor.execute(input, ConfigSystemLockdownOutput.NO_OUTPUT);
        } catch (ConfigSystemLockdownException e) {
            e.printStackTrace();
        }
    }
}
