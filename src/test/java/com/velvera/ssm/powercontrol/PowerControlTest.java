/*
 * Tests power control by running SsmPowerControl in a child JVM and by calling PowerControlPlugin
 * in this JVM, and checks each result by reading the last line of LOG, which the shutdown script
 * under BIN writes. powerControl puts BIN ahead of PATH for its child. The plugin test runs only
 * when BIN already comes first on this JVM's PATH. Assertions follow each call in turn, since each
 * one reads only the newest log line.
 */
package com.velvera.ssm.powercontrol;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.velvera.ssm.agent.plugin.powercontrol.PowerControlPlugin;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.model.plugin.internal.PluginExecutionContextImp;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.powercontrol.internal.SsmPowerControl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.cli.DefaultParser;
import org.junit.jupiter.api.Test;

/**
 * Shutdown, reboot and abort through the shutdown stand-in (target/home/bin), which logs to
 * logs/shutdown.log; the real shutdown is never run.
 */
class PowerControlTest {
	/**
	 * Putting this directory ahead of PATH makes a `shutdown` lookup resolve here before any
	 * system command.
	 */
	static final Path BIN = Paths.get( Consts.SD5_PATH, "bin" );
	static final Path LOG = Paths.get( Consts.SD5_PATH, "logs", "shutdown.log" );

	static String lastLogLine() throws Exception {
		// A missing log yields "", so the endsWith assertions fail with a message instead of
		// throwing.
		List<String> lines = Files.exists( LOG ) ? Files.readAllLines( LOG ) : List.of( "" );
		return lines.get( lines.size() - 1 );
	}

	static int powerControl( String... aArgs ) throws Exception {
		// Four fixed slots (java, -cp, classpath, main class) come first, and the caller's
		// arguments are copied in from index 4.
		String[] cmd = new String[aArgs.length + 4];
		cmd[0] = System.getProperty( "java.home" ) + "/bin/java";
		cmd[1] = "-cp";
		// The java launcher, not a shell, expands this wildcard to every jar in libs under the
		// working directory.
		cmd[2] = "libs" + File.separator + "*";
		cmd[3] = SsmPowerControl.class.getName();
		System.arraycopy( aArgs, 0, cmd, 4, aArgs.length );
		// Output, with stderr merged into it, is discarded because only the exit code is checked,
		// and a discarded stream cannot fill and stall the child.
		ProcessBuilder pb = new ProcessBuilder( cmd ).redirectErrorStream( true ).redirectOutput( ProcessBuilder.Redirect.DISCARD );
		pb.environment().put( "PATH", BIN + File.pathSeparator + System.getenv( "PATH" ) );
		return pb.start().waitFor();
	}

	@Test
	void ssmPowerControlFiresDelaysAndAborts() throws Exception {
		// Type 2 logs a reboot (-r), 3 a halt (-h) and 0 a cancel (-c); a 120 s delay becomes +2
		// minutes, and 30 s is logged as +1.
		assertEquals( 0, powerControl( "-t", "2", "-d", "120" ) );
		assertTrue( lastLogLine().endsWith( "shutdown -r +2" ), lastLogLine() );
		assertEquals( 0, powerControl( "-t", "2", "-d", "30" ) );
		assertTrue( lastLogLine().endsWith( "shutdown -r +1" ), lastLogLine() );
		assertEquals( 0, powerControl( "-t", "3", "-d", "0" ) );
		assertTrue( lastLogLine().endsWith( "shutdown -h now" ), lastLogLine() );
		assertEquals( 0, powerControl( "-t", "0", "-d", "0" ) );
		assertTrue( lastLogLine().endsWith( "shutdown -c" ), lastLogLine() );
		// A non-numeric delay exits with 3, and the last line stays the earlier "-c", so no
		// command ran.
		assertEquals( 3, powerControl( "-t", "2", "-d", "soon" ) );
		assertTrue( lastLogLine().endsWith( "shutdown -c" ) );
	}

	/**
	 * Arguments are parsed against the plugin's own option set, and execute runs in this JVM with
	 * its unchanged environment.
	 */
	static IPluginState plugin( String... aArgs ) throws Exception {
		PowerControlPlugin plugin = new PowerControlPlugin();
		return plugin.execute( new PluginExecutionContextImp( new DefaultParser().parse( plugin.getOptions(), aArgs ) ) );
	}

	@Test
	void pluginFiresShutdownWithDelay() throws Exception {
		// runs shutdown from this JVM's PATH: only when the stand-in comes first on it
		Path first = null;
		// PATH is scanned in order for the first executable shutdown; both sides are normalized
		// absolute paths, so a relative BIN still matches.
		for( String dir : System.getenv( "PATH" ).split( File.pathSeparator ) ) {
			if( Files.isExecutable( Paths.get( dir, "shutdown" ) ) ) {
				first = Paths.get( dir ).toAbsolutePath().normalize();
				break;
			}
		}
		assumeTrue( BIN.toAbsolutePath().normalize().equals( first ), "shutdown stand-in is not first on PATH" );
		// Type 3 with 300 s is expected as a halt at +5 minutes.
		IPluginState state = plugin( "-t", "3", "-d", "300" );
		assertEquals( ExitCodeEnum.OK, state.getExitCode() );
		assertEquals( "The shutdown command is fired.", state.getSummary() );
		// Gives the fired command time to write its log line after execute has returned.
		Thread.sleep( 500 );
		assertTrue( lastLogLine().endsWith( "shutdown -h +5" ), lastLogLine() );
		// Type 7 without -d and a non-numeric delay both end in UNKNOWN, not OK.
		assertEquals( ExitCodeEnum.UNKNOWN, plugin( "-t", "7" ).getExitCode() );
		assertEquals( ExitCodeEnum.UNKNOWN, plugin( "-t", "2", "-d", "later" ).getExitCode() );
	}
}
