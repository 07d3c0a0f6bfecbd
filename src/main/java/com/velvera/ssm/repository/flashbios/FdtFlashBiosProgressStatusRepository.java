package com.velvera.ssm.repository.flashbios;

/**
 * Uses the flash console output to monitor flash BIOS progress.
 */
public interface FdtFlashBiosProgressStatusRepository {

	/**
	 * read snapshot
	 * @return console output
	 */
	public String readSnapshot();

	/**
	 * write snapshot to file
	 * @param result console output
	 */
	public void writeSnapshot(String result);

	/**
	 * delete snapshot
	 */
	public void deleteSnapshot();
}
