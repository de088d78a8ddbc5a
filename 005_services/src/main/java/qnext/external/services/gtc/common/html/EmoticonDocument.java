/*
 * A Swing HTML document for chat text that turns emoticon codes and URL-like words into inline
 * images and links. HTML read into it passes through EmoticonReader, which drops tags outside a
 * small whitelist and strips font styles. For each text run, the reader has a TokenCollector scan
 * the words in a dry run, then emits plain segments, image tags and link tags in order. The
 * document also holds a DocumentWordAnalyzer that rewrites text already in the document in place:
 * it removes a matched word and inserts an icon or anchor, keeping a running length adjustment so
 * later word offsets stay correct. Subclasses adjust behaviour through protected hooks such as
 * filterText, afterInsert, getMaxChars and getCharMap, whose defaults leave text unchanged.
 */
package qnext.external.services.gtc.common.html;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.client.gui.properties.ClientProperties;
import qnext.external.services.gtc.common.chat.ChatResources;
import qnext.external.services.util.Desktop;
import qnext.external.services.text.util.StringUtils;

public abstract class EmoticonDocument extends javax.swing.text.html.HTMLDocument {

    protected static final boolean enableFlag = false;

    public static final String newline = "\n";
    /*
     * Either a protocol "(http|ftp|https):/{0,2}" or a "www." prefix, followed
     * by a domain with subdomains "([a-z0-9-]+(\.([a-z0-9-])+)*(\.[a-z]{2,6})+)"
     * or a dotted decimal address "(([0-9]{1,3}\.){3}[0-9]{1,3})", an optional
     * port ":[0-9]{1,4}" and the rest of the address; otherwise an e-mail address.
     */
    private static final String urlRegex = "(" + "("
            + "((http|ftp|https):/{0,2})|www\\." + ")"
            + "(([a-z0-9-]+(\\.([a-z0-9-])+)*(\\.[a-z]{2,6})+)|(([0-9]{1,3}\\.){3}[0-9]{1,3}))"
            + "(:[0-9]{1,4})?" + "(/.*)*" + ")|("
            + "[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]" + ")";
    private static final Pattern urlPattern = Pattern.compile(urlRegex, Pattern.CASE_INSENSITIVE
            | Pattern.UNICODE_CASE);
    /**
     * Index of the e-mail alternative in urlRegex. Counting opening parentheses, groups 1 to 13
     * belong to the web-address branch and group 14 wraps the e-mail branch, so a non-null group
     * 14 means the word matched as an e-mail address.
     */
    private static final int mailtoGroupIndex = 14;

    protected static final boolean lenientFlag = false;
    /**
     * Group 1 is one word (a run of non-whitespace) and group 2 is the whitespace after it or the
     * end of input. find() skips leading whitespace, so "  a bc" yields the words "a" and "bc".
     */
    protected static final Pattern wordPattern = Pattern.compile("(\\S+)(\\s+|$)");

    protected final ChatResources emoticons;
    protected final ClientProperties properties;
    /**
     * Edits this document in place; parsed input instead uses a separate TokenCollector created
     * for each reader.
     */
    protected final WordAnalyzer wordAnalyzer;
    protected static final int minChunk = 1;

    /**
     * Each regex removes a whole declaration only when it ends in a semicolon, so a final
     * declaration written without one is kept.
     */
    private static final String fontSizeRegex = "font-size[^;]*;";
    private static final String fontFamilyRegex = "font-family[^;]*;";
    private static final String imgTagRegex = "<img[^>]*>(\\s)+";
    /**
     * Used as capture-group index 1 in the matchers below.
     */
    private static final int unitValue = 1;
    /**
     * Group 1 of this pattern is a single whitespace character repeated, so after a match it holds
     * only the last character of the whitespace run.
     */
    private static final Pattern imgPattern = Pattern.compile(imgTagRegex);

    public EmoticonDocument(ChatResources emoticons, ClientProperties properties) {
        this(new StyleSheet(), emoticons, properties);
    }

    public EmoticonDocument(StyleSheet styleSheet, ChatResources emoticons, ClientProperties properties) {
        super(styleSheet);
        this.emoticons = emoticons;
        this.properties = properties;
        wordAnalyzer = new DocumentWordAnalyzer(emoticons, properties);
        // A non-negative load priority lets HTMLEditorKit load content on a separate thread, and
        // the token threshold makes the parser hand buffered element specs to the document after
        // every 100 tokens.
        this.setAsynchronousLoadPriority(4);
        this.setTokenThreshold(100);
    }

