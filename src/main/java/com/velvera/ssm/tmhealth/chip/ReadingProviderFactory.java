/*
 * Picks the reading provider for the running board. A fixed model-name prefix or a fixed board ID
 * from HWFactory selects the board-specific provider, and every other board gets
 * DefaultReadingProvider.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.HWFactory;

public class ReadingProviderFactory {
    
    public static IReadingProvider createReadingProvider() {
        if (isCentertonChip()) {
            return new CentertonReadingProvider();
        }
        return new DefaultReadingProvider();
    }

    private static boolean isCentertonChip() {
        String boardid = HWFactory.getBoardID();
        String model = HWFactory.getNativeMBModel();
        return model.startsWith("X9SBAA") || "065115D9".equals(boardid);
    }
    
}
