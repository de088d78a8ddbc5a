/*
 * Declares the string keys under which the IRC panels' settings are stored and read. The interface
 * has no methods, so it serves only as a shared set of constants. Each value is the constant's
 * name in lower case with the underscores removed.
 */
package qnext.external.services.irc.qnext.gui;

/**
 * Keys used in the config entries.
 */
public interface ConfigKeys {
    // <editor-fold defaultstate="collapsed" desc=" Settings keys ">
    public final static String SHOW_STATUS = "showstatus";
    /**
     * The SHOW_CHANNEL keys each toggle the display of one kind of channel event. Changing a value
     * changes which stored entry is looked up, so previously saved settings would no longer be
     * found under it.
     */
    public final static String SHOW_CHANNEL_YOU_JOIN = "showchannelyoujoin";
    public final static String SHOW_CHANNEL_NICK_JOIN = "showchannelnickjoin";
    public final static String SHOW_CHANNEL_NICK_QUIT = "showchannelnickquit";
    public final static String SHOW_CHANNEL_NICK_PART = "showchannelnickpart";
    public final static String SHOW_CHANNEL_NICK_KICK = "showchannelnickkick";
    public final static String SHOW_CHANNEL_NICK_MODE_APPLY = "showchannelnickmodeapply";
    public final static String SHOW_CHANNEL_NICK_CHANGED = "showchannelnickchanged";
    public final static String SHOW_CHANNEL_MODE_APPLY = "showchannelmodeapply";
    public final static String SHOW_CHANNEL_TOPIC_CHANGED = "showchanneltopicchanged";
    public final static String TIMESTAMP = "timestamp";
    /**
     * NoticeItem reads this key with getBoolean to set the topic renderer's flag.
     */
    public final static String EMOTICONS = "emoticons";
    public final static String SPELLCHECK = "spellcheck";
    public final static String NICK_PREFIX = "nickprefix";
    public final static String NICK_POSTFIX = "nickpostfix";
    /**
     * Font name, style and size are kept as three separate entries rather than one combined value.
     */
    public final static String FONT_NAME = "fontname";
    public final static String FONT_STYLE = "fontstyle";
    public final static String FONT_SIZE = "fontsize";
    public final static String HIGHLIGHT = "highlight";
    public final static String HIGHLIGHT_NICK = "highlightnick";
    public final static String HIGHLIGHT_WORDS = "highlightwords";
    public final static String HIGHLIGHT_COLOR = "highlightcolor";
    public final static String MAX_HISTORY_LINES = "maxhistorylines";
    public final static String SPLITTER_NICKS_WIDTH = "splitternickswidth";
    // </editor-fold>
}
