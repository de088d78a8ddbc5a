package qnext.protocol;

import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * QueryParams class parses a query string into a parameter map.
 * 
  */
public class QueryParams 
{

	/**
	 * Holds the last parsed query only; every parse clears it first.
	 */
	private HashMap map = null;
	/**
	 * Instance array, so the two-argument constructor changes only this object's separators.
	 */
	private String[] separators = { "&", "=" };

	/**
	 * Constructor method
	 */
	public QueryParams() 
	{
		map = new HashMap();
	}
	
	/**
	 * Constructor method
	 * 
	 * @param pairSep sets the separator between map parameters.
	 * @param keyValueSep	sets the separator between parameter value and its key.
	 */
	public QueryParams(String pairSep, String keyValueSep) 
	{
		// Separators are used as StringTokenizer delimiter sets, so each character of pairSep
		// splits pairs on its own.
		separators[0] = pairSep;
		separators[1] = keyValueSep;
		map = new HashMap();
	}	
	
	/**
	 * Constructor method
	 * 
	 * @param query sets the query string to be parsed.
	 * @throws IllegalArgumentException
	 * @throws NoSuchElementException
	 */
	public QueryParams(String query) throws IllegalArgumentException, NoSuchElementException 
	{
		map = new HashMap();
		parse(query);
	}

	/**
	 * Main method. Iterates through the query string and builds a hashmap of parameter-value pairs.
	 * 
	 * @param query sets the query string to be parsed.
	 * @throws IllegalArgumentException
	 * @throws NoSuchElementException
	 */
	public void parse(String query) throws IllegalArgumentException, NoSuchElementException 
	{
		// Cleared before the null and empty checks, so a null or empty query leaves the map empty
		// rather than holding stale pairs.
		map.clear();

		if (query == null) 
			return;

		if (query.length()==0) 
			return;

		//separate query into parameter pairs
		StringTokenizer tok = new StringTokenizer(query, separators[0]);
		int i = tok.countTokens();

		//if no parameters, throw exception
		if (i < 1) 
			throw new IllegalArgumentException("Illegal parameter count");
		
		for (; i > 0; i--) 
		{
			String pair = tok.nextToken();
			// Only the first key-value separator splits, so "a=b=c" gives key "a" and value "b=c".
			int at = pair.indexOf(separators[1]);
			if (at <= -1) 
				throw new IllegalArgumentException("Illegal parameter count");
			
			String name = pair.substring(0, at);
			String value;
			if ((at+1)==pair.length()) 	//at is the last element...
				value = "";
			else
				value = pair.substring(at+1);

			// A repeated key keeps the last value; a pair like "=x" stores the empty key.
			map.put(name, value);
		}
	}

	/*private stuff for debugging*/
	private void dump() 
	{
		Object[] keys = map.keySet().toArray();
		for (int i=0; i < keys.length; i++) 
		{			
			String key = (String)keys[i], value = (String)map.get(key);
			System.err.println("key[i]="+key+" value="+value);
		}
	}

	
	/**
	 * Returns the value of a parameter.
	 * 
	 * @param name sets the parameter key.
	 * @return value.
	 */
	public String get(String name) 
	{
		return (String)map.get(name);
	}

	
	/**
	 * @return size of hash map
	 */
	public int size() 
	{
		return map.size();
	}
}
