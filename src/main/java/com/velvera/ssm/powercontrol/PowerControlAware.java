package com.velvera.ssm.powercontrol;

/**
 * Power actions shared by the Linux, startctl and Windows controllers. In every shown
 * implementation, each no-argument method calls its timed form with a delay of 0, and 0 means act
 * at once rather than wait.
 */
public interface PowerControlAware {

       /**
     * shutdown system.
     */
    abstract public void shutdown() throws PowerControllerException;;
    
    /**
     * reboot system.
     */
    abstract public void reboot() throws PowerControllerException;
    
    /**
     * power off system.
     */
    abstract public void poweroff() throws PowerControllerException;
    
    /**
     * abort power control action.
     */
    abstract public void abort() throws PowerControllerException;
    
    /**
     * shutdown system.
     */
    abstract public void shutdown( int timedelay ) throws PowerControllerException;;
    
    /**
     * reboot system with time delay.
     * @param timedelay the delay time
     * @throws PowerControllerException for any exception while rebooting the system
     */
    abstract public void reboot( int timedelay ) throws PowerControllerException;
    
    /**
     * power off system with time delay.
     * @param timedelay the delay time
     * @throws PowerControllerException for any exception while powering off the system
     */
    abstract public void poweroff( int timedelay ) throws PowerControllerException;
    
    /**
     * abort power control action with time delay.
     * @param timedelay the delay time
     * @throws PowerControllerException for any exception while aborting the system
     */
    abstract public void abort( int timedelay ) throws PowerControllerException;
}
