/*
 * Shows system information to users with the ADMIN or USER role by copying every named page
 * parameter into a ValueMap as a string and passing that map to a SystemInfoPanel.
 */
package com.velvera.ssm.agent.web;

import com.velvera.ssm.web.systeminfo.SystemInfoPanel;

import java.util.Iterator;

import org.apache.wicket.authroles.authorization.strategies.role.annotations.AuthorizeInstantiation;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.util.value.ValueMap;

@AuthorizeInstantiation({"ADMIN", "USER"})
public class SystemInfoPage extends AgentTabBasePage
{
    private static final long serialVersionUID = 1L;

    public SystemInfoPage(final PageParameters parameters)
    {
        super(parameters);
        
        ValueMap valueMap = new ValueMap();
        
        // getNamedKeys yields each name once and get(key) returns its first value, so a repeated
        // parameter becomes a single entry.
        Iterator<String> iterator = parameters.getNamedKeys().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = parameters.get(key).toString();
            valueMap.put(key, value);
        }

        add(new SystemInfoPanel("systemInfoPanel", valueMap));
    }

}