    /**
     * Hook for diagnostics; messages sent here, including those from HtmlWordAnalyzer, are
     * discarded.
     */
    protected final void logMessage(String message) {
    }

    @Override
    public void remove(int offs, int len) throws BadLocationException {
        // The removal happens first, and afterInsert is then given offs minus len. For example,
        // removing 3 characters at offset 10 reports offset 7.
        super.remove(offs, len);
        int offset = offs - len;
        afterInsert(offset);
    }

    @Override
    public void insertString(int offs, String str, AttributeSet attrs)
            throws BadLocationException {
        // The current document length is passed so that filters such as limitText can cap the
        // total. An insertion that filters down to null or empty is dropped without touching the
        // document or calling afterInsert.
        String filtered = filterText(str, getLength());
        if (filtered != null && filtered.length() > 0) {
            super.insertString(offs, filtered, attrs);
            afterInsert(offs);
        }
    }

    /**
     * Truncates str so the document does not exceed getMaxChars(); a limit of 0 or less means no
     * limit. With a limit of 100, a 95-character document and a 10-character string, error
     * feedback is given and only the first 5 characters are kept. With the document already at
     * 100, the result is empty and the event is logged.
     */
    protected String limitText(String str, int docLength) {
        int maxAllow = getMaxChars();
        int finalLength = docLength + str.length();
        if (maxAllow > 0 && (finalLength > maxAllow)) {
            UIManager.getLookAndFeel().provideErrorFeedback(null);
            if (docLength < maxAllow) {
                str = str.substring(0, maxAllow - docLength);
            } else {
                GtcLog.logWithFlag(GtcLog.CATEGORY_HTML_DOC, this + ": Reached limit of max chars: "
                        + docLength, false);
                str = "";
            }
        }
        return str;
    }

    /**
     * Passes the text through StringUtils.replaceChars only when a char map exists and the
     * replacement is not the zero char. With the defaults (null map, zero char) the text comes
     * back unchanged.
     */
    protected String transformText(String str) {
        char[] charMap = getCharMap();
        char repChar = getReplacementChar();
        String result = str;
        if (null != charMap && 0 != repChar) {
            String filtered = StringUtils.replaceChars(str, charMap, repChar);
            result = filtered;
        }
        return result;
    }

    /**
     * Applied to every insertString and to every parsed text run. The default passes text through;
     * returning null or empty suppresses the text.
     */
    protected String filterText(String str, int docLength) {
        return str;
    }

    /**
     * Called after each non-empty insertString and after each remove; the default does nothing.
     */
    protected void afterInsert(int offset) throws BadLocationException {
        // Default: do nothing
    }

    protected char getReplacementChar() {
        return 0;
    }

    protected char[] getCharMap() {
        return null;
    }

    /**
     * Zero means no limit in limitText.
     */
    protected int getMaxChars() {
        return 0;
    }

    /**
     * Whitelist used by EmoticonReader. An IMG is allowed only when its SRC is a string from which
     * HtmlFormatter.extractEmoticonId gets an id, so other images are dropped. With a null
     * attribute set, as every end tag passes, IMG is rejected. Any other tag is allowed only if it
     * is one of the listed structural and inline formatting tags.
     */
    protected boolean isAllowedTag(HTML.Tag tag, MutableAttributeSet attrSet) {
        boolean allowedFlag = false;
        if (tag == HTML.Tag.IMG) {
            if (null != attrSet) {
                Object srcObj = attrSet.getAttribute(HTML.Attribute.SRC);
                if (srcObj instanceof String) {
                    String src = (String) srcObj;
                    String emoticonId = HtmlFormatter.extractEmoticonId(src);
                    if (null != emoticonId) {
                        allowedFlag = true;
                    }
                }
            }
        } else {
            allowedFlag = (tag == HTML.Tag.HTML) || (tag == HTML.Tag.HEAD)
                    || (tag == HTML.Tag.BODY) || (tag == HTML.Tag.P)
                    || (tag == HTML.Tag.BR) || (tag == HTML.Tag.SPAN)
                    || (tag == HTML.Tag.A) || (tag == HTML.Tag.I)
                    || (tag == HTML.Tag.B) || (tag == HTML.Tag.U)
                    || (tag == HTML.Tag.EM) || (tag == HTML.Tag.STRONG)
                    || (tag == HTML.Tag.FONT);
        }
        return allowedFlag;
    }

