package com.velvera.ssm.tmhealth.model;

/**
 * This is MotherboardModelNotExistException. An exception which should be
 * thrown when a motherboard model does not exist.
 */
public class MotherboardModelNotExistException extends RuntimeException {
    /**
     * Unchecked, so lookups can fail without a throws clause.
     */
    private static final long serialVersionUID = -8172938627579040691L;

    private String mModelName = "";

    /**
     * Create an exception with base exception.
     *
     * @param aRoot root cause.
     * @param aModelName model name.
     */
    public MotherboardModelNotExistException(Throwable aRoot, String aModelName) {
        super(aRoot);
        mModelName = aModelName;
    }

    /**
     * Create an exception with a message.
     *
     * @param aMsg error message.
     * @param aModelName model name.
     */
    public MotherboardModelNotExistException(String aMsg, String aModelName) {
        super(aMsg);
        mModelName = aModelName;
    }

    /**
     * Create an exception with base exception and message.
     *
     * @param aRoot  root cause.
     * @param aMsg message.
     * @param aModelName model name.
     */
    public MotherboardModelNotExistException(Throwable aRoot, String aMsg,
                                             String aModelName) {
        // Message is used as given, then the cause is attached, since super(aMsg) leaves it unset.
        super(aMsg);
        initCause(aRoot);
        mModelName = aModelName;
    }

    /**
     * Return model name.
     *
     * @return model name.
     */
    public String getModelName() {
        return mModelName;
    }

    /**
     * Seting model name.
     *
     * @param aModelName model name.
     */
    public void setModelName(String aModelName) {
        // Replaces the name given at construction. Passing null is allowed.
        mModelName = aModelName;
    }
}
