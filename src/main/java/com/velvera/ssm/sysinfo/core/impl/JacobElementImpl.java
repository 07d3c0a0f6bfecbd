/*
 * Reads WMI data through Jacob COM automation. WQL is built from field lists, a winmgmts moniker
 * connects to a namespace, ExecQuery runs, and each returned object's properties are converted
 * from Variant to String. getRecords yields one row per object, with display names and values
 * interleaved; getValues yields a flat value list; retrieveRawData reads the raw SMBIOS bytes.
 * Every call opens its own connection and releases it in finally, ending with ComThread.Release,
 * and the class keeps no instance state.
 */
package com.velvera.ssm.sysinfo.core.impl;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.EnumVariant;
import com.jacob.com.SafeArray;
import com.jacob.com.Variant;
import com.velvera.ssm.common.Converter;
import com.velvera.ssm.sysinfo.core.IWindowsElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * implement of the WMI API by using Jacob.
 */
public class JacobElementImpl implements IWindowsElement {

	private static Logger logger = LoggerFactory.getLogger(JacobElementImpl.class);

	@Override
	public String[][] getRecords(String[] aFields, String[] aDisplayFields, String aClassName) {

		// For example, fields {"Name","Size"} and class Win32_DiskDrive give "select Name,Size
		// from Win32_DiskDrive".
		String query = "select " + getFieldString(aFields) + " from " + aClassName;
		return getRecords(query, aFields, aDisplayFields);
	}

	@Override
	public String[][] getRecords(String[] aFields, String[] aDisplayFields, String aClassName, String aWhereClause) {

		// aWhereClause is appended verbatim after " where ".
		String query = "select " + getFieldString(aFields) + " from " + aClassName + " where " + aWhereClause;
		return getRecords(query, aFields, aDisplayFields);
	}

	/* (non-Javadoc)
	 * @see com.velvera.ssm.sysinfo.core.IWindowsElement#getRecords(java.lang.String, java.lang.String[], java.lang.String[])
	 */
	@Override
	public String[][] getRecords(String aQueryString, String[] aFields, String[] aDisplayFields) {
		logger.debug("Enter JacobElementImpl getRecords");

		// Each row has 2 * aFields.length entries. With fields {"Name","Size"} and display names
		// {"Disk","Bytes"}, a row is {"Disk","C:","Bytes","100"}. aDisplayFields must be at least
		// as long as aFields.
		List<String[]> recordSet = new ArrayList<String[]>();
		List<String> record = null;

		String host = "localhost";
		// The Java escapes give the moniker winmgmts:\\localhost\root\CIMV2.
		String connectStr = String.format("winmgmts:\\\\%s\\root\\CIMV2", host);
		ActiveXComponent axWMI = null;
		Variant vCollection = null;
		Dispatch item = null;
		Variant var = null;

		try {

			axWMI = new ActiveXComponent(connectStr);
			vCollection = axWMI.invoke("ExecQuery", new Variant[]{new Variant(aQueryString)});
			EnumVariant enumVariant = new EnumVariant(vCollection.toDispatch());

			while (enumVariant.hasMoreElements()) {

				item = enumVariant.nextElement().toDispatch();
				record = new ArrayList<String>();
				// Properties are read by the names in aFields, not by what the query selected, so
				// the query must select those properties.
				String[] fields = aFields;
				String[] displayName = aDisplayFields;

				for (int i = 0; i < fields.length; i++) {

					record.add(displayName[i]);
					// Trimming lets names padded with spaces still resolve.
					var = Dispatch.call(item, fields[i].trim());

					if (var.isNull()) {
						record.add("");
					} else if (var.getvt() == Variant.VariantInt) {
						record.add(String.valueOf(Converter.intToUnsignedInt(var.getInt())));
					}else if (var.getvt() == Variant.VariantArray + Variant.VariantVariant) {
						SafeArray array = var.toSafeArray();
						record.add(arrayOfStringToString(array));
					}else {
						record.add(var.toString().trim());
					}
				}

				recordSet.add(record.toArray(new String[record.size()]));
			}

		} catch (Throwable t) {
			// Any failure is only logged; the rows collected before it are still returned.
			logger.error("Jacob error or exception: ", t);
		} finally {

            if (null != item) {
            	item.safeRelease();
            }

            if (null != vCollection) {
            	vCollection.safeRelease();
            }

            if (null != axWMI) {
            	axWMI.safeRelease();
            }

            // Runs after all COM objects are released, freeing the calling thread's COM state.
            ComThread.Release();
		}

		logger.debug("Leave JacobElementImpl getRecords");
		return recordSet.toArray(new String[recordSet.size()][]);
	}

