/*
 * Converts serial numbers from 1 to 1023 to six-character codes and back, and derives seed values
 * from system properties, file timestamps, a data file it creates, or the host name. String
 * constants are decoded once, in the static initializer, by xorChars and then xorToString. getSeed
 * uses those strings as property keys, path parts and a file mode, calls toCode when it creates
 * its data file, and relies on getFileTimestamp for the file-based modes.
 */
package com.bravirel.config;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class SerialCode
{
	public static final int MODE_FILE_0 = 0;
	public static final int MODE_PROPS_0 = 1;
	public static final int MODE_FILE_1 = 2;
	public static final int MODE_PROPS_1 = 3;
	public static final int MODE_FILE_2 = 4;
	public static final int MODE_PROPS_2 = 5;
	public static final int MODE_CONFIG_FILE = 6;
	public static final int MODE_HOSTNAME = 7;
	
	private static String[] strings;
	private static String dirName;
	private static String fileName;	
		
	/**
	 * Runs once at class load, so every static method sees the decoded strings; the array has
	 * indices 0 to 6.
	 */
	static 
	{
		strings = new String []{ 
				xorToString(xorChars("")),
				xorToString(xorChars("")),
				xorToString(xorChars("")),
				xorToString(xorChars("")),
				xorToString(xorChars("")),
				xorToString(xorChars("")),
				xorToString(xorChars(""))
		};
		dirName = xorToString(xorChars(""));
		fileName = xorToString(xorChars(""));
	}

	
	/**
	 * Each serial bit lands in at least two characters; for example, 100 gives lsb2=4, msb1=1,
	 * lsb1=4, mid1=4, mid2=6, msb2=0, which yields "EY5469". Out-of-range input returns strings[1]
	 * instead of a code.
	 */
	public static String toCode(int serial)
	{
		if((serial>=1) && (serial<=1023)) 
		{
			int msb1=(serial>>>6)&0xf;
			int msb2=(serial>>>7)&0x7;
			int mid1=(serial>>>3)&0x7;
			int mid2=(serial>>>4)&0x7;
			int lsb1=serial&0x7;
			int lsb2=serial&0xf;
			return  ""+
					((char)('A'+lsb2))+
					((char)('Z'-msb1))+
					((char)('9'-lsb1))+
					((char)('0'+mid1))+
					((char)('0'+mid2))+
					((char)('9'-msb2));
		}
		else return strings[1];
	}
	
	// rebuilds the serial from three of the characters and checks the other three against it
	public static int parseCode(String serial_str) throws NumberFormatException
	{
		if(serial_str.length()!=6) throw new NumberFormatException(strings[0]);
		int val_a,val_msb1,val_lsb1,val_mid1,val_mid2,val_msb2;
		val_a = ((int)serial_str.charAt(0))-('A');
		val_msb1 = ('Z')-((int)serial_str.charAt(1));
		val_lsb1 = ('9')-((int)serial_str.charAt(2));
		val_mid1 = ((int)serial_str.charAt(3))-('0');
		val_mid2 = ((int)serial_str.charAt(4))-('0');
		val_msb2 = ('9')-((int)serial_str.charAt(5));
		
		int val;
		try
		{
			// For "EY5469" this gives 4 + (4<<3) + (1<<6) = 100, and the three checks then compare
			// 4, 6 and 0 against that value.
			val = val_lsb1 + (val_mid1<<3) + (val_msb1<<6);
			if((val_a != (val&0xf))
			||(val_mid2 != ((val>>>4)&0x7))
			||(val_msb2 != ((val>>>7)&0x7)))
				throw new Exception();
		}
		catch(Exception t)
		{ throw new NumberFormatException(strings[0]); }
		return val;
	}
	
	/**
	 * Returns -1 for an unknown mode or for any exception, such as a missing property or a file
	 * whose timestamp is rejected.
	 */
	public static int getSeed(int mode)
	{
		try
		{
			switch(mode)
			{
			case MODE_PROPS_0:
			{
				int[] ret = SeedHasher.hash(
						System.getProperty(strings[2]));
				return (ret[0]+ret[1]+ret[2])%1023+1;
			}
			case MODE_PROPS_2:
			{
				int[] ret = SeedHasher.hash(
						System.getProperty(strings[4]));
				return (ret[0]+ret[1]+ret[2])%1023+1;
			}
			case MODE_PROPS_1:
			{
				int[] ret = SeedHasher.hash(
						System.getProperty(strings[6]));
				return (ret[0]+ret[1]+ret[2])%1023+1;
			}
			case MODE_FILE_0:
			{
				File f = new File(System.getProperty(strings[2]));
				// Timestamps are in milliseconds and at least 900000000000, so the result is 1 to
				// 1023; for example, 1000000000000 ms becomes 1000000000 s, and 1000000000 % 1023
				// = 109, so the seed is 110.
				long flm = getFileTimestamp(f)/1000;
				return (int)(flm%1023) + 1;
			}
			case MODE_FILE_2:
			{
				File f = new File(System.getProperty(strings[4]));
				long flm = getFileTimestamp(f)/1000;
				return (int)(flm%1023) + 1;
			}
			case MODE_FILE_1:
			{
				File f = new File(System.getProperty(strings[6]));
				long flm = getFileTimestamp(f)/1000;
				return (int)(flm%1023) + 1;
			}
			case MODE_CONFIG_FILE:
			{
				File mf = new File(Options.getDataDir(),dirName);
				File f = new File(mf, fileName);
				// Writing the new file gives it and its directory fresh timestamps, and the two
				// timestamps are summed below.
				if (!f.exists()) {
					mf.mkdirs();
			        RandomAccessFile raf = new RandomAccessFile(f, strings[5]);
			        raf.writeChars(toCode((int)(System.currentTimeMillis()/1000%1023)+1));
			        raf.writeChar('\n');
			        raf.close();
				}
				
				long fVal = getFileTimestamp(f)/1000;
				long mfVal = getFileTimestamp(mf)/1000;
				return (int)((fVal+mfVal)%1023)+1;
			}
			case MODE_HOSTNAME:
			{
				String address=null;
				try
				{
					InetAddress ie=InetAddress.getLocalHost();
					ie.getAddress();
					address=ie.getHostName();
				}
				catch(UnknownHostException ex) {address=strings[3];}
				int[] ret = SeedHasher.hash(address);
				return (ret[0]+ret[1]+ret[2])%1023+1;
			}
			default:
				return -1;
				
			}
		}
		catch(Exception e)
		{
			return -1;
		}
	}
	
	public static long getFileTimestamp(File f) throws IOException 
	{
		long fVal = 0;
		try { fVal = f.lastModified(); } 
		catch (Exception ioe) { fVal = 0; }
		// A missing file reports 0 from lastModified, so it fails here too, as does any value
		// below the threshold.
		if (fVal < 900000000000L) throw new IOException();
		return fVal;
	}
	
	// first decoding step of a string constant; only single characters are changed here
	private static char[] xorChars(String str)
	{
		char[] cs = str.toCharArray();
		if(cs.length<2)
		{
			// an empty array never leaves this loop
			while(cs.length==0) { }
			cs[0]^=0x1a;
		}
		return cs;
	}
	// second decoding step: xors every character with a key that cycles over five values
	private static String xorToString(char[] cs)
	{
		int i=0;
		do
		{
			switch(i%5)
			{	
			case 0:  cs[i]^=':'; break;
			case 1:  cs[i]^=24; break;
			case 2:  cs[i]^=35; break;
			case 3:  cs[i]^='y'; break;
			default: cs[i]^=26; break;
			}
			i++;
		}
		while(i<cs.length);
		return new String(cs).intern();
	}
	
}
