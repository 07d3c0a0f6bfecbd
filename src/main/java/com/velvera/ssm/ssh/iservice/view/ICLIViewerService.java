/*
 * One method that turns the records of a DataBean into printable text.
 */
package com.velvera.ssm.ssh.iservice.view;

import com.velvera.ssm.model.remote.bean.DataBean;

/**
 * Renders records as console text.
 */
public interface ICLIViewerService {
    String getDisplay(DataBean aData);
}
