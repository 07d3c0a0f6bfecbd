/*
 * Runs SystemInfoPlugin inside the test JVM and reads its JSON summary. Options are parsed with
 * the plugin's own option set and passed in an execution context. The tests check the timezone
 * category picked by -i and the full answer with no option.
 */
package com.velvera.ssm.agent.plugin.systeminfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvera.ssm.model.plugin.internal.PluginExecutionContextImp;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;

import org.apache.commons.cli.DefaultParser;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.Test;

/**
 * The systeminfo plugin, in this process (records that need no dmidecode).
 */
class SystemInfoPluginTest {

    /**
     * Parses aArgs against the plugin's own options, so an option it does not declare fails here
     * in parsing rather than in execute.
     */
    static IPluginState execute(String... aArgs) throws Exception {
        SystemInfoPlugin plugin = new SystemInfoPlugin();
        return plugin.execute(new PluginExecutionContextImp(new DefaultParser().parse(plugin.getOptions(), aArgs)));
    }

    @Test
    void indexAnswersOneCategoryAsJson() throws Exception {
        // -i takes the numeric value of a SysInfoNameEnum entry, not its name.
        IPluginState state = execute("-i", String.valueOf(SysInfoNameEnum.timezone.getValue()));
        assertEquals(ExitCodeEnum.OK, state.getExitCode());
        JSONObject zone = (JSONObject) ((JSONArray) JSONValue.parse(state.getSummary())).get(0);
        // The summary is a JSON array whose first record describes the zone as a GMT offset, e.g.
        // "(GMT+0100)".
        assertTrue(((String) zone.get("Description")).matches("\\(GMT[+-]\\d{4}\\)"), state.getSummary());
        // A non-numeric index is not an error thrown to the caller; it comes back as a CRITICAL
        // state.
        assertEquals(ExitCodeEnum.CRITICAL, execute("-i", "x").getExitCode());
    }

    @Test
    void noOptionAnswersAllCategories() throws Exception {
        // With no option the summary is one JSON object with a key per category (the category's
        // value as a string), so its size equals the number of enum entries.
        JSONObject all = (JSONObject) JSONValue.parse(execute().getSummary());
        assertEquals(SysInfoNameEnum.values().length, all.size());
        JSONArray accounts = (JSONArray) all.get(String.valueOf(SysInfoNameEnum.account.getValue()));
        assertTrue(accounts.stream().anyMatch(a -> "root".equals(((JSONObject) a).get("Name"))));
    }
}
