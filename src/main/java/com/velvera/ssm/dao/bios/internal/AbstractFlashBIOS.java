/*
 * Shared base for BIOS flashers: it checks support, runs a backup command and then a flash command
 * as processes under a per-type working folder, and turns exit codes into plugin states. Console
 * text builds up in mConsoleResult, and each running command's summary comes from mFutureTask.
 * Both are combined by getFlashStatusResult, which a polling thread copies into mCache. Subclasses
 * supply the BIOS type and option strings; the type also selects the working folder and the prefix
 * used for exit-code lookup.
 */
package com.velvera.ssm.dao.bios.internal;

import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.DateUtil;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.ThreadUtil;
import com.velvera.ssm.common.io.FileLockHandler;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.dao.bios.AgentConsts;
import com.velvera.ssm.dao.bios.IFlashBIOS;
import com.velvera.ssm.dao.systemInfo.vo.BaseboardBean;
import com.velvera.ssm.dao.systemInfo.vo.ComputerSystemBean;
import com.velvera.ssm.dao.systeminfo.internal.SSMAgentSystemInfoImp;
import com.velvera.ssm.exception.DefaultErrorHandler;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginInvocater;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.tasks.CmdFutureTask;
import com.velvera.ssm.tasks.ICmdStatusListener;
import com.velvera.ssm.tmhealth.HWFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractFlashBIOS implements IFlashBIOS {
	private static Logger logger = LoggerFactory.getLogger( AbstractFlashBIOS.class );
	/**
	 * Sentinel exit code that executeWithTimeout returns on a detected timeout; generateExeResult
	 * checks for it before any enum lookup.
	 */
	protected static int EXITCODE_TIMEOUT = 1000;
	protected static final String BIOS_FILE_FOLDER = Consts.SD5_PATH + "/BIOS/";
	/**
	 * Static, so the first support result is cached for every instance and subclass; null means
	 * not yet computed.
	 */
	protected static volatile Boolean mIsSupport = null;
	protected static final String BIOS_LOGS_FILEPATH = BIOS_FILE_FOLDER + "flashlogs.txt";
	protected SimpleDateFormat sdfBak = new SimpleDateFormat( "yyyyMMdd-HHmmss" );
	protected SimpleDateFormat sdfHistory = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );
	protected SSMAgentSystemInfoImp mSysinfo = new SSMAgentSystemInfoImp();
	protected boolean isDebug = false;
	/**
	 * Passed as the wait limit to both the backup and the flash command.
	 */
	protected int TIMEOUT = 2400;
	/**
	 * Task of the command now running or just finished; executeFlash clears it after copying its
	 * summary.
	 */
	private CmdFutureTask mFutureTask;
	private UpdateFlashStatusThread mUpdateFlashStatusJob;
	private Thread mUpdateFlashStatusThread;
	/**
	 * Accumulates section markers and finished command summaries across backup and flash.
	 */
	protected StringBuffer mConsoleResult = new StringBuffer();
	private List<ICmdStatusListener> mCmdStatusListeners = new ArrayList<ICmdStatusListener>();
	/**
	 * May stay null, in which case the status thread neither updates nor removes anything.
	 */
	protected FlashBIOSCache mCache = null;

	@Override
	public String getFlashStatusResult(){
		//result + cmd stdout/stderr
		StringBuilder sb = new StringBuilder( mConsoleResult );
		if( mFutureTask != null ) {
			sb.append( mFutureTask.getSummary() );
		}
		return sb.toString();
	}
	/**
	 * Call stopUpdateFlashStatusThread later to end the polling loop started here.
	 */
	protected void startUpdateFlashStatusThread(){
		mUpdateFlashStatusJob = new UpdateFlashStatusThread();
		mUpdateFlashStatusThread = new Thread( mUpdateFlashStatusJob );

		mUpdateFlashStatusThread.setUncaughtExceptionHandler( DefaultErrorHandler.get() );
		mUpdateFlashStatusThread.start();
	}


	/**
	 * Blocks until the thread ends, which includes its last poll interval plus the 10-second wait
	 * before removing the cache.
	 */
	protected void stopUpdateFlashStatusThread(){
		if( mUpdateFlashStatusJob != null ){
			mUpdateFlashStatusJob.terminate();

		}
		if( mUpdateFlashStatusThread != null ){
			try {
				mUpdateFlashStatusThread.join();
			} catch (InterruptedException e) {
				logger.warn( "", e );
			}
		}

	}

	/**
	 * Exit 0 maps to OK and any other code to CRITICAL, the timeout sentinel included. For type
	 * "sum", exit 0 gives "sum_00" and "No error."; exit 5 gives "sum_05", has no match, falls
	 * back to SUM_ERROR and becomes "Exit code: 5.".
	 */
	protected IPluginState generateExeResult( int exitcode ){
		IPluginState state = new PluginStateImpl( ExitCodeEnum.OK, "" );
		//convert error code
		String msg = null;
		if ( exitcode!= EXITCODE_TIMEOUT) {
			BIOSExitCodeEnum biosExit = BIOSExitCodeEnum.parseString( convertErrorCode( exitcode ) );
			msg = null == biosExit ? "The exit code ["+exitcode+"] did not define in "+getBIOSType() : biosExit.getMessage();
			if (BIOSExitCodeEnum.SUM_ERROR.equals(biosExit)) {
				msg = String.format(msg, exitcode);
			}
		} else {
			msg = "Execution timed out.";
		}
		state.setSummary(msg);
		//set exit code
		state.setExitCode( exitcode!=0? ExitCodeEnum.CRITICAL : ExitCodeEnum.OK );
		return state;
	}

	/**
	 * Builds a line such as "<now> Flash BIOS x.rom in 42 seconds", then adds ". <msg>" on failure
	 * or " successfully" with either "." or the backup path; sDate is the start time.
	 */
	protected void writeHistoryLog( String fileName, Date sDate, int exitcode, String msg, String bakBios ){
		//append one line to the flash history log
		StringBuilder sbHistory = new StringBuilder();
		sbHistory.append( sdfHistory.format( new Date() ) );
		sbHistory.append( " Flash BIOS ").append( fileName ).append( " in ")
		.append( DateUtil.subtractionSec( sDate, new Date() ) ).append( " seconds" );
		if( exitcode != 0 ) {
			sbHistory.append( ". "+msg );
		}else {
			sbHistory.append( " successfully").append( bakBios==null? "." : " and backup the original BIOS to "+bakBios );
		}
		logger.debug( "history ={}", sbHistory );
		writeHistoryLog( sbHistory.toString() );
	}

	/**
	 * Case-insensitive substring match on the first baseboard returned for ID 1; no baseboards
	 * means false.
	 */
	protected boolean isVelveraManufacturer(){
		List<BaseboardBean> baseboards = mSysinfo.getBaseboardsById( 1 );
		if( !baseboards.isEmpty() ) {
			String manufacturer = baseboards.get( 0 ).getManufacturer();
			if( manufacturer.toLowerCase(Locale.ENGLISH).indexOf( "velvera" ) > -1 ) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isSupported() {
		if( mIsSupport != null ) {
			return mIsSupport.booleanValue();
		}

		// Each early return also caches its result in the static field, so later calls skip these
		// checks.
		if( PlatformUtil.isLinux() ){
			return mIsSupport = false;
		}
		//check manufacturer
		if( !isVelveraManufacturer() ) {
			return mIsSupport = false;
		}

		try {
			String option = getFlashOptStr();
			// A null or empty option string means unsupported; any exception counts as unsupported
			// too.
			return mIsSupport = option != null && !option.isEmpty();
		} catch (Exception e) {
			e.printStackTrace();
			return mIsSupport = false;
		}
	}


	/**
	 * Runs in the per-type folder; listeners get only the marker text, and the result of the
	 * backup is not checked.
	 */
	private void executeBackup( String aBakCmd ){
		String wd = BIOS_FILE_FOLDER+getFlashTypeStr() + "/";
		mConsoleResult.append( ">>>>>  Backup old BIOS >>>>>>\r\n" );
		for( ICmdStatusListener listener : mCmdStatusListeners ){
			listener.onChange( ">>>>>  Backup old BIOS >>>>>>\r\n", ">>>>>  Backup old BIOS >>>>>>\r\n" );
		}

		List<String> backupCmds = appendWorkingDir( aBakCmd, wd );
		ProcessBuilder pbBackup = new ProcessBuilder( backupCmds );
		executeWithTimeout( pbBackup, TIMEOUT, wd );
		if( mFutureTask != null ){
			mConsoleResult.append( mFutureTask.getSummary() ).append( "\r\n" );
		}
	}

	/**
	 * Listeners get the whole console text so far, and the exit code is passed back to the caller.
	 */
	protected int executeFlash( String aFlashCmd ) {
		String wd = BIOS_FILE_FOLDER + getFlashTypeStr() + "/";
		//WORKING DIR, exec file
		List<String> flashCmds = appendWorkingDir(aFlashCmd, wd);

		//append flash command
		mConsoleResult.append( ">>>>>  Flash new BIOS >>>>>>\r\n" );
		for( ICmdStatusListener listener : mCmdStatusListeners ){
			listener.onChange( mConsoleResult.toString(), mConsoleResult.toString() );
		}
		ProcessBuilder pb = new ProcessBuilder( flashCmds );

		//execute flash cmd:parse exit code
		int exitcode = executeWithTimeout( pb, TIMEOUT, wd );

		if( mFutureTask != null ){
			mConsoleResult.append( mFutureTask.getSummary() ).append( "\r\n" );
		}


		logger.info( "executeWithProcessBuilder exit code={}", exitcode );
		// Cleared so getFlashStatusResult does not append this summary again on top of
		// mConsoleResult.
		mFutureTask = null;
		return exitcode;
	}

	/**
	 * The backup always runs first, and the flash runs whatever the backup result.
	 */
	protected int executeWithProcessBuilder( String aBakCmd, String aFlashCmd ){
		//step 1: backup BIOS
		executeBackup( aBakCmd );
		//step 2: Flash BIOS
		return executeFlash( aFlashCmd );
	}


	/**
	 * Only the low byte is kept, as two hex digits: type "SUM" with exit 10 gives "sum_0a".
	 */
	protected String convertErrorCode( int exitCode ){
		String hex = String.format("%02x", 0xFF & exitCode);
		return ( getFlashTypeStr().toLowerCase(Locale.ENGLISH)+"_"+hex).toLowerCase(Locale.ENGLISH);
	}

	@Override
	public List<String> getHistoryLog(){
		FlashBIOSLogHandler biosHandler = new FlashBIOSLogHandler();
		FileLockHandler flHandler = new FileLockHandler( biosHandler, BIOS_LOGS_FILEPATH );
		List<String> rows = ( List<String> )flHandler.read();
		// A null read is turned into an empty list, so callers never get null.
		if( null == rows ) {
			return new ArrayList<String>();
		}
		return rows;
	}

	@Override
	public List<File> getROMOfBIOS() {
	    List<File> files = FileUtil.listFilesRecusively( new File( AgentConsts.BIOS_ROM_FOLDER ), null );
	    return files;
	}

	@Override
	public void writeHistoryLog( String aRaw ){
		FlashBIOSLogHandler biosHandler = new FlashBIOSLogHandler();
		FileLockHandler flHandler = new FileLockHandler( biosHandler, BIOS_LOGS_FILEPATH );
		flHandler.write( aRaw, true );
	}

	/**
	 * True when the system type of computer system 1 contains "64"; assumes that entry exists.
	 */
	protected boolean is64BitOS(){
		List<ComputerSystemBean> systems = mSysinfo.getComputerSystemById( 1 );
		String systemtype = systems.get( 0 ).getSystemType();
		return systemtype.indexOf( "64" ) != -1;
	}

	/**
	 * Prefers the board ID and falls back to the model of computer system 1; the result is
	 * upper-cased.
	 */
	protected String getModelName(){
		String model = HWFactory.getBoardID();
		if( model == null ) {
			List<ComputerSystemBean> systems = mSysinfo.getComputerSystemById( 1 );
			model = systems.get( 0 ).getModel();
		}
		return model.toUpperCase( Locale.ENGLISH );
	}



	public abstract String getBIOSType();

	public abstract String getBIOSOption();

	@Override
	public String getFlashOptStr() {
		return getBIOSOption();
	}
	@Override
	public String getFlashTypeStr() {
		return getBIOSType();
	}
	@Override
	public void setDebug( boolean aEnable ) {
		isDebug = aEnable;
	}

	/**
	 * Runs the command in aDataDirectory and waits up to aTimeout for its state. Only a CRITICAL
	 * state whose summary contains "timeout" (any case) gives EXITCODE_TIMEOUT; otherwise,
	 * including when getValue throws and state stays null, the task's real exit code is used.
	 * mFutureTask is left set so status polling can read it.
	 */
	protected int executeWithTimeout(ProcessBuilder aProcessBuilder, int aTimeout, String aDataDirectory){
		int exitcode;
		IPluginState state = null;
		
		logFlashCommand(aProcessBuilder);
		long init = System.currentTimeMillis();
		aProcessBuilder.directory(new File( aDataDirectory ));
		mFutureTask = PluginInvocater
				.executeAsync( aProcessBuilder, mCmdStatusListeners.toArray( new ICmdStatusListener[0] ) );
		String msg = null;
		
		try {
			state = mFutureTask.getValue( aTimeout );
			msg = state.getSummary();
		} catch (Exception e) {
			msg = e.getMessage();
		}
		
		if ((state != null) && 
			(state.getExitCode() == ExitCodeEnum.CRITICAL) && 
			(msg != null) && 
			(msg.toLowerCase(Locale.ENGLISH).contains("timeout"))) {
			exitcode = EXITCODE_TIMEOUT;
		} else {
			exitcode = mFutureTask.getRealExitCode();
		}
		
		logger.info( " execute cmd result:{}, time elapsed:{}ms",(state!=null?state.getSummary():"null"), System.currentTimeMillis()-init );
		
		return exitcode;
	}

	/**
	 * Logs the command without the token after "-p": ["f.exe","-u","a","-p","x"] logs "f.exe -u a
	 * ".
	 */
	protected void logFlashCommand(ProcessBuilder aProcessBuilder){
		List<String> cmds = aProcessBuilder.command();
		String cmdName = "";
		StringBuilder sb = new StringBuilder(); 
		for (int i=0; i<cmds.size(); i++) {
			if (i == 0) {
				cmdName = cmds.get(i);
			}
			
			//leave out "-p" and the password following it
			if (cmds.get(i).equals("-p")) {
				++i;
			} else {
				sb.append(cmds.get(i) + " ");
			}
		}
		logger.info("cmdName = {}, command = {} ",cmdName, sb);
	}
	
	/**
	 * Splits aParams on spaces and prefixes only the first token with the working folder, then
	 * normalizes its separators; aParams must yield at least one token.
	 */
	static List<String> appendWorkingDir( String aParams, String aWorkingDir ){
		List<String> list = StringUtil.splitCommand( aParams, ' ' );
		//change to full path
		list.set( 0, StringUtil.appendFileSeparator( aWorkingDir ) + list.get( 0 ) );
		list.set( 0, StringUtil.replaceWithPlatformFileSeparator( list.get( 0 ) ) );
		return list;
	}

	/**
	 * Every 5 seconds, while the command runs, posts the current status text to mCache as an
	 * UNKNOWN state; the do-while loop posts at least once.
	 */
	class UpdateFlashStatusThread implements Runnable {
		private boolean mIsTerminated = false;
		private long mInterval = 5000;

		public void terminate(){
			mIsTerminated = true;
		}

		@Override
		public void run() {
			do{
				if( null!=mCache ){
					String result = getFlashStatusResult();
					mCache.setStatus( new PluginStateImpl( ExitCodeEnum.UNKNOWN, result ) );
				}
				ThreadUtil.sleep( mInterval );
			}while( !mIsTerminated );
			//remove cache later
			ThreadUtil.sleep( 1000*10 );
			if( null!=mCache ){
				mCache.remove();
			}
		}
	}


	@Override
	public void addCmdStateListeners(List<ICmdStatusListener> listeners) {
		mCmdStatusListeners.addAll( listeners );
	}


	@Override
	public boolean isRoT(){
		return false;
	}
}
