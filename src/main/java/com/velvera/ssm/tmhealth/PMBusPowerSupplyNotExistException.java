/*
 * Checked exception that carries the slave byte it concerns, along with a message, a cause or
 * both. Each constructor stores that byte and getSlave returns it. The three-argument form
 * attaches the cause through initCause.
 */
package com.velvera.ssm.tmhealth;

public class PMBusPowerSupplyNotExistException extends Exception
{
	private static final long serialVersionUID = -6260606070755656020L;
	
	private byte mSlave = 0;
	
	public PMBusPowerSupplyNotExistException(Throwable aRoot,
			byte aSlave)
	{
		super(aRoot);
		mSlave = aSlave;
	}

	public PMBusPowerSupplyNotExistException(String aMsg,
			byte aSlave)
	{
		super(aMsg);
		mSlave = aSlave;
	}

	public PMBusPowerSupplyNotExistException(Throwable aRoot,
			String aMsg,
			byte aSlave)
	{
		super(aMsg);
		this.initCause(aRoot);
		mSlave = aSlave;
	}
	
	public byte getSlave()
	{
		return this.mSlave;
	}

}
