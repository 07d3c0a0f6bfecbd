/*
 * Lazily created singleton that resolves the filesystem directory holding this class, or the jar
 * that contains it, from its code source location.
 */
package com.velvera.ssm.agent.web;

import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class SD5WebPath {
	
	private static SD5WebPath instance;
	
	private SD5WebPath() {
		super();
	}
	
	public static SD5WebPath get() {
		if (instance == null) {
			instance = new SD5WebPath();
		}
		return instance;
	}

	/**
	 * Returns the directory this code was loaded from: the class directory
	 * itself, or the folder containing the jar.
	 */
	public Path fetchPluginPath() {
		try {
			URL url = SD5WebPath.class.getProtectionDomain().getCodeSource().getLocation();
			Path jarPath = Paths.get(url.toURI());
			// When the code runs from an exploded class directory, that directory is returned; for
			// a jar, its parent folder is returned.
			if (Files.isDirectory(jarPath)) {
				return jarPath;
			}
			return jarPath.getParent();
		} catch (URISyntaxException ex) {
			ex.printStackTrace();
		}
		// A location that cannot be converted to a URI yields null.
		return null;
	}
	
	public static Path getPath() {
		return SD5WebPath.get().fetchPluginPath();
	}
	
	/**
	 * Gives the absolute form of the path as a string.
	 */
	public static String getPathString() {
		return SD5WebPath.get().fetchPluginPath().toAbsolutePath().toString();
	}

}