    /**
     * Removes font-size and font-family declarations from an inline style and trims the rest. It
     * returns null for non-string input or when nothing remains. For example, "font-size: 12pt;
     * color: red;" becomes "color: red;", while "font-family: x;" becomes null, so the caller
     * drops the style attribute.
     */
    protected Object stripStyle(Object styleObject) {
        Object strippedObj = null;
        if (styleObject instanceof String) {
            String strippedStyle = ((String) styleObject).replaceAll(fontSizeRegex, "")
                    .replaceAll(fontFamilyRegex, "").trim();
            if (0 != strippedStyle.length()) {
                strippedObj = strippedStyle;
            }
        }
        return strippedObj;
    }

    protected boolean isEmoticonsEnabled() {
        return true;
    }

    /**
     * Inserts an emoticon directly into the underlying HTMLDocument, skipping filterText and
     * afterInsert. It returns the number of characters added so callers can shift later offsets.
     * When emoticons are enabled, the inserted text is the image's alt text carrying image
     * attributes; otherwise the emoticon code itself is inserted with originalAttrs.
     */
    protected int insertEmoticon(int offset, String emoticonId, Icon icon, String fileName,
            AttributeSet originalAttrs) throws BadLocationException {
        String textForInsert = emoticonId;
        AttributeSet attrs = originalAttrs;
        if (this.isEmoticonsEnabled()) {
            attrs = createEmoticonAttrs(emoticonId, icon, fileName);
            // Each inserted emoticon gets a "hash" attribute from a fresh object's hashCode, so
            // its attribute set carries a per-insertion value. The cast requires
            // createImageAttributes to return a mutable set.
            int uniqueHash = new Object().hashCode();
            ((MutableAttributeSet) attrs).addAttribute("hash", uniqueHash);
            textForInsert = getAltText(attrs);
            logMessage("Insert emoticon with filename: " + fileName);
        }
        super.insertString(offset, textForInsert, attrs);
        return (textForInsert != null ? textForInsert.length() : 0);
    }

    /**
     * A missing ALT becomes a single space so the image still has content text; an empty ALT stays
     * empty.
     */
    protected String getAltText(AttributeSet attrSet) {
        String alt = (String) attrSet.getAttribute(HTML.Attribute.ALT);
        if (null == alt) {
            alt = " ";
        }
        return alt;
    }

    protected void onLinkStart(MutableAttributeSet attrs) {
        // Default - do nothing
    }

    /**
     * Hook that receives the reader's pending element specs just before they are flushed into the
     * document; the default does nothing.
     */
    protected void onBufferFlush(Vector parseBuffer2) {
    }

    /**
     * Character elements inside an anchor carry the A tag as an attribute key, which is how
     * existing link text is recognized.
     */
    private static boolean isLinkElement(Element element) {
        return (element.getAttributes().getAttribute(HTML.Tag.A) != null);
    }

    /**
     * Builds a full URL from the word through Desktop.toUrl with the given default protocol. When
     * no valid URL can be made, it logs and returns null.
     */
    private static String resolveUrl(String originalText, String protocol) {
        String url = null;
        try {
            URL link = Desktop.toUrl(originalText, protocol);
            url = link.toExternalForm();
        } catch (MalformedURLException mue) {
            GtcLog.logWithFlag(GtcLog.CATEGORY_HTML_DOC, "Cannot create a valid URL from string: "
                    + originalText + '[' + mue.toString() + ']', false);
        }
        return url;
    }

    public String collapseImageSpaces(String input) {
        return nbspAfterImages(input);
    }

    /**
     * Turns both the numeric and the named non-breaking-space entities back into plain spaces.
     */
    protected static String replaceNbsp(String input) {
        return input.replaceAll("&#160;", " ").replaceAll("&nbsp;", " ");
    }

