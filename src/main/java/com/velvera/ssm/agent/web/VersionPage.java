/*
 * Shows the agent version by binding a label to the application's agentVersion property, which is
 * read each time the page renders.
 */
package com.velvera.ssm.agent.web;

import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.PropertyModel;

public class VersionPage extends WebPage
{
    private static final long serialVersionUID = 1L;

    public VersionPage()
    {
        SSMAgentApplication app = (SSMAgentApplication) getApplication();

        add(new Label("agentVersion", new PropertyModel(app, "agentVersion")));
    }
 
}
