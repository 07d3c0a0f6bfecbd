package com.velvera.ssm.domain.usecase;

/**
 * Marker for the input of a use case.
 */
public interface Input {
}
