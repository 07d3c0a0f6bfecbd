/*
 * Serializable factory interface with a single method that yields an IFlashBIOS.
 */
package com.velvera.ssm.dao.bios;

import java.io.Serializable;

/**
 * Hands out the flasher for this board (a snapshot of another process's job while one runs).
 */
public interface IFlashBIOSFactory extends Serializable {
	public IFlashBIOS createFlashBIOS();
}
