/*
 * Decides whether a PersistentFile passes a file-table filter, using the type and text fields
 * inherited from FileTableFilter. One branch treats the text as a case-insensitive regular
 * expression found anywhere in the name. If that expression does not compile, it falls back to a
 * plain substring test. The other branch lets folders through and tests names against one of five
 * fixed, case-insensitive extension patterns, and a type with no pattern accepts every file. The
 * patterns are compiled once, when the class loads, and are shared by all instances.
 */
package qnext.external.services.file.common.gui.tableview;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import qnext.external.services.file.common.io.PersistentFile;

public class FileTypeFilter extends FileTableFilter
{
	//----------------------------------------------------------------------------------------------------------------------
	
	private static String audioRegex = 	"(?u).*\\.wav|.*\\.mp3|.*\\.mp2|.*\\.aac|.*\\.au|.*\\.aiff|.*\\.ra|.*\\.mod|" +
																			".*\\.mpa|.*\\.pcm|.*\\.rmi|.*\\.wma|.*\\.ogg|.*\\.ac3|.*\\.mp1|.*\\.mp4|" +
																			".*\\.cmf|.*\\.xpl|.*\\.mid|.*\\.midi|.*\\.cda|.*\\.kar|.*\\.miz|.*\\.mdz|" +
																			".*\\.mid|.*\\.nst|.*\\.stm|.*\\.stz|.*\\.s3m|.*\\.s3z|.*\\.it|.*\\.xm|" +
																			".*\\.zmz|.*\\.mtm|.*\\.ult|.*\\.far|.*\\.amf|.*\\.okt|.*\\.ptm|.*\\.apl|" +
																			".*\\.m4a|.*\\.voc|.*\\.snd|.*\\.aif|.*\\.m3u|.*\\.pls|.*\\.wpl";
	
	private static Pattern audioPattern = Pattern.compile( audioRegex, Pattern.CASE_INSENSITIVE);
	
	//----------------------------------------------------------------------------------------------------------------------
	
	private static String imageRegex = 	"(?u).*\\.jpg|.*\\.jpeg|.*\\.tiff|.*\\.tif|.*\\.bmp|.*\\.gif|.*\\.pict|" +
																			".*\\.png|.*\\.mng|.*\\.psd|.*\\.pcd|.*\\.jfif|.*\\.wmf|" +
																			".*\\.tga|.*\\.cr2|.*\\.crw|.*\\.dcr|.*\\.emf|.*\\.eps|" +
																			".*\\.fpx|.*\\.icl|.*\\.icn|.*\\.ico|.*\\.ppm|.*\\.mrw|" +
																			".*\\.nef|.*\\.pbm|.*\\.pcx|.*\\.pef|.*\\.pgm|.*\\.pic|" +
																			".*\\.pct|.*\\.pix|.*\\.psp|.*\\.raf|.*\\.ras|.*\\.raw|" +
																			".*\\.sgi|.*\\.srf|.*\\.wbm|.*\\.x3f|.*\\.xbm|.*\\.xpm";
	
	private static Pattern imagePattern = Pattern.compile( imageRegex, Pattern.CASE_INSENSITIVE);
	
	//----------------------------------------------------------------------------------------------------------------------
	
	private static String videoRegex = 	"(?u).*\\.mpg|.*\\.mpeg|.*\\.asf|.*\\.mov|.*\\.rm|.*\\.divx|.*\\.avi|.*\\.qt|" +
																			".*\\.ram|.*\\.movie|.*\\.rmi|.*\\.xvid|.*\\.wmv|.*\\.ogm|" +
																			".*\\.omf|.*\\.swf|.*\\.vob|.*\\.dv|.*\\.m1v|.*\\.m2v|" +
																			".*\\.mpv|.*\\.fla|.*\\.nsv";
	
	private static Pattern videoPattern = Pattern.compile( videoRegex, Pattern.CASE_INSENSITIVE);
	
	//----------------------------------------------------------------------------------------------------------------------
	
	private static String archiveRegex = 	"(?u).*\\.zip|.*\\.rar|.*\\.ace|.*\\.tar|.*\\.gz|.*\\.arj|.*\\.bin|" +
																			".*\\.arc|.*\\.qzip|.*\\.hqx|.*\\.z|.*\\.sit|.*\\.exe|" +
																			".*\\.bat|.*\\.vb|.*\\.bz2|.*\\.cab|.*\\.gz|.*\\.sef|" +
																			".*\\.mid|.*\\.tbz|.*\\.uue";
	
	private static Pattern archivePattern = Pattern.compile( archiveRegex, Pattern.CASE_INSENSITIVE);
	
	//----------------------------------------------------------------------------------------------------------------------
	
	private static String documentRegex = 	"(?u).*\\.doc|.*\\.dot|.*\\.htm|.*\\.html|.*\\.rtf|.*\\.txt|" +
																				".*\\.asc|.*\\.ans|.*\\.msw|.*\\.wps|.*\\.xl|.*\\.xls|" +
																				".*\\.xlt|.*\\.xml|.*\\.xlc|.*\\.prn|.*\\.csv|.*\\.wq1|" +
																				".*\\.wks|.*\\.xlw|.*\\.bak|.*\\.pdf|.*\\.ppt|.*\\.vsd|" +
																				".*\\.pps|.*\\.pot|.*\\.sh3|.*\\.ch3|.*\\.pre|.*\\.vsw|" +
																				".*\\.cfl|.*\\.ai";
	
	private static Pattern documentPattern = Pattern.compile( documentRegex, Pattern.CASE_INSENSITIVE);
	
	//----------------------------------------------------------------------------------------------------------------------

	public FileTypeFilter()
	{
		super();
	}

	public FileTypeFilter( int type)
	{
		super( type);
	}

	public FileTypeFilter( String pattern)
	{
		super( pattern);
	}
	
	public FileTypeFilter( int type, String pattern)
	{
		super( type, pattern);
	}
	
	@Override
	public boolean accepts( PersistentFile file)
	{
		Pattern p;
		// Starts as accept, so a null or "*" text, or a type with no pattern, lets every file
		// through.
		boolean flag = true;
				
		// type 6 matches the name against the filter text, types 0-4 against fixed extension lists
		if ( type == 6)
		{
			if ( text!= null && text.compareTo( "*") != 0) 
			{
				try
				{
					// The text is wrapped in .* on both sides and read as regex syntax, so "a.b"
					// also matches "axb.txt", and matching ignores case.
					flag = Pattern.compile( ".*" + text + ".*", Pattern.CASE_INSENSITIVE).matcher( file.getName()).matches();
				}
				catch ( PatternSyntaxException e)
				{
					// Text that is not a valid expression, such as "a(b", is instead tested as a
					// literal lower-cased substring of the lower-cased name.
					flag = file.getName().toLowerCase().contains( text.toLowerCase());
				}
			}
    } else {
 			// Folders are accepted before any extension test; under type 6 they are matched by
 			// name like files.
 			if (file.isDirectory()) return true;

 			p = null;
 			switch (type)
 			{
				case 0:
					p = audioPattern;
					break;

				case 1:
					p = imagePattern;
					break;

				case 2:
					p = videoPattern;
					break;

				case 3:
					p = archivePattern;
					break;

				case 4:
					p = documentPattern;
					break;
				}
 			// A type outside 0-4 leaves p null, so flag stays true and the file is accepted.
 			if ( p!= null) flag = p.matcher(file.getName()).matches();
		}
 		return flag;
	}
}
