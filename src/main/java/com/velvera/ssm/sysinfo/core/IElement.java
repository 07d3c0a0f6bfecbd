package com.velvera.ssm.sysinfo.core;

/**
 * A single system information item, as returned by IElementInfo.getFirst().
 */
public interface IElement {
}
