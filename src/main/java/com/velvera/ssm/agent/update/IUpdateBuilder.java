/*
 * Contract for steps that prepare the shared UpdateContext; implementations change it in place.
 */
package com.velvera.ssm.agent.update;

/**
 * Fills part of the update context before the update runs.
 */
public interface IUpdateBuilder {

    public void build(UpdateContext aUpdateContext);
}
