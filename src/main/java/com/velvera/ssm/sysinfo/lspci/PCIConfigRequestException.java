package com.velvera.ssm.sysinfo.lspci;

/**
 * PCIDeviceFactory Exception.
 */
public class PCIConfigRequestException extends Exception {

    /** Default UID. */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     * 
     * @param e the cause.
     */
    public PCIConfigRequestException(Throwable e) {
        // Wraps a lower-level failure; the message defaults to the cause's toString() when the
        // cause is not null.
        super(e);
    }

    /**
     * Constructor
     * 
     * @param msg content of Msg 
     */
    public PCIConfigRequestException(String msg) {
        super(msg);
    }
}
