/*
 * Timer task that runs the power control program's main with the most recently set options; the
 * options are static, so setPowerOptions on any instance affects every instance.
 */
package com.velvera.ssm.agent.shell.healthinfo;

import com.velvera.ssm.powercontrol.internal.SsmPowerControl;

import java.util.TimerTask;

public class PowerControlTask extends TimerTask
{
    private static String[] mArgs = new String[0];

    public PowerControlTask()
    {
    }

    @Override
    public void run()
    {

        new SsmPowerControl();
        SsmPowerControl.main(mArgs);
    }

    public void setPowerOptions(String[] aArgs)
    {
        mArgs = aArgs;
    }
}
