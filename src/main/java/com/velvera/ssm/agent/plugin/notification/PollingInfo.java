/*
 * Holds the notification settings read from config/polling.properties: mail server and addresses,
 * which outputs are enabled, log file rolling values, the port, and the SNMP trap target with its
 * version 3 credentials. loadProperty reads the file, applies defaults for missing numbers and
 * fills the object through the long constructor, then sets the destination body type separately.
 * NotificationPlugin calls it on every start and restart. The rest is plain getters and setters,
 * and toString prints every value for logging with the passwords masked.
 */
package com.velvera.ssm.agent.plugin.notification;

import com.velvera.ssm.agent.SNMPTrapVersionEnum;
import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.tool.sendtrap.AuthProtocolEnum;
import com.velvera.ssm.tool.sendtrap.PrivProtocolEnum;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

public class PollingInfo
{

	public static String POLLING_MONITOR_ITEM = "Polling_Monitor_Items";
	public static String POLLING_MEMORY_ITEM = "Polling_Memory_Items";
	public static String POLLING_STORAGE_ITEM = "Polling_Storage_Items";
	public static String POLLING_RAID_ITEM = "Polling_Raid_Items";

	/**
	 * Mail settings, filled by loadProperty from the smtp, from, username, password and to keys.
	 */
	private String mSmtpHost = null;
	private String mFrom = null;
	private String mUsername = null;
	private String mPassword = null;
	/**
	 * The boolean flags start true here, but loadProperty passes false for any flag key missing
	 * from the file, since Boolean.parseBoolean returns false for null.
	 */
	private boolean mIsAuthentic = true;
	private String mBody = null;
	private String mHeader = null;
	private String mTitle = null;
	private String mTo = null;
	/**
	 * Set by loadProperty to the time the file was read.
	 */
	private Date mLastCheck = null;
	private boolean mIsMail = true;
	private boolean mIsLog = true;
	private boolean mIsTray = true;
	private boolean mIsTrap = true;

	/**
	 * Log output settings read from the logfile, datepattern, layout and maxfilesize keys; the
	 * maximum size stays as text.
	 */
	private String mLogFile = null;
	private String mDatePattern = null;
	private String mLayout = null;
	/**
	 * loadProperty gives it 5 when no integer is read for maxbackupindex; toString labels it
	 * LogDay.
	 */
	private int mMaxBackupIndex;

	private String mMaxFileSize = null;
	/**
	 * Defaults to 25 in loadProperty when no integer is read for the port key.
	 */
	private int mPort;
	private boolean mIsPolling = true;
	private String mTrapReceiver = null;
	private String mTrapOID = null;

	/**
	 * Left at 0 by loadProperty unless pollinginterval yields an integer.
	 */
	private int mPollingInterval;
	private String mEncryption = null;
	/**
	 * Not a constructor argument; only the setter fills it, which loadProperty calls when
	 * dest_body_type is present.
	 */
	private String mDestBodyType = null;

	private boolean mIsSyslog = true;

	// SNMP V3
	private int mTrapVersion;
	/**
	 * SNMP version 3 credentials; loadProperty leaves each protocol null when its key is missing
	 * or blank.
	 */
	private String mTrapUser = null;
	private AuthProtocolEnum mTrapAuthProtocol = null;
	private PrivProtocolEnum mTrapPrivProtocol = null;
	private String mTrapAuthPwd = null;
	private String mTrapPrivPwd = null;
	private String mEngineID = null;

	public PollingInfo()
	{
	}

