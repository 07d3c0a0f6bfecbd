package com.velvera.ssm.sysinfo.core.impl;

import com.velvera.ssm.sysinfo.core.IWindowsElement;

import com4j.Com4jObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wmi.ClassFactory;
import wmi.ISWbemLocator;
import wmi.ISWbemObject;
import wmi.ISWbemObjectSet;
import wmi.ISWbemProperty;
import wmi.ISWbemServices;

/**
 * this class operates Com4j API to get the WMI information.
 */
public class Com4jElementImpl implements IWindowsElement {

	private static Logger logger = LoggerFactory.getLogger(Com4jElementImpl.class);

	/**
	 * get the result from WMI which will be returned.
	 * @param aFields the user fields.
	 * @param aDisplayFields the user display name.
	 * @param aClassName the Win32_*.
	 * @return the result from user query.
	 */
	public synchronized String[][] getRecords(String[] aFields, String[] aDisplayFields, String aClassName){

		// aFields must be non-empty, because getFieldString strips a trailing comma that would
		// otherwise not exist.
		String fields = getFieldString(aFields);
		String queryString = "select " + fields + " from " + aClassName;
		// A failed connection or query yields null here. getRecords then ends with an empty array
		// instead of throwing.
		ISWbemObjectSet wbemObjectSet = getWbemObjectResultByQueryString(queryString);

		return getRecords(wbemObjectSet, aFields, aDisplayFields);

	}

	/**
	 * get the result from WMI which will be returned.
	 * @param aQueryString the SQL query for getting information.
	 * @param aFields get field which need to be handled.
	 * @param aDisplayFields the user defined fields.
	 * @return the result from user query.
	 */
	public synchronized String[][] getRecords(String aQueryString, String[] aFields, String[] aDisplayFields) {

		return getRecords(getWbemObjectResultByQueryString(aQueryString), aFields, aDisplayFields);
	}

	/**
	 * get wbem object result .
	 * @param aQueryString the SQL query for getting information.
	 * @return WBEM Object i.e. ISWbemObjectSet
	 */
	private ISWbemObjectSet getWbemObjectResultByQueryString(String aQueryString){

		ISWbemServices wbemServices = null;
		ISWbemLocator wbemLocator = null;
		ISWbemObjectSet result = null;
		try {

			wbemLocator = ClassFactory.createSWbemLocator();
			// Connects to the local root\CIMv2 namespace with the current user's credentials,
			// since user and password are empty.
			wbemServices = wbemLocator.connectServer("localhost", "Root\\CIMv2", "", "", "", "", 0, null);
			// Flag 16 is wbemFlagReturnImmediately, so the call returns before all objects are
			// retrieved.
			result = wbemServices.execQuery(aQueryString, "WQL", 16, null);

		}catch (Throwable t) {

			logger.error("com4j error or exception: ", t);
		} finally {

			// Only the services and locator are released here. The returned set is disposed by the
			// caller, getRecords.
			if (null != wbemServices) {
				wbemServices.dispose();
			}

			if (null != wbemLocator) {
				wbemLocator.dispose();
			}
		}

		// This is null when any step failed. The error is logged, not rethrown.
		return result;
	}

	/**
	 * get the result set from Wbem object set.
	 * @param aResult returned from WBEM (i.e. Wbem Object set)
	 * @param aFields selected by users.
	 * @param aDisplayFields the name which will be displayed.
	 * @return the result set(array of array).
	 */
	private synchronized String[][] getRecords(ISWbemObjectSet aResult, String[] aFields, String[] aDisplayFields) {

		List<String[]> recordSet = new ArrayList<String[]>();
		List<String> record = null;
		ISWbemObject   wo = null;

		try {

			for (Com4jObject obj : aResult) {

				try{
					record = new ArrayList<String>();
					wo = obj.queryInterface(ISWbemObject.class);
					// Each row alternates display name and value, e.g. fields {"Name","Size"} and
					// display {"N","S"} give ["N", name, "S", size]. aDisplayFields needs at least
					// aFields.length entries.
					record = getPackedRecord(record, wo, aDisplayFields, aFields);
					recordSet.add(record.toArray(new String[record.size()]));
				}
				finally{
					wo.dispose();
					obj.dispose();
				}
			}

		} catch (Throwable t) {

			logger.error("com4j error or exception: ", t);
		}
		finally {

			// This method owns the object set and always disposes it, whether or not the loop
			// failed.
			if (null != aResult) {
				try {
					aResult.dispose();
				}
				catch (Throwable t) {
					logger.error("ISWbemObjectSet clean up error : ", t);
				}
			}

		}

		return recordSet.toArray(new String[recordSet.size()][]);
	}

