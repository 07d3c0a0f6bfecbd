/*
 * Checked exception holding the validation errors of a passive check packet; the two-argument
 * constructor sets the message first and then attaches the cause through initCause.
 */
package com.velvera.ssm.agent.plugin.passivecheck;

public class InvalidPassiveCheckPacketException extends Exception
{
    private static final long serialVersionUID = -7496364806168249647L;

    public InvalidPassiveCheckPacketException(Throwable aRoot)
    {
        super(aRoot);
    }

    public InvalidPassiveCheckPacketException(String aMsg)
    {
        super(aMsg);
    }

    public InvalidPassiveCheckPacketException(Throwable aRoot, String aMsg)
    {
        super(aMsg);
        initCause(aRoot);
    }
}
