/*
 * Signals an error HTTP status from HttpFileDownload; because it extends IOException, it passes
 * through download's IOException clause.
 */
package com.velvera.ssm.common.io.filedownload;

import java.io.IOException;

/**
 * The server answered a download with an error status.
 */
public class DownloadFailedException extends IOException {

    private static final long serialVersionUID = 1L;

    public DownloadFailedException(String aMessage) {
        super(aMessage);
    }
}
