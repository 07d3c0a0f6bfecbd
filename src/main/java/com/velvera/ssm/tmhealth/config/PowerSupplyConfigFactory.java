/*
 * Collects power supply slave addresses from lines such as "Slave=70,72" in an options file or
 * stream. Addresses are deduplicated and kept in first-seen order, so "Slave=70,72,70" yields
 * [0x70, 0x72].
 */
package com.velvera.ssm.tmhealth.config;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;

public class PowerSupplyConfigFactory {
	
	public static Byte[] getAllPossibleSlaveAddresses(String aSuperDOptFile) throws FileNotFoundException {
		return getAllPossibleSlaveAddresses(new FileInputStream(aSuperDOptFile));
	}

	public static Byte[] getAllPossibleSlaveAddresses(InputStream aSuperDOptIS) {
			
		List<Byte> retSlaves = new LinkedList<>();

		String line = null;
		try (BufferedReader br =
			new BufferedReader(new InputStreamReader(aSuperDOptIS, StandardCharsets.UTF_8))            
		) {		
			while ((line = br.readLine()) != null) {
				line = line.trim();
				// The key must start the trimmed line, and a '#' anywhere on the line drops the
				// whole line.
				if (line.indexOf("Slave=") == 0 && line.indexOf("#") < 0) {
					line = line.substring(6);
					String[] sa = line.split(",");
					
					for (String aSlave: sa) {
						// Entries are parsed as signed hex, so each must fit a signed byte and
						// contain no spaces. "80" or " 72" throws a NumberFormatException out of
						// the method.
						Byte b = Byte.parseByte(aSlave, 16);
						if (retSlaves.contains(b)) {
							continue;
						}
						retSlaves.add(b);
					}						
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("Parse PS Config failure", e);
		}
		return retSlaves.toArray(new Byte[0]);
		
	}	
	
	
}
