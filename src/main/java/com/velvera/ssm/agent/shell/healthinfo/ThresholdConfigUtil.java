/*
 * Writes and reads thresholdConfig.csv, a seven-column sensor table of Key, Type, IsMonitored,
 * Name, HighLimit, LowLimit and Reading. For export, dumpBuildinSesnor writes the header and one
 * row per built-in sensor, putting limit values only in the columns each sensor type uses;
 * dumpSesnor appends rows for ItemBeans with the state name as the reading. For import,
 * validFormat reads the file, skips the header and converts each line through
 * convertThreshold2ItemBean. That method enforces the per-type limit rules and throws on the first
 * bad row, reporting the row's 1-based line number.
 */
package com.velvera.ssm.agent.shell.healthinfo;

import static com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum.FAN;
import static com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum.TEMP;
import static com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum.VOLTAGE;
import static org.apache.commons.lang3.StringUtils.isEmpty;
import static org.apache.commons.lang3.StringUtils.isNumeric;

import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.dao.health.ItemBeanUtil;
import com.velvera.ssm.dao.health.vo.ItemBean;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.chip.ThermalTextEnum;
import com.velvera.ssm.tmhealth.monitoritem.IMonitorItemOperator;
import com.velvera.ssm.tmhealth.monitoritem.ITemperatureObject;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class ThresholdConfigUtil {
    /**
     * Header names in column order; the parser reads fields by position 0 to 5 and does not parse
     * Reading.
     */
    private static String [] mMetas = {"Key","Type","IsMonitored","Name","HighLimit","LowLimit","Reading"};
    private static final String ThresholdConfig = "thresholdConfig.csv";

    public static String getOutputFileName() {
        return ThresholdConfig;
    }

	public static StringBuffer dumpBuildinSesnor(List<IMonitorItemOperator> aItems) throws ChipException {
		StringBuffer sbThreshold = new StringBuffer();		
		// Joins the header names with commas and ends the header line with a newline after the
		// last name.
		for (int i = 0; i < mMetas.length; i++) {
			sbThreshold.append(mMetas[i]);
			if (i!=mMetas.length-1) {
				sbThreshold.append(",");
			} else {
				sbThreshold.append("\n");
			}
		}
		for(IMonitorItemOperator item : aItems) {
		    // Sensors that are not built-in are left out of the export entirely.
		    if (!item.getMonitorItemObject().isBuiltinSensor()) {
                continue;
            }
            ItemBean itemBean = ItemBeanUtil.newItemBean(item);

            sbThreshold.append(itemBean.getKey()).append(",");
            if (item.getType() == MonitorItemOperatorEnum.TEMP) {
                ITemperatureObject tempObj =(ITemperatureObject) item;
                if (tempObj.getThermalText().length()!=0) {
                    // A temperature sensor that has thermal text gets its sensor type written plus
                    // 100, for example 5 becomes 105; other temperature sensors get the plain
                    // type.
                    sbThreshold.append(itemBean.getSensorType() + 100).append(",");
                } else {
                    sbThreshold.append(itemBean.getSensorType()).append(",");
                }
            } else {
                sbThreshold.append(itemBean.getSensorType()).append(",");
            }
            sbThreshold.append(itemBean.isMonitored()).append(",");
            sbThreshold.append("\"").append(itemBean.getName()).append("\"").append(",");

            // Limit columns by type: a fan writes only LowLimit, a voltage sensor writes both, a
            // temperature sensor without thermal text writes only HighLimit, and all others leave
            // both empty.
            if (item.getType() == MonitorItemOperatorEnum.FAN) {
                sbThreshold.append("").append(",");
                sbThreshold.append(itemBean.getLowLimit()).append(",");
            } else if (item.getType() == MonitorItemOperatorEnum.VOLTAGE) {
                sbThreshold.append(itemBean.getHighLimit()).append(",");
                sbThreshold.append(itemBean.getLowLimit()).append(",");
            } else if (item.getType() == MonitorItemOperatorEnum.TEMP) {
                ITemperatureObject tempObj = (ITemperatureObject) item;
                if (tempObj.getThermalText().length() != 0) {
                    sbThreshold.append("").append(",");
                    sbThreshold.append("").append(",");
                } else {
                    sbThreshold.append(itemBean.getHighLimit()).append(",");
                    sbThreshold.append("").append(",");
                }
            } else {
                sbThreshold.append("").append(",");
                sbThreshold.append("").append(",");
            }

            if (item.getType() == MonitorItemOperatorEnum.SWITCH) {
				// For a switch, a reading of 0 is written as OK and any other reading as Critical.
				sbThreshold.append((item.getReading() == 0) ? "OK" : "Critical").append("\n");
            }else if (item.getType() == MonitorItemOperatorEnum.VOLTAGE) {
				// A voltage reading is divided by 1000.0 before writing, so 12000 is written as
				// 12.0.
				sbThreshold.append(item.getReading()/1000.0).append("\n");
            }else if (item.getType() == MonitorItemOperatorEnum.TEMP) {
                ITemperatureObject tempObj = (ITemperatureObject) item;
                if (tempObj.getThermalText().length() != 0) {
                    // For thermal-text sensors the reading is looked up in ThermalTextEnum by
                    // value and written as that constant's name.
                    sbThreshold.append(ThermalTextEnum.valueOf(item.getReading()).name()).append("\n");
                }else {
                    sbThreshold.append(item.getReading()).append("\n");
                }
            }else {
				sbThreshold.append(item.getReading()).append("\n");
			}
		}

		return sbThreshold;
	}
	
	/**
	 * Appends every bean to the same buffer and returns it, so the caller can write the header
	 * first and then add these rows.
	 */
	public static StringBuffer dumpSesnor(StringBuffer aSbThreshold,List<ItemBean> aItems) {
		for(ItemBean itemBean : aItems) {
			aSbThreshold = dumpSesnor(aSbThreshold,itemBean);
		}
		return aSbThreshold;
	}
	
	public static StringBuffer dumpSesnor(StringBuffer aSbThreshold,ItemBean aItem) {
		aSbThreshold.append(aItem.getKey()).append(",");  
		aSbThreshold.append(aItem.getSensorType()).append(",");
		aSbThreshold.append(aItem.isMonitored()).append(",");
		aSbThreshold.append("\"").append(aItem.getName()).append("\"").append(",");
		aSbThreshold.append("").append(",");
		aSbThreshold.append("").append(",");
		// These rows leave both limit columns empty, and the Reading column holds the full name of
		// the ExitCodeEnum found for the bean's state.
		String stateStr = ExitCodeEnum.valueOf(aItem.getState()).getFullName();

		aSbThreshold.append(stateStr).append("\n");
		return aSbThreshold;
	}
	
	/**
	 * Returns an empty list for a file that has only a header or no lines. Any bad row throws, so
	 * no beans come back from a file with even one error.
	 */
	public static List<ItemBean> validFormat(File aFile) throws IOException, Exception {
		List<ItemBean> beans = new ArrayList<ItemBean>();
		List<String> rows = FileUtils.readLines(aFile);
		ItemBean bean;
		// Starts at 1 to skip the header; i+1 turns the list index into the 1-based line number,
		// so rows.get(1) is reported as row 2.
		for(int i=1; i<rows.size(); i++) {
			bean = convertThreshold2ItemBean(i+1,rows.get(i));
			beans.add(bean);
		}		
		return beans;
	}
	
	private static ItemBean convertThreshold2ItemBean(int aRowIndex,String aAtts) throws Exception{
		List<String> atts = StringUtil.splitCommand(aAtts, ',');
		// Each row must split into exactly seven fields, with the Reading field counted even
		// though it is not read.
		if (atts.size()!=7) {
			throw new Exception("Missing attribute values in row "+aRowIndex);
		}
        ItemBean bean = new ItemBean();
        String key = atts.get(0 );
        String type = atts.get(1 );
        String isMonitored = atts.get(2 );
        String name = atts.get(3 );
        String highLimit = atts.get(4 );
        String lowLimit = atts.get(5 );

        // set name
        bean.setName(name);
        if (isEmpty(key)){
            throw new Exception("The Key of '" + name + "' cannot allow empty value in row "+aRowIndex);
        }
        bean.setKey(key);
        if (isEmpty(type)){
            throw new Exception("The Type of '" + name + "' cannot allow empty value in row "+aRowIndex);
        }
        // StringUtils.isNumeric accepts only digits, so "-1" and "1.0" are rejected as types.
        if (!isNumeric(type)){
            throw new Exception("The Type of '" + name + "' only allows numeric value in row "+aRowIndex);
        }
        bean.setSensorType(Integer.parseInt(type));
        if (isMonitored.isEmpty()){
            throw new Exception("The IsMonitored of '" + name + "' cannot allow empty value in row "+aRowIndex);
        }
        // Accepts true or false in any letter case, such as "TRUE" or "False"; any other text is
        // rejected.
        if (!isMonitored.matches("([tT][rR][uU][eE]|[fF][aA][lL][sS][eE])")){
            throw new Exception("The IsMonitored of '" + name + "' only allows boolean value in row "+aRowIndex);
        }
        bean.setMonitored(Boolean.parseBoolean(isMonitored.toLowerCase(Locale.ENGLISH)));
        // The numeric sensor type chooses the rule set: fan, voltage and temperature have their
        // own rules, and every other type must leave both limits empty.
        if (bean.getSensorType()==FAN.getValue()) {
            if (!isEmpty(highLimit)) {
                throw new Exception("The HighLimit of '" + name + "' only allows empty value in row "+aRowIndex);
            }
            if (isEmpty(lowLimit)) {
                throw new Exception("The LowLimit of '" + name + "' cannot allow empty values in row "+aRowIndex);
            }
            // The pattern allows an optional sign, up to five integer digits and an optional dot
            // with up to five fraction digits, for example "1500" or "-3.25".
            if (!lowLimit.matches("^[-+]?\\d{0,5}+(\\.{0,1}(\\d{0,5}))?$")) {
                throw new Exception("The LowLimit of '" + name + "' only allows numeric value in row "+aRowIndex);
            }
            double loLimit= Double.parseDouble(lowLimit);
            // A fan low limit must be at least 1, so "0.5" and "0" are rejected.
            if (loLimit < 1) {
                throw new Exception("The LowLimit of '" + name + "' must be at least 1 in row "+aRowIndex);
            }
            bean.setLowLimit(loLimit);
        } else if (bean.getSensorType()==VOLTAGE.getValue()) {
            if (isEmpty(highLimit)) {
                throw new Exception("The HighLimit of '" + name + "' cannot allow empty values in row "+aRowIndex);
            }
            if (!highLimit.matches("^[-+]?\\d{0,5}+(\\.{0,1}(\\d{0,5}))?$")) {
                throw new Exception("The HighLimit of '" + name + "' only allows numeric value in row "+aRowIndex);
            }
            double hiLimit= Double.parseDouble(highLimit);
            bean.setHighLimit(hiLimit);

            if (isEmpty(lowLimit)) {
                throw new Exception("The LowLimit of '" + name + "' cannot allow empty values in row "+aRowIndex);
            }
            if (!lowLimit.matches("^[-+]?\\d{0,5}+(\\.{0,1}(\\d{0,5}))?$")) {
                throw new Exception("The LowLimit of '" + name + "' only allows numeric value in row "+aRowIndex);
            }
            double loLimit= Double.parseDouble(lowLimit);
            bean.setLowLimit(loLimit);
            // Only a low limit above the high limit is rejected, so equal limits such as 12 and 12
            // pass.
            if (loLimit > hiLimit) {
                throw new Exception("The HighLimit of '" + name + "' must be bigger than LowLimit in row "+aRowIndex);
            }
        } else if (bean.getSensorType()==TEMP.getValue()) {
            // The temperature high limit must lie from 1 to 120 inclusive, so 120 passes and 0.5
            // fails, and the LowLimit column must be empty.
            final int maxLimit = 120;
            if (!highLimit.matches("^[-+]?\\d{0,5}+(\\.{0,1}(\\d{0,5}))?$")) {
                throw new Exception("The HighLimit of '" + name + "' only allows numeric value in row "+aRowIndex);
            }

            double hiLimit= Double.parseDouble(highLimit);
            if (hiLimit > maxLimit||hiLimit<1) {
                throw new Exception("The HighLimit of '" + name + "' must be between 0 and "+maxLimit+" in row "+aRowIndex);
            }
            bean.setHighLimit(hiLimit);
            if(!isEmpty(lowLimit)) {
                throw new Exception("The LowLimit of '" + name + "' only allows empty value in row "+aRowIndex);
            }
        } else {
            // All other sensor types take no limits at all.
            if (!isEmpty(highLimit))
            {
                throw new Exception("The HighLimit of '" + name + "' only allows empty value in row "+aRowIndex);
            }
            if (!isEmpty(lowLimit))
            {
                throw new Exception("The LowLimit of '" + name + "' only allows empty value in row "+aRowIndex);
            }
        }
		return bean;
	}
}
