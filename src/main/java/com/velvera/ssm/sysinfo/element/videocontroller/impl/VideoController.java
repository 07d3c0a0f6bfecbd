/*
 * Value object keeping only the Video Mode Description of one video controller row, looked up by
 * label through ElementRecord.
 */
package com.velvera.ssm.sysinfo.element.videocontroller.impl;

import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.element.ElementRecord;

/**
 * The first video controller record.
 */
public class VideoController implements IElement {
    private final String mVideoModeDescription;

    public VideoController(String[] aRecord) {
        mVideoModeDescription = ElementRecord.get(aRecord, "Video Mode Description");
    }

    public String getVideoModeDescription() {
        return mVideoModeDescription;
    }
}
