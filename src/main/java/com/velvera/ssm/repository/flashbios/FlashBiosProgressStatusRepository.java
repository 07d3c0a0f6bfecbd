/*
 * Contract for reading the current flash BIOS progress as a ProgressStatus.
 */
package com.velvera.ssm.repository.flashbios;

import com.velvera.ssm.repository.flashbios.vo.ProgressStatus;

public interface FlashBiosProgressStatusRepository {

	public ProgressStatus getProgressStatus();

}
