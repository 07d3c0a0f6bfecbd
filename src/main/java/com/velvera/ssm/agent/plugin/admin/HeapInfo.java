/*
 * Reports JVM heap usage as a plugin state, checking the used heap against optional percentage
 * thresholds. getUsedHeap takes the used heap (total minus free) and the maximum heap, both in
 * megabytes, and turns each "N%" limit into N percent of the maximum heap. It returns OK, WARNING,
 * CRITICAL or UNKNOWN with a readable summary.
 */
package com.velvera.ssm.agent.plugin.admin;

import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;

import java.math.BigDecimal;
import java.text.NumberFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeapInfo {

	private static Logger logger = LoggerFactory.getLogger(HeapInfo.class);

	/**
	 * The return value is never null. Both-null returns early, and the three remaining branches
	 * cover every other combination of arguments.
	 */
	public static IPluginState getUsedHeap(String aWarningLimit, String aCriticalLimit) {

		IPluginState state = null;
		BigDecimal maxHeap = getTotalMemory();
		BigDecimal warningLimit = null;
		BigDecimal criticalLimit = null;

		BigDecimal usedHeap = getUsedMemory();

		// Formatting follows the default locale and keeps at most two decimals, so 1024 MB may
		// print as "1,024 (MB)".
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);

		String usedHeapFormat = nf.format(usedHeap) + " (MB)";
		String maxHeapFormat = nf.format(maxHeap) + " (MB)";

		// 1.without both warning and critical
		if (null == aWarningLimit && null == aCriticalLimit) {
			return new PluginStateImpl(ExitCodeEnum.OK, "Current used heap : " + usedHeapFormat);
		}

		// 2. warning and critical condition
		if (null == aWarningLimit && null != aCriticalLimit) {
			if (aCriticalLimit.endsWith("%")) {
				// Replacing '%' with a space and trimming turns "90%" into "90". The limit is then
				// maxHeap*90/100, for example 921.6 MB for a 1024 MB heap.
				float criticalLimitCriteria = Float.parseFloat(aCriticalLimit.replace('%', ' ').trim());
				criticalLimit = maxHeap.multiply(new BigDecimal(criticalLimitCriteria)).divide(new BigDecimal(100));

				// The comparison is strict: a used heap exactly equal to the limit still reports
				// OK.
				if (criticalLimit.floatValue() < usedHeap.floatValue()) {
					state = new PluginStateImpl(ExitCodeEnum.CRITICAL, "Current used heap : " + usedHeapFormat + " > " + maxHeapFormat + " * "
							+ aCriticalLimit);
				} else {
					state = new PluginStateImpl(ExitCodeEnum.OK, "Current used heap : " + usedHeapFormat + " < " + maxHeapFormat + " * "
							+ aCriticalLimit);
				}
			} else {
				// Unknown situation
				state = new PluginStateImpl(ExitCodeEnum.UNKNOWN, "The format of critical limit is wrong : "
						+ aCriticalLimit);
			}
		} else if (null == aCriticalLimit && null != aWarningLimit) {
			if (aWarningLimit.endsWith("%")) {
				float warningLimitCriteria = Float.parseFloat(aWarningLimit.replace('%', ' ').trim());
				warningLimit = maxHeap.multiply(new BigDecimal(warningLimitCriteria)).divide(new BigDecimal(100));

				if (warningLimit.floatValue() < usedHeap.floatValue()) {
					state = new PluginStateImpl(ExitCodeEnum.WARNING, "Current used heap : " + usedHeapFormat + " > " + maxHeapFormat + " * "
							+ aWarningLimit);
				} else {
					state = new PluginStateImpl(ExitCodeEnum.OK, "Current used heap : " + usedHeapFormat + " < " + maxHeapFormat + " * "
							+ aWarningLimit);
				}
			} else {
				// Unknown situation
				state = new PluginStateImpl(ExitCodeEnum.UNKNOWN,
						"The format of warning limit is wrong : " + aWarningLimit);
			}
		} else if (aWarningLimit != null && aCriticalLimit != null) {
			// Both limits must end in '%'. If either lacks it, the result is UNKNOWN and neither
			// limit is evaluated.
			if (aWarningLimit.endsWith("%") && aCriticalLimit.endsWith("%")) {
				float warningLimitCriteria = Float.parseFloat(aWarningLimit.replace('%', ' ').trim());
				warningLimit = maxHeap.multiply(new BigDecimal(warningLimitCriteria)).divide(new BigDecimal(100));

				float criticalLimitCriteria = Float.parseFloat(aCriticalLimit.replace('%', ' ').trim());
				criticalLimit = maxHeap.multiply(new BigDecimal(criticalLimitCriteria)).divide(new BigDecimal(100));
				logger.debug("criticalLimitCriteria = {} ", criticalLimitCriteria);
				logger.debug("warningLimitCriteria = {} ", warningLimitCriteria);
				logger.debug("usedHeap.floatValue() = {} ", usedHeap.floatValue());
				logger.debug("warningLimit.floatValue() = {} ", warningLimit.floatValue());
				logger.debug("criticalLimit.floatValue() = {} ", criticalLimit.floatValue());
				// Critical is tested first. With a 1024 MB maximum, "80%" and "90%" give limits of
				// 819.2 and 921.6 MB, so 950 MB used is CRITICAL, 900 MB is WARNING, and 800 MB is
				// OK.
				if (criticalLimit.floatValue() < usedHeap.floatValue()) {
					state = new PluginStateImpl(ExitCodeEnum.CRITICAL, "Current used heap : " + usedHeapFormat + " > " + maxHeapFormat + " * "
							+ aCriticalLimit);
				} else if (warningLimit.floatValue() < usedHeap.floatValue()) {
					state = new PluginStateImpl(ExitCodeEnum.WARNING, "Current used heap : " + usedHeapFormat + " > " + maxHeapFormat + " * "
							+ aWarningLimit);
				} else {
					// The OK message cites the warning limit, the lower of the two in normal use.
					state = new PluginStateImpl(ExitCodeEnum.OK, "Current used heap : " + usedHeapFormat + " < " + maxHeapFormat + " * "
							+ aWarningLimit);
				}
			} else {
				// Unknown situation
				state = new PluginStateImpl(ExitCodeEnum.UNKNOWN,
						"The format of warning or critical limit is wrong : (" + aWarningLimit + ","
								+ aCriticalLimit + ")");
			}
		}

		return state;
	}

	private static BigDecimal getUsedMemory() {
		long totalHeap = Runtime.getRuntime().totalMemory();
		long freeHeap = Runtime.getRuntime().freeMemory();

		BigDecimal usedHeap = new BigDecimal(totalHeap - freeHeap);

		// Divides bytes by 1048576 to get megabytes. The divisor is a power of two, so
		// BigDecimal.divide always terminates exactly and never throws for a non-terminating
		// result.
		return usedHeap.divide(new BigDecimal(1024 * 1024));
	}

	private static BigDecimal getTotalMemory() {
		// maxMemory is the ceiling the heap may grow to, not the currently committed heap, so
		// percentages are measured against that ceiling.
		long totalHeap = Runtime.getRuntime().maxMemory();
		return new BigDecimal(totalHeap).divide(new BigDecimal(1024 * 1024));
	}
}
