/*
 * Turns an alias's text into a typed token array once, at construction, and keeps the highest
 * parameter indices and the number of message lines alongside it. parse classifies each word from
 * TextUtil.tokenize as a parameter reference, a parameter range, one of three markers or a literal
 * word, trying those forms in that order. AliasExpander later reads the tokens and counts through
 * the package-private getters, which only return values that parse set during the constructor.
 */
package qnext.external.services.irc.qnext.alias;

import qnext.external.services.irc.core.TextUtil;

public final class Alias {
    /** Alias name and its text. */
    String name, text;
    /** The parts that make up the text. */
    private String[] words = new String[]{""};
    /** Highest raw ($$n) and highest plain parameter index. */
    private int maxRawParam = 0, maxParam = 0;
    /**
     * One token per word, at the same index as in words; filled by parse.
     */
    private Token[] tokens;
    /**
     * Starts at 1 and grows by one for each | word, so text with two | separators reports 3 lines.
     */
    private int lineCount = 1;
    
    Alias(final String alias, final String text) {
        name = alias.trim();
        this.text = text.trim();
        words = TextUtil.tokenize(text);
        // Must run after words is set, because parse sizes tokens from words.length.
        parse();
    }
    
    private void parse() {
        tokens = new Token[words.length];
        for(int i = 0; i < words.length; i++) {
            final int length = words[i].length();
            if(length > 0 && words[i].charAt(0) == '$') {
                // $$ followed by an integer, e.g. $$2, is a raw reference; when the rest is not a
                // number the word falls through to the plain checks below.
                if(length > 1 && words[i].charAt(1) == '$') {
                    try {
                        final int index = Integer.valueOf(words[i].substring(2));
                        if(index > maxRawParam)
                            maxRawParam = index;
                        tokens[i] = new ParameterRef(index, true);
                        continue;
                    } catch(final NumberFormatException nfe) {
                    }
                }
                // A plain reference such as $3 ends here; $+ and $2-5 also reach this point, fail
                // to parse as numbers and go on to the marker and range checks.
                try {
                    final int index = Integer.valueOf(words[i].substring(1));
                    if(index > maxParam)
                        maxParam = index;
                    tokens[i] = new ParameterRef(index, false);
                    continue;
                } catch(final NumberFormatException nfe) {
                }
                try {
                    // Exactly $+ marks concatenation; it was not taken as a reference above
                    // because + alone is not a number.
                    if(length == 2 && words[i].charAt(1) == '+') {
                        tokens[i] = new ConcatenationMarker();
                        continue;
                    }
                } catch(final IndexOutOfBoundsException ioe) {
                }
                // Range forms: $2- runs from 2 to the last parameter and $2-5 from 2 to 5.
                // Throwing IndexOutOfBoundsException when there is no dash jumps to the catch and
                // so to the literal word at the end.
                try {
                    if(length > 1) {
                        final String rest = words[i].substring(1);
                        final int split = rest.indexOf('-');
                        if(split == -1)
                            throw new IndexOutOfBoundsException();
                        int from = 0;
                        try {
                            from = Integer.valueOf(rest.substring(0, split));
                        } catch(final NumberFormatException nfe) {
                            tokens[i] = new WordToken(words[i]);
                            continue;
                        }
                        // A dash as the last character means an open range, so only from can raise
                        // maxParam here.
                        if(split == rest.length() - 1) {
                            if(from > maxParam)
                                maxParam = from;
                            tokens[i] = new ParameterRange(from);
                        } else {
                            int to = -1;
                            try {
                                to = Integer.valueOf(rest.substring(split + 1));
                            } catch(final NumberFormatException nfe) {
                                tokens[i] = new WordToken(words[i]);
                                continue;
                            }
                            // Only an increasing range is kept, so $5-2 and $3-3 stay literal
                            // words.
                            if(from < to) {
                                if(to > maxParam)
                                    maxParam = to;
                                tokens[i] = new ParameterRange(from, to);
                            } else
                                tokens[i] = new WordToken(words[i]);
                        }
                        continue;
                    }
                } catch(final IndexOutOfBoundsException ioe) {
                }
                // Anything starting with $ that matched none of the forms, such as a bare $ or
                // $abc, stays a literal word.
                tokens[i] = new WordToken(words[i]);
            } else if("|".equals(words[i])) {
                tokens[i] = new MultilineMarker();
                lineCount++;
            } else if("#".equals(words[i])) {
                tokens[i] = new ChannelMarker();
            } else
                tokens[i] = new WordToken(words[i]);

        }

        // Raising maxParam to at least maxRawParam lets the expander size its parameter array from
        // maxParam alone; e.g. $$4 with $1 gives maxParam 4.
        if(maxParam < maxRawParam)
            maxParam = maxRawParam;
    }