	/**
	 * Copies each argument into its field with no checks or defaults. Callers must follow this
	 * parameter order: aBody, aTitle, aHeader come before aTo, and aTrapAuthPwd comes before
	 * aTrapPrivPwd.
	 */
	public PollingInfo(String aSmtpHost, String aFrom, String aUsername, String aPassword,
					   boolean aIsAuthentic,
					   String aBody,
					   String aTitle,
					   String aHeader,
					   String aTo,
					   Date aLastCheck,
					   boolean aIsMail,
					   boolean aIsLog,
					   boolean aIsTrap,
					   boolean aIsTray,
					   boolean aIsSyslog,
					   String aLogFile,
					   String aDatePattern,
					   String aLayout,
					   int aMaxBackupIndex,
					   String aMaxFileSize,
					   int aPort,
					   String aTrapReceiver,
					   String aTrapOID,
					   boolean aIsPolling,
					   int aPollingInterval,
					   String aEncryption,
					   int aTrapVersion,
					   String aTrapUser,
					   AuthProtocolEnum aTrapAuthProtocol,
					   PrivProtocolEnum aTrapPrivProtocol,
					   String aTrapAuthPwd,
					   String aTrapPrivPwd,
					   String aEngineID
	)
	{
		mSmtpHost = aSmtpHost;
		mFrom = aFrom;
		mUsername = aUsername;
		mPassword = aPassword;
		mIsAuthentic = aIsAuthentic;
		mBody = aBody;
		mTitle = aTitle;
		mHeader = aHeader;
		mTo = aTo;
		mLastCheck = aLastCheck;
		mIsMail = aIsMail;
		mIsLog = aIsLog;
		mIsTray = aIsTray;
		mIsSyslog = aIsSyslog;

		mLogFile = aLogFile;
		mIsTrap = aIsTrap;
		mDatePattern = aDatePattern;
		mLayout = aLayout;
		mMaxBackupIndex = aMaxBackupIndex;
		mMaxFileSize = aMaxFileSize;
		mPort = aPort;
		mTrapReceiver = aTrapReceiver;
		mTrapOID = aTrapOID;
		mIsPolling = aIsPolling;
		mPollingInterval = aPollingInterval;
		mEncryption = aEncryption;

		this.mTrapVersion = aTrapVersion;
		this.mTrapUser = aTrapUser;
		this.mTrapAuthProtocol = aTrapAuthProtocol;
		this.mTrapPrivProtocol = aTrapPrivProtocol;
		this.mTrapPrivPwd = aTrapPrivPwd;
		this.mTrapAuthPwd = aTrapAuthPwd;
		this.mEngineID = aEngineID;
	}

	public String getDestBodyType()
	{
		return mDestBodyType;
	}

	public void setDestBodyType(String type)
	{
		mDestBodyType = type;
	}

	public String getSmtpHost()
	{
		return mSmtpHost;
	}

	public void setSmtpHost(String aSmtpHost)
	{
		mSmtpHost = aSmtpHost;
	}

	public String getFrom()
	{
		return mFrom;
	}

	public void setFrom(String aFrom)
	{
		mFrom = aFrom;
	}

	public String getUsername()
	{
		return mUsername;
	}

	public void setUsername(String aUsername)
	{
		mUsername = aUsername;
	}

	public String getPassword()
	{
		return mPassword;
	}

	public void setPassword(String aPassword)
	{
		mPassword = aPassword;
	}

	public boolean isAuthentic()
	{
		return mIsAuthentic;
	}

	public void setIsAuthentic(boolean aIsAuthentic)
	{
		mIsAuthentic = aIsAuthentic;
	}

	public String getBody()
	{
		return mBody;
	}

	public void setBody(String aBody)
	{
		mBody = aBody;
	}

	public String getHeader()
	{
		return mHeader;
	}

