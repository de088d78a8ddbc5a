/*
 * Converts Swing text attributes to and from HTML fragments for chat messages. It builds attribute
 * sets for links, styled runs and images, and turns a style's color, bold, italic and underline
 * into nested font, b, i and u tags. formatWithStyle formats MessageFormat patterns so the
 * inserted arguments step outside the surrounding style. Image sets are rendered as img tags, and
 * regular expressions strip html, body and p wrappers or pull out emoticon ids. Every member is
 * static and no state is kept.
 */
package qnext.external.services.gtc.common.html;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

import qnext.external.services.gtc.GtcLog;

public final class HtmlFormatter {
// Public Constants
    public static final String NBSP = "&nbsp;";
    public static final String NUMERIC_NBSP = "&#160;";
    public static final String LINE_BREAK = "<br>";
    public static final String FORMAT_ATTR = "format";
    public static final String ORIGINAL_VALUE = "original";
    /**
     * Opening tag that wrapInOriginalSpan puts before its text, marked with format="original".
     */
    private static final String ORIGINAL_SPAN_OPEN = "<span " + FORMAT_ATTR + "=\"" + ORIGINAL_VALUE + "\">";
    private static final String SPAN_CLOSE = "</span>";
    public static final String EMOTICON_ID_PARAM = "emoticonid";
    /**
     * Start of an emoticon reference. EMOTICON_ID_REGEX escapes its dot and question mark and
     * captures everything after it.
     */
    public static final String EMOTICON_ID_PREFIX = ".?" + EMOTICON_ID_PARAM + "=";
    private static final String EMOTICON_ID_REGEX = "\\.\\?" + EMOTICON_ID_PARAM + "=(.+)";
    private static final Pattern EMOTICON_ID_PATTERN = Pattern.compile(EMOTICON_ID_REGEX);
    private static final int EMOTICON_GROUP = 1;
    /**
     * With matches() the whole input must fit this pattern. Because . does not match line
     * terminators, everything up to </body> must sit on one line, and only whitespace may follow
     * before </html>.
     */
    private static final String BODY_HTML_REGEX = "<html>.*<body>(.*)</body>\\p{Space}*</html>";
    private static final Pattern BODY_HTML_PATTERN = Pattern.compile(BODY_HTML_REGEX);
    private static final int BODY_GROUP = 1;
    /**
     * Both greedy parts make the leading .* back off to the last "<p" tag, and the group then runs
     * to the last "</p>".
     */
    private static final String PARAGRAPH_REGEX = ".*<p[^>]*>(.*)</p>.*";
    private static final Pattern PARAGRAPH_PATTERN = Pattern.compile(PARAGRAPH_REGEX);
    private static final int PARAGRAPH_GROUP = 1;
//============================================================================================================
// Class Methods
    public static final AttributeSet createHrefAttributes(String strHref) {
        SimpleAttributeSet  attrs = new SimpleAttributeSet();
            attrs.addAttribute(HTML.Attribute.HREF, strHref);
        return attrs;
    }

    /**
     * Nests the href set under HTML.Tag.A and names the element CONTENT, the form Swing's HTML
     * documents use for linked character runs.
     */
    public static final AttributeSet createAnchorAttributes(String strHref) {
        AttributeSet  hrefAttrs = HtmlFormatter.createHrefAttributes(strHref);
        SimpleAttributeSet  attrs = new SimpleAttributeSet();
            attrs.addAttribute(HTML.Tag.A, hrefAttrs);
            attrs.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
        return attrs;
    }

    public static final AttributeSet createStyleAttributes(Color color, boolean bBold, boolean bItalic, boolean bUnderline) {
        SimpleAttributeSet  attrs = new SimpleAttributeSet();
        return HtmlFormatter.applyStyle(attrs, color, bBold, bItalic, bUnderline);
    }

    /**
     * Changes the given set in place and returns that same set.
     */
    public static final AttributeSet applyStyle(MutableAttributeSet attrs, Color color, boolean bBold, boolean bItalic, boolean bUnderline) {
            StyleConstants.setForeground(attrs, color);
            StyleConstants.setBold(attrs, bBold);
            StyleConstants.setItalic(attrs, bItalic);
            StyleConstants.setUnderline(attrs, bUnderline);
        return attrs;
    }

    private static void appendCloseTag(StringBuilder sb, String strHtmlTag) {
            sb.append("</");
            sb.append(strHtmlTag);
            sb.append('>');
    }

    private static void appendOpenTag(StringBuilder sb, String strHtmlTag, String strOptions) {
            sb.append('<');
            sb.append(strHtmlTag);
        if (null != strOptions) {
            sb.append(' ');
            sb.append(strOptions);
        }
            sb.append('>');
    }

    private static void appendOpenTagIf(StringBuilder sb, Boolean condition, String strHtmlTag, String strOptions) {
        if (condition) {
            HtmlFormatter.appendOpenTag(sb, strHtmlTag, strOptions);
        }
    }