    /**
     * Replaces the whitespace run after each img tag with a single &nbsp;, e.g. "<img src=x>   a"
     * becomes "<img src=x>&nbsp;a".
     */
    private static String nbspAfterImages(String input) {
        StringBuffer output = new StringBuffer();
        Matcher matcher = imgPattern.matcher(input);
        int last = 0;
        while (matcher.find()) {
            // Because group 1 spans only the last whitespace character, only that one character is
            // replaced. Tracing "<img src=x>   a": the copy up to start(1) keeps two spaces, so
            // the output is "<img src=x>  &nbsp;a".
            int start = matcher.start(unitValue);
            int end = matcher.end(unitValue);
            output.append(input.substring(last, start));
            output.append("&nbsp;");
            last = end;
        }
        // Copies whatever follows the last match, or the whole input when nothing matched.
        int inputLength = input.length();
        if (last < inputLength) {
            output.append(input.substring(last));
        }
        return output.toString();
    }

    /**
     * Used by toString, which appears in log messages such as the max-chars warning.
     */
    protected String getDocumentTypeName() {
        return "Proto";
    }

    @Override
    public String toString() {
        return "GTCDocHtml" + getDocumentTypeName();
    }

    /**
     * Scans text word by word and replaces emoticon codes and URL-like words through abstract edit
     * operations. Each edit returns the change in length it caused, and these changes are summed
     * in an AtomicInteger so later words' offsets track earlier edits. DocumentWordAnalyzer
     * applies the edits to the document, while TokenCollector only records them and returns zero.
     */
    protected abstract static class WordAnalyzer {

        protected final ChatResources emoticonSource;
        protected final ClientProperties properties;

        protected WordAnalyzer(ChatResources emoticonSource,
                ClientProperties properties) {
            this.emoticonSource = emoticonSource;
            this.properties = properties;
        }

        /**
         * Each word's offset is baseOffset plus its position in rawText plus the adjustment so
         * far. For example, with ":) hi" at baseOffset 0 and an emoticon whose inserted text is
         * one character, the emoticon step adds -2 then +1. So "hi", at 3 in rawText, is looked
         * for at 2 in the document.
         */
        protected void analyseText(int baseOffset, String rawText)
                throws BadLocationException {
            AtomicInteger wordAdjustCount = new AtomicInteger(0);
            final Matcher wordMatcher = wordPattern.matcher(rawText);
            while (wordMatcher.find()) {
                String word = wordMatcher.group(EmoticonDocument.unitValue);
                int adjustCount = wordAdjustCount.get();
                final int wordStart = baseOffset + wordMatcher.start(1) + adjustCount;
                final int wordEnd = baseOffset + wordMatcher.end(1) + adjustCount;
                boolean emotFlag = false;
                if (true == isEmoticonAllowed()) {
                    emotFlag = tryEmoticon(word, wordStart, wordEnd, wordAdjustCount);
                }
                int wordCount = wordAdjustCount.get();
                if (0 != wordCount) {
                    GtcLog.logWarning(GtcLog.CATEGORY_HTML_DOC, this
                            + ": Error in analysing the words!", false);
                }
                // A word turned into an emoticon is never also tried as a link.
                if (false == emotFlag && true == isLinkAllowed()) {
                    tryLink(word, wordStart, wordEnd, wordAdjustCount);
                }
                wordCount = wordAdjustCount.get();
                if (0 != wordCount) {
                    GtcLog.logWarning(GtcLog.CATEGORY_HTML_DOC, this
                            + ": Error in analysing the words!", false);
                }
            }
        }

        protected abstract boolean isEmoticonAllowed();

        protected abstract boolean isLinkAllowed();

        /**
         * A word is an emoticon when emoticonSource has a file name for it. The word's text is
         * removed, the icon is inserted at the same start, and the net length change is added to
         * wordAdjustCount.
         */
        protected boolean tryEmoticon(String word, int wordStart, int wordEnd,
                AtomicInteger wordAdjustCount) throws BadLocationException {
            boolean emotFlag = false;
            String fileName = emoticonSource.getEmoticonFilename(word);
            boolean containsFlag = (null != fileName);
            if (true == containsFlag) {
                Icon icon = emoticonSource.getEmoticonIcon(fileName);
                int adjustCount = removeText(wordStart, wordEnd - wordStart);
                int insertCount = insertIcon(wordStart, word, icon, fileName);
                wordAdjustCount.addAndGet(adjustCount + insertCount);
                emotFlag = true;
            }
            return emotFlag;
        }

        protected abstract int removeText(int offset, int length)
                throws BadLocationException;

