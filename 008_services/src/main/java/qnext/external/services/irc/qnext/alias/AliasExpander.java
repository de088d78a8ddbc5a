/*
 * Expands one alias call into outgoing messages in three passes: each token becomes a string, the
 * strings are joined with spaces except around $+, and the joined text is split at |. Parameters
 * are the 1-based words of the call's argument text, padded with empty strings up to the alias's
 * highest index.
 */
package qnext.external.services.irc.qnext.alias;

import java.util.StringTokenizer;

import qnext.external.services.irc.core.IrcSource;
import qnext.external.services.irc.core.TextUtil;
import qnext.external.services.debuglog.DebugLog;

/**
 * Expands an alias with the given parameters into the messages to send.
 * <p>A `#` token is replaced by the current target of the context, `$+`
 * joins its neighbours without a space and `|` splits the result into
 * separate messages.</p>
 */
class AliasExpander {
	
	public static String[] expand(final IrcSource context, final Alias alias, final String parameters) throws MissingArgumentException {
		final String[] split = TextUtil.tokenize(parameters);
		// Only raw references are required: with one word given, $$2 throws, while $3 just expands
		// to an empty string.
		if(alias.getMaxRawParam() > split.length)
			throw new MissingArgumentException(alias.name);
		String [] params = new String[Math.max(split.length, alias.getMaxParam())];
		for(int z = 0; z < params.length; z++)
			if(z < split.length)
				params[z] = split[z];
			else
				params[z] = "";
		final Alias.Token[] tokens = alias.getTokens();
		String[] results = new String[tokens.length];
		for(int i = 0; i < tokens.length; i++)
			try {
				// References are 1-based, so $1 reads params[0] and $0 fails into the catch below.
				// Marker tokens become their literal text, $+ or |, for joinWords and splitWords
				// to find.
				if(tokens[i] instanceof Alias.ParameterRef)
					results[i] = params[((Alias.ParameterRef)tokens[i]).getIndex() - 1];
				else if(tokens[i] instanceof Alias.ParameterRange) {
					int from = ((Alias.ParameterRange)tokens[i]).getFrom() - 1;
					// For params a b c, $2- covers indices 1 to 2 and yields "b c " with a
					// trailing space.
					int to = ((Alias.ParameterRange)tokens[i]).getTo() == -1 ? (params.length - 1) : ((Alias.ParameterRange)tokens[i]).getTo() - 1;

                    final StringBuffer params_buffer = new StringBuffer();
					for(int z = from; z <= to; z++){
                        params_buffer.append(params[z] + ' ');
					}
					results[i] = params_buffer.toString();
				} else if(tokens[i] instanceof Alias.WordToken)
					results[i] = ((Alias.WordToken)tokens[i]).getWord();
				else if(tokens[i] instanceof Alias.ChannelMarker)
                    results[i] = context.getName();
				else if(tokens[i] instanceof Alias.ConcatenationMarker)
					results[i] = tokens[i].toText();
				else if(tokens[i] instanceof Alias.MultilineMarker) 
					results[i] = tokens[i].toText();
			} catch(final Exception e) {
				// A failing token is logged and replaced by a single space, so the rest of the
				// alias still expands.
				DebugLog.log(e, DebugLog.LogLevel.ERROR);
				results[i] = " ";
			}
		return splitWords(joinWords(results));
	}

	/**
	 * E.g. a, $+, b, c gives "ab c": each $+ is dropped and the next word is appended without its
	 * leading space.
	 */
	private static String joinWords(final String[] words) {
		final StringBuffer buffer = new StringBuffer();
		boolean lastOperand = false;
		for(int z = 0; z < words.length; z++) {
			if("$+".equals(words[z])) {
				lastOperand = true;
				continue;
			}
			if(!lastOperand)
				buffer.append(' ' + words[z]);
			else {
				buffer.append(words[z]);
				lastOperand = false;
			}
		}
		return buffer.toString().trim();
	}
	
	private static String[] splitWords(final String message) {
		// StringTokenizer skips empty pieces, so "a || b" gives two messages and empty text gives
		// none.
		final StringTokenizer st = new StringTokenizer(message, "|");
		final String[] messages = new String[st.countTokens()];
		int j = 0;
		while(st.hasMoreTokens()) {
			messages[j] = st.nextToken().trim();
			j++;
		}
		return messages;
	}
	
}
