/*
 * Callback that a DirectoryWatcher calls once for each file change it detects.
 */
package com.velvera.ssm.common.directorywatcher;

import com.velvera.ssm.common.directorywatcher.event.FileEvent;

public interface IResourceListener {

    void fileChanged(FileEvent aFileevent);
}
