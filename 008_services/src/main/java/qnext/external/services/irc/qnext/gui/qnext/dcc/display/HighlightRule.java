/*
 * One highlight rule: a words pattern with optional '*' and '?' wildcards, a whole-word flag, a
 * color and a sound setting. matches picks the whole-word pattern or the plain pattern according
 * to matchWhole, building it on first use and caching it. readXml and writeXml move the rule to
 * and from an item element. Equality and hashCode use the words alone, which is what the duplicate
 * check and removal in HighlightPanel rely on.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.display;

import java.awt.Color;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.qnext.support.ColorUtil;
import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.lib.xml.XmlUtil;

public class HighlightRule implements XmlBean {
  
  public static final String DEFAULT_WORDS = "";
  public static final boolean DEFAULT_MATCH_WHOLE = true;

  public static final Color DEFAULT_COLOR = Color.RED;
  /**
   * Hex text used as the fallback when a color element has no text.
   */
  private static final String DEFAULT_COLOR_NAME = ColorUtil.toHex(DEFAULT_COLOR);

  public static final boolean DEFAULT_PLAY_SOUND = false;
  public static final String DEFAULT_SOUND = "Irc.Beep";

  private String words;
  private boolean matchWhole;
  private Color color;
  private String sound;
  private boolean playSound;

  /**
   * Both cached patterns are built from the words as they are at first use, and readXml does not
   * reset them, so a rule should be read before it is matched.
   */
  private Pattern wordsPattern;
  private Pattern wholeWordPattern;

  public HighlightRule() {
    this(DEFAULT_WORDS, DEFAULT_MATCH_WHOLE, DEFAULT_COLOR
        , DEFAULT_PLAY_SOUND, DEFAULT_SOUND);
  }
  public HighlightRule(String words, boolean matchWhole, Color color
      , boolean playSound, String sound) {
    this.words = words;
    this.matchWhole = matchWhole;
    this.color = color;
    this.playSound = playSound;
    this.sound = sound;
  }

  public String getWords() {
    return words;
  }

  public boolean isMatchWhole() {
    return matchWhole;
  }

  public Color getColor() {
    return color;
  }

  public boolean isPlaySound() {
    return playSound;
  }

  public String getSound() {
    return sound;
  }

  /**
   * Compiled once and then cached. Only '*' and '?' are translated; other regex characters in the
   * words keep their regex meaning, unless the result is not a valid regex, in which case they are
   * matched literally. Example: "foo*" becomes ".*(foo.*).*".
   */
  public Pattern getWordsPattern() {
    // Null words leave the pattern null, which matches treats as no match.
    if (null != words && null == wordsPattern) {
      String patternString = words.replaceAll("\\*", ".*").replaceAll("\\?", ".");
      wordsPattern = compileWords(patternString, ".*(", ").*");
    }
    return wordsPattern;
  }

  public Pattern getWholeWordPattern() {
    if (null != words && null == wholeWordPattern) {
      String patternString = words.replaceAll("\\*", ".*").replaceAll("\\?", ".");
      // This is the whole-word variant, with \b on both sides. Example: the words foo match "a foo
      // b" but not "foobar", which the plain pattern accepts.
      wholeWordPattern = compileWords(patternString, ".*\\b(", ")\\b.*");
    }
    return wholeWordPattern;
  }

  private Pattern compileWords(String patternString, String prefix, String suffix) {
    try {
      return Pattern.compile(prefix + patternString + suffix);
    } catch (PatternSyntaxException e) {
      // Not a valid regex: keep the wildcards and match every other character literally.
      StringBuilder sb = new StringBuilder();
      // The fallback rebuilds from the raw words, not from patternString, and quotes each
      // character on its own. Example: a(b* fails as a regex because of the unbalanced
      // parenthesis, so it becomes a quoted a, a quoted (, a quoted b, then .*.
      for (int i = 0; i < words.length(); i++) {
        char c = words.charAt(i);
        if (c == '*') {
          sb.append(".*");
        } else if (c == '?') {
          sb.append('.');
        } else {
          sb.append(Pattern.quote(String.valueOf(c)));
        }
      }
      return Pattern.compile(prefix + sb + suffix);
    }
  }

  public boolean matches(String message) {
    Pattern p;
    if (matchWhole) {
      p = getWholeWordPattern();
    } else {
      p = getWordsPattern();
    }
    // matches() must cover the whole message, which the leading and trailing .* allow. Because '.'
    // does not match line terminators by default, a message that spans lines does not match.
    return p != null ? p.matcher(message).matches() : false;
  }

  public void readXml(Element root) {
    // Any other tag is ignored, and the rule keeps its current values.
    if (root.getTagName().equalsIgnoreCase("item")) {
      NamedNodeMap attributes = root.getAttributes();

      this.matchWhole = XmlUtil.getBooleanAttribute(attributes
          , "matchwhole", HighlightRule.DEFAULT_MATCH_WHOLE);

      // Kept as a string, because whether the attribute is present changes how the sound element
      // is read below.
      String sPlaySound = XmlUtil.getStringAttribute(attributes, "playsound", null);
      if (null != sPlaySound) {
        this.playSound = XmlUtil.parseBoolean(sPlaySound, HighlightRule.DEFAULT_PLAY_SOUND);
      }

      NodeList children = root.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
        // Each child is read inside its own try, so one bad element is logged and the rest still
        // load.
        try {
          Node childNode = children.item(i);
          if (childNode.getNodeType() == Node.ELEMENT_NODE) {
            if (childNode.getNodeName().equalsIgnoreCase("words")) {
              this.words = XmlUtil.getNodeText(childNode, HighlightRule.DEFAULT_WORDS);
            } else
            if (childNode.getNodeName().equalsIgnoreCase("color")) {
              this.color = ColorUtil.parseColor(
                  XmlUtil.getNodeText(childNode, HighlightRule.DEFAULT_COLOR_NAME));
              // A null from parseColor falls back to DEFAULT_COLOR instead of leaving the color
              // null.
              if (this.color == null) {
                this.color = HighlightRule.DEFAULT_COLOR;
              }
            } else
            if (childNode.getNodeName().equalsIgnoreCase("sound")) {
              if (null == sPlaySound) { // without a playsound attribute the sound element holds the flag
                this.playSound = XmlUtil.getNodeBoolean(childNode, HighlightRule.DEFAULT_PLAY_SOUND);
              } else {
                this.sound = XmlUtil.getNodeText(childNode, HighlightRule.DEFAULT_SOUND);
              }
            }
          }
        } catch (Throwable thr) {
          DebugLog.logException(thr, DebugLog.LogLevel.ERROR);
        }
      }
    }
  }

  public void writeXml(Element root) {
    root.setAttribute("matchwhole", Boolean.toString(matchWhole));
    // playsound is always written as an attribute, so a rule written here is read back through the
    // attribute branch, where the sound element holds the sound name.
    root.setAttribute("playsound", Boolean.toString(playSound));

    XmlUtil.setChildText(root, "words", words);
    XmlUtil.setChildText(root, "sound", sound);
    XmlUtil.setChildText(root, "color", ColorUtil.toHex(color));
  }

  @Override
  public String toString() {
    // The words are what the highlight list displays for each entry.
    return words;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    HighlightRule that = (HighlightRule) o;
    // Only the words take part, so rules that differ only in color or sound are equal, and null
    // words equal only null words.
    if (words != null ? !words.equals(that.words) : that.words != null) return false;
    return true;
  }

  @Override
  public int hashCode() {
    return words != null ? words.hashCode() : 0;
  }
}
