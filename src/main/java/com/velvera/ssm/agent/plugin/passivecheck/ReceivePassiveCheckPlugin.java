/*
 * Command-line plugin that builds a passive check packet from the -h, -s, -r and -o options,
 * validates it, and passes it to each registered listener. An invalid packet returns a WARNING
 * state with the exception text and reaches no listener. A valid packet returns OK after
 * notification. The constructor registers the file listener, and the protected list lets
 * subclasses add more.
 */
package com.velvera.ssm.agent.plugin.passivecheck;

import com.velvera.ssm.model.plugin.IAdminable;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReceivePassiveCheckPlugin implements IPlugin, IAdminable
{
    private static Logger logger =
        LoggerFactory.getLogger(ReceivePassiveCheckPlugin.class);
    protected List<IReceivePassiveCheckListener> mListenerList
        = new ArrayList<IReceivePassiveCheckListener>();

    private String mHostName = null;

    private String mServiceDescription = null;

    private String mExitCode = null;

    private String mOutput = null;

    public ReceivePassiveCheckPlugin()
    {
        mListenerList.add(new ReceivePassiveCheckFileListener());
    }

    /**
     * Fields are only overwritten when their option is present, so an option left out of a later
     * call keeps the value from an earlier call on the same instance.
     */
    public IPluginState execute(IPluginExecutionContext aPEC)
    {
        CommandLine cl = aPEC.getCommandLine();

        if (cl.hasOption('h'))
        {
            mHostName = cl.getOptionValue('h');
        }

        if (cl.hasOption('s'))
        {
            mServiceDescription = cl.getOptionValue('s');
        }

        if (cl.hasOption('r'))
        {
            mExitCode = cl.getOptionValue('r');
        }

        if (cl.hasOption('o'))
        {
            mOutput = cl.getOptionValue('o');
        }

        PassiveCheckPacket packet = new PassiveCheckPacket(mHostName,
            mServiceDescription,
            mExitCode,
            mOutput);

        logger.info("Passive Check Packet = {} ", packet.toString());

        try
        {
            packet.checkValid();
        }
        catch (InvalidPassiveCheckPacketException e)
        {
            // The exception's toString prefixes the class name to the collected error lines.
            return new PluginStateImpl(ExitCodeEnum.WARNING, e.toString());
        }

        notifyListener(packet);

        // OK is returned even when listeners failed, because notifyListener absorbs their
        // exceptions.
        return new PluginStateImpl(ExitCodeEnum.OK,"1 data packet(s) sent to host successfully");
    }

    public Options getOptions()
    {
        Options options = new Options();

        options.addOption("h", "host", true, "Host check data");

        options.addOption("s",
            "svc_description",
            true, "Service check data");

        options.addOption("r", "return_code", true, "Return code");

        options.addOption("o", "output", true, "Plugin output message");

        return options;
    }

    private void notifyListener(PassiveCheckPacket aPacket)
    {
        // A listener that throws is logged and skipped, and the remaining listeners still get the
        // packet in list order.
        for (IReceivePassiveCheckListener aListener : mListenerList)
        {
            try
            {
                aListener.execute(aPacket);
            }
            catch (Exception e)
            {
                logger.error("Listener execution error while receiving passive check!", e);
            }

        }

    }
}
