/*
 * Checked exception thrown by every power controller, built from a message, a cause or both.
 * WindowsPowerController catches it to decide when to fall back to its second controller.
 */
package com.velvera.ssm.powercontrol;

import java.io.Serializable;

public class PowerControllerException extends Exception implements Serializable {

    private static final long serialVersionUID = -873781080726711267L;

    public PowerControllerException(String aMessage) {
        super(aMessage);
    }

    public PowerControllerException(Throwable aCause) {
        super(aCause);
    }

    public PowerControllerException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
}
