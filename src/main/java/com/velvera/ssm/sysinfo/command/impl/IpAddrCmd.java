/*
 * Turns the output of ip addr into a map from device name to NetworkAdapter. parse first cuts the
 * text into one block per interface, keyed by the name on each numbered header line. getAdapterMap
 * then feeds every line of a block to three shared handlers, which fill in the MAC address, the
 * IPv4 address with its prefix length, and the IPv6 addresses. A non-null parse strategy replaces
 * this parsing and receives the arguments given to setArgument.
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.common.MacroUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.element.networkadapter.impl.NetworkAdapter;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IpAddrCmd implements ICommand {

	private static Logger logger = LoggerFactory.getLogger(IpAddrCmd.class);

	private String[] mArgs = new String[0];

	/**
	 * Fits header lines such as "2: eth0: <BROADCAST,UP> mtu 1500"; group 2 is the device name,
	 * here "eth0".
	 */
	private static final String NET_PREFIX = "(\\d+: )(.*)(: <.*)";
	private static final Pattern NET_PREFIX_PATTERN = Pattern.compile(NET_PREFIX);

	/**
	 * Static and shared by every instance; each handler keeps only a compiled Pattern and makes a
	 * fresh Matcher for each line.
	 */
	private static final List<IpAddressDataHandler> NET_DATA_HANDLER = Arrays.asList(new MacDataHandler(),
			new IPV4DataHandler(), new IPV6DataHandler());

	@Override
	public void setArgument(String... aArgs) {
		mArgs = aArgs;
	}

	@Override
	public boolean add(ICommand aCommand) {
		throw new UnhandledException("Not supported.");
	}

	@Override
	public boolean remove(ICommand aCommand) {
		throw new UnhandledException("Not supported.");
	}

	@Override
	public String getCommand() {
		return MacroUtil.replaceArgumentMacros("ip addr", mArgs);
	}

	@Override
	public String execute() {
		String[] snCmd = { "/bin/sh", "-c", getCommand() };
		return CommandShell.execute(snCmd);
	}

	private String fetchDeviceName(String line) {
		Matcher m = NET_PREFIX_PATTERN.matcher(line);
		if (m.find() && m.groupCount() == 3) {
			return m.group(2);
		}
		return null;
	}

	@Override
	public Object parse(String aContent) {
		String[] lines = StringUtil.splitToLines(aContent);
		Map<String, StringBuilder> blocks = new HashMap<>();

		String device = null;
		StringBuilder sb = null;

		for (String line : lines) {
			// matches needs the whole line to fit, so only header lines open a new block. Lines
			// before the first header are dropped because sb is still null, and a repeated device
			// name replaces the earlier block in the map.
			if (line.matches(NET_PREFIX)) {
				sb = new StringBuilder();
				sb.append(line).append('\n');
				device = fetchDeviceName(line);
				if (device == null) {
					logger.warn("Can't find device name of: {}", aContent);
				} else {
					blocks.put(device, sb);
				}
			} else if (sb != null) {
				sb.append(line).append('\n');
			}
		}

		return getAdapterMap(blocks);
	}

	private Map<String, NetworkAdapter> getAdapterMap(Map<String, StringBuilder> aBlocks) {
		Map<String, NetworkAdapter> map = new HashMap<>();

		for (Map.Entry<String, StringBuilder> block : aBlocks.entrySet()) {
			NetworkAdapter nA = new NetworkAdapter();
			String deviceName = block.getKey();

			nA.setName(deviceName);
			// Empty defaults keep these fields non-null when a block has no matching line. One
			// case is loopback, whose link/loopback line the MAC pattern does not match.
			nA.setIpV4Address("");
			nA.setMacAddress("");
			nA.setIpSubnet("");

			String[] blockLines = StringUtil.splitToLines(block.getValue().toString());

			for (String line : blockLines) {
				// Every handler sees every line, so the IPv4 address and subnet come from the last
				// matching inet line, while IPv6 addresses accumulate.
				NET_DATA_HANDLER.forEach(handler -> handler.handle(nA, line));
			}

			map.put(deviceName, nA);
		}

		return map;
	}

	private interface IpAddressDataHandler {
		void handle(NetworkAdapter adapter, String line);
	}

	private static abstract class AbstractIpAddressDataHandler implements IpAddressDataHandler {
		private Pattern mMatchPattern;
		private int mExpectCount;

		public AbstractIpAddressDataHandler(String aPattern, int aExpectCount) {
			mMatchPattern = Pattern.compile(aPattern);
			mExpectCount = aExpectCount;
		}

		@Override
		public void handle(NetworkAdapter adapter, String line) {
			Matcher matcher = mMatchPattern.matcher(line);
			if (!matcher.find()) {
				return;
			}

			if (matcher.groupCount() != mExpectCount) {
				logger.warn("Don't match expect format: {}", line);
				return;
			}

			handleInternal(adapter, matcher);
		}

		protected abstract void handleInternal(NetworkAdapter adapter, Matcher matcher);
	}

	private static class MacDataHandler extends AbstractIpAddressDataHandler {

		public MacDataHandler() {
			super("(.*link/ether )(.*)( brd.*)", 3);
		}

		@Override
		protected void handleInternal(NetworkAdapter adapter, Matcher matcher) {
			adapter.setMacAddress(matcher.group(2));
		}
	}

	private static class IPV4DataHandler extends AbstractIpAddressDataHandler {

		public IPV4DataHandler() {
			super("(.*inet )(.*)(/)(\\d+)( .*)", 5);
		}

		@Override
		protected void handleInternal(NetworkAdapter adapter, Matcher matcher) {
			adapter.setIpV4Address(matcher.group(2));
			adapter.setIpSubnet(matcher.group(4));
		}
	}

	private static class IPV6DataHandler extends AbstractIpAddressDataHandler {

		public IPV6DataHandler() {
			super("(.*inet6 )(.*)(/)(\\d+)( .*)", 5);
		}

		@Override
		protected void handleInternal(NetworkAdapter adapter, Matcher matcher) {
			// Appends to the list the adapter returns and sets it back, so each inet6 line of the
			// block adds one address.
			List<String> ipv6Address = adapter.getIpV6Address();
			ipv6Address.add(matcher.group(2));
			adapter.setIpV6Address(ipv6Address);
		}
	}

	@Override
	public Object parse(String aContent, IParseStrategy aStrategy) {
		if (null == aStrategy) {
			return parse(aContent);
		} else {
			// The strategy gets the command's arguments before it parses the raw content.
			aStrategy.setArgument(mArgs);
			return aStrategy.parse(aContent);
		}
	}
}