	/**
	 * get a record from the ISWbemObject.
	 * @param aFields the name of the fields.
	 * @param aClassName the WMI Class.
	 * @param aNamespace the namespace to connect to.
	 * @return the record.
	 *
	 */
	public synchronized List<String> getValues(String[] aFields, String aClassName, String aNamespace){

		// The field list is built twice, once for the query and once as the comma list of
		// properties to read back.
		String query = "select " + getFieldString(aFields) + " from " + aClassName;
		return invokeCommand(query, aNamespace, getFieldString(aFields));
	}

	/**
	 * get a record from the ISWbemObject.
	 * @param aQueryString the query string.
	 * @param aNamespace the namespace to connect to.
	 * @return the record.
	 *
	 */
	public List<String> getValues(String aQueryString, String aNamespace) {

		// The properties to read are taken from the query text itself, between "select" and
		// "from".
		return invokeCommand(aQueryString, aNamespace, getFields(aQueryString));
	}

	/**
	 * invoke query command.
	 * @param aQueryString the SQL query for getting information.
	 * @param aNamespace for connecting to the server.
	 * @param aFields the name of fields
	 * @return the result from the ExecQuery.
	 */
	private synchronized List<String> invokeCommand(String aQueryString, String aNamespace, String aFields) {

		List<String> record = null;
		ISWbemServices wbemServices = null;
		ISWbemLocator wbemLocator = null;
		ISWbemObjectSet result = null;
		ISWbemObject   wo = null;

		try {

			wbemLocator = ClassFactory.createSWbemLocator();
			wbemServices = wbemLocator.connectServer("localhost", aNamespace, "", "", "", "", 0,null);
			result = wbemServices.execQuery(aQueryString, "WQL", 16, null);

			// record is replaced for every object, so only the last object's values are returned.
			// It stays null if the query fails or yields nothing.
			for (Com4jObject obj : result) {

				try{
					record = new ArrayList<String>();
					wo = obj.queryInterface(ISWbemObject.class);
					String[] fields = aFields.split("[,]");

					for (int i = 0; i < fields.length; i++){

						// for data which can be NULL
						if (null != wo.properties_(fields[i], 0) && null != wo.properties_(fields[i], 0).value()){

							record.add(wo.properties_(fields[i], 0).value().toString().trim());
						} else {

							record.add("");
						}
					}
				}
				finally{
					wo.dispose();
					obj.dispose();
				}
			}

		} catch (Throwable t) {

			logger.error("com4j error or exception: ", t);
		} finally {

			if (null != result) {
				try {
					result.dispose();
				}
				catch (Throwable t) {
					logger.error("ISWbemObjectSet clean up error : ", t);
				}
			}

			if (null != wbemServices) {
				wbemServices.dispose();
			}

			if (null != wbemLocator) {
				wbemLocator.dispose();
			}
		}

		return record;
	}

