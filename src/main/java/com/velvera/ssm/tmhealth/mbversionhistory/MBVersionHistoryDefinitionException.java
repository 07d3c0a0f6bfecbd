package com.velvera.ssm.tmhealth.mbversionhistory;

/**
 * The MBVersionHistoryDefinitionException is the exception class for the definition invalid of the MBVersionHistory function.
 */
public class MBVersionHistoryDefinitionException extends Exception {
	/**
	 * This exception is checked, so callers of MBVersionFactory.create must handle a bad
	 * definition, while read and chip failures arrive as RuntimeException instead.
	 */
	private static final long serialVersionUID = -3974790344868440747L;

	/**
	 * This constructor will construct a exception with a message.
	 * @param aMessage The message of the exception.
	 */
	public MBVersionHistoryDefinitionException(String aMessage) {
		super(aMessage);
	}
	
	/**
	 * This constructor will construct a exception with a Throwable.
	 * @param aCause The source of the exception.
	 */
	public MBVersionHistoryDefinitionException(Throwable aCause) {
		super(aCause);
	}
	
	/**
	 * This constructor will construct a exception with a message and a throwable.
	 * @param aMessage The message from caller.
	 * @param aCause The source of the exception.
	 */
	public MBVersionHistoryDefinitionException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}

}
