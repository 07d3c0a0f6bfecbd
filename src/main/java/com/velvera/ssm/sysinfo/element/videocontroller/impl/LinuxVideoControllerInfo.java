/*
 * Describes VGA controllers on Linux by parsing lspci output filtered to lines containing VGA, one
 * record per line. Each 16-column record carries the controller class name, the full device text,
 * a processor name with any trailing parenthesised part removed, and in the last column a video
 * mode string built from the X server log. The color depth and virtual size log lines are grepped
 * once each and kept in the inherited content provider under VIDEO_DEPTH and VIDEO_SIZE.
 * getVideoModeDescription then parses them into a resolution and a color count.
 */
package com.velvera.ssm.sysinfo.element.videocontroller.impl;

import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxVideoControllerInfo extends AbstractVideoControllerInfo
        implements ICommandParser
{
    /**
     * Content-provider key for the cached "Virtual size is" log lines.
     */
    private static final String VIDEO_SIZE = "VideoSize";

    /**
     * Content-provider key for the cached ": Depth" log lines.
     */
    private static final String VIDEO_DEPTH = "VideoDepth";

    private static Logger logger = LoggerFactory
                                         .getLogger(LinuxVideoControllerInfo.class);

    public LinuxVideoControllerInfo()
    {
    }

    public String[][] getRecords()
    {
        String[][] result = new String[0][];
        String[] cmd =
        { "/bin/sh", "-c", "lspci | grep VGA" };

        String strVideoCtrl = CommandShell.execute(cmd);

        // No lspci output means an empty array, not null.
        if (null == strVideoCtrl || strVideoCtrl.equals(""))
        {
            return result;
        }

        result = execute(strVideoCtrl);

        return result;

    }

    @Override
    public String[][] execute(String aContent)
    {

        List<String[]> result = new LinkedList<String[]>();

        // Input that is blank or has no colon anywhere gives an empty result.
        if (null == aContent || aContent.trim().equals("")
                || -1 == aContent.indexOf(":"))
        {
            return returnResult(result);
        }

        // Each output line becomes one record. For the example line, the slot prefix is dropped
        // here; name becomes "VGA compatible controller", device becomes "Foo Bar (rev 01)", and
        // processor becomes "Foo Bar".
        for (String line : aContent.split("\n"))
        {
        // Lines without a colon are skipped one by one, and parsing continues.
        if (-1 == line.indexOf(":"))
            continue;
        // Reassigning aContent does not affect the loop, because the split array was already built
        // from the original text.
        aContent = line.trim().substring(line.trim().indexOf(" ") + 1);
        String name = aContent.substring(0, aContent.indexOf(":")).trim();
        String device = aContent.substring(aContent.indexOf(name)
                + name.length() + 1).trim();
        // With no "(" in the device text, processor is the whole device string.
        String processor = -1 == device.lastIndexOf("(") ? device : device
                .substring(0, device.lastIndexOf("(")).trim();

        // Only columns 0, 1, 3 and 15 are filled. The video mode description is recomputed for
        // every line.
        String[] values =
        { name, device, "", processor, "", "", "", "", "", "", "", "", "", "",
                "", getVideoModeDescription() };

        combineResult(result, values);
        }

        logger.debug("{} video controller found.", result.size());

        return returnResult(result);

    }

    /**
     * Returns the token that follows the sequence "Virtual size is" in the cached log text; for
     * example, "Virtual size is 1024x768 (pitch 1024)" gives "1024x768". With no match, the cached
     * text itself is returned. A null cached value throws inside the try and ends as "".
     */
    private String getVideoModeSize()
    {
        String strResolution = "";

        try
        {
            strResolution = (String) getContentProvider(VIDEO_SIZE);

            StringTokenizer st = new StringTokenizer(strResolution);

            while (st.hasMoreTokens())
            {
                String strTemp = st.nextToken().trim();

                if (strTemp.compareTo("Virtual") == 0)
                    if (st.nextToken().compareTo("size") == 0)
                        if (st.nextToken().compareTo("is") == 0)
                            strResolution = st.nextToken();
            }
        }
        catch (Exception e)
        {

        }

        return null == strResolution ? "" : strResolution;
    }

    /**
     * Splits the cached log text on spaces and commas and returns the token after "Depth"; for
     * example, "Depth 24, framebuffer bpp 32" gives "24". Any exception is swallowed, and a null
     * cached value is returned as null.
     */
    private String getVideoModeDepth()
    {
        String strColorDepth = "";

        try
        {

            strColorDepth = (String) getContentProvider(VIDEO_DEPTH);

            StringTokenizer st = new StringTokenizer(strColorDepth, " ,");

            while (st.hasMoreTokens())
            {
                String strTemp = st.nextToken().trim();

                if (strTemp.compareTo("Depth") == 0)
                    if (strTemp.compareTo("Depth moves") != 0)
                        strColorDepth = st.nextToken();
            }
        }
        catch (Exception e)
        {

        }

        return strColorDepth;
    }

    private void setVideoContents()
    {
        // Each grep runs only while its key has no stored value. The shell reads the XFree86 log
        // if it exists, otherwise the Xorg log.
        if (null == getContentProvider(VIDEO_DEPTH))
        {
            String[] cmd =
            {
                    "/bin/sh",
                    "-c",
                    "if [ -f /var/log/XFree86.0.log ] ; then grep \": Depth\" /var/log/XFree86.0.log ; "
                            + "elif [ -f /var/log/Xorg.0.log ] ; then grep \": Depth\" /var/log/Xorg.0.log ; fi" };

            addContentProvider(VIDEO_DEPTH, CommandShell.execute(cmd));
        }
        if (null == getContentProvider(VIDEO_SIZE))
        {
            String[] cmd =
            {
                    "/bin/sh",
                    "-c",
                    "if [ -f /var/log/XFree86.0.log ] ; then grep \"Virtual size is\" /var/log/XFree86.0.log ; "
                            + "elif [ -f /var/log/Xorg.0.log ] ; then grep \"Virtual size is\" /var/log/Xorg.0.log ; fi" };

            addContentProvider(VIDEO_SIZE, CommandShell.execute(cmd));
        }
    }

    private String getVideoModeDescription()
    {
        String description = "";

        setVideoContents();

        String strResolution = getVideoModeSize();
        String strColorDepth = getVideoModeDepth();

        logger.debug("getVideoModeSize():\"" + strResolution + "\".");
        logger.debug("getVideoModeDepth():\"" + strColorDepth + "\".");

        try
        {
            // The depth becomes a color count as a double. "24" gives "1.6777216E7" and "8" gives
            // "256.0". A null or non-numeric depth throws NumberFormatException and becomes
            // "unknown".
            strColorDepth = (Math.pow(2, (Integer.parseInt(strColorDepth)))) + "";
        }
        catch (NumberFormatException ex)
        {
            logger.debug("Regard color depth as unknown.");
            strColorDepth = "unknown";
        }

        // The color part is never empty here, so only an empty resolution leaves the description
        // empty. Example: "1024x768x 1.6777216E7 colors".
        if (!strResolution.equals("") && !strColorDepth.equals(""))
        {
            description = strResolution + "x " + strColorDepth + " colors";
        }

        return description;
    }

    @Override
    public String getCommand()
    {

        // Same pipeline that getRecords runs.
        return "lspci | grep VGA";
    }

    @Override
    public String getDescription()
    {

        return "VideoController parser on Linux(RehHat and Suse) platform";
    }
}