    private static void appendCloseTagIf(StringBuilder sb, boolean condition, String strHtmlTag) {
        if (condition) {
            HtmlFormatter.appendCloseTag(sb, strHtmlTag);
        }
    }

    /**
     * getRGB puts alpha in the top byte, so an opaque color gives eight hex digits and only the
     * last six are kept: opaque red 0xffff0000 becomes "ff0000". When the top bytes are zero the
     * hex text is shorter and gets left-padded with zeros, so "ff" becomes "0000ff".
     */
    private static String toHexColor(Color colorForeground) {
        String strColor = Integer.toHexString(colorForeground.getRGB());
        int len = strColor.length();
        if (len < 6) {
            strColor = "000000".substring(0, 6 - len) + strColor;
        } else if (len > 6) {
            strColor = strColor.substring(len - 6, len);
        }
        return strColor;
    }

    /**
     * Opens font, b, i and u in that order and closes them in reverse so they nest. A red bold
     * style wraps "hi" as <font color="#ff0000"><b>hi</b></font>; the text is inserted without
     * escaping.
     */
    public static final String wrapWithStyle(String strText, AttributeSet attrs) {
        StringBuilder sb = new StringBuilder(strText.length() + 100);

        Color   colorForeground = (Color)attrs.getAttribute(StyleConstants.Foreground);
        if (null != colorForeground) {
            String strColor = HtmlFormatter.toHexColor(colorForeground);
            HtmlFormatter.appendOpenTagIf(sb, true, "font", "color=\"#" + strColor + '"');
        }

        boolean bBold = StyleConstants.isBold(attrs);
        boolean bItalic = StyleConstants.isItalic(attrs);
        boolean bUnderline = StyleConstants.isUnderline(attrs);
        HtmlFormatter.appendOpenTagIf(sb, bBold, "b", null);
        HtmlFormatter.appendOpenTagIf(sb, bItalic, "i", null);
        HtmlFormatter.appendOpenTagIf(sb, bUnderline, "u", null);

        sb.append(strText);

        HtmlFormatter.appendCloseTagIf(sb, bUnderline, "u");
        HtmlFormatter.appendCloseTagIf(sb, bItalic, "i");
        HtmlFormatter.appendCloseTagIf(sb, bBold, "b");
        HtmlFormatter.appendCloseTagIf(sb, null != colorForeground, "font");

        return sb.toString();
    }

    public static String wrapInOriginalSpan(String strResult) {
        return HtmlFormatter.ORIGINAL_SPAN_OPEN + strResult + HtmlFormatter.SPAN_CLOSE;
    }

    /**
     * Each non-null argument is replaced in the caller's array by the closing tags, the argument,
     * then the reopening tags, so inside a pattern already rendered in this style the argument
     * shows unstyled. For a bold-only style, "Ann" becomes "</b>Ann<b>", and "<b>{0} joined</b>"
     * formats to "<b></b>Ann<b> joined</b>". Null entries are left as they are.
     */
    public static String formatWithStyle(String pattern, AttributeSet attrs, Object[] arguments) {
        StringBuilder sb = new StringBuilder();

        Color   colorForeground = (Color)attrs.getAttribute(StyleConstants.Foreground);
        boolean bBold = StyleConstants.isBold(attrs);
        boolean bItalic = StyleConstants.isItalic(attrs);
        boolean bUnderline = StyleConstants.isUnderline(attrs);
        HtmlFormatter.appendCloseTagIf(sb, bUnderline, "u");
        HtmlFormatter.appendCloseTagIf(sb, bItalic, "i");
        HtmlFormatter.appendCloseTagIf(sb, bBold, "b");
        HtmlFormatter.appendCloseTagIf(sb, null != colorForeground, "font");

        // Each argument is inserted at this offset, between the closing tags above and the
        // reopening tags appended next, and is deleted again afterwards.
        int positionAfterClose = sb.length();

        if (null != colorForeground) {
            String strColor = HtmlFormatter.toHexColor(colorForeground);
            HtmlFormatter.appendOpenTagIf(sb, true, "font", "color=\"#" + strColor + '"');
        }
        HtmlFormatter.appendOpenTagIf(sb, bBold, "b", null);
        HtmlFormatter.appendOpenTagIf(sb, bItalic, "i", null);
        HtmlFormatter.appendOpenTagIf(sb, bUnderline, "u", null);


        for (int i =0; i < arguments.length; ++i) {
            if (null != arguments[i]) {
                String strArgument = String.valueOf(arguments[i]);
                sb.insert(positionAfterClose, strArgument);
                arguments[i] = sb.toString();
                // Remove the argument again so the next one is wrapped on its own
                sb.delete(positionAfterClose, positionAfterClose + strArgument.length());
            }
        }

        return MessageFormat.format(pattern, arguments);
    }

