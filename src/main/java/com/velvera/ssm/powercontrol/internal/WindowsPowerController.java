/*
 * Windows power control that tries the startctl helper first and, when it throws, repeats the same
 * action with the shutdown command. Both delegates are created once in the constructor and reused
 * for every call. If the fallback also fails, the caller gets a new PowerControllerException with
 * the fixed ERR_MSG text and neither underlying exception as its cause.
 */
package com.velvera.ssm.powercontrol.internal;

import com.velvera.ssm.powercontrol.PowerControlAware;
import com.velvera.ssm.powercontrol.PowerControllerException;

public class WindowsPowerController implements PowerControlAware {
    /**
     * The same message is used for every action when both delegates fail, whatever error actually
     * occurred.
     */
    private String ERR_MSG = "Cannot run program \"startctl\" or \"shutdown\", " +
                             "The system cannot find the files specified";
    private WindowsCmdPowerController wcmd = null;
    private StartCtlPowerController scmd = null;
    public WindowsPowerController() {
        this.wcmd = new WindowsCmdPowerController();
        this.scmd = new StartCtlPowerController();
    }

    public static void main(String[] args) {
        try {
            WindowsPowerController controller = new WindowsPowerController();
            controller.shutdown(20);
        } catch (PowerControllerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void shutdown(int timedelay) throws PowerControllerException {
        try {
            // For example, shutdown(20) first runs startctl with cmd=gshutdown and timedelay=20.
            // Any PowerControllerException, including a nonzero exit code and not only a missing
            // executable, leads to "shutdown -s -t 20". A runtime exception from startctl
            // propagates at once without a fallback.
            scmd.shutdown(timedelay);
        } catch (PowerControllerException pce) {
            try {
                wcmd.shutdown(timedelay);
            } catch (PowerControllerException e) {
                // Only shutdown prints this line before throwing; the other actions fail without
                // console output.
                System.out.println("Both startctl and shutdown commands are unable to run.");
                throw new PowerControllerException(ERR_MSG);
            }
        }
    }


    @Override
    public void reboot(int timedelay) throws PowerControllerException {
        try {
            scmd.reboot(timedelay);
        } catch (PowerControllerException pce) {
            try {
                wcmd.reboot(timedelay);
            } catch (PowerControllerException e) {
                throw new PowerControllerException(ERR_MSG);
            }
        }
    }

    @Override
    public void abort(int timedelay) throws PowerControllerException {
        try {
            scmd.abort(timedelay);
        } catch (PowerControllerException pce) {
            try {
                wcmd.abort(timedelay);
            } catch (PowerControllerException e) {
                throw new PowerControllerException(ERR_MSG);
            }
        }
    }

    @Override
    public void poweroff(int timedelay) throws PowerControllerException {
        try {
            scmd.poweroff(timedelay);
        } catch (PowerControllerException pce) {
            try {
                wcmd.poweroff(timedelay);
            } catch (PowerControllerException e) {
                throw new PowerControllerException(ERR_MSG);
            }
        }
    }

    @Override
    public void abort() throws PowerControllerException {
        abort(0);
    }

    @Override
    public void poweroff() throws PowerControllerException {
        poweroff(0);
    }

    @Override
    public void reboot() throws PowerControllerException {
        reboot(0);
    }

    @Override
    public void shutdown() throws PowerControllerException {
        shutdown(0);
    }
}