	/**
	 * get a record from the Dispatch.
	 * @param aFields is Fields which want to get information.
     * @param aClassName is WMI class which need to  operation.
     * @param aNamespace is NameSpace which need connect to.
	 * @return the record.
	 *
	 */
	public List<String> getValues(String[] aFields, String aClassName, String aNamespace){

		String host = "localhost";
		// aNamespace goes after the host, so "root\\wmi" becomes winmgmts:\\localhost\root\wmi.
		String connectStr = String.format("winmgmts:\\\\%s\\" + aNamespace, host);
		String query = "select " + getFieldString(aFields) + " from " + aClassName;
		return invokeCommand(connectStr, query, getFieldString(aFields));
	}

	@Override
	public List<String> getValues(String aQueryString, String aNamespace) {

		String host = "localhost";
		String connectStr = String.format("winmgmts:\\\\%s\\" + aNamespace, host);
		// The property names are taken from the query text itself, between "select" and "from".
		return invokeCommand(connectStr, aQueryString, getFields(aQueryString));
	}

	private List<String> invokeCommand(String aConnectString, String aQueryString, String aFields) {
		logger.debug("Enter invoke command, info: ConnectString={}, QueryString={}, Fields={}", aConnectString, aQueryString, aFields);

		// record is replaced for each result object, so only the last object's values are
		// returned. It is null when the query yields nothing or fails before the first object.
		List<String> record = null;
		ActiveXComponent axWMI = null;
		Variant vCollection = null;
		Dispatch item = null;
		Variant var = null;

		try {
			axWMI = new ActiveXComponent(aConnectString);
			logger.debug("Before invoke ExecQuery");
			vCollection = axWMI.invoke("ExecQuery", new Variant[]{new Variant(aQueryString)});
			logger.debug("After invoke ExecQuery");
			EnumVariant enumVariant = new EnumVariant(vCollection.toDispatch());

			logger.debug("Before handle enumVariant");
			while (enumVariant.hasMoreElements()) {

				item = enumVariant.nextElement().toDispatch();

				logger.debug("Handle item: {}", item);

				record = new ArrayList<String>();
				// "Name, Size" splits to "Name" and " Size"; the call below trims each name.
				String[] fields = aFields.split("[,]");
				int i=0;
				for (i = 0; i < fields.length; i++) {

					var = Dispatch.call(item, fields[i].trim());

					if (var.isNull()) {
						record.add("");
					} else if (var.getvt() == Variant.VariantInt) {
						record.add(String.valueOf(Converter.intToUnsignedInt(var.getInt())));
					} else if (var.getvt() == Variant.VariantArray + Variant.VariantVariant) {
						SafeArray array = var.toSafeArray();
						record.add(arrayOfStringToString(array));
					} else {
						record.add(var.toString().trim());
					}

				}
			}

			logger.debug("After handle enumVariant");
		} catch (Throwable t) {
			logger.error("Jacob error or exception: ", t);
		} finally {

			if (null != item) {
				logger.debug("release item");
				item.safeRelease();
			}

			if (null != vCollection) {
				logger.debug("release vCollection");
				vCollection.safeRelease();
			}

			if (null != axWMI) {
				logger.debug("release axWMI");
				axWMI.safeRelease();
			}

			logger.debug("release ComThread");
			ComThread.Release();
		}

		logger.debug("Leave invoke command");
		return record;
	}