    /**
     * Width and height are read from the icon and stored as strings, and the icon itself is stored
     * as well for Swing to paint.
     */
    public static final AttributeSet createImageAttributes(String strHref, Icon icon, String strAlt) {
        SimpleAttributeSet attrs = new SimpleAttributeSet();
            int width = icon.getIconWidth();
            int height = icon.getIconHeight();

        attrs.addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMG);
        attrs.addAttribute(HTML.Attribute.SRC, strHref);
        attrs.addAttribute(HTML.Attribute.HEIGHT, Integer.toString(height));
        attrs.addAttribute(HTML.Attribute.WIDTH, Integer.toString(width));
        attrs.addAttribute(HTML.Attribute.ALT, strAlt);
        StyleConstants.setIcon(attrs, icon);

        return attrs;
    }

    /**
     * Only IMG element sets are accepted. Attributes are written in a fixed order: src, height,
     * width, alt when present, and always "ename", which is read under that plain string key.
     * Values are quoted without escaping.
     */
    public static final String toImgTag(AttributeSet attrs) {
        if (HTML.Tag.IMG != attrs.getAttribute(StyleConstants.NameAttribute)) {
            throw new IllegalArgumentException("Trying to format not an Image element");
        }

        StringBuilder sb = new StringBuilder("<img ");
            // Add attributes
            sb.append(HTML.Attribute.SRC).append("=\"").append(attrs.getAttribute(HTML.Attribute.SRC)).append('"').append(' ');
            sb.append(HTML.Attribute.HEIGHT).append("=\"").append(attrs.getAttribute(HTML.Attribute.HEIGHT)).append('"').append(' ');
            sb.append(HTML.Attribute.WIDTH).append("=\"").append(attrs.getAttribute(HTML.Attribute.WIDTH)).append('"').append(' ');
            if (null != attrs.getAttribute(HTML.Attribute.ALT)) {
                sb.append(HTML.Attribute.ALT).append("=\"").append(attrs.getAttribute(HTML.Attribute.ALT)).append('"').append(' ');
            }

            sb.append("ename").append("=\"").append(attrs.getAttribute("ename")).append('"');
            sb.append('>');
        return sb.toString();
    }

    /**
     * Input that is not a whole html document matching BODY_HTML_PATTERN comes back unchanged.
     */
    public static final String stripHtmlBody(String strHtml) {
        if (null == strHtml) {
            throw new NullPointerException("strHtml");
        }
        String strResult = strHtml;
        Matcher matcher = BODY_HTML_PATTERN.matcher(strHtml);
        if (true == matcher.matches()) {
            strResult = matcher.group(BODY_GROUP);
        }
        return strResult;
    }

    /**
     * Returns the input unchanged when the whole string does not match; buildParagraph relies on
     * this before adding its own p tag.
     */
    public static final String stripParagraph(String strHtml) {
        if (null == strHtml) {
            throw new NullPointerException("strHtml");
        }
        String strResult = strHtml;
        Matcher matcher = PARAGRAPH_PATTERN.matcher(strHtml);
        if (true == matcher.matches()) {
            strResult = matcher.group(PARAGRAPH_GROUP);
        }
        return strResult;
    }

    /**
     * Uses find instead of matches. Since . stops at line breaks, this can take a paragraph from
     * one line of multi-line input where stripParagraph would return the input unchanged.
     */
    public static final String findParagraphText(String strHtml) {
        if (null == strHtml) {
            throw new NullPointerException("strHtml");
        }
        String strResult = strHtml;
        Matcher matcher = PARAGRAPH_PATTERN.matcher(strHtml);
        if (matcher.find()) {
            strResult = matcher.group(PARAGRAPH_GROUP);
        }
        return strResult;
    }

    /**
     * Returns null, without throwing, when the whole string is not the prefix followed by at least
     * one character; ".?emoticonid=42" gives "42".
     */
    public static final String extractEmoticonId(String emoticonUrl) {
        if (null == emoticonUrl) {
            throw new NullPointerException("emoticonUrl");
        }
        String emoticonId = null;
        Matcher matcher = EMOTICON_ID_PATTERN.matcher(emoticonUrl);
        if (true == matcher.matches()) {
            emoticonId = matcher.group(EMOTICON_GROUP);
        }
        return emoticonId;
    }

    /**
     * Produces <p style="...">prefix input suffix</p>, leaving out the style attribute, prefix or
     * suffix when null. Any paragraph already around the input is stripped first so paragraphs do
     * not nest. Empty input is logged but still yields an empty paragraph.
     */
    public static final String buildParagraph(String strStyle, String prefix, String strInput, String suffix) {
        // Strip previous Paragraph if there is any
        strInput = HtmlFormatter.stripParagraph(strInput);

        StringBuilder sb = new StringBuilder(1024);
            sb.append("<p");
        if (null != strStyle) {
            sb.append(" style=\"");
            sb.append(strStyle);
            sb.append('"');
        }
            sb.append('>');
        if (null != prefix) {
            sb.append(prefix);
        }
        if (strInput.length() <= 0) {
            GtcLog.logWithFlag(GtcLog.CATEGORY_HTML_DOC, "Empty string", true);
        }
            sb.append(strInput);
        if (null != suffix) {
            sb.append(suffix);
        }
            sb.append("</p>");
        return sb.toString();
    }
}