	/**
	 * get a list of string from the result which returned by a Com4j Object.
	 * @param aRecord the record.
	 * @param aValues the value string.
	 * @param aDisplayFields the name which will be displayed.
	 * @param aFields the name of the fields
	 * @return the record.
	 */
	public List<String> getPackedRecord(List<String> aRecord, List<String> aValues, String[] aDisplayFields, String[] aFields) {

		// A null aValues returns aRecord unchanged. Otherwise aValues and aDisplayFields need at
		// least aFields.length entries.
		if (null == aValues) {
			return aRecord;
		}

		for (int j = 0; j < aFields.length; j++) {

			aRecord.add(aDisplayFields[j]);

			// for data which can be NULL
			if (null != aValues.get(j)) {
				aRecord.add(aValues.get(j).trim());
			} else {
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

		ISWbemServices wbemServices = null;
		ISWbemLocator wbemLocator = null;
		ISWbemObjectSet result = null;
		// Stays empty if the query fails or returns no object.
		byte[] smBiosRawData = new byte[]{};

		try {

			wbemLocator = ClassFactory.createSWbemLocator();
			wbemServices = wbemLocator.connectServer("localhost", "root\\wmi", "", "", "", "", 0, null);
			result = wbemServices.execQuery("select SMBiosData from MSSMBios_RawSMBiosTables", "WQL", 16, null);
			ISWbemObject wo = null;
			for (Iterator iterator = result.iterator(); iterator.hasNext();) {

				Com4jObject obj = (Com4jObject) iterator.next();
				try{
					wo = obj.queryInterface(ISWbemObject.class);
					ISWbemProperty p = wo.properties_("SMBiosData", 0);

					// SMBiosData arrives as boxed Short values. byteValue keeps the low 8 bits, so
					// 200 becomes the Java byte -56 with the same bit pattern.
					Object[] objs = (Object[]) p.value();

					int i = 0;
					smBiosRawData = new byte[objs.length];
					for (Object pobj : objs) {

						smBiosRawData[i] = ((Short) pobj).byteValue();
						i++;
					}
					// Only the first returned object is read.
					break;
				}
				finally{
					if(null != wo){
						wo.dispose();
					}
					if(null != obj){
						obj.dispose();
					}
				}
			}

		} catch (Throwable t) {

			logger.error("com4j error or exception: ", t);
		} finally {

			if (null != result) {
				result.dispose();
			}

			if (null != wbemServices) {
				wbemServices.dispose();
			}

			if (null != wbemLocator) {
				wbemLocator.dispose();
			}
		}

		return  smBiosRawData;
	}

	/**
	 * get a list of string from the result which returned by a Com4j Object.
	 * @param aRecord the record.
	 * @param wo the WBEM object from the ExecQuery.
	 * @param aDisplayFields the name which will be displayed.
	 * @param aFields the name of the fields
	 * @return the record.
	 */
	private List<String> getPackedRecord(List<String> aRecord, ISWbemObject wo, String[] aDisplayFields, String[] aFields) {

		StringBuilder sb = null;

		for (int j = 0; j < aFields.length; j++) {

			aRecord.add(aDisplayFields[j]);
			// for data which can be NULL
			if (null != wo && null != wo.properties_(aFields[j], 0) && null != wo.properties_(aFields[j], 0).value()){

				// Array properties are joined with commas, e.g. [1, 2, 3] gives "1,2,3". The
				// trailing comma is cut at the end, and an empty array gives "".
				if (null != wo.properties_(aFields[j], 0) && wo.properties_(aFields[j], 0).isArray()) {

					sb = new StringBuilder();
					for (int k = 0; k < ((Object[]) wo.properties_(aFields[j], 0).value()).length; k++) {

						if(null != (Object[]) wo.properties_(aFields[j], 0).value()){
							sb.append(((Object[]) wo.properties_(aFields[j], 0).value())[k]);
						}
						else{
							sb.append("");
						}
						sb.append(",");
					}

					if (sb.toString().length() == 0) {
						aRecord.add("");
					} else {
						aRecord.add(sb.toString().substring(0, sb.toString().length() - 1));
					}

				}
				else {

					// Non-array values are stored as their trimmed string form.
					aRecord.add(wo.properties_(aFields[j], 0).value().toString().trim());
				}
			}
			else{
				aRecord.add("");
			}
		}

		return aRecord;
	}

	/**
	 * join the fields into a comma separated string.
	 * @param aFields the fields from the table.
	 * @return a string with the fields separated by commas.
	 */
	private String getFieldString(String[] aFields) {

		StringBuilder sb = new StringBuilder();
		for (String field : aFields) {
			sb.append(field);
			sb.append(",");
		}

		// For {"Name","Size"} this gives "Name,Size". An empty array has no comma to strip, so
		// substring(0, -1) throws.
		return sb.toString().substring(0, sb.toString().length() - 1);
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
		// The first "select" and "from" are found in any case. "select Name,Size from X" and
		// "SELECT Name,Size FROM X" both give "Name,Size".
		String lowerQuery = aQueryString.toLowerCase(Locale.ROOT);
		if (-1 != (start = lowerQuery.indexOf("select")) && -1 != (end = lowerQuery.indexOf("from"))) {

			tmp = aQueryString.substring(start + "select".length(), end);
		}
		result = tmp.trim();

		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see com.velvera.ssm.sysinfo.core.IWindowsElement#getRecords(java.lang.String[], java.lang.String[], java.lang.String, java.lang.String)
	 */
	public String[][] getRecords(String[] aFields, String[] aDisplayFields, String aClassName, String aWhereClause) {

		String fields = getFieldString(aFields);
		// aWhereClause is appended as given, so it must already be valid WQL.
		String queryString = "select " + fields + " from " + aClassName + " where " + aWhereClause;
		ISWbemObjectSet wbemObjectSet = getWbemObjectResultByQueryString(queryString);

		return getRecords(wbemObjectSet, aFields, aDisplayFields);
	}

}
