/*
 * Renders one label naming the server health source: IPMI over KCS with its address when IpmiUtil
 * reports KCS ready, otherwise TMHealth2.
 */
package com.velvera.ssm.agent.web;

import com.velvera.ssm.ipmi.IpmiUtil;

import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.markup.html.basic.Label;

/**
 * Web page for the implementation of server health.
 */
public class HealthImplPage extends WebPage {
	private static final long serialVersionUID = 1L;
	
	public HealthImplPage() {
		String impl = "TMHealth2";
		if (IpmiUtil.getKcsReadyConfig()) {
			impl = "IPMI via KCS (" + IpmiUtil.getIPMIAddress() + ")";
		}
		add(new Label("healthImpl", impl));
	}
}
