/*
 * Describes one downloadable resource by its name, size, version, url and a value string. The
 * value string holds a flag and optional "name=value" headers separated by semicolons. isNewerThan
 * compares two entries by version, and by size when their versions are equal.
 */
package qnext.client.version;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class ResourceEntry
{
	
	private String name = null;
	private long size = 0;
	private Version version = null;
	private String url = null;
	private String value = null;
	
	private Hashtable headers = null;
	
	public ResourceEntry(String name, long size, String version, String url, String value)
	{
		this.name = name;
		this.size = size;
		this.version = new Version(version);
		this.url = url;
		this.value = value;

		try
		{
			// Example: "true; Ignore-Size=true" leaves value as "true" and stores the header
			// "Ignore-Size" → "true". Names are trimmed but values are not, and a pair with no "="
			// or with "=" first is skipped.
			StringTokenizer st = new StringTokenizer(value, ";");

			if( st.countTokens() > 0 )
			{
				this.value = st.nextToken();

				while( st.hasMoreTokens() )
				{
					String headerPair = st.nextToken();

					int index = headerPair.indexOf( "=" );

					if( index > 0 )
					{
						String headerName = headerPair.substring(0, index).trim();
						String headerValue = headerPair.substring( index+1 );

						if( this.headers == null )
						{
							this.headers = new Hashtable();
						}

						this.headers.put( headerName, headerValue );
					}
				}
			}
		}
		// just in case something bad
		catch( Exception ex )
		{

		}
	}

	public String getHeader( String name
		)
	{
		if( headers == null )
		{
			return( null );
		}
		
		return( (String)headers.get(name) );
	}
	
	public boolean isIgnoreSize()
	{
		String ignoreSize = getHeader( "Ignore-Size" );
		if( ignoreSize != null )
		{
			// The header value is not trimmed, so "Ignore-Size= true" stores " true" and does not
			// count as true.
			return ignoreSize.equalsIgnoreCase( "true" );
		}
		else
		{
			return false;
		}
	}

	public boolean isNewerThan( ResourceEntry rhs
		)
	{
		if( rhs == null )
		{
			return true;
		}
		
		// The result is true when rhs's version compares greater than this entry's version, and
		// false when it compares lower.
		if( rhs.version.compareTo( this.version) > 0 )
		{
			return true;
		}
		else if( rhs.version.compareTo(this.version) < 0 )
		{
			return false;
		}
		else
		{
			// When the versions are equal, the result is true only if neither entry sets
			// Ignore-Size and their sizes differ.
			boolean ignoreSize = isIgnoreSize() || rhs.isIgnoreSize();
			if( !ignoreSize )
			{
				if( this.size != rhs.size )
				{
					return true;
				}
			}
			return false;
		}
	}
	
	// METHODS

	public String getName
		()
	{
		return this.name;
	}
	public long getSize
		()
	{
		return this.size;
	}
	public String getUrl
		()
	{
		return this.url;
	}
	public boolean hasUrl
		()
	{
		return (this.url != null);
	}
	public Version getVersion
		()
	{
		return this.version;
	}
	public boolean isEnabled
		()
	{
		if( this.value == null )
		{
			return false;
		}
		// Only the first token of the value string is checked, so "TRUE; x=y" counts as enabled.
		return this.value.equalsIgnoreCase("true");
	}
	
}