	public void setHeader(String aHeader)
	{
		mHeader = aHeader;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle(String aTitle)
	{
		mTitle = aTitle;
	}

	public String getTo()
	{
		return mTo;
	}

	public void setTo(String aTo)
	{
		mTo = aTo;
	}

	public Date getLastCheck()
	{
		return mLastCheck;
	}

	public void setLastCheck(Date aLastCheck)
	{
		mLastCheck = aLastCheck;
	}

	public boolean isMail()
	{
		return mIsMail;
	}

	public void setIsMail(boolean aIsMail)
	{
		mIsMail = aIsMail;
	}

	public boolean isLog()
	{
		return mIsLog;
	}

	public void setIsLog(boolean aIsLog)
	{
		mIsLog = aIsLog;
	}

	public boolean isTrap()
	{
		return mIsTrap;
	}

	public void setIsTrap(boolean aIsTrap)
	{
		mIsTrap = aIsTrap;
	}

	public String getLogFile()
	{
		return mLogFile;
	}

	public void setLogFile(String aLogFile)
	{
		mLogFile = aLogFile;
	}

	public String getDatePattern()
	{
		return mDatePattern;
	}

	public void setDatePattern(String aDatePattern)
	{
		mDatePattern = aDatePattern;
	}

	public String getLayout()
	{
		return mLayout;
	}

	public void setLayout(String aLayout)
	{
		mLayout = aLayout;
	}

	public int getMaxBackupIndex()
	{
		return mMaxBackupIndex;
	}

	public void setMaxBackupIndex(int aMaxBackupIndex)
	{
		mMaxBackupIndex = aMaxBackupIndex;
	}

	public String getMaxFileSize()
	{
		return mMaxFileSize;
	}

	public void setMaxFileSize(String aMaxFileSize)
	{
		mMaxFileSize = aMaxFileSize;
	}

	public int getPort()
	{
		return mPort;
	}

	public void setPort(int aPort)
	{
		mPort = aPort;
	}

	public String getTrapReceiver()
	{
		return mTrapReceiver;
	}

	public void setTrapReceiver(String aTrapReceiver)
	{
		mTrapReceiver = aTrapReceiver;
	}

	public String getTrapOID()
	{
		return mTrapOID;
	}

	public void setTrapOID(String aTrapOID)
	{
		mTrapOID = aTrapOID;
	}

	public boolean isPolling()
	{
		return mIsPolling;
	}

	public void setIsPolling(boolean aIsPolling)
	{
		mIsPolling = aIsPolling;
	}

	public int getPollingInterval()
	{
		return mPollingInterval;
	}

	public void setPollingInterval(int aPollingInterval)
	{
		mPollingInterval = aPollingInterval;
	}

	public String getEncryption()
	{
		return mEncryption;
	}

	public void setEncryption(String aEncryption)
	{
		mEncryption = aEncryption;
	}

	public boolean isTray()
	{
		return mIsTray;
	}

	public void setIsTray(boolean aIsTray)
	{
		mIsTray = aIsTray;
	}

	public boolean isSyslog()
	{
		return mIsSyslog;
	}

	public void setIsSyslog(boolean aIsSyslog)
	{
		mIsSyslog = aIsSyslog;
	}

	public int getTrapVersion()
	{
		return mTrapVersion;
	}

	public void setTrapVersion(int mTrapVersion)
	{
		this.mTrapVersion = mTrapVersion;
	}

	public String getTrapUser()
	{
		return mTrapUser;
	}

	public void setTrapUser(String mTrapUser)
	{
		this.mTrapUser = mTrapUser;
	}

	public AuthProtocolEnum getTrapAuthProtocol()
	{
		return mTrapAuthProtocol;
	}

	public void setTrapAuthProtocol(AuthProtocolEnum mTrapAuthProtocol)
	{
		this.mTrapAuthProtocol = mTrapAuthProtocol;
	}

	public PrivProtocolEnum getTrapPrivProtocol()
	{
		return mTrapPrivProtocol;
	}

	public void setTrapPrivProtocol(PrivProtocolEnum mTrapPrivProtocol)
	{
		this.mTrapPrivProtocol = mTrapPrivProtocol;
	}

	public String getTrapAuthPwd()
	{
		return mTrapAuthPwd;
	}

	public void setTrapAuthPwd(String mTrapAuthPwd)
	{
		this.mTrapAuthPwd = mTrapAuthPwd;
	}

	public String getTrapPrivPwd()
	{
		return mTrapPrivPwd;
	}

	public void setTrapPrivPwd(String mTrapPrivPwd)
	{
		this.mTrapPrivPwd = mTrapPrivPwd;
	}

	public String getTrapEngineID()
	{
		return mEngineID;
	}

	public void setTrapEngineID(String mEngineID)
	{
		this.mEngineID = mEngineID;
	}

	/**
	 * Path relative to the process working directory; NotificationPlugin watches the same file
	 * name for changes.
	 */
	public static String DEFAULT_MAIL_CONFIG = "config/polling.properties";

	/**
	 * Reads the file again on each call and returns a new object, so callers get the current
	 * contents. An IOException from opening or loading the file propagates after the close step
	 * runs.
	 */
	public static PollingInfo loadProperty() throws IOException
	{
		Properties p = null;
		p = new Properties();
		FileInputStream fis = null;
		try {
			
			fis = new FileInputStream(DEFAULT_MAIL_CONFIG);
			
			p.load(fis);
		} finally {
			// Runs whether or not opening or loading failed, so the stream is released before any
			// exception leaves.
			Cleaner.close(fis);
		}
		// A raw get returns null for absent keys, so these strings stay null rather than empty.
		String smtpHost = (String) p.get("smtp");
		String from = (String) p.get("from");
		String username = (String) p.get("username");
		String password = (String) p.get("password");
		String to = (String) p.get("to");

		// Each flag is true only for the text true in any letter case; a missing key gives false.
		boolean isPolling = Boolean.parseBoolean((String) p.get("polling"));
		boolean isLog = Boolean.parseBoolean((String) p.get("log"));
		boolean isMail = Boolean.parseBoolean((String) p.get("mail"));
		boolean isTrap = Boolean.parseBoolean((String) p.get("trap"));
		boolean isTray = Boolean.parseBoolean((String) p.get("tray"));
		boolean isSyslog = Boolean.parseBoolean((String) p.get("syslog"));
		boolean isAuthentic = Boolean.parseBoolean((String) p.get("authentic"));
		String logfile = (String) p.get("logfile");
		Integer temp = null;

		// Defaults used when the matching key gives no integer: port 25, five backups and a
		// polling interval of 0.
		int port = 25;
		int maxBackupIndex = 5;
		int pollingInterval = 0;
		// getProperty also returns null for absent keys; the size is kept as text and not parsed.
		String maxFileSize = p.getProperty("maxfilesize");
		String datepattern = (String) p.get("datepattern");
		String layout = (String) p.get("layout");
		String trapReceiver = (String) p.get("trapreceiver");
		// The trap OID comes from the smHealthNotifications key, not from a key named after the
		// field.
		String trapOID = (String) p.get("smHealthNotifications");

		String encryption = p.getProperty("encryption");
		String tempStr = null;
		int trapversion = 1;
		AuthProtocolEnum trapAuthProtocol = null;
		PrivProtocolEnum trapPrivProtocol = null;
		String trapuser = p.getProperty("trapuser");
		String authprotocolStr = p.getProperty("authprotocol");
		String privprotocolStr = p.getProperty("privprotocol");
		String authpassword = p.getProperty("authpassword");
		String privpassword = p.getProperty("privpassword");
		String trapengineid = p.getProperty("trapengineid");
		// Blank or missing protocol text leaves the enum null, and get is not called.
		if (null != authprotocolStr && !authprotocolStr.trim().isEmpty()) {
			trapAuthProtocol = AuthProtocolEnum.get(authprotocolStr);
		}
		if (null != privprotocolStr && !privprotocolStr.trim().isEmpty()) {
			trapPrivProtocol = PrivProtocolEnum.get(privprotocolStr);
		}

		tempStr = p.getProperty("trapversion");
		// The version is 3 only when the text exactly equals the v3 enum's string, with letter
		// case counting. Any other value, or no value, keeps version 1.
		if (null != tempStr && tempStr.equals(SNMPTrapVersionEnum.v3.toString())) {
			trapversion = 3;
		}
		// Only a non-null result replaces the default, so when StringUtil yields null the port
		// remains 25; the next two blocks follow the same pattern.
		temp = StringUtil.getIntegerValue(p.getProperty("port"));
		if (null != temp) {
			port = temp.intValue();
		}
		temp = StringUtil.getIntegerValue(p.getProperty("maxbackupindex"));
		if (null != temp) {
			maxBackupIndex = temp.intValue();
		}

		temp = StringUtil.getIntegerValue(p.getProperty("pollinginterval"));
		if (null != temp) {
			pollingInterval = temp.intValue();
		}

		// Body, title and header are passed as null and the last check time is set to now; the two
		// trap passwords go in auth then priv order.
		PollingInfo pollingINfo = new PollingInfo(
				smtpHost,
				from,
				username,
				password,
				isAuthentic,
				null,
				null,
				null,
				to,
				new Date(),
				isMail,
				isLog,
				isTrap,
				isTray,
				isSyslog,
				logfile,
				datepattern,
				layout,
				maxBackupIndex,
				maxFileSize,
				port,
				trapReceiver,
				trapOID,
				isPolling,
				pollingInterval,
				encryption,
				trapversion,
				trapuser,
				trapAuthProtocol,
				trapPrivProtocol,
				authpassword,
				privpassword,
				trapengineid);
		// Set only when the key is present, so an absent key leaves the type null.
		String bodyType = p.getProperty("dest_body_type");
		if(bodyType != null)
		{
			pollingINfo.setDestBodyType(bodyType);
		}
		return pollingINfo;
	}

	/**
	 * Writes one tab-separated name and value per line, each preceded by a newline, so the result
	 * starts with a newline. Passwords are printed as asterisks, and a null protocol prints as
	 * empty text.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("\n").append("from").append("\t").append(getFrom());
		sb.append("\n").append("smtp").append("\t").append(getSmtpHost());
		sb.append("\n").append("username").append("\t").append(getUsername());
		sb.append("\n").append("password").append("\t").append("********");
		sb.append("\n").append("isAuthentic").append("\t").append(isAuthentic());
		sb.append("\n").append("to").append("\t").append(getTo());
		sb.append("\n").append("lastcheck").append("\t").append(getLastCheck());
		sb.append("\n").append("isMail").append("\t").append(isMail());
		sb.append("\n").append("isLog").append("\t").append(isLog());
		sb.append("\n").append("isTrap").append("\t").append(isTrap());
		sb.append("\n").append("isTray").append("\t").append(isTray());
		sb.append("\n").append("isSyslog").append("\t").append(isSyslog());

		sb.append("\n").append("LogFile").append("\t").append(getLogFile());
		sb.append("\n").append("DatePattern").append("\t").append(getDatePattern());
		sb.append("\n").append("Layout").append("\t").append(getLayout());
		sb.append("\n").append("LogDay").append("\t").append(getMaxBackupIndex());
		sb.append("\n").append("MaxFileSize").append("\t").append(getMaxFileSize());

		sb.append("\n").append("Port").append("\t").append(getPort());
		sb.append("\n").append("TrapReceiver").append("\t").append(getTrapReceiver());
		sb.append("\n").append("TrapOID").append("\t").append(getTrapOID());

		sb.append("\n").append("Body").append("\t").append(getBody());
		sb.append("\n").append("Title").append("\t").append(getTitle());
		sb.append("\n").append("Header").append("\t").append(getHeader());

		sb.append("\n").append("isPolling").append("\t").append(isPolling());

		sb.append("\n").append("TrapVersion").append("\t").append(getTrapVersion());
		sb.append("\n").append("TrapUser").append("\t").append(getTrapUser());

		if (getTrapAuthProtocol() != null) {
			sb.append("\n").append("TrapAuthProtocol").append("\t").append(getTrapAuthProtocol().toString());
		} else {
			sb.append("\n").append("TrapAuthProtocol").append("\t").append("");
		}
		if (getTrapPrivProtocol() != null) {
			sb.append("\n").append("TrapPrivProtocol").append("\t").append(getTrapPrivProtocol().toString());
		} else {
			sb.append("\n").append("TrapPrivProtocol").append("\t").append("");
		}
		sb.append("\n").append("TrapAuthPwd").append("\t").append("********");
		sb.append("\n").append("TrapPrivPwd").append("\t").append("********");
		sb.append("\n").append("TrapEngineID").append("\t").append(getTrapEngineID());

		return sb.toString();
	}

}
