/*
 * Keeps, in one lazily created instance, passwords of verified NMR files keyed by path and a
 * recent-path list capped at 99; all instance methods are synchronized on it.
 */
package com.solrotra.nmr.common.system;

import java.io.File;

public class NmrHistory {
	
	private static NmrHistory instance = null;
	private java.util.Map<String, String> verifiedNmrFiles = new java.util.HashMap<String, String>();
	private java.util.List<String> recent = new java.util.ArrayList<String>();
	private NmrHistory(){}
	
	public static NmrHistory getInstance()
	{
		if (instance == null)
			instance = new NmrHistory();
		return instance;
	}
	
	public synchronized void addVerifiedNmrFile(String filePath, String password)
	{
		// The platform separator becomes '/', so on Windows D:\data\a.nmr and D:/data/a.nmr share
		// one entry.
		verifiedNmrFiles.put(filePath.replace(File.separator, "/"), password);
	}
	
	public synchronized void removeVerifiedNmrFile(String filePath)
	{
		verifiedNmrFiles.remove(filePath.replace(File.separator, "/"));
	}
	
	public synchronized String getVerfiedNmrFilePassword(String filePath)
	{
		return verifiedNmrFiles.get(filePath.replace(File.separator, "/"));
	}
	
	public synchronized boolean isNmrFileVerified(String filePath)
	{
		return verifiedNmrFiles.containsKey(filePath.replace(File.separator, "/"));
	}
	
	public synchronized void addPath(String path, boolean extrat)
	{
		// True moves the path to the front without duplicates, e.g. [a, b] plus b gives [b, a];
		// false appends even if present.
		if (extrat)
		{
			if (recent.contains(path))
				recent.remove(path);
			recent.add(0, path);
		}
		else{
			recent.add(path);
		}
		
		
		while (recent.size() > 99)
		{
			recent.remove(recent.size() - 1);
		}
	}
	
	public synchronized String getPath(int index)
	{
		// An index past the end gives an empty string instead of throwing.
		if (index >= recent.size())
			return "";
		return recent.get(index);
	}
	
	public synchronized java.util.List<String> getRecentHistory()
	{
		return new java.util.ArrayList<String>(recent);
	}
}
