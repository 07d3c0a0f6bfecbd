/*
 * Receives each passive check packet that ReceivePassiveCheckPlugin has validated.
 */
package com.velvera.ssm.agent.plugin.passivecheck;

public interface IReceivePassiveCheckListener
{
    void execute(PassiveCheckPacket aPacket);
}
