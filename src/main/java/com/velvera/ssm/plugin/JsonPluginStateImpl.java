/*
 * Hands OK and the JSON text to PluginStateImpl. Each getter parses getSummary() again, so a later
 * setSummary changes what the getters return.
 */
package com.velvera.ssm.plugin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A plugin state whose summary is a JSON object; its "output" and "perfData" members are the
 * output and performance data.
 */
public class JsonPluginStateImpl extends PluginStateImpl {
	private static final long serialVersionUID = 1L;

	public JsonPluginStateImpl(String aJson) {
		super(ExitCodeEnum.OK, aJson);
	}

	@Override
	public String getOutputData() {
		return getMember("output");
	}

	@Override
	public String getPerfData() {
		return getMember("perfData");
	}

	private String getMember(String aName) {
		// A summary that is not a JSON object makes Gson throw here.
		JsonObject notes = JsonParser.parseString(getSummary()).getAsJsonObject();
		JsonElement member = notes.get(aName);
		// A member that is missing or JSON null gives "", so {"output":"up"} yields "" as
		// performance data.
		return null == member || member.isJsonNull() ? "" : member.getAsString();
	}
}
