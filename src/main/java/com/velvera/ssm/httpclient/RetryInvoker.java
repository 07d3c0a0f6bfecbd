/*
 * Runs an HTTP call up to a maximum number of attempts, sleeping a fixed interval between them.
 * retry takes a supplier, or a runnable adapted to one, and treats two outcomes as retryable: an
 * HttpResponse with a 5xx status, and an exception that SSMHttpClientExceptionUtils classes as
 * temporarily unavailable. The RetryInfo passed in carries the limits and records the latest
 * failure. logRetryInfo reports that failure, and it is wrapped in the final exception once
 * attempts run out.
 */
package com.velvera.ssm.httpclient;

import com.velvera.ssm.common.ThreadUtil;
import com.velvera.ssm.exception.Errors;
import com.velvera.ssm.exception.InterruptedExceptionHandler;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class RetryInvoker {
    private static Logger logger = LoggerFactory.getLogger(RetryInvoker.class);

    private static final String RESPONSE_WITHOUT_ENTITY_MSG = "Response without entity";

    public static final int DEFAULT_MAX_RETRY_ATTEMPTS = 3;
    public static final long DEFAULT_INTERVAL_MS = 1000L;

    protected RetryInvoker() {
    }

    @FunctionalInterface
    interface RunnableWithException<T extends HttpClientException> {
        void run() throws T;
    }

    /**
     * Adapts a runnable by returning null; null is never an HttpResponse, so only exceptions
     * trigger a retry.
     */
    static <T extends HttpClientException> void retry(RunnableWithException<T> runnable, RequestInfo requestInfo, RetryInfo retryInfo) throws T {
        retry(() -> {
            runnable.run();
            return null;
        }, requestInfo, retryInfo);
    }

    /**
     * Called after currentAttempt has been incremented, so Times shows the attempts already
     * failed: with a maximum of 3, failures of attempts 1 and 2 log Times 1 and 2.
     */
    static void logRetryInfo(RequestInfo requestInfo, int currentAttempt, RetryInfo retryInfo) {
        if (retryInfo.isExceedMaxRetryAttemps(currentAttempt)) {
            // reached the last retry, throws exception without log.
            return;
        }

        logger.warn(
            "HttpRequest {} failed. URI: {}{}, Times: {}, Message: {}",
            requestInfo.getHttpMethod(),
            requestInfo.getBaseURI(),
            requestInfo.getRequestURI(),
            currentAttempt - 1,
            Errors.getRootMessage(retryInfo.getCurrentException()));
    }

    @FunctionalInterface
    interface SupplierWithException<T, U extends HttpClientException> {
        T get() throws U;
    }

    /**
     * Example with 3 attempts and 1000 ms: two temporary failures followed by a success return the
     * result after about 2000 ms of sleep. If the third attempt also throws,
     * isMaximumAttemptsReached(3) is true and that exception is rethrown. A 5xx on the third
     * attempt is not rethrown: the counter passes 3, the loop ends, and IllegalStateException
     * wraps the saved HttpClientException.
     */
    static <T, U extends HttpClientException> T retry(SupplierWithException<T, U> supplier, RequestInfo requestInfo, RetryInfo retryInfo) throws U {
        int currentAttempt = 1;
        do {
            try {
                // Temporarily unavailable failures and 5xx responses are retried after sleeping;
                // any other exception, or one on the last attempt, is rethrown.
                T result = supplier.get();
                if (isHttpRetry(result, retryInfo)) {
                    // sleep and then retry.
                } else {
                    // request success.
                    return result;
                }
            } catch (Exception e) {
                boolean isRetryableException = SSMHttpClientExceptionUtils.isTemporaryUnavailableException(e);
                if (!isRetryableException || retryInfo.isMaximumAttemptsReached(currentAttempt)) {
                    // Unchecked cast: the exception is rethrown as caught, whatever its actual
                    // type.
                    throw (U) e;
                }
                // save exception info, sleep, and then retry.
                retryInfo.setCurrentException(e);
            }

            sleep(retryInfo.getIntervalMs());
            currentAttempt++;
            logRetryInfo(requestInfo, currentAttempt, retryInfo);
        } while (currentAttempt <= retryInfo.getMaxRetryAttempts());

        throw new IllegalStateException(retryInfo.getCurrentException());
    }

    /**
     * For a 5xx, the entity's toString, or a fixed message when there is no entity, becomes the
     * saved exception, so a final failure still reports the response body.
     */
    private static <T> boolean isHttpRetry(T result, RetryInfo retryInfo) {
        if (!(result instanceof HttpResponse)) {
            return false;
        }

        HttpResponse<T> response = (HttpResponse<T>) result;
        if (!retryInfo.isRetryHttpCode(response.getStatus())) {
            return false;
        }
        // save exception info to allow possible retry.
        Optional<T> responseEntity = response.getEntity();
        if (responseEntity.isPresent()) {
            retryInfo.setCurrentException(new HttpClientException(responseEntity.get().toString()));
        } else {
            retryInfo.setCurrentException(new HttpClientException(RESPONSE_WITHOUT_ENTITY_MSG));
        }
        return true;
    }

    private static void sleep(long intervalMs) {
        // Interruption during the pause is handled by ThreadUtil with the RESTORE_FLAG policy
        // rather than thrown here.
        ThreadUtil.sleep(intervalMs, InterruptedExceptionHandler.RESTORE_FLAG);
    }

    /**
     * Holds the limits plus the latest failure; retry writes currentException into it on each
     * retryable failure, so one instance tracks one retry loop.
     */
    static class RetryInfo {
        private int maxRetryAttempts;
        private long intervalMs;
        private Exception currentException;

        static RetryInfo create(int maxRetryAttempts, long intervalMs) {
            RetryInfo retryInfo = new RetryInfo();
            retryInfo.maxRetryAttempts = maxRetryAttempts;
            retryInfo.intervalMs = intervalMs;
            return retryInfo;
        }

        /**
         * True only once the counter has passed the limit, which happens after the last attempt.
         */
        public boolean isExceedMaxRetryAttemps(int currentAttempt) {
            return currentAttempt > maxRetryAttempts;
        }

        /**
         * Exact match, checked before a retryable exception is saved, so the last attempt's
         * exception is rethrown instead of retried.
         */
        public boolean isMaximumAttemptsReached(int currentAttempt) {
            return currentAttempt == maxRetryAttempts;
        }

        public Exception getCurrentException() {
            return currentException;
        }

        public void setCurrentException(Exception currentException) {
            this.currentException = currentException;
        }

        public int getMaxRetryAttempts() {
            return maxRetryAttempts;
        }

        public long getIntervalMs() {
            return intervalMs;
        }

        public boolean isRetryHttpCode(int httpCode) {
            return is5xxHttpCode(httpCode);
        }

        private boolean is5xxHttpCode(int httpCode) {
            return httpCode >= 500 &&
                    httpCode <= 599;
        }
    }
}
