/*
 * Contract for reversible update steps. Both methods act on one shared UpdateContext, and either
 * may throw.
 */
package com.velvera.ssm.agent.update;

/**
 * One step of an update, with the step that reverts it.
 */
public interface IUpdateCommand {

    public void doCommand(UpdateContext aUpdateContext) throws Exception;

    public void undoCommand(UpdateContext aUpdateContext) throws Exception;
}
