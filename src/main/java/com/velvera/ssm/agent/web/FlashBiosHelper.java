package com.velvera.ssm.agent.web;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlashBiosHelper {
    private static Logger logger = LoggerFactory.getLogger(FlashBiosHelper.class);

    private FlashBiosHelper() { }

    /**
     * remove the string leading with "***************************< and the string end with
     * *******************************************************************************" if the string contains
     * "Manual steps are required"
     * @param src - the source string
     * @return the string that has been filtered.
     */
    static String filterOutput(final String src)
    {
        String startPattern = "***************************<";
        String endPattern = "********************************************************************************";

        // Filtering applies only when this marker is present. Otherwise the input is returned
        // unchanged.
        int startPointOfManualStepMessage = src.indexOf("Manual steps are required");

        if (startPointOfManualStepMessage!=-1)
        {
            // do the following thins to filter
            int s = src.lastIndexOf(startPattern, startPointOfManualStepMessage);
            int e = 0;

            if (s==-1)
            {
                logger.warn("unexpect sum message: {}, ignore to filter output.", src);
                return src;
            }

            // cut one character before startPattern when a '\r' precedes it, otherwise two
            if (src.charAt(s-2)=='\r')
            {
                s--;
            }
            else
            {
                s -= 2;
            }
            // The end pattern is searched after the marker. Text following that pattern is kept.
            e = src.indexOf(endPattern, startPointOfManualStepMessage);
            e += endPattern.length();

            StringBuilder sb = new StringBuilder();
            // Keeps the text before the cut point and after the end pattern, dropping the whole
            // block between them.
            sb.append(src.substring(0, s));
            sb.append(src.substring(e, src.length()));

            return sb.toString();
        }
        return src;
    }
}
