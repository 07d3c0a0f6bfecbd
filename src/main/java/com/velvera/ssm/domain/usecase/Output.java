package com.velvera.ssm.domain.usecase;

/**
 * Marker for the output of a use case.
 */
public interface Output {
}
