/*
 * Runs one power action on its own thread. The constructor stores a PowerControlAware target, a
 * command code and a delay, and run() maps the code to shutdown, reboot, poweroff or abort,
 * passing the delay on.
 */
package com.velvera.ssm.powercontrol;

public class PowerControlThread extends Thread {

    private PowerControlAware pc = null; 
    private int countdown = 0;
    private int command = 0;
    
    /**
     * These command codes differ from the ones SsmPowerControl reads from -t, where 0 means abort
     * and 3 means shutdown.
     */
    public final static int SHUTDOWN = 0;
    public final static int REBOOT = 1;
    public final static int POWEROFF = 2;
    public final static int ABORT = 3;
    
    public PowerControlThread( PowerControlAware pc, int command, int countdown){
       this.pc = pc;
       this.command = command;
       this.countdown = countdown;
    }
    
    @Override
    public void run(){
        if ( null != pc ){
            try {
               // A code outside 0 to 3 matches no case, so the thread ends without calling the
               // target; a null target is skipped the same way.
               switch ( command ){
                   case SHUTDOWN:
                       this.pc.shutdown(this.countdown );
                       break;
                   case REBOOT:
                       this.pc.reboot(this.countdown );
                       break;
                   case POWEROFF:
                       this.pc.poweroff(this.countdown );
                       break;
                   case ABORT:
                       this.pc.abort(this.countdown );
                       break;
               }
            } catch (PowerControllerException ex) {
                // The error is only printed because run() cannot throw a checked exception to
                // whoever started the thread.
                ex.printStackTrace();
            }
        }
    }
}
