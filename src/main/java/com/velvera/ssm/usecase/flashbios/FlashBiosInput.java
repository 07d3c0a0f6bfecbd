/*
 * Request data for the flash BIOS use case. It carries a dry-run flag, the flash options and the
 * listeners that receive command status.
 */
package com.velvera.ssm.usecase.flashbios;

import com.velvera.ssm.dao.bios.internal.FlashOption;
import com.velvera.ssm.domain.usecase.Input;
import com.velvera.ssm.tasks.ICmdStatusListener;

import java.util.List;

public class FlashBiosInput implements Input {
	/**
	 * When true, the interactor validates the ROM file and credentials, then returns without
	 * flashing.
	 */
	private boolean dryRun;
	/**
	 * May have its ID and password filled in by the interactor when they are left empty.
	 */
	private FlashOption flashOption;
	/**
	 * Handed to the flashing object before the flash starts.
	 */
	private List<ICmdStatusListener> cmdStatuslisteners;

	public boolean isDryRun() {
		return dryRun;
	}

	public void setDryRun(boolean dryRun) {
		this.dryRun = dryRun;
	}

	public FlashOption getFlashOption() {
		return flashOption;
	}

	public void setFlashOption(FlashOption flashOption) {
		this.flashOption = flashOption;
	}

	public List<ICmdStatusListener> getCmdStatuslisteners() {
		return cmdStatuslisteners;
	}

	public void setCmdStatuslisteners(List<ICmdStatusListener> cmdStatuslisteners) {
		this.cmdStatuslisteners = cmdStatuslisteners;
	}

}
