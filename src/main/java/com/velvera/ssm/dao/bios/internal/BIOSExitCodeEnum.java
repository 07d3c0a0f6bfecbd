package com.velvera.ssm.dao.bios.internal;

/**
 * Maps "<type>_<hex byte>" codes from convertErrorCode to messages; SUM_ERROR's message is a
 * format string that is filled with the raw exit code.
 */
public enum BIOSExitCodeEnum {

	SUM_0x00	( "sum_00", "No error."),
	SUM_ERROR 	( "sum_error", "Exit code: %s.");

	private final String mCode;
	private String mMessage;

	private  BIOSExitCodeEnum( String aCode, String aMessage )
	{
		mCode = aCode;
		mMessage = aMessage;
	}

	public String getMessage(){
		return mMessage;
	}

	public String getCode() {
		return mCode;
	}

	/**
	 * Exact, case-sensitive match on the code; any unknown code returns SUM_ERROR rather than
	 * null.
	 */
	public static BIOSExitCodeEnum parseString( String aCode )
	{
		for( BIOSExitCodeEnum e : BIOSExitCodeEnum.values() ) {
			if( e.getCode().equals( aCode) ) {
				return e;
			}
		}
		return SUM_ERROR;
	}
}
