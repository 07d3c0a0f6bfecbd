/*
 * Extends the marker listener with one callback for each way a task can end.
 */
package com.velvera.ssm.tasks;

/**
 * Told once how a task ended.
 */
public interface ITaskEventListener<T> extends ITaskListener {

    void onSuccess(T aResult);

    void onCancel(IProgressResult aProgressResult);

    void onFail(Exception aException);
}