        /**
         * The whole word must match urlPattern, not just contain a URL. The word is removed and
         * reinserted as a link at the same offset, using protocol mailto when the e-mail branch
         * (group 14) matched and http otherwise; the net length change goes into adjustCount.
         */
        protected boolean tryLink(String word, int wordStart, int wordEnd,
                AtomicInteger adjustCount) throws BadLocationException {
            boolean linkFlag = false;
            Matcher urlMatcher = urlPattern.matcher(word);
            if (true == urlMatcher.matches()) {
                int wordAdjustCount = removeText(wordStart, wordEnd - wordStart);
                String protocol = "http";
                if ((urlMatcher.groupCount() >= mailtoGroupIndex) && (null != urlMatcher.group(mailtoGroupIndex))) {
                    protocol = "mailto";
                }
                int insertCount = insertLink(wordStart, word, protocol);
                wordAdjustCount = wordAdjustCount + insertCount;
                adjustCount.addAndGet(wordAdjustCount);
                linkFlag = true;
            }
            return linkFlag;
        }

        protected abstract int insertText(int offset, String text,
                AttributeSet attrSet) throws BadLocationException;

        protected abstract int insertIcon(int offset, String emoticonId,
                Icon icon, String fileName) throws BadLocationException;

        protected abstract int insertLink(int offset, String urlString,
                String protocol) throws BadLocationException;

        protected abstract void logMessage(String logString);

    }

    /**
     * Binds the analyzer to the enclosing document: emoticons follow isEmoticonsEnabled(), links
     * are always allowed, and log output goes to the document's logMessage.
     */
    private abstract class HtmlWordAnalyzer extends WordAnalyzer {

        protected HtmlWordAnalyzer(ChatResources emoticonSource,
                ClientProperties properties) {
            super(emoticonSource, properties);
        }

        @Override
        protected final boolean isEmoticonAllowed() {
            return isEmoticonsEnabled();
        }

        @Override
        protected final boolean isLinkAllowed() {
            return true;
        }

        @Override
        protected final void logMessage(String message) {
            EmoticonDocument.this.logMessage(message);
        }

    }

    /**
     * The image source is ".?emoticonid=" followed by the file name, and emoticonId is passed
     * along with the icon.
     */
    private static final AttributeSet createEmoticonAttrs(String emoticonId,
            Icon icon, String fileName) {
        return HtmlFormatter.createImageAttributes(
                ".?emoticonid=" + fileName, icon, emoticonId);
    }

    protected static final void analyseWords(WordAnalyzer analyzer, int baseOffset,
            String text) throws BadLocationException {
        analyzer.analyseText(baseOffset, text);
    }

    /**
     * Edits the live document. It calls the HTMLDocument versions of remove and insertString
     * through EmoticonDocument.super, so its own edits skip filterText, limitText-style caps and
     * afterInsert.
     */
    private class DocumentWordAnalyzer extends HtmlWordAnalyzer {

        protected DocumentWordAnalyzer(ChatResources emoticonSource,
                ClientProperties properties) {
            super(emoticonSource, properties);
        }

        @Override
        protected final int removeText(int offset, int length)
                throws BadLocationException {
            EmoticonDocument.super.remove(offset, length);
            // Negative because the removal shortens the document.
            return -length;
        }

        @Override
        protected final int insertText(int offset, String text, AttributeSet attrSet)
                throws BadLocationException {
            EmoticonDocument.super.insertString(offset, text, attrSet);
            return (null != text ? text.length() : 0);
        }

        @Override
        protected final int insertIcon(int offset, String emoticonId, Icon icon,
                String fileName) throws BadLocationException {
            return insertEmoticon(offset, emoticonId, icon, fileName, null);
        }

        @Override
        protected final int insertLink(int offset, String urlString, String protocol)
                throws BadLocationException {
            // The anchor's target comes from resolveUrl and is null when the word cannot form a
            // valid URL.
            return insertText(offset, urlString, HtmlFormatter
                    .createAnchorAttributes(resolveUrl(urlString, protocol)));
        }