	@Override
	public List<String> getPackedRecord(List<String> aRecord, List<String> aValues, String[] aDisplayFields, String[] aFields) {

		if (null == aValues) {

			return aRecord;
		}

		// The output interleaves display name and value, for example {"Disk","C:"}. aValues must
		// hold at least aFields.length entries, a null value becomes "", and a null aValues
		// returns aRecord unchanged.
		for (int j = 0; j < aFields.length; j++) {

			aRecord.add(aDisplayFields[j]);

			// for data which can be NULL
			if (null != aValues.get(j)) {

				aRecord.add(aValues.get(j).trim());
			}
			else {

				aRecord.add("");
			}
		}

		return aRecord;
	}

	/**
	 * retrieving Raw SmBios Table by using the security QUERY of 'select SMBiosData from MSSMBios_RawSMBiosTables'
	 * @return byte[]
	 */
	public byte[] retrieveRawData() {

		// The empty array is what callers get back when the query or conversion fails.
		byte[] smBiosRawData = new byte[]{};

		String host = "localhost";
		String connectStr = String.format("winmgmts:\\\\%s\\root\\wmi", host);
		String query = "select SMBiosData from MSSMBios_RawSMBiosTables";
		ActiveXComponent axWMI = null;
		Variant vCollection = null;
		Dispatch item = null;

		try {
			axWMI = new ActiveXComponent(connectStr);
			vCollection = axWMI.invoke("ExecQuery", new Variant[]{new Variant(query)});
			EnumVariant enumVariant = new EnumVariant(vCollection.toDispatch());

			// there is only one result
			item = enumVariant.nextElement().toDispatch();
			// Only the first enumerated object is read, and its SMBiosData SafeArray is copied out
			// as bytes.
			SafeArray bytes = Dispatch.call(item, "SMBiosData").toSafeArray();
			smBiosRawData = bytes.toByteArray();

		} catch (Throwable t) {
			logger.error("Jacob error or exception: ", t);
		} finally {

			if (null != item) {
				item.safeRelease();
			  }

			if (null != vCollection) {
				vCollection.safeRelease();
			}

			if (null != axWMI) {
				axWMI.safeRelease();
			}

			ComThread.Release();
		}

		return smBiosRawData;
	}

	/**
	 * join the fields into a comma separated string.
	 * @param aFields is the field from the table.
	 * @return a string with the fields separated by commas.
	 */
	private String getFieldString(String[] aFields) {

		StringBuilder sb = new StringBuilder();
		for (String field : aFields) {
			sb.append(field);
			sb.append(",");
		}

		// {"A","B"} gives "A,B," and then "A,B". An empty array gives "", which yields "select
		// from X".
		if(sb.toString().length()>0){

			return sb.toString().substring(0, sb.toString().length() - 1);
		}else{

			return "";
		}
	}

	/**
     * get the fields from the query string.
     *
     * @param aQueryString the query string of the SQL.
     * @return the field.
     */
	private String getFields(String aQueryString){

		String result = "";
		if (null == aQueryString) {

			return result;
		}

		String tmp = "";
		int start = -1;
		int end = -1;
		// The search runs on a lowercased copy, but the substring is cut from the original, so
		// field-name case is kept. "SELECT Name,Size FROM X" has start 0 and end 17, so
		// substring(6,17) is " Name,Size " and trims to "Name,Size".
		String lowerQuery = aQueryString.toLowerCase(Locale.ROOT);
		if (-1 != (start = lowerQuery.indexOf("select")) && -1 != (end = lowerQuery.indexOf("from"))) {

			tmp = aQueryString.substring(start + "select".length(), end);
		}

		result = tmp.trim();
		return result;
	}

	/**
	 * join the non-empty strings of the safe array with commas.
	 * @param aSafeArray the safe array
	 * @return the comma separated string.
	 */
	private String arrayOfStringToString(SafeArray aSafeArray){

		StringBuffer sb = new StringBuffer();
		// Both bounds are inclusive, as SafeArray reports them.
		for(int i=aSafeArray.getLBound();i<=aSafeArray.getUBound();i++){
			// Blank elements are skipped, so {"a","","b"} gives "a,b", and an all-blank array
			// gives "".
			if("".equals(aSafeArray.getString(i).trim())){
				continue;
			}

			sb.append(aSafeArray.getString(i));
			sb.append(",");
		}

		if(sb.toString().length()>0){

			return sb.toString().substring(0, sb.toString().length() - 1);
		}else{

			return "";
		}
	}

}
