package com.velvera.ssm.model.plugin;

/**
 * Marks a plugin that receives the agent's IAgentAdminProvider in its execution context.
 */
public interface IAdminable {
}
