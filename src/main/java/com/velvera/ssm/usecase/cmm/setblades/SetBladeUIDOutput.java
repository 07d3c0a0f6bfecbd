/*
 * Output type with no fields, so there is nothing to report back.
 */
package com.velvera.ssm.usecase.cmm.setblades;

import com.velvera.ssm.domain.usecase.Output;

public class SetBladeUIDOutput implements Output {
}
