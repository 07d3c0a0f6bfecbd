/*
 * Lists keyboards on Linux. getRecords first requires a keyboard line in /proc/ioports, then asks
 * the default factory for the operating-system type. SUSE and RHEL each run a type-specific
 * command whose output goes to executeOnSuse or executeOnRHEL; any other type parses the ioports
 * text with execute. Each parser builds model/device records through combineResult.
 */
package com.velvera.ssm.sysinfo.element.keyboard.impl;

import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.core.ostype.OSTypeEnum;
import com.velvera.ssm.sysinfo.element.operatingsystem.impl.OperatingSystem;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a keyboard under Linux platform.
 * 
 * 
 */
public class LinuxKeyboardInfo extends AbstractKeyboardInfo implements
    ICommandParser
{

    private static Logger logger = LoggerFactory
        .getLogger(LinuxKeyboardInfo.class);

    public String[][] getRecords()
    {
        String[][] result = new String[0][];

        String[] cmd =
            { "/bin/sh", "-c", "cat /proc/ioports | grep keyboard" };
        String strKeyboard = CommandShell.execute(cmd);

        // A missing or empty ioports line ends the lookup with no records, even for the types
        // whose records come from another command.
        if (null == strKeyboard)
        {
            return result;
        }
        if (strKeyboard.equals(""))
        {
            return result;
        }

        // Uses the first operating-system element. If there is none, or it reports no type, the
        // ioports text is parsed directly.
        IElement element = OSPlatform.getDefaultSysInfoFactory().getObject(
            SysInfoNameEnum.os).getFirst();
        OSTypeEnum osType = null;
        if (null != element)
        {
            OperatingSystem os = (OperatingSystem)element;
            osType = os.getType();
        }
        if (null == osType)
        {
            result = execute(strKeyboard);
            return result;
        }

        switch (osType)
        {
        case SUSE:
            result =
                executeOnSuse(CommandShell
                    .execute(new String[]
                    { "/bin/sh", "-c", "hwinfo --keyboard" }));
            break;
        case RHEL:
            result =
                executeOnRHEL(CommandShell
                    .execute(new String[]
                    { "/bin/sh", "-c", "dmesg | grep keyboard" }));
            break;
        default:
            result = execute(strKeyboard);
            break;
        } // end switch

        logger.debug("{} keyboard found.", result.length);

        return result;
    }

    public String[][] executeOnSuse(String aContent)
    {
        List<String[]> result = new LinkedList<String[]>();

        if (null == aContent)
        {
            return result.toArray(new String[result.size()][]);
        }
        // Empty tokens are skipped, so only lines that trim to nothing can end a block.
        StringTokenizer st = new StringTokenizer(aContent, "\n");

        String[] values = null;
        Map<String, String> fields = null;

        String line = "";

        while (st.hasMoreTokens())
        {
            line = st.nextToken();

            // A line containing "10800 Keyboard" opens a block. The loop repeats because the block
            // reader stops with the next header still held in line.
            while (line.indexOf("10800 Keyboard") != -1)
            {
                fields = new HashMap<String, String>();

                // The two lines right after the header are skipped before any "Key: value" pairs
                // are read.
                line = st.nextToken().trim();
                line = st.nextToken().trim();

                // Reads until the input ends, a line trims to empty, or the next header appears.
                // Each line is read before it is tested, so a header line also passes through the
                // colon split once.
                while (st.hasMoreTokens() && line != null && !line.equals("")
                    && line.indexOf("10800 Keyboard") == -1)
                {
                    line = st.nextToken().trim();

                    String[] items = new String[2];
                    if (-1 != line.indexOf(":"))
                    {
                        // only use first colon, ex:
                        // Model: "SUN SUN Type5c USB keyboard/mouse"
                        // items[0] = "Model"
                        // items[1] = ""SUN SUN Type5c USB keyboard/mouse""
                        items[0] = line.substring(0, line.indexOf(":"));
                        items[1] = line.substring(line.indexOf(":") + 1);

                        fields.put(items[0].trim(), items[1].trim());
                    }
                }

                // build keyboard record
                String model = fVal(fields.get("Model")).replace("\"", "");
                // For example, model "X" with device file "/dev/input/event0" gives
                // "X(/dev/input/event0)".
                String device =
                    model + "(" + fVal(fields.get("Device File")) + ")";
                values = new String[]
                { model, device, "" };

                combineResult(result, values);

            } // end while

        } // end while

        return result.toArray(new String[result.size()][]);
    }

    public String[][] executeOnRHEL(String aContent)
    {
        List<String[]> result = new LinkedList<String[]>();

        if (null == aContent)
        {
            return result.toArray(new String[result.size()][]);
        }
        if (-1 == aContent.indexOf(":"))
        {
            return result.toArray(new String[result.size()][]);
        }
        if (-1 == aContent.indexOf(" as "))
        {
            return result.toArray(new String[result.size()][]);
        }

        // Only the first colon and the first " as " are used, so at most one record results. For
        // example, "input: AT Keyboard as /devices/k" yields model "AT Keyboard" and device "AT
        // Keyboard(/devices/k)".
        String model =
            aContent.substring(aContent.indexOf(":") + 1,
                aContent.indexOf(" as ")).trim();
        String device =
            model
                + "("
                + aContent.substring(aContent.indexOf(" as ") + 4).trim()
                + ")";
        String[] values = new String[]
        { model, device, "" };

        combineResult(result, values);

        return result.toArray(new String[result.size()][]);
    }

    public String[][] execute(String aContent)
    {

        List<String[]> result = new LinkedList<String[]>();

        StringTokenizer st = new StringTokenizer(aContent, "\n");

        String strTemp = null;

        Map<String, String> keyboards = new HashMap<String, String>();

        while (st.hasMoreTokens())
        {
            strTemp = st.nextToken();

            Pattern p = Pattern.compile(":");

            // item[1] is the text between the first and second colons. For example, "0060-0060 :
            // keyboard" gives " keyboard", which is trimmed for the record.
            String item[] = p.split(strTemp);

            // The map only holds the key "Name", so a line is dropped only when its name equals
            // the last one added. Repeats that are not adjacent are kept.
            if (!keyboards.containsValue(item[1]))
            {
                keyboards.put("Name", item[1]);

                String[] values = new String[]
                { item[1].trim(), "", "" };

                combineResult(result, values);

            } // end if

        } // end while

        return result.toArray(new String[result.size()][]);
    }

    public String getCommand()
    {
        return "cat /proc/ioports | grep keyboard";
    }

    public String getDescription()
    {
        return "Keyboard parser on Linux(RehHat and Suse) platform";
    }

}
