/*
 * Callback for the output of a running command, called once per line read.
 */
package com.velvera.ssm.tasks;

/**
 * Told of each console line of a running command, with the whole output so far.
 */
public interface ICmdStatusListener {

    void onChange(String aLine, String aOutput);
}
