/*
 * Maps one DIMM data string to a name; callers must handle a null result.
 */
package com.velvera.ssm.sysinfo.element.bioslog;

/**
 * Turns the DIMM bytes of a memory event into a DIMM name, or null when they do not decode.
 */
public interface IDimmMapping {

	String decodeDimmData(String aDimmData);
}
