/*
 * Writes lines to an output stream and, when pagination is on, pauses for input after each page;
 * it also asks single-character questions. Both read input through readLine, which reads raw bytes
 * up to a newline. The package-private constructor takes other streams in place of the console.
 */
package com.velvera.ssm.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.List;

/**
 * Prints text on the console, a page at a time when pagination is on (Enter shows the next page,
 * q stops), and reads one-key answers.
 */
public class AutoPrintConsoleReader {

    private static final int PAGE_LINES = 24;

    private final InputStream mIn;
    private final PrintStream mOut;
    private boolean mPagination;

    public AutoPrintConsoleReader() {
        this(System.in, System.out);
    }

    AutoPrintConsoleReader(InputStream aIn, PrintStream aOut) {
        mIn = aIn;
        mOut = aOut;
    }

    public void setPaginationEnabled(boolean aEnabled) {
        mPagination = aEnabled;
    }

    public void printColumns(List<String> aLines) throws IOException {
        int shown = 0;
        for (String line : aLines) {
            // A page holds 23 lines, which leaves the 24th row for --More--. Enter or any answer
            // but q continues, and q or the end of input stops printing. No prompt follows the
            // last line.
            if (mPagination && shown == PAGE_LINES - 1) {
                mOut.print("--More--");
                mOut.flush();
                String answer = readLine();
                if (answer == null || answer.trim().equalsIgnoreCase("q")) {
                    return;
                }
                shown = 0;
            }
            mOut.println(line);
            shown++;
        }
    }

    public void flush() {
        mOut.flush();
    }

    /** Asks until the answer is one of the accepted characters; returns that character. */
    public StringBuffer askForAgreement(String aPrompt, char[] aAccepted) throws IOException {
        while (true) {
            mOut.print(aPrompt);
            mOut.flush();
            String answer = readLine();
            // The end of input gives an empty buffer instead of asking forever.
            if (answer == null) {
                return new StringBuffer();
            }
            answer = answer.trim();
            // Only a one-character answer, after trimming, is checked. "yes" is rejected even when
            // 'y' is accepted, and the prompt repeats.
            if (answer.length() == 1) {
                for (char c : aAccepted) {
                    if (answer.charAt(0) == c) {
                        return new StringBuffer().append(c);
                    }
                }
            }
        }
    }

    private String readLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        // Each byte is cast to a char, so only single-byte text reads correctly. '\r' is dropped
        // so that "\r\n" line ends work.
        while ((c = mIn.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        // Null comes only at the end of input with nothing read. An empty line gives "", and a
        // last line without a newline is still returned.
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }
}
