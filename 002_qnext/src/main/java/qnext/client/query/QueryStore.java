/*
 * Keeps a table mapping each question string to its own table of parameter names and string
 * values, and converts it to and from text: the version tag, then "?question" per question, each
 * followed by "&name=value" pairs. parseQueryString clears the table and rebuilds it from that
 * text. encrypt and decryptAndParse carry the text as UTF-8 bytes through CipherEngine with a
 * caller-supplied key. Hashtable enumeration order is unspecified, so questions and parameters can
 * come out in any order.
 */
package qnext.client.query;

import com.zalrelix.crypto.CipherEngine;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class QueryStore
{
	
  /**
   * Leading tag of every serialized string; parsing compares it ignoring case.
   */
  static String VERSION = "QNPQB1";

  protected Hashtable store = new Hashtable();

  public QueryStore()
  {
  }

  /**
   * Rounds pad up to a multiple of 8 and uses pad/8 as the byte count, then repeats val's decimal
   * text and cuts it to that length. For val=42, pad=20: pad becomes 24, bytes 3, "42" is repeated
   * twice to "4242", cut to "424".
   */
  public byte[] toPaddedBytes(long val, int pad)
  {
    int bytes = 0;
    int additionalStrings = 0;

    String inVal = String.valueOf(val);

    if (pad % 8 != 0)
      pad = pad + (8 - (pad % 8));

    bytes = pad / 8;
    additionalStrings = bytes / inVal.length();

    if ((bytes % inVal.length()) != 0)
      additionalStrings++;

    StringBuffer buff = new StringBuffer(bytes);

    for(int z = 0; z < additionalStrings; z++)
      buff.append(inVal);

    String toNotPad = buff.substring(0, bytes);

    byte[] outBytes = null;

    try
    {
      outBytes = toNotPad.getBytes("UTF-8");
    }
    catch(UnsupportedEncodingException ee)
    {

    }

    return outBytes;
  }

  /**
   * An existing question keeps its parameters; the result is the number of questions, not
   * parameters.
   */
  public int addQuestion(String question)
  {
    Hashtable hs = (Hashtable)store.get(question);

    if (hs == null)
    {
      hs = new Hashtable();
      store.put(question, hs);
    }

    return store.size();
  }

  /**
   * Creates the question if absent and replaces any earlier value; Hashtable rejects a null value
   * with NullPointerException.
   */
  public int putParameter(String question, String parameter, String value)
  {
    Hashtable hs = (Hashtable)store.get(question);
    if (hs == null)
    {
      hs = new Hashtable();
      store.put(question, hs);
    }

    if (hs.containsKey(parameter))
      hs.remove(parameter);

    hs.put(parameter, value);

    return store.size();
  }

  public boolean hasQuestion(String question)
  {
    return store.containsKey(question);
  }

  public boolean hasParameter(String question, String parameter)
  {
    boolean result = false;


    if (hasQuestion(question))
    {
      Hashtable hs = (Hashtable)store.get(question);
      result = hs.containsKey(parameter);
    }

    return result;
  }

  public String getParameter(String question, String parameter)
  {
    String result = null;

    if (hasParameter(question, parameter))
    {
      Hashtable hs = (Hashtable)store.get(question);
      result = (String)hs.get(parameter);
    }

    return result;
  }

  public ArrayList getQuestions()
  {
    ArrayList result = new ArrayList();

    Enumeration keys = store.keys();

    while(keys.hasMoreElements())
    {
      String key = (String)keys.nextElement();
      result.add(key);
    }

    return result;

  }

  /**
   * Returns null for an unknown question but an empty list for a known question without
   * parameters.
   */
  public ArrayList getParameterNames(String question)
  {
    ArrayList result = new ArrayList();

    if (!hasQuestion(question))
      return null;

    Hashtable hs = (Hashtable)store.get(question);
    Enumeration keys = hs.keys();

    while(keys.hasMoreElements())
    {
      String key = (String)keys.nextElement();
      result.add(key);
    }

    return result;
  }

  public String toQueryString()
  {
    StringBuffer buff = new StringBuffer();

    buff.append(VERSION);

    ArrayList qus = getQuestions();

    for(int z = 0; z < qus.size(); z++)
    {
      String question = (String)qus.get(z);

      if (question == null)
        continue;

      Hashtable hs = (Hashtable)store.get(question);

      if (hs == null)
        continue;

      // A question with no parameters is written as "?question" alone, which parsing reads back
      // via addQuestion.
      buff.append("?");
      buff.append(question);

      ArrayList parms = getParameterNames(question);

      for(int a = 0; a < parms.size(); a++)
      {
        String parm = (String)parms.get(a);

        if (parm == null)
          continue;

        String value = getParameter(question, parm);

        if (value == null)
          continue;

        buff.append("&");
        buff.append(parm);
        buff.append("=");
        buff.append(value);
      }

    }

    return buff.toString();

  }

  /**
   * The table is cleared first, so an exception partway through leaves only the questions parsed
   * before it. For "QNPQB1?q1&a=b=c?q2" the result is q1 with a="b=c" and q2 with no parameters,
   * returning 2.
   */
  public int parseQueryString(String queryString) throws Exception
  {
    store.clear();

    String[] qbuf = queryString.split("\\?");

    if (qbuf.length < 1)
      throw new Exception("badly formatted data");

    if (!qbuf[0].equalsIgnoreCase(VERSION))
      throw new Exception("invalid version id");

    for(int z = 1; z <= qbuf.length - 1; z++)
    {
      String[] buf = qbuf[z].split("&");

      if (buf.length < 1)
        throw new Exception("invalid question format");

      String question = buf[0];

      if (buf.length == 1)
      {
        addQuestion(question);
        continue;
      }
      else
      {
        for(int q = 1; q < buf.length; q++)
        {
          // The limit of 2 splits at the first '=' only, so later '=' characters stay in the
          // value.
          String[] buf1 = buf[q].split("=", 2);

          // A pair without any '=' rejects the whole string.
          if (buf1.length != 2)
            throw new Exception("invalid parameter format");

          putParameter(question, buf1[0], buf1[1]);
        }

      }
    }

    return store.size();

  }

  public byte[] encrypt(byte[] keyData) throws Exception
  {
    try
    {
      // Serializes the current contents, so encrypting an empty store yields only the version tag.
      byte[] plainText = toQueryString().getBytes("UTF-8");

      CipherEngine cipher = new CipherEngine();
      cipher.setKey(keyData);

      return cipher.encrypt(plainText);

    }
    catch(Exception e)
    {
      throw e;
    }

  }

  public int decryptAndParse(byte[] cipherText, byte[] keyData) throws Exception
  {
    try
    {
      CipherEngine cipher = new CipherEngine();
      cipher.setKey(keyData);

      byte[] clearData = cipher.decrypt(cipherText);

      // Replaces all current contents with the decrypted data and returns the question count.
      return parseQueryString(new String(clearData, "UTF-8"));

    }
    catch(Exception e)
    {
      throw e;
    }
  }

}
