/*
 * Picks an IRaidModel for a requested controller kind by probing the PCI device list.
 * createIRaidModel handles only the SAS case: it asks getLSIController, which runs lspci filtered
 * on SAS through PluginInvocater and sorts the summary text into an index. It returns a
 * SAS2ModelImp only when that index is 1; any other case gives null.
 */
package com.velvera.ssm.dao.storage;

import com.velvera.ssm.dao.storage.enu.RaidControllerEnum;
import com.velvera.ssm.dao.storage.internal.SAS2ModelImp;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginExecutionException;
import com.velvera.ssm.plugin.PluginInvocater;

public class RaidFactory {

	public static IRaidModel createIRaidModel(RaidControllerEnum condition){
		IRaidModel raidModel = null;
		int idx = -1;
		switch (condition) {
		case SAS:
			idx = getLSIController();
			// Only index 1 (the SAS2008 match) yields a model, so a SAS1068E result (0) or a
			// failed probe (-1) leaves null, and callers must check for it.
			if( 1 == idx)
				raidModel = new SAS2ModelImp();
			break;

		}

		return raidModel;
	}

	private static int getLSIController() {
		int idx = -1;
		try
        {
			String cmd = "/bin/sh -c \"lspci | grep SAS\"";
            IPluginState command = PluginInvocater.execute(cmd, 10);
            if (ExitCodeEnum.OK == command.getExitCode())
            {
            	String content = command.getSummary();
            	// Output without "LSI" gives -1 even if a SAS device is listed. SAS1068E is tested
            	// first, so output naming both parts gives 0.
            	if( ! content.contains("LSI") )
            		return idx;
            	if( content.contains("SAS1068E") ){
            		idx = 0;
            	}
            	else if( content.contains("SAS2008") ){
            		idx = 1;
            	}
            }
        }
        catch (PluginExecutionException e)
        {
        }

		// A failed or non-OK command also leaves -1, because the exception is swallowed.
		return idx;
	}
}
