package com.velvera.ssm.tasks;

import java.util.concurrent.Future;

/**
 * A running task whose result is read when it is done.
 */
public interface IResultFuture<T> extends Future<T> {

    /**
     * The result, without waiting: null while the task runs.
     */
    T getValue();
}
