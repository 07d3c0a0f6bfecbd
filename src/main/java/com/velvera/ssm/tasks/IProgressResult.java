/*
 * Gives access to a task's partial output while the task is still running.
 */
package com.velvera.ssm.tasks;

/**
 * What a task has produced so far.
 */
public interface IProgressResult {

    String getSummary();
}
