/*
 * Chooses the console text for a progress update: the whole current status on the first update,
 * otherwise whatever StringUtil.fetchStringChanged derives from the previous and current text.
 */
package com.velvera.ssm.agent.shell.healthinfo;

import com.velvera.ssm.common.StringUtil;

public class FlashBiosProgressStatusPresenter {
    public static String getDisplayedResult(String previous, String current) {
        if ((previous == null) || (previous.trim().isEmpty() == true)) {
            return current;
        }

        return StringUtil.fetchStringChanged(previous, current);
    }
}
