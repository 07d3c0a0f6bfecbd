package com.velvera.ssm.dao.raid.internal;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.common.io.IFileHandler;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The LSI RAID info cache read and write class.
 */
public class LSIRAIDCacheHandler implements IFileHandler {

	/** The logger. */
	static Logger logger = LoggerFactory.getLogger(LSIRAIDCacheHandler.class);

	/**
	 * Write the string to the cache file.
	 *
	 * @param aObj the Json object
	 * @param fileName the cache file name
	 * @throws UnsupportedOperationException the unsupported operation exception
	 * @see com.velvera.ssm.common.io.IFileHandler#write(java.lang.Object,
	 *      java.lang.String)
	 */
	@Override
	public void write(Object aObj, String fileName) {
		// Only JSON trees are written; the element's toString() is its compact JSON text, which
		// read() parses back.
		if (!(aObj instanceof JsonElement))
			throw new UnsupportedOperationException("Object is not a JsonElement: " + aObj.toString());

		JsonElement obj = (JsonElement) aObj;
		try {
			FileUtil.create(obj.toString(), fileName);
		} catch (IOException e) {
			// A failed write is only logged, so the caller gets no error.
			logger.warn("save lsi raid chace {} fail: {}", fileName, e.getMessage());
		}

	}

	/**
	 * Read the cache file, convert it to Json object.
	 *
	 * @param fileName the file name
	 * @return the Json object
	 * @see com.velvera.ssm.common.io.IFileHandler#read(java.lang.String)
	 */
	@Override
	public Object read(String fileName) {
		File f = new File(fileName);
		String s;
		try {
			s = FileUtil.getContent(f);

			// Anything but a top-level array gives null, and so do a missing file and unparsable
			// text, through the catch below.
			JsonElement elm = new JsonParser().parse(s);
			if (!elm.isJsonArray())
				return null;
			else
				return elm;
		} catch (Exception e) {
			logger.warn("load lsi raid chace {} fail: {}", fileName, e.getMessage());
		}
		return null;
	}

}
