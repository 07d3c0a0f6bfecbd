package com.velvera.ssm.tasks;

/**
 * A listener given to a task when it starts; see ITaskEventListener.
 */
public interface ITaskListener {
}
