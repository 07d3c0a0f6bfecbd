/*
 * Adds no fields to ComputerBean, so PropertyUtils reads the same properties from either class.
 */
package com.velvera.ssm.dao.systemInfo.vo;

/**
 * The computer system record as the flash BIOS code reads it; same fields as ComputerBean
 * (computerLookup).
 */
public class ComputerSystemBean extends ComputerBean {

	private static final long serialVersionUID = 1L;
}
