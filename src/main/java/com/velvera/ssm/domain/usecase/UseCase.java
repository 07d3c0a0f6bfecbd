/*
 * Results go into the output object the caller supplies; execute itself returns nothing.
 */
package com.velvera.ssm.domain.usecase;

/**
 * One application use case: reads its input, fills its output, fails with E.
 */
public interface UseCase<I extends Input, O extends Output, E extends Exception> {
	public void execute( I aInput, O aOutput ) throws E;
}