        @Override
        protected final boolean tryEmoticon(String word, int wordStart,
                int wordEnd, AtomicInteger wordAdjustCount) throws BadLocationException {
            // If the word's first character is already an image element, the word is reported as
            // handled without edits. An existing emoticon is then neither replaced again nor tried
            // as a link.
            Element e = getCharacterElement(wordStart);
            AttributeSet attrSet = e.getAttributes();
            Object value = attrSet.getAttribute(StyleConstants.NameAttribute);
            if (HTML.Tag.IMG.equals(value)) {
                return true;
            } else {
                return super.tryEmoticon(word, wordStart, wordEnd, wordAdjustCount);
            }
        }

        @Override
        protected final boolean tryLink(String word, int wordStart, int wordEnd,
                AtomicInteger wordAdjustCount) throws BadLocationException {
            // When the word starts inside an existing link, the whole link element is rebuilt. Its
            // text is removed and its leading whitespace is put back as plain text. The word is
            // then inserted as a fresh link if it still matches urlPattern, or as plain text
            // otherwise, followed by the trailing whitespace. Other text in the element is not put
            // back. Example: element " abc " at 10 to 15 with word "abc" at 11 gives -5, +1 and
            // +3; the trailing space then goes at min(length, 15 - 1) = 14 for +1, a net change of
            // 0.
            Element e = getCharacterElement(wordStart);
            if (isLinkElement(e)) {
                int adjustCount = 0;
                int start = e.getStartOffset();
                int end = e.getEndOffset();
                String originalText = getText(start, end - start);
                adjustCount += removeText(start, end - start);
                Matcher matcher = Pattern.compile("^(\\s+)").matcher(originalText);
                if (matcher.find()) {
                    String space = matcher.group(EmoticonDocument.unitValue);
                    adjustCount += insertText(start, space, (AttributeSet) null);
                }
                Matcher urlMatcher = urlPattern.matcher(word);
                if (urlMatcher.matches()) {
                    String protocol = "http";
                    if (urlMatcher.groupCount() >= mailtoGroupIndex
                            && null != urlMatcher.group(mailtoGroupIndex)) {
                        protocol = "mailto";
                    }
                    adjustCount += insertLink(wordStart, word, protocol);
                } else {
                    adjustCount += insertText(wordStart, word, (AttributeSet) null);
                }
                matcher = Pattern.compile("(\\s+)$").matcher(originalText);
                if (matcher.find()) {
                    String space = matcher.group(1);
                    // Placed right after the reinserted text, clamped to the document length.
                    start = Math.min(getLength(), end + adjustCount);
                    adjustCount += insertText(start, space, (AttributeSet) null);
                }
                wordAdjustCount.addAndGet(adjustCount);
                return true;
            }
            return super.tryLink(word, wordStart, wordEnd, wordAdjustCount);
        }

    }

    /**
     * Parser callback that filters and enriches HTML read into the document. Tags that fail
     * isAllowedTag are dropped, though their text still arrives through handleText, and comments
     * are dropped too. Each text run is split into plain text, emoticon images and links by a
     * TokenCollector before it reaches HTMLReader.
     */
    protected class EmoticonReader extends HTMLDocument.HTMLReader {

        private final WordAnalyzer analyzer;
        /**
         * True between an A start tag and its end tag, so URLs detected inside a real link are
         * written as plain text instead of as nested anchors.
         */
        private boolean inAnchor = false;
        /**
         * Set by a start tag whose "format" attribute is "original". Text inside that element, up
         * to its end tag, is passed through without emoticon or link detection. originalDepth
         * counts the allowed start tags opened inside it so the matching end tag can be found.
         */
        private boolean inOriginal = false;
        private int originalDepth = 0;
        /**
         * Running count of characters emitted as text, passed to filterText as the document
         * length.
         */
        private int textOffset = 0;

        public EmoticonReader(int offset, int popDepth, int pushDepth,
                HTML.Tag insertTag) {
            super(offset, popDepth, pushDepth, insertTag);
            analyzer = new TokenCollector(emoticons, properties);
            // Custom IMG action: it merges the current character attributes, names the element IMG
            // and adds it as content whose text is the alt text. A parsed image therefore spans as
            // many characters as insertEmoticon inserts for one.
            registerTag(HTML.Tag.IMG, new TagAction() {
                @Override
                public void start(HTML.Tag t, MutableAttributeSet attrs) {
                    attrs.addAttributes(charAttr);
                    attrs.addAttribute(StyleConstants.NameAttribute, t);
                    AttributeSet attrSet = attrs.copyAttributes();
                    char[] altChars = getAltText(attrs).toCharArray();
                    ElementSpec imgSpec = new ElementSpec(attrSet,
                            ElementSpec.ContentType, altChars, 0,
                            altChars.length);
                    parseBuffer.addElement(imgSpec);
                }
            });
        }

