package com.velvera.ssm.usecase.cmm;

/**
 * @ClassName HostNotExistException
 */
public class HostNotExistException extends BladeCommandFailedException {
	
	/**
	 * Fixed serial version. Changing it breaks reading instances serialized earlier.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Only the no-argument constructor uses this message. The others pass their arguments straight
	 * to BladeCommandFailedException.
	 */
	private static final String EXCEPTION_COMMAND_FAIL_HOST_NOT_EXIST = "The host does not exist.";

    /**
     * Constructs a exception instance.
     * Uses default message.
     */
    public HostNotExistException() {
        super(EXCEPTION_COMMAND_FAIL_HOST_NOT_EXIST);
    }
	
    /**
     * Constructs a exception instance.
     *
     * @param msg the detail message.
     */
    public HostNotExistException(String msg) {
        super(msg);
    }

    /**
     * Constructs a exception instance.
     *
     * @param cause the cause.
     */
    public HostNotExistException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs a exception instance.
     *
     * @param msg   the detail message.
     * @param cause the cause.
     */
    public HostNotExistException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
