/*
 * Empty output type. Its single shared instance stands for "no output".
 */
package com.velvera.ssm.usecase.flashbios;

import com.velvera.ssm.domain.usecase.Output;

public class FlashBiosOutput implements Output {

	private FlashBiosOutput() {
	};

	public static final FlashBiosOutput NO_OUTPUT = new FlashBiosOutput();

}