        @Override
        public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attrSet, int pos) {
            if (isAllowedTag(tag, attrSet)) {
                // With emoticons disabled, an allowed image is replaced by its ALT text, or by
                // nothing when it has none.
                if (HTML.Tag.IMG == tag && false == isEmoticonsEnabled()) {
                    String alt = (String) attrSet.getAttribute(HTML.Attribute.ALT);
                    if (null != alt) {
                        handleText(alt.toCharArray(), pos);
                    }
                } else {
                    super.handleSimpleTag(tag, attrSet, pos);
                }
            }
        }

        @Override
        public void handleStartTag(HTML.Tag tag, MutableAttributeSet attrSet, int pos) {
            if (isAllowedTag(tag, attrSet)) {
                // The inline style is rewritten by stripStyle and removed altogether when nothing
                // survives.
                Object styleObject = attrSet
                        .getAttribute(HTML.Attribute.STYLE);
                if (null != styleObject) {
                    attrSet.removeAttribute(HTML.Attribute.STYLE);
                    styleObject = stripStyle(styleObject);
                    if (null != styleObject) {
                        attrSet.addAttribute(HTML.Attribute.STYLE,
                                styleObject);
                    }
                }
                if (HTML.Tag.A == tag) {
                    this.inAnchor = true;
                    onLinkStart(attrSet);
                }
                // Example: for <span format="original"><b>x</b></span>, span sets inOriginal with
                // depth 0 and b raises the depth to 1. Then </b> lowers it to 0 and </span> clears
                // inOriginal.
                if (false == inOriginal) {
                    if ("original".equals(attrSet.getAttribute("format"))) {
                        originalDepth = 0;
                        inOriginal = true;
                    }
                } else {
                    originalDepth++;
                }
                super.handleStartTag(tag, attrSet, pos);
            }
        }

        @Override
        public void handleEndTag(HTML.Tag tag, int pos) {
            // End tags get a null attribute set, so an IMG end tag is never passed on.
            if (isAllowedTag(tag, null)) {
                super.handleEndTag(tag, pos);
                if (HTML.Tag.A == tag) {
                    this.inAnchor = false;
                }
                if (inOriginal) {
                    if (0 == originalDepth) {
                        inOriginal = false;
                    } else {
                        originalDepth--;
                    }
                }
            }
        }

        @Override
        public void handleComment(char[] chars, int pos) {
            // Do nothing
        }

        @Override
        public void handleText(char[] chars, int pos) {
            String text = new String(chars);
            String filtered = filterText(text, textOffset);
            if (filtered != null && filtered.length() > 0) {
                int lastOffset = 0;
                List tokenList = null;
                // Analysis runs on the filtered text with base offset 0, so token offsets index
                // into filtered. If it throws, tokenList stays null and the whole run is emitted
                // as plain text.
                if (false == inOriginal) {
                    try {
                        ((TokenCollector) analyzer).clearTokens();
                        analyseWords(analyzer, 0, filtered);
                        tokenList = ((TokenCollector) analyzer).getTokens();
                    } catch (BadLocationException ble) {
                        GtcLog.logThrowable(GtcLog.CATEGORY_HTML_DOC, ble);
                    }
                }
                if (null != tokenList && tokenList.size() != 0) {
                    // Plain text between tokens and each token are emitted in order, each at the
                    // next parser position. For "hi :) there" with ":)" as an emoticon, the output
                    // is "hi ", an image, then " there".
                    for (int i = 0; i < tokenList.size(); i++) {
                        Token t = (Token) tokenList.get(i);
                        if (lastOffset < t.startOffset) {
                            handleTextSegment(filtered.substring(lastOffset, t.startOffset), pos++);
                        }
                        handleToken(t, pos++);
                        lastOffset = t.endOffset;
                    }
                    if (lastOffset < chars.length) {
                        handleTextSegment(filtered.substring(lastOffset), pos);
                    }
                } else {
                    handleTextSegment(filtered, pos);
                }
            }
        }

