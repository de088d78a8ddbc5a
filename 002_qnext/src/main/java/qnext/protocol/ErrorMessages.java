/*
 * Maps numeric result codes to display text. lookupMessage builds a static Hashtable through
 * loadMessages on its first call, then answers each code from that table. Codes the table lacks
 * fall back to the unspecified-error text. Every text comes from Qnext.getString and is fetched
 * once, when the table is built, then reused for every later lookup of that code.
 */
package qnext.protocol;

import java.util.Hashtable;

import qnext.error.ErrorCodes;
import qnext.client.Qnext;

public class ErrorMessages extends ErrorCodes 
{	
	/**
	 * Stays null until the first lookupMessage call, and that null check is the only thing that
	 * triggers loading; after that the table is never replaced or cleared.
	 */
	private static Hashtable messages = null;

	/**
	 * Adds one Integer key per code. Hashtable keeps no order, so -2038 placed among the name
	 * codes changes nothing. Hashtable refuses null values, so a null text for any key stops the
	 * load with a NullPointerException.
	 */
	private static void loadMessages() 
	{
		messages = new Hashtable();
        // Code 1 is the only positive key; every other code in the table is negative.
        messages.put(new Integer(1), Qnext.getString("error.root.operation.completed"));
        messages.put(new Integer(-2), Qnext.getString("error.root.error.format"));
        // This uses the same text key as the fallback in lookupMessage, so -4 and any unknown code
        // show the same message.
        messages.put(new Integer(-4), Qnext.getString("error.root.unspecified"));
        messages.put(new Integer(-100), Qnext.getString("error.infra"));
        // system errors
        messages.put(new Integer(-1001), Qnext.getString("error.system.optimistic.lock"));
        messages.put(new Integer(-1002), Qnext.getString("error.system.unknown.format"));
        messages.put(new Integer(-1003), Qnext.getString("error.system.protocol.error"));
        messages.put(new Integer(-1004), Qnext.getString("error.system.unknown.message"));
        messages.put(new Integer(-1006), Qnext.getString("error.system.comm.general"));
        messages.put(new Integer(-1007), Qnext.getString("error.system.unhandled.exception"));

        // business errors    	
        messages.put(new Integer(-2000), Qnext.getString("error.business.unknown.oem"));
        messages.put(new Integer(-2001), Qnext.getString("error.business.data.not.found"));
        messages.put(new Integer(-2002), Qnext.getString("error.business.invalid.username"));
        messages.put(new Integer(-2003), Qnext.getString("error.business.invalid.password"));
        messages.put(new Integer(-2004), Qnext.getString("error.business.username.password.match"));
        messages.put(new Integer(-2005), Qnext.getString("error.business.username.exists.at.ip"));
        messages.put(new Integer(-2006), Qnext.getString("error.business.max.users.at.ip"));
        messages.put(new Integer(-2007), Qnext.getString("error.business.max.user.creation.rate"));
        // -2008 has no entry, and neither do -2025 and -2034, so those codes resolve to the
        // fallback text.
        messages.put(new Integer(-2009), Qnext.getString("error.business.account.creation.disabled"));
        messages.put(new Integer(-2010), Qnext.getString("error.business.invalid.session.id"));
        messages.put(new Integer(-2011), Qnext.getString("error.business.invalid.private.id"));
        messages.put(new Integer(-2012), Qnext.getString("error.business.unknown.user"));
        messages.put(new Integer(-2013), Qnext.getString("error.business.invalid.first.name"));
        messages.put(new Integer(-2014), Qnext.getString("error.business.invalid.last.name"));
        messages.put(new Integer(-2038), Qnext.getString("error.business.invalid.middle.name"));
        messages.put(new Integer(-2015), Qnext.getString("error.business.invalid.email"));
        messages.put(new Integer(-2016), Qnext.getString("error.business.invalid.country"));
        messages.put(new Integer(-2017), Qnext.getString("error.business.invalid.city"));
        messages.put(new Integer(-2018), Qnext.getString("error.business.invalid.province"));
        messages.put(new Integer(-2019), Qnext.getString("error.business.invalid.address"));
        messages.put(new Integer(-2020), Qnext.getString("error.business.invalid.postal.code"));
        messages.put(new Integer(-2021), Qnext.getString("error.business.invalid.home.phone"));
        messages.put(new Integer(-2022), Qnext.getString("error.business.invalid.business.phone"));
        messages.put(new Integer(-2023), Qnext.getString("error.business.invalid.cell.phone"));
        messages.put(new Integer(-2024), Qnext.getString("error.business.invalid.fax"));
        messages.put(new Integer(-2026), Qnext.getString("error.business.webmail.login.param"));
        messages.put(new Integer(-2027), Qnext.getString("error.business.webmail.access.denied"));
        messages.put(new Integer(-2028), Qnext.getString("error.business.webmail.comm.error"));
        messages.put(new Integer(-2029), Qnext.getString("error.business.already.logged.in"));
        messages.put(new Integer(-2030), Qnext.getString("error.business.account.locked"));
        messages.put(new Integer(-2031), Qnext.getString("error.business.access.denied"));
        messages.put(new Integer(-2032), Qnext.getString("error.business.invalid.parameter"));
        messages.put(new Integer(-2033), Qnext.getString("error.business.invalid.web.session"));
        messages.put(new Integer(-2035), Qnext.getString("error.business.webmail.parsing"));
        messages.put(new Integer(-2036), Qnext.getString("error.business.invalid.search.criteria"));
        messages.put(new Integer(-2037), Qnext.getString("error.business.invalid.birthdate"));

        // client errors
        messages.put(new Integer(-3001), Qnext.getString("error.client.general"));
        messages.put(new Integer(-3002), Qnext.getString("error.client.update.aborted"));
    }

    /*
    ** Lookup an error message from error code.
    ** Unknown codes yield the unspecified error message.
    */
    public static String lookupMessage(int code) 
    {
        String text = null;

        // Lazy load: the first lookup of any code builds the whole table, not just that one entry.
        if (messages == null) 
            loadMessages();

        // Hashtable matches keys with Integer.equals, so a fresh Integer for the code finds the
        // stored one. For example, lookupMessage(-2030) returns the account-locked text loaded
        // earlier, while lookupMessage(-2008) gets null here and takes the unspecified text
        // instead.
        if ((text = (String) messages.get(new Integer(code)))==null)
            text = Qnext.getString("error.root.unspecified");

        return text;
    }
}
