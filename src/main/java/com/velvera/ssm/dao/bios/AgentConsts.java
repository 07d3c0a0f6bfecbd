/*
 * Holds the folder for BIOS ROM files: SD5_PATH joined with "BIOS" and "rom".
 */
package com.velvera.ssm.dao.bios;

import com.velvera.ssm.common.Consts;

import java.nio.file.Paths;

public interface AgentConsts {
	public static final String BIOS_ROM_FOLDER = Paths.get( Consts.SD5_PATH, "BIOS", "rom" ).toString();
}
