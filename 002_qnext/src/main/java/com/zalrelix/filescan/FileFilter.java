package com.zalrelix.filescan;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileFilter implements FilenameFilter {
	private Pattern[] patterns = new Pattern[0];
	private boolean recurseDirectories = false;
	
	// patterns are an array of REGULAR EXPRESSIONS
	// this is NOT compatible with the * format (i.e. for every file *.exe, use .*\\.exe)
	protected void setPatterns(String[] patterns_p, boolean recurseDirectories_p) {
		// A pattern that fails to compile is stored as null and skipped in accept(), so the other
		// patterns still apply.
		recurseDirectories = recurseDirectories_p;
		patterns = new Pattern[patterns_p.length];
		for(int i=0; i<patterns_p.length; i++) {
			try {
				patterns[i] = Pattern.compile(patterns_p[i]);
			} catch(Throwable thr) { 
				thr.printStackTrace();
				patterns[i] = null;
			}
		}
	}

	public boolean accept(File dir, String name) {
		// With recursion on, every directory is accepted whatever its name, so the scan can
		// descend into it.
		if(recurseDirectories) {
			if(new File(dir,name).isDirectory()) return true;
		}		
		// With no patterns, or only invalid ones, only directories (under recursion) get through.
		for(int i=0; i<patterns.length; i++) {
			if(patterns[i]==null) continue;
			Matcher matcher = patterns[i].matcher(name);
			if(matcher.matches()) return true;
		}		
		return false;
	}

}