        private void handleTextSegment(String val, int pos) {
            super.handleText(val.toCharArray(), pos);
            textOffset += val.length();
        }

        /**
         * Image tokens go through handleSimpleTag and so are checked by isAllowedTag again. Link
         * tokens outside an anchor become a synthetic A start tag, the text and an end tag; inside
         * an anchor only the text is written, which avoids a nested link.
         */
        private void handleToken(Token token, int pos) {
            if (token instanceof ImageToken) {
                handleSimpleTag(token.tag, token.attributes, pos);
            } else {
                if (token instanceof LinkToken) {
                    if (false == inAnchor) {
                        handleStartTag(token.tag, token.attributes, pos);
                        handleTextSegment(token.text, pos);
                        handleEndTag(token.tag, pos);
                    } else {
                        // Already inside a link: write the text only
                        handleTextSegment(token.text, pos);
                    }
                }
            }
        }

        @Override
        public void flush() throws BadLocationException {
            // The onBufferFlush hook sees the pending specs before HTMLReader inserts them into
            // the document.
            onBufferFlush(this.parseBuffer);
            super.flush();
        }

        /**
         * A detected emoticon or link. startOffset and endOffset (exclusive) index into the
         * filtered text run, and endOffset is startOffset plus the word's length.
         */
        private abstract class Token {

            final HTML.Tag tag;
            final String text;
            final MutableAttributeSet attributes;
            final int startOffset;
            final int endOffset;

            public Token(HTML.Tag tag, String value,
                    MutableAttributeSet attributes, int startOffset,
                    int endOffset) {
                this.tag = tag;
                this.text = value;
                this.attributes = attributes;
                this.startOffset = startOffset;
                this.endOffset = endOffset;
            }

        }

        private class ImageToken extends Token {

            public ImageToken(String value, MutableAttributeSet attributes,
                    int startOffset, int endOffset) {
                super(HTML.Tag.IMG, value, attributes, startOffset, endOffset);
            }

        }

        private class LinkToken extends Token {

            public LinkToken(String value, MutableAttributeSet attributes,
                    int startOffset, int endOffset) {
                super(HTML.Tag.A, value, attributes, startOffset, endOffset);
            }

        }

        /**
         * Dry-run analyzer: remove and insert report zero change, so offsets stay relative to the
         * unmodified text, and icons and links are recorded as tokens instead of edits. The token
         * list is reused across text runs and cleared before each analysis.
         */
        private class TokenCollector extends HtmlWordAnalyzer {

            private final List tokens = new ArrayList();

            public TokenCollector(ChatResources emoticons,
                    ClientProperties properties) {
                super(emoticons, properties);
            }

            private void clearTokens() {
                this.tokens.clear();
            }

            private List getTokens() {
                return tokens;
            }

            @Override
            protected final int removeText(int offset, int length)
                    throws BadLocationException {
                return 0;
            }

            @Override
            protected final int insertText(int offset, String text,
                    AttributeSet attrSet) throws BadLocationException {
                return 0;
            }

            @Override
            protected final int insertIcon(int offset, String emoticonId,
                    Icon icon, String fileName) throws BadLocationException {
                MutableAttributeSet attrSet = (MutableAttributeSet) createEmoticonAttrs(
                        emoticonId, icon, fileName);
                ImageToken token = new ImageToken(emoticonId, attrSet, offset, offset
                        + emoticonId.length());
                tokens.add(token);
                return 0;
            }

            @Override
            protected final int insertLink(int offset, String text, String protocol)
                    throws BadLocationException {
                // These href attributes are later used for the synthetic A start tag; the URL is
                // null when resolveUrl fails.
                MutableAttributeSet attrSet = (MutableAttributeSet) HtmlFormatter
                        .createHrefAttributes(resolveUrl(text, protocol));
                LinkToken token = new LinkToken(text, attrSet, offset, offset
                        + text.length());
                tokens.add(token);
                return 0;
            }

        }

    }

    @Override
    public HTMLEditorKit.ParserCallback getReader(int pos, int popDepth, int pushDepth, HTML.Tag insertTag) {
        return new EmoticonReader(pos, popDepth, pushDepth, insertTag);
    }

    @Override
    public HTMLEditorKit.ParserCallback getReader(int pos) {
        // Defaults to no pops, no pushes and no insert tag.
        return getReader(pos, 0, 0, null);
    }

}
