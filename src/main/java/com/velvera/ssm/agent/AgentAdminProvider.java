/*
 * Carries out administrative requests for the agent and reports each outcome as an IPluginState
 * with an exit code and message. A reload parses the configuration file into the shared
 * SD5ConfigPlatform model and publishes the resulting agent to AgentPlatform. Unloading disposes
 * an active plugin's instance. Restart sends a single request byte to the local action server over
 * a loopback socket, and exit stops the JVM. One eagerly created instance holds the action server
 * port, which must be set before restart is called.
 */
package com.velvera.ssm.agent;

import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.common.net.NetUtils;
import com.velvera.ssm.config.ConfigDefinitionException;
import com.velvera.ssm.config.IConfigFactory;
import com.velvera.ssm.config.agent.SD5ConfigPlatform;
import com.velvera.ssm.config.agent.SSMAgentConfigFactory;
import com.velvera.ssm.config.parser.ConfigParseError;
import com.velvera.ssm.config.parser.ErrorCollector;
import com.velvera.ssm.config.parser.IErrorCollector;
import com.velvera.ssm.model.IModelContext;
import com.velvera.ssm.model.agent.IAgentAdminProvider;
import com.velvera.ssm.model.agent.IAgentObject;
import com.velvera.ssm.model.plugin.IActionObject;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginObject;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentAdminProvider implements IAgentAdminProvider {

    /**
     * Created eagerly; the private constructor makes getDefaultInstance the only access, so every
     * caller shares the same port and folder settings.
     */
    private static AgentAdminProvider mDefault = new AgentAdminProvider();

    /**
     * Holds the int default 0 until setActionServerPort is called; restart reads it on each call.
     */
    private int mActionServerPort;

    private String mUpdateFolder = null;

    public static AgentAdminProvider getDefaultInstance() {
        return mDefault;
    }

    private AgentAdminProvider() {
    }

    private static Logger logger = LoggerFactory.getLogger(AgentAdminProvider.class);

    @Override
    public IPluginState reloadPlugin(String aAgentCfgFileName) {

        // Any collected entry, whatever its level, makes the reload fail with CRITICAL and the
        // printed errors, and the model context is not read.
        IErrorCollector errCollector = new ErrorCollector();
        loadAgentConfiguration(aAgentCfgFileName, errCollector);
        if (errCollector.getErrorList().size() > 0) {
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, errCollector.print());
        }
        // After init, the shared model context holds the parsed objects; the first IAgentObject is
        // taken as the agent, so the configuration must define at least one.
        IModelContext modelContext = SD5ConfigPlatform.get().getModelContext();

        IAgentObject agent = modelContext.getObjects(IAgentObject.class).get(0);
        List<IPluginObject> plugins = modelContext.getObjects(IPluginObject.class);
        List<IActionObject> actions = modelContext.getObjects(IActionObject.class);

        logger.debug("Reloading {} plugins and {} actions.",
                new Object[] {plugins.size(), actions.size()});

        // The revision is stamped before the agent is published, so ClientHandler's _NRPE_CHECK
        // reply reports it through AgentPlatform.
        agent.setVersion(Version.getCurrentRevision());
        AgentPlatform.getDefaultInstance().setAgent(agent);

        // The plugin count comes from the agent's own plugin list, while the action count covers
        // every IActionObject in the model context.
        return new PluginStateImpl(ExitCodeEnum.OK,
                "Reloading " + agent.getPlugins().size() + " plugin(s) and " + actions.size()
                        + " action(s)");
    }

    @Override
    public IPluginState unloadPlugin() {
        return new PluginStateImpl(ExitCodeEnum.WARNING, "Unload action is not supported yet.");
    }

    /**
     * ConfigDefinitionException is turned into an ERROR entry, so the caller sees format errors
     * and parse errors through the same collector.
     */
    private static void loadAgentConfiguration(String aConfigFile, IErrorCollector aErrCollector) {

        try {
            IConfigFactory factory = new SSMAgentConfigFactory(aConfigFile);
            SD5ConfigPlatform.get().init(factory, aErrCollector);

        } catch (ConfigDefinitionException e) {
            aErrCollector.addError("Configuration file format errors : " + e.getMessage(),
                    ConfigParseError.ErrorLevel.ERROR);
        }
    }

    @Override
    public void exit() {
        logger.debug("Agent is terminated");
        // Ends the JVM with status 0 regardless of any running handler threads; this call does not
        // return.
        System.exit(0);
    }

    @Override
    public IPluginState restart(int waitSecs) {

        IPluginState status = null;
        Socket clientSocket = null;
        DataOutputStream out = null;

        logger.debug("Agent actionserver port : {} ", getActionServerPort());
        try {
            InetAddress address = NetUtils.getLoopbackAddress().get();
            logger.debug("Agent Loopback address : {} ", address.toString());
            clientSocket = new Socket(address, getActionServerPort());
            //get output stream to Agent
            out = new DataOutputStream(clientSocket.getOutputStream());

            // restart request code understood by the action server
            out.writeByte(82);
            // Flushed before the finally block closes the stream, so the byte reaches the socket.
            out.flush();

            status = new PluginStateImpl(ExitCodeEnum.OK, "Agent restart message has been sent.");
        } catch (UnknownHostException e) {
            logger.error("Cannot restart Agent : ", e);
            status = new PluginStateImpl(ExitCodeEnum.CRITICAL, "Cannot restart Agent : " + e.toString());
        } catch (IOException e) {
            logger.error("Cannot restart Agent : ", e);
            status = new PluginStateImpl(ExitCodeEnum.CRITICAL, "Cannot restart Agent : " + e.toString());
        } finally {

            // Closing happens in finally, so the socket is released on success and on both failure
            // branches.
            Cleaner.close(out);
            Cleaner.close(clientSocket);
        }
        return status;
    }
    public void setActionServerPort(int aActionServerPort) {
        this.mActionServerPort = aActionServerPort;
    }

    public int getActionServerPort() {
        return mActionServerPort;
    }

    public void setUpdateFolder(String aUpdateFolder) {
        this.mUpdateFolder = aUpdateFolder;
    }

    public String getUpdateFolder() {
        return this.mUpdateFolder;
    }

	@Override
	public IPluginState unloadPlugin(String aPluginKey) {

		// Checks run in order: an agent must exist, the plugin key must resolve, and the plugin
		// must be active; each failure returns CRITICAL.
		IModelContext modelContext = SD5ConfigPlatform.get().getModelContext();
   	 	
   	 	if (0 == modelContext.getObjects(IAgentObject.class).size()) {
   	 	    return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Fails to unload " + aPluginKey + " plugin. Agent object is not available.");
   	 	}
   	 	
        IAgentObject agent = modelContext.getObjects(IAgentObject.class).get(0);   
        if (null == agent.getPlugin(aPluginKey)) {
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Fails to unload " + aPluginKey + " plugin. It's not found.");
        }
        // An inactive plugin is reported as CRITICAL rather than treated as already unloaded.
        if (true == agent.getPlugin(aPluginKey).getActive()) {
        	return unloadActivePlugin(agent.getPlugin(aPluginKey));
        }
		return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Fails to unload " + agent.getPlugin(aPluginKey).getPluginName() + " plugin. It's not an active plug-in.");
	}
	
	@Override
	public IPluginState loadPlugin(String pluginName) {
		
		return null;
	}	

    /**
     * Any exception, including a failed cast of the class instance to IPlugin, becomes CRITICAL.
     * The plugin object's active flag and its place in the agent are left unchanged here.
     */
    private static  IPluginState unloadActivePlugin(IPluginObject pluginObj) {
        
        IPluginState status = null;

        try {
            IPlugin plugin = (IPlugin) pluginObj.getClsInstance();
            plugin.dispose();
            logger.info("Stop active plugins:" + pluginObj.getPluginName());
            status = new PluginStateImpl(ExitCodeEnum.OK, "OK to unload " + pluginObj.getPluginName()+ " plugin.");
        } catch (Exception e) {
            status = new PluginStateImpl(ExitCodeEnum.CRITICAL, "Fails to unload " + pluginObj.getPluginName() + " plugin.");
        }
        return status;
    }
}
