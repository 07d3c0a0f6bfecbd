/*
 * Keeps flash BIOS history in a plain text file, one entry per line: write appends the object's
 * toString and a newline, creating the file if absent, and read returns every line.
 */
package com.velvera.ssm.dao.bios.internal;

import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.common.io.IFileHandler;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlashBIOSLogHandler implements IFileHandler {
	
	static Logger logger = LoggerFactory.getLogger(FlashBIOSLogHandler.class);
	
	@Override
	public void write(Object aObj, String fileName) {		
		String history = aObj.toString();
		try {
			File file = new File(fileName);
			if (file.exists()) 
				FileUtil.append(file, history + "\n");
			else
				FileUtil.create(history + "\n", fileName);
		} catch (IOException e) {
			logger.warn("save bios log {} fail: {}", fileName, e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object read(String fileName) {
		// Stays null when reading fails, for example for a missing file, so callers get null
		// rather than an empty list.
		List<String> rows = null;
		File f = new File(fileName);
		
		try {
			rows = FileUtils.readLines(f);

		} catch (IOException e) {
			logger.warn("load bios log {} fail: {}", fileName, e.getMessage());
		}
		
		return rows;
	}

}
