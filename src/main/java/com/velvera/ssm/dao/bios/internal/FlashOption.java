/*
 * Holds one flash request: the ROM file path and an id and pwd, which stay null with the
 * one-argument constructor unless set later.
 */
package com.velvera.ssm.dao.bios.internal;

public class FlashOption 
{
	public FlashOption(String romFilePath) {
		this.romFile = romFilePath;
	}
	
	public FlashOption(String id, String pwd, String romFilePath) {
		this.id = id;
		this.pwd = pwd;
		this.romFile = romFilePath;
	}

	private String id;
	
	private String pwd;
	
	private String romFile;

	public String getId() {
		return id;
	}

	public String getPwd() {
		return pwd;
	}

	public String getRomFile() {
		return romFile;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setRomFile(String romFile) {
		this.romFile = romFile;
	}
	
}
