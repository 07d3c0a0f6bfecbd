/*
 * Writes agent config files into a fresh temporary folder, loads them through the shared
 * SD5ConfigPlatform, and checks how problems are reported. Fatal problems surface as a
 * ConfigDefinitionException whose message names the fault, while problems found after parsing,
 * such as an action naming an unknown plugin, are gathered in the IErrorCollector instead. The
 * happy path checks that cfg_dir includes are read and that actions found under the plugin folder
 * are bound to their plugin with parsed arguments. Each load calls init again on the same platform
 * instance, so the model read after a load is the one that load built.
 */
package com.velvera.ssm.config.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvera.ssm.config.ConfigDefinitionException;
import com.velvera.ssm.config.agent.SD5ConfigPlatform;
import com.velvera.ssm.config.agent.SSMAgentConfigFactory;
import com.velvera.ssm.model.agent.IAgentObject;
import com.velvera.ssm.model.plugin.IActionObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ConfigParserTest {
    /**
     * A minimal valid agent block; %PLUGINS% is replaced by write with the absolute plugins folder
     * of each test's own directory.
     */
    private static final String AGENT = "define agent {\n agent_name a\n plugin_path %PLUGINS%\n acceptor x\n}\n";

    private static Path write(Path aDir, String aName, String aText) throws Exception {
        Path p = aDir.resolve(aName);
        // Parent folders are created first, so nested names such as more/acceptor.cfg or
        // plugins/p/plugin.cfg can be written directly.
        Files.createDirectories(p.getParent());
        Files.write(p, aText.replace("%PLUGINS%", aDir.resolve("plugins").toString()).getBytes(StandardCharsets.UTF_8));
        return p;
    }

    /**
     * Returns the collector for non-fatal errors; fatal definition errors escape as
     * ConfigDefinitionException instead.
     */
    private static IErrorCollector load(Path aCfg) throws Exception {
        IErrorCollector errors = new ErrorCollector();
        SD5ConfigPlatform.get().init(new SSMAgentConfigFactory(aCfg.toString()), errors);
        return errors;
    }

    /**
     * Each case is an agent.cfg body and the text its error message must contain; the '|'
     * delimiter lets messages hold commas and colons.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "define agent {\\n agent_name a\\n plugin_path p\\n                     | line 1: Definition of 'agent' is not closed by '}'",
        "define agent {\\n agent_name a\\n}\\n                                     | Missing required property 'plugin_path' in agent definition",
        "define agent {\\n agent_name a\\n plugin_path p\\n colour red\\n}\\n     | Unknown property 'colour' in agent definition",
        "define host {\\n host_name h\\n}\\n                                       | Unknown object type 'host'",
        "define acceptor {\\n acceptor_name x\\n port 1\\n}\\n                      | Agent config must be set.",
        "cfg_file=missing.cfg\\n                                                    | The value of cfg_file= is not a file",
        "cfg_dir=missing\\n                                                         | The value of cfg_dir= is not a directory",
        "$USER1$=x\\nplugin_path p\\n                                              | Unexpected token or statement 'plugin_path p'",
    })
    void agentCfgErrorsAreReported(String aCfg, String aError) throws Exception {
        Path dir = Files.createTempDirectory("cfg");
        // The CSV values carry literal backslash-n pairs, which become real newlines only here
        // before the file is written.
        ConfigDefinitionException e = assertThrows(ConfigDefinitionException.class,
                () -> load(write(dir, "agent.cfg", aCfg.replace("\\n", "\n"))));
        // The expected text is trimmed because the CSV rows are padded with spaces before the
        // delimiter; contains is used since the message may carry more, such as a file name.
        assertTrue(e.getMessage().contains(aError.trim()), e.getMessage());
    }

    @Test
    void includesAreReadAndActionsBoundToPlugins() throws Exception {
        Path dir = Files.createTempDirectory("cfg");
        // The included file is reached only through cfg_dir=more in agent.cfg, so finding its
        // acceptor below proves the directory include is read.
        write(dir, "more/acceptor.cfg", "# included\ndefine acceptor {\n acceptor_name x\n port 1\n ssl_enabled 0\n}\n");
        // The plugin folder is plugins/p under the same directory, matching plugin_path after the
        // %PLUGINS% replacement.
        write(dir, "plugins/p/plugin.cfg", "define plugin {\n plugin_name p\n class_name C\n}\n"
                + "define action {\n action_name act\n plugin_name p\n args -t $ARG1$ -v\n max_instance 2\n}\n");
        IErrorCollector errors = load(write(dir, "agent.cfg", "cfg_dir=more\n" + AGENT));
        // errors.print() is the failure message, so any collected problem is shown in full.
        assertEquals(0, errors.size(), errors.print());
        IAgentObject agent = SD5ConfigPlatform.get().getModelContext().getObjects(IAgentObject.class).get(0);
        assertEquals(1, agent.getAcceptors().size());
        IActionObject action = agent.getPlugin("p").getAction("act");
        // The args line is split on spaces into three items, and $ARG1$ stays unexpanded at load
        // time.
        assertEquals(java.util.Arrays.asList("-t", "$ARG1$", "-v"), action.getArgs());
        assertEquals(2, action.getMaxInstance());
    }

    @Test
    void actionOfUnknownPluginIsCollected() throws Exception {
        Path dir = Files.createTempDirectory("cfg");
        write(dir, "plugins/p/plugin.cfg", "define plugin {\n plugin_name p\n}\n"
                + "define action {\n action_name act\n plugin_name other\n}\n");
        IErrorCollector errors = load(write(dir, "agent.cfg", AGENT));
        // An action naming an undefined plugin does not abort the load; it is only collected, so
        // the test reads the printed collector.
        assertTrue(errors.print().contains("Action 'act' belongs to plugin 'other' is not defined"), errors.print());
    }
}