    int getLineCount() {
		return lineCount;
	}

	Token[] getTokens() {
        return tokens;
    }
    
    int getMaxRawParam() {
        return maxRawParam;
    }
    
    int getMaxParam() {
        return maxParam;
    }
    
    String[] getWords() {
        return words;
    }

    public String getName() {
		return name;
	}
    
    public String getText() {
		return text;
	}

	@Override
	public String toString() {
        return name + ' ' + text;
    }
    
    /**
     * Token interface.
     */
    interface Token {

        /**
         * Short identifier of the token kind, one fixed string per class.
         */
        public String getType();

        public String toText();

    }
    
    /**
     * Literal text that the expander copies through unchanged via getWord; its toText returns only
     * the kind name.
     */
    static class WordToken implements Token {

        private String word;

        WordToken(final String word) {
            this.word = word;
        }

        String getWord() {
            return word;
        }

        public String getType() {
            return "word";
        }

        public String toText() {
            return "word";
        }

    }
    
    /**
     * Special token representing a parameter reference. ($1, $3,
     * $&lt;any_other_number&gt;)
     */
    static class ParameterRef implements Token {

        /**
         * True for $$n references, whose parameter must be supplied or expansion fails.
         */
        private boolean raw;
        private int index;

        ParameterRef(final int index, final boolean raw) {
            this.index = index;
            this.raw = raw;
        }

        public String getType() {
            return "parameter";
        }

        public String toText() {
            return "$" + index;
        }

        boolean isRaw() {
            return raw;
        }

        int getIndex() {
            return index;
        }

    }
    
    /**
     * Parameters from..to, 1-based and inclusive; to is -1 for an open range that ends at the last
     * parameter.
     */
    static class ParameterRange implements Token {

        private int from, to;

        ParameterRange(final int from, final int to) {
            this.from = from;
            this.to = to;
        }

        ParameterRange(final int from) {
            this(from, -1);
        }

        public int getFrom() {
            return from;
        }

        public int getTo() {
            return to;
        }

        public String getType() {
            return "parametersrange";
        }

        /**
         * Rebuilds the source form, e.g. $2-5, or $2- when the range is open.
         */
        public String toText() {
            String ret = "$" + from + '-';
            if(to != -1)
                ret += to;
            return ret;
        }

    }

    /**
     * Token for the `concatenation` operator
     */
    static class ConcatenationMarker implements Token {

        public String getType() {
            return "concatenation";
        }

        /**
         * The expander compares each result with exactly $+, so this string and the check in
         * joinWords must stay equal.
         */
        public String toText() {
            return "$+";
        }

    }

    /**
     * Token for the `channel` operator
     */
    static class ChannelMarker implements Token {

        public String getType() {
            return "channel";
        }

        /**
         * Not used in expansion; the expander substitutes the context name for this token.
         */
        public String toText() {
            return "#";
        }

    }

    /**
     * Token for the `multiline` operator
     */
    static class MultilineMarker implements Token {

        public String getType() {
            return "multiline";
        }

        /**
         * splitWords splits the joined output on this character.
         */
        public String toText() {
            return "|";
        }

    }

}
