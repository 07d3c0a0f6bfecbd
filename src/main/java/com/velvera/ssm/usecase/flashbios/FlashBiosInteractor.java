/*
 * Flash BIOS use case typed with its input, output and exception.
 */
package com.velvera.ssm.usecase.flashbios;

import com.velvera.ssm.domain.usecase.UseCase;

public interface FlashBiosInteractor extends UseCase<FlashBiosInput, FlashBiosOutput, FlashBiosException> {

}
