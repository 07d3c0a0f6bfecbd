package com.velvera.ssm.usecase.cmm;

/**
 * @ClassName IsNotCMMHostException
 */
public class IsNotCMMHostException extends BladeCommandFailedException {
	
	/**
	 * Fixed serial version. Changing it breaks reading instances serialized earlier.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Only the no-argument constructor uses this message. The others pass their arguments straight
	 * to BladeCommandFailedException.
	 */
	private static final String EXCEPTION_COMMAND_FAIL_IS_NOT_CMM_HOST = "Host is not a CMM host.";

    /**
     * Constructs a exception instance.
     * Uses default message.
     */
    public IsNotCMMHostException() {
        super(EXCEPTION_COMMAND_FAIL_IS_NOT_CMM_HOST);
    }
	
    /**
     * Constructs a exception instance.
     *
     * @param msg the detail message.
     */
    public IsNotCMMHostException(String msg) {
        super(msg);
    }

    /**
     * Constructs a exception instance.
     *
     * @param cause the cause.
     */
    public IsNotCMMHostException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs a exception instance.
     *
     * @param msg   the detail message.
     * @param cause the cause.
     */
    public IsNotCMMHostException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
