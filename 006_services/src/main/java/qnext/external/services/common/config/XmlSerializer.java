/*
 * Converts JavaBeans to and from java.beans.XMLEncoder text, either in memory as a String or in a
 * named file. Each method swaps the thread's context class loader for the loader of this class
 * while encoding or decoding, so bean classes are resolved through this class's loader, and then
 * puts the caller's loader back. Exceptions are printed and end as a null result, partial text or
 * nothing written rather than being thrown.
 */
package qnext.external.services.common.config;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.NoSuchElementException;

/**
 * Auxiliary class to convert a bean into an xml readable string. It relies on
 * java's standard XmlEncoder-Decoder for setters and getters implemented for
 * Strongly Typed Configuration
 */
public class XmlSerializer
{

	public XmlSerializer ()
	{
		//empty constructor
	}

	/**
	 * Call the java decoder
	 * 
	 * @param xml the xml string
	 * @return the decoded object, or null
	 */
	public Object fromXmlString (String xml)
	{
		// handle null xml:
		if (null == xml || 0 == xml.length())
			return null;

		Object bean = null;
		// need to save and restore the current context class loader:
		ClassLoader oldClLoader = Thread.currentThread().getContextClassLoader();
		try
		{
			// getBytes uses the platform default charset, as does os.toString in toXmlString, so
			// text from toXmlString decodes correctly here on the same platform.
			ByteArrayInputStream is= new ByteArrayInputStream(xml.getBytes());
			ClassLoader newClLoader = this.getClass().getClassLoader();
			Thread.currentThread().setContextClassLoader(newClLoader);
			XMLDecoder e = new XMLDecoder(is);
			// Only the first encoded object is read; any objects after it in the text are ignored.
			bean = e.readObject();
		}
		catch (NoSuchElementException ex)
		{
			//NOTE: on an empty element, the default returned is null                        
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Restoring in finally gives the caller its loader back even when decoding fails.
			Thread.currentThread().setContextClassLoader(oldClLoader);
		}
		return bean;
	}//fromXmlString

	/**
	 * Convert an XmlBean into a serizailized xml text
	 * 
	 * @param obj the bean to convert 
	 * @return the xml text
	 */
	public String toXmlString (Object obj)
	{
		// need to save and restore the current context class loader:
		ClassLoader currentCL = Thread.currentThread().getContextClassLoader();
		ClassLoader newClLoader = this.getClass().getClassLoader();
		Thread.currentThread().setContextClassLoader(newClLoader);
		ByteArrayOutputStream os = new ByteArrayOutputStream();;
		// The encoder writes through this buffer, so bytes reach os only once it is flushed.
		BufferedOutputStream out = new BufferedOutputStream(os);
		XMLEncoder e;
		try
		{
			e = new XMLEncoder(out);
			e.writeObject(obj);
			// close flushes the buffered stream; without it os could hold only part of the xml, or
			// none of it.
			e.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// Reached after success or after any caught Exception, so the caller's loader is back in
		// both cases.
		Thread.currentThread().setContextClassLoader(currentCL);
		// After a failure os may hold partial text, and that text is returned rather than null.
		return os.toString();
	}

	/**
	 * Read an Xml bean
	 * 
	 * @param filename the filename where the bean resides
	 * @return the decoded bean, or null
	 */
	public Object readXmlFile (String filename)
	{
		// need to save and restore the current context class loader:
		Object bean = null;
		ClassLoader currentCL = Thread.currentThread().getContextClassLoader();
		try
		{
			ClassLoader newClLoader = this.getClass().getClassLoader();
			Thread.currentThread().setContextClassLoader(newClLoader);
			FileInputStream fis;
			// A missing or unopenable file throws FileNotFoundException here, which leaves bean
			// null.
			fis = new FileInputStream(filename);
			XMLDecoder e = new XMLDecoder(fis);
			bean = e.readObject();
		}
		catch (FileNotFoundException nfe)
		{
			// a missing file yields null
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(currentCL);
		}
		return bean;
	}

	/**
	 * Write an xmlbean  
	 * 
	 * @param obj the xmlbean to write out
	 * @param filename the filename where the bean resides
	 */
	public void writeXmlFile (Object obj, String filename)
	{
		// need to save and restore the current context class loader:
		ClassLoader currentCL = Thread.currentThread().getContextClassLoader();
		try
		{
			ClassLoader newClLoader = this.getClass().getClassLoader();
			Thread.currentThread().setContextClassLoader(newClLoader);
			FileOutputStream fos;
			// FileOutputStream truncates an existing file, so a failure while encoding can leave
			// it empty or partly written.
			fos = new FileOutputStream(filename);
			XMLEncoder e = new XMLEncoder(fos);
			e.writeObject(obj);
			e.close();
		}
		catch (FileNotFoundException nfe)
		{
			// the file cannot be created: nothing is written
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(currentCL);
		}
	}
}
