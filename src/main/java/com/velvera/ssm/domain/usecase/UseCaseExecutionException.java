/*
 * Checked exception for use case failures that carries a list of string arguments next to the
 * usual message and cause. Constructors that take no list store an empty list, and those that take
 * one keep the caller's reference without copying; getArguments hands that same reference back.
 */
package com.velvera.ssm.domain.usecase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Use case execution specific exception abstraction.
 */
public class UseCaseExecutionException extends Exception {
    private static final long serialVersionUID = 1L;

    private final List<String> arguments;

    /**
     * Constructor.
     */
    public UseCaseExecutionException() {
        // Collections.emptyList is immutable, so callers cannot add arguments to it later.
        arguments = Collections.emptyList();
    }

    /**
     * Constructor.
     *
     * @param message Error message
     */
    public UseCaseExecutionException(String message) {
        super(message);
        this.arguments = Collections.emptyList();
    }
    public UseCaseExecutionException(String message, String arg) {
        // Arrays.asList gives a fixed-size one-element list; a null arg yields a list holding
        // null.
        this(message, Arrays.asList(arg));
    }

    public UseCaseExecutionException(String message, List<String> arguments) {
        super(message);
        this.arguments = arguments;
    }

    /**
     * Constructor.
     *
     * @param cause Thrown cause exception
     */
    public UseCaseExecutionException(Throwable cause) {
        super(cause);
        this.arguments = Collections.emptyList();
    }

    /**
     * Constructor.
     *
     * @param message Error message
     * @param cause Thrown cause exception
     */
    public UseCaseExecutionException(String message, Throwable cause) {
        super(message, cause);
        this.arguments = Collections.emptyList();
    }

    public UseCaseExecutionException(List<String> arguments) {
        // With no message passed, getMessage returns null.
        this.arguments = arguments;
    }

    public List<String> getArguments() {
        return arguments;}

    public UseCaseExecutionException(List<String> arguments, Throwable cause) {
        // Throwable(cause) sets the message to cause.toString() when the cause is non-null.
        super(cause);
        this.arguments = arguments;
    }
}
