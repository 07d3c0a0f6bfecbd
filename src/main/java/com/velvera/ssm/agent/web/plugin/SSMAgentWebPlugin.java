/*
 * Runs the agent's built-in web console as a plugin. preload starts the embedded web server with
 * the class loaders of plugins that require this one, gives the web application the execution
 * context and agent, waits for motherboard data and publishes the Spring context on the agent;
 * dispose stops the server. execute answers command-line requests to show or change the console's
 * username and password, which live in an agentweb properties file searched in several places.
 * change_user also updates the application bean in the Spring context that the server start
 * created.
 */
package com.velvera.ssm.agent.web.plugin;

import com.velvera.ssm.agent.web.SD5WebPath;
import com.velvera.ssm.agent.web.SSMAgentApplication;
import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.EncryptorUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.ThreadUtil;
import com.velvera.ssm.dao.health.IModelObj;
import com.velvera.ssm.exception.InternalErrorException;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.model.plugin.IPluginObject;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.tmhealth.model.IMotherboardObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class SSMAgentWebPlugin implements IPlugin
{

    private static Logger logger = LoggerFactory.getLogger(SSMAgentWebPlugin.class);
    /**
     * Kept from the latest preload or execute call; findWebPluginPath needs it for its fallback
     * path.
     */
    private IPluginExecutionContext mPEC = null;

    @Override
    public void dispose()
    {
        SSMAgentWebStart.stopServer();
    }

    @Override
    public IPluginState execute(IPluginExecutionContext aPEC)
    {
        String id = null;
        String pwd = null;
        mPEC = aPEC;
        CommandLine cl = mPEC.getCommandLine();
        // Options are tested in this order, so when several are given only the first match runs;
        // reset_ipmi only reports OK.
        if (cl.hasOption("get_user"))
        {
            return showUsernamePassword();
        }
        else if (cl.hasOption("reset_ipmi"))
        {
            return new PluginStateImpl(ExitCodeEnum.OK, Consts.SD5_WEB + " OK.");
        }
        else if (cl.hasOption("change_user"))
        {
            // The literals $ARG1$ and $ARG2$ mark values left unset; when both are unset nothing
            // is changed or written.
            if (cl.getOptionValue("id").equals("$ARG1$") && cl.getOptionValue("pwd").equals("$ARG2$"))
            {
                return new PluginStateImpl(ExitCodeEnum.OK, "User name and password are not changed.");
            }
            else
            {
                id = cl.getOptionValue("id");
                pwd = cl.getOptionValue("pwd");
                return updateUsernamePassword(id, pwd);
            }
        }
        else
        {
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Required args are not provided.");
        }
    }

    private IPluginState showUsernamePassword()
    {
        Properties prop = loadConfig();
        if (prop.containsKey("username") && prop.containsKey("password"))
        {
            String u = prop.getProperty("username");
            String p = prop.getProperty("password");
            String port = prop.getProperty("port");
            String sslPort = prop.getProperty("sslPort");
            // The password is returned as stored in the file, without decoding, together with both
            // ports; a missing port shows as null.
            return new PluginStateImpl(ExitCodeEnum.OK, "username:" + u + ",password:" + p + ",port:" + port + ",sslPort:" + sslPort);
        }
        else
        {
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Can't find username or password in properties file.");
        }
    }

    /**
     * Partial changes are resolved by calling itself with the missing value taken from the file.
     * For example, id ops with pwd $ARG2$ recurses as ops plus the decoded stored password, then
     * writes both and re-encodes the unchanged password. Nothing is written unless both keys
     * already exist.
     */
    private IPluginState updateUsernamePassword(String aId, String aPassword)
    {
        Properties prop = loadConfig();
        if (prop.containsKey("username") && prop.containsKey("password"))
        {
            // AgentWeb password is not changed.
            if ((!aId.equals("$ARG1$")) && aPassword.equals("$ARG2$"))
            {
                return updateUsernamePassword(aId, EncryptorUtil.decode(prop.getProperty("password")));
            }
            else if (aId.isEmpty() && (!aPassword.equals("$ARG2$")))
            {
                // AgentWeb username is not changed.
                return updateUsernamePassword(prop.getProperty("username"), aPassword);
            }
            else
            {
                FileOutputStream fos = null;
                try
                {
                    // A value still equal to its placeholder leaves that property as loaded.
                    if (!aId.equals("$ARG1$"))
                    {
                        prop.setProperty("username", aId);
                    }
                    if (!aPassword.equals("$ARG2$"))
                    {
                        prop.setProperty("password", EncryptorUtil.encode(aPassword));
                    }
                    // When no config file was found the path is empty, opening fails and the catch
                    // reports CRITICAL, even if the values were read from the classpath copy.
                    fos = new FileOutputStream(getConfigFilePath());
                    prop.store(fos, null);

                    // change user/pwd in memory
                    ApplicationContext springContext = SSMAgentWebStart.getSpringContext();
                    // Done after the store so the running application matches the file; if this
                    // step throws, the file is already rewritten but the result is still CRITICAL.
                    SSMAgentApplication agentWebApp = (SSMAgentApplication)springContext.getBean("ssmAgentWeb");
                    agentWebApp.setConfigProperties(prop);

                    return new PluginStateImpl(ExitCodeEnum.OK, "User or Password successfully changed.");
                }
                catch (Exception ex)
                {
                    logger.error("Store user name/password fail.", ex);
                    return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Can't change User or Password.");
                }
                finally
                {
                    Cleaner.close(fos);
                }
            }
        }
        else
        {
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Can't find username or password in properties file.");
        }
    }

    @Override
    public void preload(IPluginExecutionContext aPEC)
    {
        // Collects the class loaders of every plugin whose required plugin is agent_web and passes
        // them to the server start.
        IPluginObject selfPluginObj = aPEC.getPlugin("agent_web");
        List<ClassLoader> extensionClassLoaders = aPEC
            .getPlugins()
            .stream()
            .filter(p -> p != null)
            .filter(p -> p.getRequire() != null)
            .filter(p -> p.getRequire().equals(selfPluginObj))
            .map(p -> p.getClassLoader())
            .collect(Collectors.toList())
            ;
        
        // The server starts with this plugin's class loader as the thread context loader, so code
        // that loads through the context loader sees this plugin's classes.
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

        
        // Must be set before findWebPluginPath runs, because its fallback reads the agent from it.
        mPEC = aPEC;
        ApplicationContext springContext = SSMAgentWebStart.startServer(findWebPluginPath(), extensionClassLoaders);
        
        IModelObj modelObj = (IModelObj)springContext.getBean("modelObj");
        SSMAgentApplication agentWebApp = (SSMAgentApplication)springContext.getBean("ssmAgentWeb");
        agentWebApp.setPluginExecutionContext(aPEC);
        agentWebApp.setSSMAgent(aPEC.getAgent());
        
        // Blocks for up to about five seconds waiting for motherboard data before the context is
        // published on the agent.
        initMBObj(aPEC, modelObj);
        
        aPEC.getAgent().setData("WebAppContext", springContext);
    }

    /**
     * Polls the agent's MBObj and MBExceptions data ten times, 500 ms apart. The first time an
     * object exists or the exception list is non-empty, both are copied into the model. If neither
     * appears, the model gets a one-element list holding a new exception instead, and MBObj stays
     * unset.
     */
    private void initMBObj(IPluginExecutionContext aPEC, IModelObj aModelObj)
    {
        int max = 10;
        for (int i = 0; i < max; i++)
        {
            @SuppressWarnings("unchecked")
            List<Exception> MBExceptions = (List<Exception>)aPEC.getAgent().getData("MBExceptions");
            IMotherboardObject MBObj = (IMotherboardObject)aPEC.getAgent().getData("MBObj");
            logger.info("init MBOjb.....");
            logger.debug("init MBOjb, MBExceptions={}, MBObj={}", MBExceptions, MBObj);
            if (MBObj != null || MBExceptions.size() > 0)
            {
                aModelObj.setMBObj(MBObj);
                aModelObj.setMBExceptions(MBExceptions);
                return;
            }
            ThreadUtil.sleep(500L);
        }
        logger.error("Can't init MBObj");
        Exception ex = new Exception("Can't init MBObj");
        aModelObj.setMBExceptions(Arrays.asList(ex));
    }

    @Override
    public Options getOptions()
    {
        Options options = new Options();
        options.addOption("get_user", "get_user", false,
            "Fetch user name and password");
        options.addOption("reset_ipmi", "reset_ipmi", false,
            "Reset user and password for health IPMI implementation");
        options.addOption("change_user", "change_user", false,
            "Change user name and password");
        options.addOption("id", "id", true,
            "User name");
        // Short name pwd, long name password; id and pwd take a value, while the three actions are
        // flags.
        options.addOption("pwd", "password", true,
            "User password");

        return options;
    }

    /**
     * Checks the web path's config folder, then config/ and then the working directory, returning
     * the first existing file as an absolute path, or an empty string when none exists.
     */
    private static String getConfigFilePath()
    {
        File f = SD5WebPath.getPath().resolve("config/agentweb.properties").toFile();
        if (f.exists())
        {
            return f.getAbsolutePath();
        }
        f = new File("config/agentweb.properties");
        if (f.exists())
        {
            return f.getAbsolutePath();
        }
        f = new File("agentweb.properties");
        if (f.exists())
        {
            return f.getAbsolutePath();
        }
        return "";
    }

    private Properties loadConfig()
    {
        Properties prop = new Properties();
        String path = getConfigFilePath();
        System.out.println(path);
        Resource res = new FileSystemResource(path);
        // Falls back to agentweb.properties on the classpath; loading fails only when that is
        // missing too, and any read error is wrapped in InternalErrorException.
        if (!res.exists())

        {
            res = new ClassPathResource("agentweb.properties");
        }
        if (!res.exists())
        {
            throw new InternalErrorException("Can't find properties: " + getConfigFilePath());
        }
        try
        {
            prop.load(res.getInputStream());
        }
        catch (FileNotFoundException e)
        {
            throw new InternalErrorException(e);
        }
        catch (IOException e)
        {
            throw new InternalErrorException(e);
        }

        return prop;
    }

    private String findWebPluginPath()
    {
        try
        {
            // Uses the folder that holds this class's code source, such as the directory
            // containing the plugin jar.
            Path path = Paths.get(this.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
            Path folder = path.getParent();
            if ((folder != null) && Files.exists(folder))
            {
                return folder.toAbsolutePath().toString();
            }
        }
        catch (URISyntaxException ex)
        {
            logger.error("", ex);
        }

        // Reached when the URI is malformed or the folder is missing; it relies on mPEC having
        // been set.
        return StringUtil.appendFileName(mPEC.getAgent().getPluginPath(), "builtin/web/");
    }
}
