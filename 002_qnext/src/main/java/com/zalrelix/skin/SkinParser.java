/*
 * Reads skin XML through the com.zalrelix.sax Parser and fills a Skin with component templates,
 * frame templates, borders, menu items, cursors, constants, string tables, sounds and images. The
 * parser calls back with startElement, characters and endElement, and each call carries a TAG_
 * index. A start tag creates the object being built. Its character data goes through constant{...}
 * and string{...} substitution and then a long chain of tokenPath tag-sequence tests, where the
 * first match sets one property and returns. The matching end tag hands the object to the Skin or
 * its owner and clears the field. The processing flag, set from the instance, template and frames
 * options, decides which callbacks act, and resources are located with findResource and read with
 * loadBytes from a loader, a Jar, the image table or linked resource Jars.
 */
package com.zalrelix.skin;

import com.zalrelix.audio.SoundEffects;
import com.zalrelix.sax.Parser;
import com.zalrelix.sax.SAXHandler;
import com.zalrelix.sax.Utility;

import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.SwingConstants;

import org.xml.sax.SAXException;

/**
 * Parser that loads Skin definitions and components.
 */
public class SkinParser extends SAXHandler
{
	/**
	 * Marker that findResource puts in front of an image table name so that readResourceBytes
	 * fetches the bytes with Skin.findImageData instead of asking a loader or opening a Jar; for
	 * example the resource value image{logo} becomes this marker followed by logo.
	 */
	private static final String       IMAGE_TABLE_REF_PREFIX   = "!IMTBLREF!";

	/**
	 * Tag indices that the parser reports in startElement and endElement and that the tag
	 * sequences given to tokenPath are built from. Each value must equal the position of its name
	 * in tagNames, so a new tag needs a constant and an array entry at the same index, appended
	 * after adjust at 173.
	 */
	private static final int          TAG_SKIN                 = 0;
	private static final int          TAG_HEADER               = 1;
	private static final int          TAG_NAME                 = 2;
	private static final int          TAG_VERSION              = 3;
	private static final int          TAG_AUTHOR               = 4;
	private static final int          TAG_DESCRIPTION          = 5;
	private static final int          TAG_COMPONENTS           = 6;
	private static final int          TAG_TEMPLATES            = 7;
	private static final int          TAG_BUTTON               = 8;
	private static final int          TAG_ID                   = 9;
	private static final int          TAG_ATTRIBUTES           = 10;
	private static final int          TAG_FONT                 = 11;
	private static final int          TAG_STYLE                = 12;
	private static final int          TAG_SIZE                 = 13;
	private static final int          TAG_FOREGROUND           = 14;
	private static final int          TAG_BACKGROUND           = 15;
	private static final int          TAG_OPAQUE               = 16;
	private static final int          TAG_RESOURCE             = 17;
	private static final int          TAG_IMAGE                = 18;
	private static final int          TAG_FRAMES               = 19;
	private static final int          TAG_CLIP                 = 20;
	private static final int          TAG_TOP                  = 21;
	private static final int          TAG_LEFT                 = 22;
	private static final int          TAG_BOTTOM               = 23;
	private static final int          TAG_RIGHT                = 24;
	private static final int          TAG_INDICES              = 25;
	private static final int          TAG_NORMAL               = 26;
	private static final int          TAG_ROLLOVER             = 27;
	private static final int          TAG_PUSHED               = 28;
	private static final int          TAG_DISABLED             = 29;
	private static final int          TAG_FRAME                = 30;
	private static final int          TAG_WIDTH                = 31;
	private static final int          TAG_HEIGHT               = 32;
	private static final int          TAG_TEMPLATE             = 33;
	private static final int          TAG_BOUNDS               = 34;
	private static final int          TAG_X                    = 35;
	private static final int          TAG_Y                    = 36;
	private static final int          TAG_TEXT                 = 37;
	private static final int          TAG_MNEMONIC             = 38;
	private static final int          TAG_DEFAULT              = 39;
	private static final int          TAG_FOCUSABLE            = 40;
	private static final int          TAG_COMPONENT            = 41;
	private static final int          TAG_INSTANCE             = 42;
	private static final int          TAG_EXTERNAL             = 43;
	private static final int          TAG_ICON                 = 44;
	private static final int          TAG_OFFSET               = 45;
	private static final int          TAG_ACTION               = 46;
	private static final int          TAG_TRIGGER              = 47;
	private static final int          TAG_PERFORM              = 48;
	private static final int          TAG_STATIC               = 49;
	private static final int          TAG_LABEL                = 50;
	private static final int          TAG_DELAY                = 51;
	private static final int          TAG_COLOR                = 52;
	private static final int          TAG_FOCUS                = 53;
	private static final int          TAG_BORDER               = 54;
	private static final int          TAG_TEXTEDIT             = 55;
	private static final int          TAG_WRAP                 = 56;
	private static final int          TAG_SELECTION            = 57;
	private static final int          TAG_PASSWORD             = 58;
	private static final int          TAG_COMBOBOX             = 59;
	private static final int          TAG_MARGINS              = 60;
	private static final int          TAG_JUSTIFICATION        = 61;
	private static final int          TAG_SCROLLBAR            = 62;
	private static final int          TAG_UP                   = 63;
	private static final int          TAG_DOWN                 = 64;
	private static final int          TAG_THUMB                = 65;
	private static final int          TAG_TRACK                = 66;
	private static final int          TAG_VERTICAL             = 67;
	private static final int          TAG_HORIZONTAL           = 68;
	private static final int          TAG_SCROLLPANE           = 69;
	private static final int          TAG_POLICY               = 70;
	private static final int          TAG_TAG                  = 71;
	private static final int          TAG_CONSTANT             = 72;
	private static final int          TAG_VALUE                = 73;
	private static final int          TAG_TITLE                = 74;
	private static final int          TAG_TEXTFIELD            = 75;
	private static final int          TAG_TEXTPANE             = 76;
	private static final int          TAG_LIST                 = 77;
	private static final int          TAG_TREE                 = 78;
	private static final int          TAG_CHECKBOX             = 79;
	private static final int          TAG_ENABLEDON            = 80;
	private static final int          TAG_ENABLEDOFF           = 81;
	private static final int          TAG_DISABLEDON           = 82;
	private static final int          TAG_DISABLEDOFF          = 83;
	private static final int          TAG_RADIOBUTTON          = 84;
	private static final int          TAG_TOGGLE               = 85;
	private static final int          TAG_SPLITTER             = 86;
	private static final int          TAG_TILED                = 87;
	private static final int          TAG_TOOLICON             = 88;
	private static final int          TAG_TOGGLEICON           = 89;
	private static final int          TAG_TABLE                = 90;
	private static final int          TAG_GRID                 = 91;
	private static final int          TAG_SPACING              = 92;
	private static final int          TAG_TAB                  = 93;
	private static final int          TAG_EXTENSION            = 94;
	private static final int          TAG_PROPERTY             = 95;
	private static final int          TAG_PANEL                = 96;
	private static final int          TAG_PARENT               = 97;
	private static final int          TAG_MENUITEM             = 98;
	private static final int          TAG_MENUCHECK            = 99;
	private static final int          TAG_MENURADIO            = 100;
	private static final int          TAG_MENUSUB              = 101;
	private static final int          TAG_SIZEABLE             = 102;
	private static final int          TAG_TOOLTIP              = 103;
	private static final int          TAG_MINIMUM              = 104;
	private static final int          TAG_MAXIMUM              = 105;
	private static final int          TAG_FIT                  = 106;
	private static final int          TAG_SHIFT                = 107;
	private static final int          TAG_EXPAND               = 108;
	private static final int          TAG_COLLAPSE             = 109;
	private static final int          TAG_CONTROLPANE          = 110;
	private static final int          TAG_ACCESSIBLE           = 111;
	private static final int          TAG_PATH                 = 112;
	private static final int          TAG_LINK                 = 113;
	private static final int          TAG_ITEM                 = 114;
	private static final int          TAG_COLLECTION           = 115;
	private static final int          TAG_FOLDER               = 116;
	private static final int          TAG_OPEN                 = 117;
	private static final int          TAG_CLOSE                = 118;
	private static final int          TAG_ACCELERATOR          = 119;
	private static final int          TAG_DROPDOWN             = 120;
	private static final int          TAG_LOOPDELAY            = 121;
	private static final int          TAG_LOOP                 = 122;
	private static final int          TAG_PREVIEW              = 123;
	private static final int          TAG_REGION               = 124;
	private static final int          TAG_ISLAND               = 125;
	private static final int          TAG_MOVETO               = 126;
	private static final int          TAG_LINETO               = 127;
	private static final int          TAG_ARCTO                = 128;
	private static final int          TAG_X2                   = 129;
	private static final int          TAG_Y2                   = 130;
	private static final int          TAG_DYNAMIC              = 131;
	private static final int          TAG_CURSOR               = 132;
	private static final int          TAG_CIRCLETO             = 133;
	private static final int          TAG_EDITABLE             = 134;
	private static final int          TAG_URL                  = 135;
	private static final int          TAG_INSETS               = 136;
	private static final int          TAG_ENABLED              = 137;
	private static final int          TAG_LENGTH               = 138;
	private static final int          TAG_SLIDER               = 139;
	private static final int          TAG_OVERHANG             = 140;
	private static final int          TAG_VISIBLE              = 141;
	private static final int          TAG_VIRTUAL              = 142;
	private static final int          TAG_STRINGTABLE          = 143;
	private static final int          TAG_ENTRY                = 144;
	private static final int          TAG_LOCALE               = 145;
	private static final int          TAG_GAP                  = 146;
	private static final int          TAG_ARROW                = 147;
	private static final int          TAG_LEADING              = 148;
	private static final int          TAG_TRAILING             = 149;
	private static final int          TAG_KEYSTROKE            = 150;
	private static final int          TAG_KEY                  = 151;
	private static final int          TAG_MODIFIER             = 152;
	private static final int          TAG_ON                   = 153;
	private static final int          TAG_OFF                  = 154;
	private static final int          TAG_MENUS                = 155;
	private static final int          TAG_SOUNDTABLE           = 156;
	private static final int          TAG_SOUND                = 157;
	private static final int          TAG_TRANSITION           = 158;
	private static final int          TAG_TIME                 = 159;
	private static final int          TAG_IMAGETABLE           = 160;
	private static final int          TAG_SHOWCLIPPED          = 161;
	private static final int          TAG_MODE                 = 162;
	private static final int          TAG_PLACEMENT            = 163;
	private static final int          TAG_LANGUAGE             = 164;
	private static final int          TAG_CENTER               = 165;
	private static final int          TAG_CONTAINER            = 166;
	private static final int          TAG_SINGLETON            = 167;
	private static final int          TAG_LIMITS               = 168;
	private static final int          TAG_ANTIALIAS            = 169;
	private static final int          TAG_BGIMAGE              = 170;
	private static final int          TAG_AUTOSIZE             = 171;
	private static final int          TAG_EDITOR               = 172;
	private static final int          TAG_ADJUST               = 173;

	/*
	 * Tag names, indexed by the TAG_ constants and passed to the parser.
	 */
	private String [] tagNames = {
		                             "skin",           // 0
		                             "header",         // 1
		                             "name",           // 2
		                             "version",        // 3
		                             "author",         // 4
		                             "description",    // 5
		                             "components",     // 6
		                             "templates",      // 7
		                             "button",         // 8
		                             "id",             // 9
		                             "attributes",     // 10
		                             "font",           // 11
		                             "style",          // 12
		                             "size",           // 13
		                             "foreground",     // 14
		                             "background",     // 15
		                             "opaque",         // 16
		                             "resource",       // 17
		                             "image",          // 18
		                             "frames",         // 19
		                             "clip",           // 20
		                             "top",            // 21
		                             "left",           // 22
		                             "bottom",         // 23
		                             "right",          // 24
		                             "indices",        // 25
		                             "normal",         // 26
		                             "rollover",       // 27
		                             "pushed",         // 28
		                             "disabled",       // 29
		                             "frame",          // 30
		                             "width",          // 31
		                             "height",         // 32
		                             "template",       // 33
		                             "bounds",         // 34
		                             "x",              // 35
		                             "y",              // 36
		                             "text",           // 37
		                             "mnemonic",       // 38
		                             "default",        // 39
		                             "focusable",      // 40
		                             "component",      // 41
		                             "instance",       // 42
		                             "external",       // 43
		                             "icon",           // 44
		                             "offset",         // 45
		                             "action",         // 46
		                             "trigger",        // 47
		                             "perform",        // 48
		                             "static",         // 49
		                             "label",          // 50
		                             "delay",          // 51
		                             "color",          // 52
		                             "focus",          // 53
		                             "border",         // 54
		                             "textedit",       // 55
		                             "wrap",           // 56
		                             "selection",      // 57
		                             "password",       // 58
		                             "combobox",       // 59
		                             "margins",        // 60
		                             "justification",  // 61
		                             "scrollbar",      // 62
		                             "up",             // 63
		                             "down",           // 64
		                             "thumb",          // 65
		                             "track",          // 66
		                             "vertical",       // 67
		                             "horizontal",     // 68
		                             "scrollpane",     // 69
		                             "policy",         // 70
		                             "tag",            // 71
		                             "constant",       // 72
		                             "value",          // 73
		                             "title",          // 74
		                             "textfield",      // 75
		                             "textpane",       // 76
		                             "list",           // 77
		                             "tree",           // 78
		                             "checkbox",       // 79
		                             "enabledon",      // 80
		                             "enabledoff",     // 81
		                             "disabledon",     // 82
		                             "disabledoff",    // 83
		                             "radiobutton",    // 84
		                             "toggle",         // 85
		                             "splitter",       // 86
		                             "tiled",          // 87
		                             "toolicon",       // 88
		                             "toggleicon",     // 89
		                             "table",          // 90
		                             "grid",           // 91
		                             "spacing",        // 92
		                             "tab",            // 93
		                             "extension",      // 94
		                             "property",       // 95
		                             "panel",          // 96
		                             "parent",         // 97
		                             "menuitem",       // 98
		                             "menucheck",      // 99
		                             "menuradio",      // 100
		                             "menusub",        // 101
		                             "sizeable",       // 102
		                             "tooltip",        // 103
		                             "minimum",        // 104
		                             "maximum",        // 105
		                             "fit",            // 106
		                             "shift",          // 107
		                             "expand",         // 108
		                             "collapse",       // 109
		                             "controlpane",    // 110
		                             "accessible",     // 111
		                             "path",           // 112
		                             "link",           // 113
		                             "item",           // 114
		                             "collection",     // 115
		                             "folder",         // 116
		                             "open",           // 117
		                             "close",          // 118
		                             "accelerator",    // 119
		                             "dropdown",       // 120
		                             "loopdelay",      // 121
		                             "loop",           // 122
		                             "preview",        // 123
		                             "region",         // 124
		                             "island",         // 125
		                             "moveto",         // 126
		                             "lineto",         // 127
		                             "arcto",          // 128
		                             "x2",             // 129
		                             "y2",             // 130
		                             "dynamic",        // 131
		                             "cursor",         // 132
		                             "circleto",       // 133
		                             "editable",       // 134
		                             "url",            // 135
		                             "insets",         // 136
		                             "enabled",        // 137
		                             "length",         // 138
		                             "slider",         // 139
		                             "overhang",       // 140
		                             "visible",        // 141
		                             "virtual",        // 142
		                             "stringtable",    // 143
		                             "entry",          // 144
		                             "locale",         // 145
		                             "gap",            // 146
		                             "arrow",          // 147
		                             "leading",        // 148
		                             "trailing",       // 149
		                             "keystroke",      // 150
		                             "key",            // 151
		                             "modifier",       // 152
		                             "on",             // 153
		                             "off",            // 154
		                             "menus",          // 155
		                             "soundtable",     // 156
		                             "sound",          // 157
		                             "transition",     // 158
		                             "time",           // 159
		                             "imagetable",     // 160
		                             "showclipped",    // 161
		                             "mode",           // 162
		                             "placement",      // 163
		                             "language",       // 164
		                             "center",         // 165
		                             "container",      // 166
		                             "singleton",      // 167
		                             "limits",         // 168
		                             "antialias",      // 169
		                             "bgimage",        // 170
		                             "autosize",       // 171
		                             "editor",         // 172
		                             "adjust"          // 173
	                             };

	/**
	 * Target of every parsed result; nested parsers started for external files receive the same
	 * object, so several files can build one skin.
	 */
	private Skin                  skin               = null;
	/**
	 * Jar Archive this parse reads from, null when a resource loader is used instead; loadBytes
	 * searches linked Jars only when it is set.
	 */
	private String                jarPath            = null;
	/**
	 * File name of this parse, passed on to each FrameTemplate built in startElement together with
	 * the Jar path, loader, base directory and frames flag.
	 */
	private String                resourceName       = "";
	/**
	 * Directory that findResource puts in front of relative names; when it is null, the skin's
	 * resource path is used in its place.
	 */
	private String                basePath           = null;
	/**
	 * Alternative to a Jar file: when set, findResource defers to its resolveResource and
	 * readResourceBytes to its loadResource.
	 */
	private SkinResourceLoader resourceLoader     = null;

	/**
	 * Objects under construction: a start tag creates one, characters fills it and the end tag
	 * passes it on and sets the field back to null, so the next element of the same kind starts
	 * from a new object.
	 */
	private FrameTemplate         frameTemplate      = null;
	private SkinRegion            region             = null;
	private SkinRegion.RegionIsland regionIsland       = null;
	private SkinRegion.RegionCode regionPoint        = null;
	/**
	 * After a typed component such as componentButton is created, this field refers to the same
	 * object, so shared calls like setName and getAttributes go through it while type-specific
	 * setters use the typed field.
	 */
	private ComponentTemplate     componentTemplate  = null;
	private ComponentButton       componentButton    = null;
	private ComponentTextEdit     componentTextEdit  = null;
	private ComponentComboBox     componentComboBox  = null;
	private ComponentTable        componentTable     = null;
	private ComponentScrollBar    componentScrollBar = null;
	private ComponentScrollPane   componentScrollPane  = null;
	private ComponentList         componentList        = null;
	private ComponentTree         componentTree        = null;
	private ComponentCheckBox     componentCheckBox    = null;
	private ComponentSplitter     componentSplitter    = null;
	private ComponentToolIcon     componentToolIcon    = null;
	private ComponentTab          componentTab         = null;
	private ComponentMenuItem     componentMenuItem    = null;
	private ComponentSlider       componentSlider      = null;
	private ComponentContainer    componentContainer   = null;
	/**
	 * Same role for frame components: it refers to the typed frame object built in startElement,
	 * receives shared instance settings, actions and properties, and is what the end tag adds to
	 * the current frame template.
	 */
	private FrameComponent        frameComponent       = null;
	private FrameButton           frameButton          = null;
	private FrameImage            frameImage           = null;
	private FrameLabel            frameLabel           = null;
	private FrameTextEdit         frameTextEdit        = null;
	private FrameComboBox         frameComboBox        = null;
	private FrameTable            frameTable           = null;
	private FrameScrollBar        frameScrollBar       = null;
	private FrameScrollPane       frameScrollPane      = null;
	private FrameList             frameList            = null;
	private FrameTree             frameTree            = null;
	private FrameCheckBox         frameCheckBox        = null;
	private FrameSplitter         frameSplitter        = null;
	private FrameToolIcon         frameToolIcon        = null;
	private FrameMenuItem         frameMenuItem        = null;
	private FrameTab              frameTab             = null;
	private FrameExtension        frameExtension       = null;
	private FramePanel            framePanel           = null;
	private FrameBorder           frameBorder          = null;
	private FrameSlider           frameSlider          = null;
	private FrameContainer        frameContainer       = null;
	private FrameItem             frameItem            = null;
	/**
	 * Font parts collected between a font start and end tag; the start tag resets them to
	 * SansSerif, plain, 11, so any part the skin leaves out keeps that value.
	 */
	private String                fontName             = "";
	private int                   fontStyle            = Font.PLAIN;
	private int                   fontSize             = 0;
	/**
	 * String table being filled; it is named default at the stringtable start, a locale element
	 * can rename it, and the end tag stores it on the skin under the final name.
	 */
	private String                stringTableName      = null;
	private Hashtable             stringTable          = null;
	/**
	 * Name and value of one skin constant, cleared at the constant start tag and passed to
	 * skin.addConstant at its end tag.
	 */
	private String                tagText              = null;
	private String                valueText            = null;
	/**
	 * Trigger and perform lists of one action; several trigger or perform elements are joined with
	 * semicolons before the end tag passes both to addActions.
	 */
	private String                actionText           = null;
	private String                performText          = null;
	/**
	 * Name and value of one property element, used for skin properties and instance properties
	 * alike and cleared at both its start and end.
	 */
	private String                propertyName         = null;
	private String                propertyValue        = null;
	/**
	 * New Dimension for each minimum or maximum element; width and height children fill it and the
	 * matching end tag hands it to its owner, so each bound gets its own object.
	 */
	private Dimension             sizeBounds           = null;
	/**
	 * Cursor being built between skin/cursor start and end; the end tag creates the actual cursor
	 * before registering it.
	 */
	private SkinCursor            skinCursor           = null;
	/**
	 * Transition created at any transition start and handed out by the end tag only in button,
	 * toggle, tool icon and toggle icon contexts.
	 */
	private Transition            transition           = null;

	/**
	 * instanceMode limits parsing to the skin header, templateMode limits it to frame templates,
	 * and includeFrames false skips frame components and frame regions while still reading
	 * component templates.
	 */
	private boolean               instanceMode   = false;
	private boolean               includeFrames  = true;
	private boolean               templateMode   = false;
	/**
	 * Gate for all callbacks: while false, characters ignores all text, and startElement and
	 * endElement pass only the tags that can switch it back on.
	 */
	private boolean               processing     = true;

	/**
	 * Linked resource Jars as {name, path prefix} pairs. The field is static, so every parser
	 * shares it and it lasts across skin loads. This class only adds to it, and addResourceJar
	 * drops duplicates.
	 */
	private static ArrayList      resourceJars   = new ArrayList();

	/**
	 * Creates a skin parser with the specified properties.
	 *
	 * @param skin           parent skin, required.
	 * @param jarPath        path to Jar file, may be null.
	 * @param resourceLoader resource loader, may be null.
	 * @param fileName       name of skin or instance file.
	 * @param baseDir        base directory, may be used in conjunction with jarPath.
	 * @param instance       if true, this is an instance load, if false, this is a skin.
	 * @param frames         if true, frames (templates) are processed.
	 * @param template       if true, process as a template.
	 *
	 * @throws SAXException an XML parsing exception.
	 */
	private SkinParser(Skin skin, String jarPath, SkinResourceLoader resourceLoader, String fileName, String baseDir, boolean instance, boolean frames, boolean template)
		throws SAXException
	{
		// Both public constructors call this first, so the source and mode fields are in place
		// before the first parse callback arrives.
		this.skin           = skin;
		this.jarPath        = jarPath;
		this.resourceLoader = resourceLoader;
		this.resourceName   = fileName;
		this.basePath       = baseDir;
		this.instanceMode   = instance;
		this.includeFrames  = frames;
		this.templateMode   = template;

		// Instance and template loads start with processing off; startElement switches it on at
		// skin/header for an instance and at frames/frame for a template.
		if (instance || template)
		{
			processing = false;
		}
	}

	/**
	 * Create a skin parser and loads the specified file.
	 *
	 * @param skin     skin to hold results, required.
	 * @param jarPath  path of Jar Archive.
	 * @param fileName file name.
	 * @param baseDir  base directory within Jar Archive.
	 * @param instance if true, parses an instance, if false, parses a skin.
	 * @param frames   if true, frames (templates) are processed.
	 * @param template if true, this is a frame template.
	 *
	 * @throws SAXException in case of error.
	 */
	public SkinParser(Skin skin, String jarPath, String fileName, String baseDir, boolean instance, boolean frames, boolean template)
		throws SAXException
	{
		// Parsing runs inside the constructor and every callback reads the fields set by the
		// private constructor, so that delegation must come first; results are left in skin, not
		// in this object.
		this(skin, jarPath, null, fileName, baseDir, instance, frames, template);

		long                    time      = System.currentTimeMillis();

		try
		{
			// The handler and the tag name table go to the Parser, which reads fileName from the
			// Jar at jarPath and drives the callbacks below.
			Parser parser    = new Parser(this, tagNames);

			parser.parse(jarPath, fileName);
		}
		catch (IOException ioException)
		{
			// An I/O failure is wrapped so that callers deal with SAXException only.
			throw new SAXException(ioException);
		}

		time = System.currentTimeMillis();
	}

	public SkinParser(Skin skin, SkinResourceLoader resourceLoader, String fileName, String baseDir, boolean instance, boolean frames, boolean template)
		throws SAXException
	{
		// The Jar path is null for this form, so every resource read during this parse, including
		// those of nested external files, goes through resourceLoader.
		this(skin, null, resourceLoader, fileName, baseDir, instance, frames, template);

		try
		{
			// The whole file is loaded into memory through the loader and parsed from the byte
			// array; a failure in loading or parsing surfaces as a SAXException wrapping the
			// cause.
			byte[]                  bytes  = resourceLoader.loadResource(fileName);
			Parser parser = new Parser(this, tagNames);

			parser.parse(bytes);
		}
		catch (Exception exception)
		{
			throw new SAXException(exception);
		}
	}

	public byte[] loadInstanceBytes(String path)
	{
		// Resolves the path like any skin resource and reads it from this parser's Jar or loader
		// directly, without the linked-Jar fallback that loadBytes adds.
		return readResourceBytes(jarPath, resourceLoader, findResource(path));
	}

	/**
	 * Loads bytes for a Skin asset using the supplied information.
	 *
	 * @param jarPath        path of a Jar file.
	 * @param resourceLoader resource loader, may be null.
	 * @param path           path within Jar Archive.
	 *
	 * @return an array of bytes.
	 */
	public static byte[] loadBytes(String jarPath, SkinResourceLoader resourceLoader, String path)
	{
		// read the resource originally requested
		byte[]     bytes  = readResourceBytes(jarPath, resourceLoader, path);

		// The requested location wins; linked Jars are consulted only when it gives no bytes.
		if (bytes != null)
		{
			return bytes;
		}

		// no bytes found, so if a Jar file is used, now search Jars set via <link>
		if (jarPath != null)
		{
			// The array snapshot is walked in registration order and the first Jar that yields
			// bytes is used.
			Object[] jars   = resourceJars.toArray();
			String   jar    = null;
			String[] parts  = null;
			String   prefix = null;

			for (int index = 0; index < jars.length; index++)
			{
				parts = (String[])jars[index];

				// Linked Jars live under skins/resources and are named after the link value, so
				// the entry {extra, ui/} reads from skins/resources/extra.jar.
				jar    = "skins/resources/" + parts[0] + ".jar";
				prefix = path;

				// Removing the prefix the link was registered with turns a skin-relative path into
				// a path inside the linked Jar: with prefix ui/ the path ui/img/a.png is read as
				// img/a.png, while a path without the prefix is looked up unchanged.
				if (prefix.startsWith(parts[1]))
				{
					prefix = prefix.substring(parts[1].length());
				}

				// The loader argument is still passed, and readResourceBytes prefers a loader to a
				// Jar, so with a loader present this asks the loader rather than opening the
				// linked Jar.
				bytes = readResourceBytes(jar, resourceLoader, prefix);

				if (bytes != null)
				{
					return bytes;
				}
			}
		}

		// Null tells callers that no source held the resource; the calls in characters pass that
		// null straight to their setters.
		return null;
	}

	/**
	 * Reads bytes for a Skin asset using the supplied information.
	 *
	 * @param jarPath        path of Jar Archive.
	 * @param resourceLoader resource loader, may be null.
	 * @param path           path within Jar Archive.
	 *
	 * @return an array of bytes.
	 */
	private static byte[] readResourceBytes(String jarPath, SkinResourceLoader resourceLoader, String path)
	{
		// Table references made by findResource are answered by Skin.findImageData using the text
		// after the marker, with no loader or file access.
		if (path.startsWith(IMAGE_TABLE_REF_PREFIX))
		{
			String imageTableName = path.substring(IMAGE_TABLE_REF_PREFIX.length());

			return Skin.findImageData(imageTableName);
		}

		// A loader takes precedence over any Jar path, and any Throwable it raises becomes null,
		// so one missing asset does not abort the parse.
		if (resourceLoader != null)
		{
			try
			{
				return resourceLoader.loadResource(path);
			}
			catch (Throwable exception)
			{
				// will return null;
			}

			return null;
		}
		else if (jarPath == null)
		{
			return null;
		}

		JarFile      jarFile = null;
		JarEntry  jarEntry  = null;
		InputStream  stream  = null;
		byte[]       bytes   = null;

		try
		{
			// The Jar is opened without signature verification on each call and closed again in
			// the finally block, so no handle is kept between reads.
			jarFile = new JarFile(new File(jarPath), false);
			jarEntry = jarFile.getJarEntry(path);

			if (jarEntry != null)
			{
				// The buffer is sized from the size recorded in the Jar entry and filled by
				// repeated reads, because one read call may return fewer bytes than requested.
				bytes  = new byte[(int) jarEntry.getSize()];
				stream = jarFile.getInputStream(jarEntry);

				for (int offset = 0; offset != bytes.length; )
				{
					offset += stream.read(bytes, offset, bytes.length - offset);
				}

				return bytes;
			}

			// An entry that is not in the Jar gives null, the same as a read failure.
			return null;
		}
		catch (Throwable exc)
		{
			// Any error while opening or reading the Jar, including a failed buffer allocation,
			// yields null instead of an exception.
			return null;
		}
		finally
		{
			// Errors while closing are ignored, since the result, bytes or null, has already been
			// chosen.
			try
			{
				if (jarFile != null) jarFile.close();
				if (stream  != null) stream.close();
			}
			catch (IOException ignore)
			{
			}
		}
	}

	/**
	 * Resolves a resource name to a loadable path. A value of the form
	 * image{name} refers to an entry of the skin's image table. Otherwise
	 * the resource loader resolves the name if present, or the name is
	 * placed under the skin's resource path or the base directory.
	 *
	 * @param        value pathname.
	 *
	 * @return the specified path with the appropriate path prefix applied.
	 */
	public String findResource(String value)
	{
		// Example: image{logo} loses its five-character prefix, trims to {logo} and becomes the
		// marker plus logo; images/a.png also starts with image, but s/a.png has no braces, so it
		// falls through to ordinary path handling.
		if (value.startsWith("image"))
		{
			String imageTableName = Utility.trimWhiteSpace(value.substring(5));

			if (imageTableName.startsWith("{") && imageTableName.endsWith("}"))
			{
				return IMAGE_TABLE_REF_PREFIX + imageTableName.substring(1, imageTableName.length()-1);
			}
		}

		// A loader resolves every non-table name itself, so basePath and the skin resource path
		// play no part in that case.
		if (resourceLoader != null)
		{
			return resourceLoader.resolveResource(value);
		}

		// Without a base directory names are relative to the skin's resource path: resource path
		// blue and value a.png give blue/a.png.
		if (basePath == null)
		{
			return skin.getResourcePath() + "/" + value;
		}

		// With a base directory a leading slash means a path from the Jar root: /shared/a.png
		// becomes shared/a.png while a.png under base ui becomes ui/a.png.
		if (value.startsWith("/"))
		{
			return value.substring(1);
		}

		return basePath + "/" + value;
	}

	/**
	 * Names the tags whose end must still reach endElement while processing is off in a
	 * frames-excluded load: the twenty-two component tags that startElement can skip, plus region,
	 * since their closing tags are what switch processing back on.
	 */
	private boolean isEndTagRelevant(int tag)
	{
		switch (tag)
		{
			case TAG_BUTTON:
			case TAG_TOGGLE:
			case TAG_TEXTEDIT:
			case TAG_COMBOBOX:
			case TAG_TABLE:
			case TAG_LIST:
			case TAG_TREE:
			case TAG_SCROLLBAR:
			case TAG_SLIDER:
			case TAG_SCROLLPANE:
			case TAG_SPLITTER:
			case TAG_TOOLICON:
			case TAG_TOGGLEICON:
			case TAG_TAB:
			case TAG_EXTENSION:
			case TAG_PANEL:
			case TAG_CHECKBOX:
			case TAG_RADIOBUTTON:
			case TAG_STATIC:
			case TAG_LABEL:
			case TAG_IMAGE:
			case TAG_REGION:
			case TAG_CONTAINER:
			return true;

			default:
			return false;
		}
	}

	/**
	 * Processes a start tag.
	 *
	 * @throws SAXException in case of processing error.
	 */
	public void startElement(int tag)
	    throws SAXException
	{
		// In an instance load, only a header start can get through while processing is off,
		// because header is the tag that switches processing on.
		if (instanceMode)
		{
			if (processing == false && tag != TAG_HEADER)
			{
				return;
			}
		}
		else
		{
			if (templateMode)
			{
				// A template load ignores every start tag except frame until a frames/frame start
				// switches processing on.
				if (processing == false && tag != TAG_FRAME)
				{
					return;
				}
			}

			if (includeFrames == false)
			{
				// With frames excluded, a skipped frame component or region has turned processing
				// off, and everything nested inside it is ignored until its own end tag.
				if (processing == false)
				{
					return;
				}
			}
		}

		int [] path    = null;
		int [] altPath = null;

		switch (tag)
		{
			// For instance loads processing follows whether this header sits at skin/header; a
			// header anywhere else leaves it off.
			case TAG_HEADER:
			path = new int [] { TAG_SKIN, TAG_HEADER };

			if (instanceMode)
			{
				processing = tokenPath(path);
			}

			break;

			case TAG_BUTTON:
			case TAG_TOGGLE:
			case TAG_TEXTEDIT:
			case TAG_COMBOBOX:
			case TAG_TABLE:
			case TAG_LIST:
			case TAG_TREE:
			case TAG_SCROLLBAR:
			case TAG_SLIDER:
			case TAG_SCROLLPANE:
			case TAG_SPLITTER:
			case TAG_TOOLICON:
			case TAG_TOGGLEICON:
			case TAG_PANEL:
			case TAG_EXTENSION:
			case TAG_TAB:
			case TAG_CHECKBOX:
			case TAG_RADIOBUTTON:
			case TAG_LABEL:
			case TAG_STATIC:
			case TAG_CONTAINER:
			case TAG_IMAGE:
			// The same tag names serve as component templates under templates and as frame
			// components under frame, so both sequences are tested and the element's context
			// decides which object is built.
			path    = new int [] { TAG_TEMPLATES, tag };
			altPath = new int [] { TAG_FRAME, tag };

			if (tokenPath(path))
			{
				// Toggle templates are built as ComponentButton, the same type as button.
				if (tag == TAG_BUTTON || tag == TAG_TOGGLE)
				{
					componentButton   = new ComponentButton();
					componentTemplate = componentButton;
				}

				if (tag == TAG_TAB)
				{
					componentTab      = new ComponentTab();
					componentTemplate = componentTab;
				}

				if (tag == TAG_TEXTEDIT)
				{
					componentTextEdit = new ComponentTextEdit();
					componentTemplate = componentTextEdit;
				}

				if (tag == TAG_COMBOBOX)
				{
					componentComboBox = new ComponentComboBox();
					componentTemplate = componentComboBox;
				}

				if (tag == TAG_TABLE)
				{
					componentTable    = new ComponentTable();
					componentTemplate = componentTable;
				}

				if (tag == TAG_CONTAINER)
				{
					componentContainer = new ComponentContainer();
					componentTemplate  = componentContainer;
				}

				// Tool icon and toggle icon templates share ComponentToolIcon, as checkbox and
				// radiobutton share ComponentCheckBox below.
				if (tag == TAG_TOOLICON || tag == TAG_TOGGLEICON)
				{
					componentToolIcon = new ComponentToolIcon();
					componentTemplate = componentToolIcon;
				}

				if (tag == TAG_SPLITTER)
				{
					componentSplitter = new ComponentSplitter();
					componentTemplate = componentSplitter;
				}

				if (tag == TAG_CHECKBOX || tag == TAG_RADIOBUTTON)
				{
					componentCheckBox = new ComponentCheckBox();
					componentTemplate = componentCheckBox;
				}

				if (tag == TAG_LIST)
				{
					componentList     = new ComponentList();
					componentTemplate = componentList;
				}

				if (tag == TAG_TREE)
				{
					componentTree     = new ComponentTree();
					componentTemplate = componentTree;
				}

				if (tag == TAG_SCROLLBAR)
				{
					componentScrollBar = new ComponentScrollBar();
					componentTemplate  = componentScrollBar;
				}

				if (tag == TAG_SLIDER)
				{
					componentSlider = new ComponentSlider();
					componentTemplate = componentSlider;
				}

				if (tag == TAG_SCROLLPANE)
				{
					componentScrollPane  = new ComponentScrollPane();
					componentTemplate    = componentScrollPane;
				}

				if (tag == TAG_STATIC)
				{
					// Static templates use the plain base type, which carries only the shared name
					// and attributes.
					componentTemplate = new ComponentTemplate();
				}
			}

			if (tokenPath(altPath))
			{
				// In a frames-excluded load a frame component is skipped whole: processing goes
				// off here and the matching end tag switches it back on, and the break leaves the
				// switch before any object is built.
				if (includeFrames == false)
				{
					processing = false;
					break;
				}

				// The toggle variants reuse the button, tool icon and checkbox frame types and
				// record which variant they are through setToggle or setRadioButton.
				if (tag == TAG_BUTTON || tag == TAG_TOGGLE)
				{
					frameButton       = new FrameButton();
					frameButton.setToggle(tag == TAG_TOGGLE);
					frameComponent    = frameButton;
				}

				if (tag == TAG_TAB)
				{
					frameTab          = new FrameTab();
					frameComponent    = frameTab;
				}

				if (tag == TAG_TEXTEDIT)
				{
					frameTextEdit     = new FrameTextEdit();
					frameComponent    = frameTextEdit;
				}

				if (tag == TAG_COMBOBOX)
				{
					frameComboBox     = new FrameComboBox();
					frameComponent    = frameComboBox;
				}

				if (tag == TAG_TABLE)
				{
					frameTable        = new FrameTable();
					frameComponent    = frameTable;
				}

				if (tag == TAG_CONTAINER)
				{
					frameContainer    = new FrameContainer();
					frameComponent    = frameContainer;
				}

				if (tag == TAG_TOOLICON || tag == TAG_TOGGLEICON)
				{
					frameToolIcon     = new FrameToolIcon();
					frameToolIcon.setToggle(tag == TAG_TOGGLEICON);
					frameComponent    = frameToolIcon;
				}

				if (tag == TAG_SPLITTER)
				{
					frameSplitter     = new FrameSplitter();
					frameComponent    = frameSplitter;
				}

				if (tag == TAG_EXTENSION)
				{
					frameExtension    = new FrameExtension();
					frameComponent    = frameExtension;
				}

				if (tag == TAG_PANEL)
				{
					framePanel        = new FramePanel();
					frameComponent    = framePanel;
				}

				if (tag == TAG_CHECKBOX || tag == TAG_RADIOBUTTON)
				{
					frameCheckBox     = new FrameCheckBox();
					frameCheckBox.setRadioButton(tag == TAG_RADIOBUTTON);
					frameComponent    = frameCheckBox;
				}

				if (tag == TAG_LIST)
				{
					frameList         = new FrameList();
					frameComponent    = frameList;
				}

				if (tag == TAG_TREE)
				{
					frameTree         = new FrameTree();
					frameComponent    = frameTree;
				}

				if (tag == TAG_SCROLLBAR)
				{
					frameScrollBar    = new FrameScrollBar();
					frameComponent    = frameScrollBar;
				}

				if (tag == TAG_SLIDER)
				{
					frameSlider       = new FrameSlider();
					frameComponent    = frameSlider;
				}

				if (tag == TAG_SCROLLPANE)
				{
					frameScrollPane   = new FrameScrollPane();
					frameComponent    = frameScrollPane;
				}

				if (tag == TAG_IMAGE)
				{
					frameImage        = new FrameImage();
					frameComponent    = frameImage;
				}

				if (tag == TAG_LABEL)
				{
					frameLabel        = new FrameLabel();
					frameComponent    = frameLabel;
				}
			}
			break;

			case TAG_FONT:
			    // Defaults are restored at every font start, so a font element never inherits
			    // name, style or size from an earlier one.
			    fontName  = "SansSerif";
			    fontStyle = Font.PLAIN;
			    fontSize  = 11;
			break;

			case TAG_FRAME:
			path = new int [] { TAG_FRAMES, tag };

			// Only a frame directly inside frames starts a frame template; in template mode this
			// is also where processing switches on so the frame's content is read.
			if (tokenPath(path))
			{
				if (templateMode)
				{
					processing = true;
				}

				frameTemplate = new FrameTemplate(jarPath, resourceLoader, resourceName, basePath, includeFrames);
			}
			break;

			case TAG_ACTION:
			// Clearing here keeps triggers and performs from a previous action out of this one,
			// since characters appends to whatever is present.
			actionText  = null;
			performText = null;
			break;

			case TAG_BORDER:
			path = new int [] { TAG_TEMPLATES, TAG_BORDER };

			// Only borders under templates create a FrameBorder; its name, image, clip and insets
			// come from characters.
			if (tokenPath(path))
			{
				frameBorder = new FrameBorder();
			}
			break;

			case TAG_CONSTANT:
			// Cleared so that a constant missing its tag or value element is stored with null
			// rather than with the previous constant's text.
			tagText = null;
			valueText = null;
			break;

			case TAG_PROPERTY:
			propertyName  = null;
			propertyValue = null;
			break;

			case TAG_MENUITEM:
			path    = new int [] { TAG_TEMPLATES, tag };
			altPath = new int [] { TAG_MENUS, tag };

			// Menu items are templates under templates and concrete items under menus; the
			// concrete item also becomes frameComponent so that shared instance handling reaches
			// it.
			if (tokenPath(path))
			{
				componentMenuItem = new ComponentMenuItem();
				componentTemplate = componentMenuItem;
			}

			if (tokenPath(altPath))
			{
				frameMenuItem  = new FrameMenuItem();
				frameComponent = frameMenuItem;
			}
			break;

			case TAG_MAXIMUM:
			case TAG_MINIMUM:
			path    = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_MINIMUM };

			int [] path2   = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_MAXIMUM };

			int [] path3   = new int [] { TAG_COMPONENT, TAG_ATTRIBUTES, TAG_MINIMUM };

			int [] path4   = new int [] { TAG_COMPONENT, TAG_ATTRIBUTES, TAG_MAXIMUM };

			// A new zero Dimension is started only under instance or component attributes; width
			// and height children fill it and any side not given stays 0 when the end tag applies
			// it.
			if (tokenPath(path) ||
					tokenPath(path2) ||
					tokenPath(path3) ||
					tokenPath(path4))
			{
				sizeBounds = new Dimension (0,0);
			}

			break;

			case TAG_ITEM:
			path    = new int [] { TAG_COLLECTION, TAG_ITEM };

			if (tokenPath(path))
			{
				frameItem = new FrameItem();
			}
			break;

			case TAG_REGION:
			path    = new int [] { TAG_FRAME, TAG_REGION };
			altPath = new int [] { TAG_COMPONENT, TAG_ATTRIBUTES, TAG_REGION };

			// A region is either a frame's shape or a component template's region attribute; in a
			// frames-excluded load a frame region is skipped like a frame component, and the break
			// also skips the attribute test.
			if (tokenPath(path))
			{
				if (includeFrames == false)
				{
					processing = false;
					break;
				}

				region        = new SkinRegion();
			}

			if (tokenPath(altPath))
			{
				region        = new SkinRegion();
			}
			break;

			case TAG_ISLAND:
			path = new int [] { TAG_REGION, TAG_ISLAND };

			if (tokenPath(path))
			{
				// The island is created by the current region, so it must sit directly inside
				// region for region to be set.
				regionIsland = region.createIsland();
			}
			break;

			case TAG_MOVETO:
			case TAG_LINETO:
			case TAG_ARCTO:
			case TAG_CIRCLETO:
			path = new int [] { TAG_REGION, TAG_ISLAND, tag };

			if (tokenPath(path))
			{
				// Point kinds given to createPoint are 0 for moveto, 1 for lineto, 2 for arcto and
				// 3 for circleto; characters fills the coordinates afterwards.
				switch (tag)
				{
					case TAG_MOVETO:
					regionPoint = regionIsland.createPoint(0);
						break;

					case TAG_LINETO:
					regionPoint = regionIsland.createPoint(1);
						break;

					case TAG_ARCTO:
					regionPoint = regionIsland.createPoint(2);
						break;

					case TAG_CIRCLETO:
					regionPoint = regionIsland.createPoint(3);
						break;
				}
			}
			break;

			case TAG_CURSOR:
			path = new int [] { TAG_SKIN, TAG_CURSOR };

			// Only a cursor directly under skin is built; its hot spot, image and name arrive as
			// child text.
			if (tokenPath(path))
			{
				skinCursor = new SkinCursor();
			}
			break;

			case TAG_STRINGTABLE:
			// Every string table starts as default with an empty Hashtable; a locale child can
			// rename it before the end tag stores it.
			stringTableName = "default";
			stringTable     = new Hashtable();
			break;

			case TAG_TRANSITION:
			// A transition is created in every context; the end tag decides whether a button or
			// tool icon receives it.
			transition = new Transition();
			break;
		}
	}

	/**
	 * Processes am end tag.
	 *
	 * @throws SAXException in case of processing error.
	 */
	public void endElement(int tag)
	    throws SAXException
	{
		if (instanceMode)
		{
			// Mirrors startElement: during an instance load only the header end can pass while
			// processing is off.
			if (!processing && tag != TAG_HEADER)
			{
				return;
			}
		}
		else
		{
			if (templateMode)
			{
				// During a template load only a frame end can pass while processing is off, so it
				// can switch processing off again.
				if (!processing && tag != TAG_FRAME)
				{
					return;
				}
			}

			if (includeFrames == false)
			{
				// Unlike startElement, component and region end tags still pass here, because the
				// end of a skipped element is what restores processing.
				if (processing == false
						&& isEndTagRelevant(tag) == false)
				{
					return;
				}
			}
		}

		int [] path    = null;
		int [] altPath = null;

		switch (tag)
		{
			case TAG_HEADER:
			path = new int [] { TAG_SKIN, TAG_HEADER };

			// The header end closes the only window an instance load reads, so all later content
			// is ignored.
			if (instanceMode)
			{
				processing = false;
			}
			break;

			case TAG_BUTTON:
			case TAG_TOGGLE:
			case TAG_TEXTEDIT:
			case TAG_COMBOBOX:
			case TAG_TABLE:
			case TAG_LIST:
			case TAG_TREE:
			case TAG_SCROLLBAR:
			case TAG_SLIDER:
			case TAG_SCROLLPANE:
			case TAG_SPLITTER:
			case TAG_TAB:
			case TAG_EXTENSION:
			case TAG_PANEL:
			case TAG_TOOLICON:
			case TAG_TOGGLEICON:
			case TAG_CHECKBOX:
			case TAG_RADIOBUTTON:
			case TAG_IMAGE:
			case TAG_LABEL:
			case TAG_STATIC:
			case TAG_CONTAINER:
			path    = new int [] { TAG_TEMPLATES, tag };
			altPath = new int [] { TAG_FRAME, tag };

			if (tokenPath(path))
			{
				// The finished template is registered and every typed component field is cleared,
				// so the next template starts clean whatever kind it is.
				skin.addComponentTemplate(componentTemplate);

				componentButton    = null;
				componentTab       = null;
				componentTextEdit  = null;
				componentComboBox  = null;
				componentTable     = null;
				componentToolIcon  = null;
				componentCheckBox  = null;
				componentScrollBar = null;
				componentSlider    = null;
				componentList      = null;
				componentTree      = null;
				componentSplitter  = null;
				componentScrollPane = null;
				componentContainer = null;
				componentTemplate  = null;
			}

			if (tokenPath(altPath))
			{
				// In a frames-excluded load the skipped component's end restores processing;
				// otherwise the component is added to the frame template being built.
				if (includeFrames == false)
				{
					processing = true;
					break;
				}

				frameTemplate.addComponent(frameComponent);

				frameButton        = null;
				frameTab           = null;
				frameImage         = null;
				frameLabel         = null;
				frameTextEdit      = null;
				frameComboBox      = null;
				frameTable         = null;
				frameToolIcon      = null;
				frameSplitter      = null;
				frameCheckBox      = null;
				frameExtension     = null;
				framePanel         = null;
				frameList          = null;
				frameTree          = null;
				frameScrollBar     = null;
				frameSlider        = null;
				frameScrollPane    = null;
				frameContainer     = null;
				frameComponent     = null;
			}
			break;

			case TAG_FONT:
			// The font is built once the name, style and size children are in; style is the AWT
			// style number, so 1 is bold and 3 is Font.BOLD | Font.ITALIC. Each context test below
			// that matches receives the same Font object.
			Font font = new Font(fontName, fontStyle, fontSize);

			// component attributes

			path    = new int [] { TAG_COMPONENT, TAG_ATTRIBUTES, TAG_FONT };

			// Component template attributes, instance attributes, menu item accelerators and table
			// titles are the four places a font element takes effect; elsewhere the built font is
			// discarded.
			if (tokenPath(path))
			{
				componentTemplate.getAttributes().setFont(font);
			}

			// frame component fonts

			path    = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_FONT };

			if (tokenPath(path))
			{
				frameComponent.setFont(font);
			}

			// menu item accelerator font

			path = new int [] { TAG_MENUITEM, TAG_ACCELERATOR, TAG_FONT };

			if (tokenPath(path))
			{
				componentMenuItem.setAcceleratorFont(font);
			}

			// table title font

			path = new int [] { TAG_TABLE, TAG_TITLE, TAG_FONT };

			if (tokenPath(path))
			{
				componentTable.setTitleFont(font);
			}
			break;

			case TAG_FRAME:
			path    = new int [] { TAG_FRAMES, tag };

			// The finished frame template goes to the skin, and in template mode processing
			// switches off again, so only frame content is read.
			if (tokenPath(path))
			{
				skin.addFrameTemplate(frameTemplate);
				frameTemplate = null;

				if (templateMode)
				{
					processing = false;
				}
			}
			break;

			case TAG_ACTION:
			// Trigger and perform lists are passed together, each null if its element was absent,
			// and then cleared.
			frameComponent.addActions(actionText, performText);

			actionText  = null;
			performText = null;
			break;

			case TAG_BORDER:
			path    = new int [] { TAG_TEMPLATES, TAG_BORDER };

			if (tokenPath(path))
			{
				skin.addBorder(frameBorder);
				frameBorder = null;
			}
			break;

			case TAG_CONSTANT:
			// Constants are added when their element closes, so constant{name} in text resolves
			// only for constants closed earlier in this file or in files parsed before it.
			skin.addConstant(tagText, valueText);

			tagText = null;
			valueText = null;
			break;

			case TAG_PROPERTY:
			path = new int [] { TAG_SKIN, TAG_PROPERTY };
			altPath = new int [] { TAG_INSTANCE, TAG_PROPERTY };

			// Skin-level properties go to the skin and instance properties to the current frame
			// component; the name and value are cleared whichever applies.
			if (tokenPath(path))
			{
				skin.putProperty(propertyName, propertyValue);
			}

			if (tokenPath(altPath))
			{
				frameComponent.putProperty(propertyName, propertyValue);
			}

			propertyName  = null;
			propertyValue = null;
			break;

			case TAG_MENUITEM:
			path    = new int [] { TAG_TEMPLATES, tag };
			altPath = new int [] { TAG_MENUS, tag };

			// Menu item templates join the component templates, while concrete menu items go to
			// the skin's menu item list rather than to a frame template.
			if (tokenPath(path))
			{
				skin.addComponentTemplate(componentTemplate);

				componentMenuItem = null;
				componentTemplate = null;
			}

			if (tokenPath(altPath))
			{
				skin.addMenuItem(frameMenuItem);

				frameMenuItem  = null;
				frameComponent = null;
			}
			break;

			case TAG_MINIMUM:
			path    = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_MINIMUM };

			int [] path3   = new int [] { TAG_COMPONENT, TAG_ATTRIBUTES, TAG_MINIMUM };

			// The filled Dimension goes to the instance when under instance attributes, otherwise
			// to the component template's attributes; the maximum case below works the same way.
			if (tokenPath(path))
			{
				frameComponent.setMinimumSize(sizeBounds);
			}
			else if (tokenPath(path3))
			{
				componentTemplate.getAttributes().setMinimumSize(sizeBounds);
			}
			break;

			case TAG_MAXIMUM:
			path    = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_MAXIMUM };

			int [] path4   = new int [] { TAG_COMPONENT, TAG_ATTRIBUTES, TAG_MAXIMUM };

			if (tokenPath(path))
			{
				frameComponent.setMaximumSize( sizeBounds);
			}
			else if (tokenPath(path4))
			{
				componentTemplate.getAttributes().setMaximumSize(sizeBounds);
			}
			break;

			case TAG_ITEM:
			path    = new int [] { TAG_COLLECTION, TAG_ITEM };

			// Items are kept only when their collection sits inside a combobox; in other places
			// the item is built and then dropped.
			if (tokenPath(path))
			{
				if (tokenPath(new int [] { TAG_COMBOBOX, TAG_COLLECTION, TAG_ITEM }))
				{
					frameComboBox.addFrameItem(frameItem);
				}

				frameItem = null;
			}
			break;

			case TAG_REGION:
			path = new int [] { TAG_FRAME, TAG_REGION };
			altPath = new int [] { TAG_COMPONENT, TAG_ATTRIBUTES, TAG_REGION };

			// A frame region becomes the frame template's shape and an attribute region the
			// component template's region; in a frames-excluded load the skipped region's end
			// restores processing instead.
			if (tokenPath(path))
			{
				if (includeFrames == false)
				{
					processing = true;
					break;
				}

				frameTemplate.setSkinRegion(region);
				region = null;
			}

			if (tokenPath(altPath))
			{
				componentTemplate.getAttributes().setRegion(region);
				region = null;
			}
			break;

			case TAG_ISLAND:
			path = new int [] { TAG_REGION, TAG_ISLAND };

			// The finished island is added to its region; points were added to the island as each
			// point element closed.
			if (tokenPath(path))
			{
				region.addIsland(regionIsland);
				regionIsland = null;
			}
			break;

			case TAG_MOVETO:
			case TAG_LINETO:
			case TAG_ARCTO:
			case TAG_CIRCLETO:
			path = new int [] { TAG_REGION, TAG_ISLAND, tag };

			if (tokenPath(path))
			{
				regionIsland.addPoint(regionPoint);
				regionPoint = null;
			}
			break;

			case TAG_CURSOR:
			path = new int [] { TAG_SKIN, TAG_CURSOR };

			// createCursor runs after the image, hot spot and name children are read, and the
			// cursor is registered only afterwards.
			if (tokenPath(path))
			{
				skinCursor.createCursor();
				skin.addCursor(skinCursor);
				skinCursor = null;
			}
			break;

			case TAG_STRINGTABLE:
			// The table is stored under default or under the locale name given inside it.
			skin.putStringTable(stringTableName, stringTable);
			stringTableName = null;
			stringTable     = null;
			break;

			case TAG_TRANSITION:
			// Component templates under component and frame instances under instance of button,
			// toggle, tool icon and toggle icon can take a transition; in any other context it is
			// discarded when the field is cleared.
			path = new int [] { TAG_BUTTON, TAG_COMPONENT, TAG_TRANSITION };
			if (tokenPath(path)) componentButton.setTransition(transition);

			path = new int [] { TAG_TOGGLE, TAG_COMPONENT, TAG_TRANSITION };
			if (tokenPath(path)) componentButton.setTransition(transition);

			path = new int [] { TAG_TOOLICON, TAG_COMPONENT, TAG_TRANSITION };
			if (tokenPath(path)) componentToolIcon.setTransition(transition);

			path = new int [] { TAG_TOGGLEICON, TAG_COMPONENT, TAG_TRANSITION };
			if (tokenPath(path)) componentToolIcon.setTransition(transition);

			path = new int [] { TAG_BUTTON, TAG_INSTANCE, TAG_TRANSITION };
			if (tokenPath(path)) frameButton.setTransition(transition);

			path = new int [] { TAG_TOGGLE, TAG_INSTANCE, TAG_TRANSITION };
			if (tokenPath(path)) frameButton.setTransition(transition);

			path = new int [] { TAG_TOOLICON, TAG_INSTANCE, TAG_TRANSITION };
			if (tokenPath(path)) frameToolIcon.setTransition(transition);

			path = new int [] { TAG_TOGGLEICON, TAG_INSTANCE, TAG_TRANSITION };
			if (tokenPath(path)) frameToolIcon.setTransition(transition);

			transition = null;
			break;
		}
	}

	/**
	 * Replaces prefix{name} tokens with values looked up on the skin: constants when constant is
	 * true, string table entries otherwise. Text that does not contain the prefix, or contains it
	 * without a brace, comes back unchanged and untrimmed.
	 */
	private String substituteTokens(String content, String prefix, boolean constant)
	{
		if (content.indexOf(prefix) < 0)
		{
			return content;
		}

		// Once a token may be present the text is trimmed, so the substituted result loses any
		// surrounding whitespace.
		String result = Utility.trimWhiteSpace(content);

		if (result.indexOf(prefix + "{") < 0)
		{
			return content;
		}

		int token   = 0;
		int pointer = 0;
		int end     = 0;

		// Each pass replaces the leftmost token and searches again from the start, so a looked-up
		// value that itself contains a token is expanded too.
		while (true)
		{
			token = result.indexOf(prefix + "{");

			if (token < 0)
			{
				return result;
			}

			pointer = token + prefix.length();

			// Example: constant{gap}px gives token 0, pointer 8 and end 12; the name is the text
			// from 9 to 12, gap, and the result is the constant's value followed by px.
			end = token + result.substring(token).indexOf("}");

			// An empty name such as constant{} makes end equal pointer + 1, and a missing closing
			// brace puts end below pointer; both stop substitution and return the text as it
			// stands.
			if (end <= (pointer + 1))
			{
				return result;
			}

			if (constant)
			{
				result = result.substring(0, token) +
						skin.findConstant(result.substring(pointer + 1, end)) +
						result.substring(end + 1);
			}
			else
			{
				result = result.substring(0, token) +
						skin.findStringTableEntry(result.substring(pointer + 1, end)) +
						result.substring(end + 1);
			}
		}
	}

	/**
	 * Adds an entry to a string table.
	 *
	 * @param entry an "=" delimited key/value string.
	 */
	private void addStringTableEntry(String entry)
	{
		// Splits at the first equals sign, so ok=Yes=No stores key ok with value Yes=No; entries
		// with no equals sign or an empty key are dropped.
		int equal = entry.indexOf("=");

		if (equal > 0)
		{
			stringTable.put(entry.substring(0, equal), entry.substring(equal + 1));
		}
	}

	/**
	 * Loads a sound effect.
	 *
	 * @param entry an entry of the form name=path.
	 */
	private void loadSoundEffect(String entry)
	{
		try
		{
			// The path after the first equals sign goes through findResource and loadBytes, so it
			// can be an image table reference or an asset in a linked Jar. Missing bytes register
			// nothing, and any exception is printed and swallowed so parsing continues.
			int equal = entry.indexOf("=");

			if (equal > 0)
			{
				String name  = entry.substring(0, equal);
				String value = entry.substring(equal + 1);

				byte[] bytes = loadBytes(jarPath, resourceLoader, findResource(value));

				if (bytes != null)
				{
					SoundEffects.put(name, bytes);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Loads a skin image.
	 *
	 * @param entry an entry of the form name=path.
	 */
	private void loadSkinImage(String entry)
	{
		try
		{
			int equal = entry.indexOf("=");

			if (equal > 0)
			{
				String name  = entry.substring(0, equal);
				String value = entry.substring(equal + 1);

				// Same name=path form as sound entries; the bytes are registered with
				// Skin.addImage under the name, and a missing file registers nothing.
				byte[] bytes = loadBytes(jarPath, resourceLoader, findResource(value));

				if (bytes != null)
				{
					Skin.addImage(name, bytes);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Addes a resource Jar to the list of resources searched by the skin.
	 *
	 * @param pair an array of strings containing a name and a path.
	 */
	private void addResourceJar(String [] pair)
	{
		// A link counts as a duplicate when its name matches ignoring case and its prefix matches
		// exactly, so the same link in two files is searched once.
		Object    [] jars    = resourceJars.toArray();
		String [] element = null;

		for (int index = 0; index < jars.length; index++)
		{
			element = (String[])jars[index];

			if (element[0].equalsIgnoreCase(pair[0]) && element[1].equals(pair[1]))
			{
				return;
			}
		}

		resourceJars.add(pair);
	}

	/**
	 * Handles the text of every element. The tag-sequence tests run in a fixed order and the first
	 * one that matches consumes the text and returns, so an earlier sequence wins over a later one
	 * that would also match.
	 */
	public void characters(String content)
	    throws SAXException
	{
		if (processing == false)
		{
			return;
		}

		// Constants are expanded before string table entries, so a constant's value may itself
		// hold a string{...} token.
		String value = substituteTokens(content, "constant", true);

		value = substituteTokens(value, "string", false);

		int [] path = null;

		// general

		path = new int [] { TAG_SKIN, TAG_EXTERNAL };

		if (tokenPath(path))
		{
			// The directory used for Jar reads is basePath, falling back to the skin's resource
			// path.
			String dir = basePath;

			if (dir == null)
			{
				dir = skin.getResourcePath();
			}

			// The nested parse finishes inside this call with the same modes and skin. With a
			// loader, the loader resolves the name and basePath is passed on. With a Jar the name
			// is joined to the directory and no base is passed, so resource path blue and value
			// frames.xml parse blue/frames.xml.
			if (resourceLoader != null)
			{
				new SkinParser(skin, resourceLoader, value, basePath, instanceMode, includeFrames, templateMode);
			}
			else
			{
				new SkinParser(skin, jarPath, dir + "/" + value, null, instanceMode, includeFrames, templateMode);
			}
			return;
		}

		path = new int [] { TAG_SKIN, TAG_LINK };

		if (tokenPath(path))
		{
			// The value is the linked Jar's name and findResource of an empty name gives the
			// current base prefix, for example ui/ under base ui, which loadBytes later strips
			// when searching that Jar.
			addResourceJar(new String [] { value, findResource("") });
			return;
		}

		path = new int [] { TAG_SKIN, TAG_LANGUAGE };

		if (tokenPath(path))
		{
		    skin.loadLanguage2(value);
			return;
		}

		path = new int [] { TAG_SKIN, TAG_CONSTANT, TAG_TAG };

		if (tokenPath(path))
		{
			// Tag and value are only held here; skin.addConstant receives them when the constant
			// element closes.
			tagText = value;
			return;
		}

		path = new int [] { TAG_SKIN, TAG_CONSTANT, TAG_VALUE };

		if (tokenPath(path))
		{
			valueText = value;
			return;
		}

		path = new int [] { TAG_SKIN, TAG_STRINGTABLE, TAG_LOCALE };

		if (tokenPath(path))
		{
			// Renames the table being built; a table without a locale child stays under default.
			stringTableName = value;
			return;
		}

		path = new int [] { TAG_SKIN, TAG_STRINGTABLE, TAG_ENTRY };

		if (tokenPath(path))
		{
			// Entries accumulate in the current table until the stringtable end tag stores it.
			addStringTableEntry(value);
			return;
		}

		path = new int [] { TAG_SKIN, TAG_SOUNDTABLE, TAG_SOUND };

		if (tokenPath(path))
		{
			loadSoundEffect(value);
			return;
		}

		path = new int [] { TAG_SKIN, TAG_IMAGETABLE, TAG_IMAGE };

		if (tokenPath(path))
		{
			loadSkinImage(value);
			return;
		}

		path = new int [] { TAG_SKIN, TAG_HEADER, TAG_NAME };

		if (tokenPath(path))
		{
			skin.setName(value);
			return;
		}

		path = new int [] { TAG_SKIN, TAG_HEADER, TAG_VERSION };

		if (tokenPath(path))
		{
			skin.setVersion(value);
			return;
		}

		path = new int [] { TAG_SKIN, TAG_HEADER, TAG_PREVIEW };

		if (tokenPath(path))
		{
			// Preview and icon bytes are null when the file is found nowhere, and that null is
			// passed to the skin as is.
			skin.setPreviewImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_SKIN, TAG_HEADER, TAG_ICON };

		if (tokenPath(path))
		{
			skin.setIcon(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_SKIN, TAG_HEADER, TAG_AUTHOR };

		if (tokenPath(path))
		{
			skin.setAuthor(value);
			return;
		}

		path = new int [] { TAG_SKIN, TAG_HEADER, TAG_DESCRIPTION };

		if (tokenPath(path))
		{
			skin.setDescription(value);
			return;
		}

		path = new int [] { TAG_SKIN, TAG_HEADER, TAG_RESOURCE };

		if (tokenPath(path))
		{
			// Later findResource calls use the new resource path when no base directory is set, so
			// this should come before elements that load skin files.
			skin.setResourcePath(value);
			return;
		}

		path = new int [] { TAG_SKIN, TAG_HEADER, TAG_COLOR, TAG_FOCUS };

		if (tokenPath(path))
		{
			// Colors are decoded with the inherited parseEncodedColor; hyperlink colors below are
			// kept per state with index 0 for normal, 1 for rollover and 2 for pushed.
			skin.setFocusColor(parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_SKIN, TAG_HEADER, TAG_COLOR, TAG_LINK, TAG_NORMAL };

		if (tokenPath(path))
		{
			Skin.setHyperlinkColor(0, parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_SKIN, TAG_HEADER, TAG_COLOR, TAG_LINK, TAG_ROLLOVER };

		if (tokenPath(path))
		{
			Skin.setHyperlinkColor(1, parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_SKIN, TAG_HEADER, TAG_COLOR, TAG_LINK, TAG_PUSHED };

		if (tokenPath(path))
		{
			Skin.setHyperlinkColor(2, parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_HEADER, TAG_LIMITS, TAG_BUTTON, TAG_WIDTH };

		if (tokenPath(path))
		{
			// A class-wide setting on InstanceButton rather than a value on this skin.
			// Integer.parseInt throws NumberFormatException for non-numeric text, which leaves
			// characters unchecked; values are trimmed first because element text may carry
			// whitespace.
			InstanceButton.setMinimumButtonWidth(Integer.parseInt(value.trim()));
			return;
		}

		// templates

		path = new int [] { TAG_COMPONENTS, TAG_TEMPLATES, TAG_BORDER, TAG_NAME };

		if (tokenPath(path))
		{
			// Border name and image come from the components/templates/border context created in
			// startElement.
			frameBorder.setName(value);
			return;
		}

		path = new int [] { TAG_COMPONENTS, TAG_TEMPLATES, TAG_BORDER, TAG_IMAGE };

		if (tokenPath(path))
		{
			frameBorder.setImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BORDER, TAG_CLIP, TAG_LEFT };

		if (tokenPath(path))
		{
			// Clip and insets take sides as left 0, top 1, right 2, bottom 3, the side order used
			// for margins and edge clips throughout this method.
			frameBorder.setDrawClip(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BORDER, TAG_CLIP, TAG_TOP };

		if (tokenPath(path))
		{
			frameBorder.setDrawClip(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BORDER, TAG_CLIP, TAG_RIGHT };

		if (tokenPath(path))
		{
			frameBorder.setDrawClip(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BORDER, TAG_CLIP, TAG_BOTTOM };

		if (tokenPath(path))
		{
			frameBorder.setDrawClip(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BORDER, TAG_INSETS, TAG_LEFT };

		if (tokenPath(path))
		{
			frameBorder.setEdgeClip(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BORDER, TAG_INSETS, TAG_TOP };

		if (tokenPath(path))
		{
			frameBorder.setEdgeClip(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BORDER, TAG_INSETS, TAG_RIGHT };

		if (tokenPath(path))
		{
			frameBorder.setEdgeClip(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BORDER, TAG_INSETS, TAG_BOTTOM };

		if (tokenPath(path))
		{
			frameBorder.setEdgeClip(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TRANSITION, TAG_FRAMES };

		if (tokenPath(path))
		{
			// A transition takes its frame count, its time as a long, and a flag for animating
			// text.
			transition.setFrames(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TRANSITION, TAG_TIME };

		if (tokenPath(path))
		{
			transition.setTime(Long.parseLong(value.trim()));
			return;
		}

		path = new int [] { TAG_TRANSITION, TAG_TEXT };

		if (tokenPath(path))
		{
			transition.setTextAnimate(parseBoolean(value));
			return;
		}

		// component and instance

		path = new int [] { TAG_FONT, TAG_NAME };

		if (tokenPath(path))
		{
			// Name, style and size overwrite the defaults set at the font start; the end tag
			// builds the Font from them.
			fontName = value;
			return;
		}

		path = new int [] { TAG_FONT, TAG_STYLE };

		if (tokenPath(path))
		{
			// Style is the numeric AWT style: 0 plain, 1 bold, 2 italic, 3 both.
			fontStyle = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_FONT, TAG_SIZE };

		if (tokenPath(path))
		{
			fontSize = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_COMPONENT, TAG_ATTRIBUTES, TAG_FOREGROUND };

		if (tokenPath(path))
		{
			// Colors and flags on a component template are stored in its attributes object rather
			// than on the template itself.
			componentTemplate.getAttributes().setForeground(parseEncodedColor(value));
			return;
		}

		// component sizing and attributes

		path = new int [] { TAG_COMPONENT, TAG_ATTRIBUTES, TAG_MINIMUM, TAG_WIDTH };

		if (tokenPath(path))
		{
			// Width and height go into the Dimension made at the minimum or maximum start; which
			// bound it is gets settled by the end tag.
			sizeBounds.width = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_COMPONENT, TAG_ATTRIBUTES, TAG_MINIMUM, TAG_HEIGHT };

		if (tokenPath(path))
		{
			sizeBounds.height = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_COMPONENT, TAG_ATTRIBUTES, TAG_MAXIMUM, TAG_WIDTH };

		if (tokenPath(path))
		{
			sizeBounds.width = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_COMPONENT, TAG_ATTRIBUTES, TAG_MAXIMUM, TAG_HEIGHT };

		if (tokenPath(path))
		{
			sizeBounds.height = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_COMPONENT, TAG_ATTRIBUTES, TAG_BACKGROUND };

		if (tokenPath(path))
		{
			componentTemplate.getAttributes().setBackground(parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_COMPONENT, TAG_ATTRIBUTES, TAG_DISABLED };

		if (tokenPath(path))
		{
			componentTemplate.getAttributes().setDisabledColor(parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_COMPONENT, TAG_ATTRIBUTES, TAG_OPAQUE };

		if (tokenPath(path))
		{
			componentTemplate.getAttributes().setOpaque(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_COMPONENT, TAG_ATTRIBUTES, TAG_ANTIALIAS };

		if (tokenPath(path))
		{
			componentTemplate.getAttributes().setAntialias(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_COMPONENT, TAG_ATTRIBUTES, TAG_BORDER };

		if (tokenPath(path))
		{
			componentTemplate.getAttributes().setBorder(value);
			return;
		}

		path = new int [] { TAG_COMPONENT, TAG_ATTRIBUTES, TAG_MARGINS, TAG_LEFT };

		if (tokenPath(path))
		{
			// Each margin side arrives in its own element and is written on the margins object one
			// side at a time, so sides not given keep their previous values.
			componentTemplate.getAttributes().getMargins().left = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_COMPONENT, TAG_ATTRIBUTES, TAG_MARGINS, TAG_TOP };

		if (tokenPath(path))
		{
			componentTemplate.getAttributes().getMargins().top = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_COMPONENT, TAG_ATTRIBUTES, TAG_MARGINS, TAG_RIGHT };

		if (tokenPath(path))
		{
			componentTemplate.getAttributes().getMargins().right = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_COMPONENT, TAG_ATTRIBUTES, TAG_MARGINS, TAG_BOTTOM };

		if (tokenPath(path))
		{
			componentTemplate.getAttributes().getMargins().bottom = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_STATIC, TAG_NAME };

		if (tokenPath(path))
		{
			// Static templates carry only a name here; their attributes come from the component
			// attributes tests above.
			componentTemplate.setName(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLPANE, TAG_NAME };

		if (tokenPath(path))
		{
			componentTemplate.setName(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLPANE, TAG_VERTICAL, TAG_SCROLLBAR };

		if (tokenPath(path))
		{
			// A scroll pane names its vertical and horizontal scroll bars and takes numeric
			// policies plus a vertical width and horizontal height.
			componentScrollPane.setVertical(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLPANE, TAG_VERTICAL, TAG_POLICY };

		if (tokenPath(path))
		{
			componentScrollPane.setVerticalPolicy(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLPANE, TAG_VERTICAL, TAG_WIDTH };

		if (tokenPath(path))
		{
			componentScrollPane.setVerticalWidth(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLPANE, TAG_HORIZONTAL, TAG_SCROLLBAR };

		if (tokenPath(path))
		{
			componentScrollPane.setHorizontal(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLPANE, TAG_HORIZONTAL, TAG_POLICY };

		if (tokenPath(path))
		{
			componentScrollPane.setHorizontalPolicy(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLPANE, TAG_HORIZONTAL, TAG_HEIGHT };

		if (tokenPath(path))
		{
			componentScrollPane.setHorizontalHeight(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLBAR, TAG_NAME };

		if (tokenPath(path))
		{
			// A scroll bar names its arrow buttons and its vertical and horizontal thumbs as text
			// values.
			componentTemplate.setName(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLBAR, TAG_UP };

		if (tokenPath(path))
		{
			componentScrollBar.setUp(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLBAR, TAG_DOWN };

		if (tokenPath(path))
		{
			componentScrollBar.setDown(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLBAR, TAG_LEFT };

		if (tokenPath(path))
		{
			componentScrollBar.setLeft(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLBAR, TAG_RIGHT };

		if (tokenPath(path))
		{
			componentScrollBar.setRight(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLBAR, TAG_VERTICAL, TAG_THUMB };

		if (tokenPath(path))
		{
			componentScrollBar.setVerticalThumb(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLBAR, TAG_HORIZONTAL, TAG_THUMB };

		if (tokenPath(path))
		{
			componentScrollBar.setHorizontalThumb(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLBAR, TAG_VERTICAL, TAG_TRACK, TAG_NAME };

		if (tokenPath(path))
		{
			// Track images load as bytes; the frame count, delay and edge clips that follow
			// describe how each track image is cut and animated.
			componentScrollBar.setVerticalImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLBAR, TAG_VERTICAL, TAG_TRACK, TAG_FRAMES };

		if (tokenPath(path))
		{
			componentScrollBar.setVerticalFrames(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLBAR, TAG_VERTICAL, TAG_TRACK, TAG_DELAY };

		if (tokenPath(path))
		{
			componentScrollBar.setVerticalDelay(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLBAR, TAG_VERTICAL, TAG_TRACK, TAG_CLIP, TAG_LEFT };

		if (tokenPath(path))
		{
			componentScrollBar.setVerticalEdgeClip(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLBAR, TAG_VERTICAL, TAG_TRACK, TAG_CLIP, TAG_TOP };

		if (tokenPath(path))
		{
			componentScrollBar.setVerticalEdgeClip(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLBAR, TAG_VERTICAL, TAG_TRACK, TAG_CLIP, TAG_RIGHT };

		if (tokenPath(path))
		{
			componentScrollBar.setVerticalEdgeClip(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLBAR, TAG_VERTICAL, TAG_TRACK, TAG_CLIP, TAG_BOTTOM };

		if (tokenPath(path))
		{
			componentScrollBar.setVerticalEdgeClip(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLBAR, TAG_HORIZONTAL, TAG_TRACK, TAG_NAME };

		if (tokenPath(path))
		{
			componentScrollBar.setHorizontalImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLBAR, TAG_HORIZONTAL, TAG_TRACK, TAG_FRAMES };

		if (tokenPath(path))
		{
			componentScrollBar.setHorizontalFrames(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLBAR, TAG_HORIZONTAL, TAG_TRACK, TAG_DELAY };

		if (tokenPath(path))
		{
			componentScrollBar.setHorizontalDelay(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLBAR, TAG_HORIZONTAL, TAG_TRACK, TAG_CLIP, TAG_LEFT };

		if (tokenPath(path))
		{
			componentScrollBar.setHorizontalEdgeClip(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLBAR, TAG_HORIZONTAL, TAG_TRACK, TAG_CLIP, TAG_TOP };

		if (tokenPath(path))
		{
			componentScrollBar.setHorizontalEdgeClip(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLBAR, TAG_HORIZONTAL, TAG_TRACK, TAG_CLIP, TAG_RIGHT };

		if (tokenPath(path))
		{
			componentScrollBar.setHorizontalEdgeClip(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SCROLLBAR, TAG_HORIZONTAL, TAG_TRACK, TAG_CLIP, TAG_BOTTOM };

		if (tokenPath(path))
		{
			componentScrollBar.setHorizontalEdgeClip(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SLIDER, TAG_NAME };

		if (tokenPath(path))
		{
			// A slider has a name and overhang, named thumbs, and vertical and horizontal tracks
			// built like scroll bar tracks.
			componentTemplate.setName(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SLIDER, TAG_OVERHANG };

		if (tokenPath(path))
		{
			componentSlider.setOverhang(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SLIDER, TAG_VERTICAL, TAG_THUMB };

		if (tokenPath(path))
		{
			componentSlider.setVerticalThumb(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SLIDER, TAG_HORIZONTAL, TAG_THUMB };

		if (tokenPath(path))
		{
			componentSlider.setHorizontalThumb(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SLIDER, TAG_VERTICAL, TAG_TRACK, TAG_NAME };

		if (tokenPath(path))
		{
			componentSlider.setVerticalImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SLIDER, TAG_VERTICAL, TAG_TRACK, TAG_FRAMES };

		if (tokenPath(path))
		{
			componentSlider.setVerticalFrames(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SLIDER, TAG_VERTICAL, TAG_TRACK, TAG_DELAY };

		if (tokenPath(path))
		{
			componentSlider.setVerticalDelay(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SLIDER, TAG_VERTICAL, TAG_TRACK, TAG_CLIP, TAG_LEFT };

		if (tokenPath(path))
		{
			componentSlider.setVerticalEdgeClip(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SLIDER, TAG_VERTICAL, TAG_TRACK, TAG_CLIP, TAG_TOP };

		if (tokenPath(path))
		{
			componentSlider.setVerticalEdgeClip(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SLIDER, TAG_VERTICAL, TAG_TRACK, TAG_CLIP, TAG_RIGHT };

		if (tokenPath(path))
		{
			componentSlider.setVerticalEdgeClip(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SLIDER, TAG_VERTICAL, TAG_TRACK, TAG_CLIP, TAG_BOTTOM };

		if (tokenPath(path))
		{
			componentSlider.setVerticalEdgeClip(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SLIDER, TAG_HORIZONTAL, TAG_TRACK, TAG_NAME };

		if (tokenPath(path))
		{
			componentSlider.setHorizontalImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SLIDER, TAG_HORIZONTAL, TAG_TRACK, TAG_FRAMES };

		if (tokenPath(path))
		{
			componentSlider.setHorizontalFrames(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SLIDER, TAG_HORIZONTAL, TAG_TRACK, TAG_DELAY };

		if (tokenPath(path))
		{
			componentSlider.setHorizontalDelay(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SLIDER, TAG_HORIZONTAL, TAG_TRACK, TAG_CLIP, TAG_LEFT };

		if (tokenPath(path))
		{
			componentSlider.setHorizontalEdgeClip(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SLIDER, TAG_HORIZONTAL, TAG_TRACK, TAG_CLIP, TAG_TOP };

		if (tokenPath(path))
		{
			componentSlider.setHorizontalEdgeClip(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SLIDER, TAG_HORIZONTAL, TAG_TRACK, TAG_CLIP, TAG_RIGHT };

		if (tokenPath(path))
		{
			componentSlider.setHorizontalEdgeClip(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SLIDER, TAG_HORIZONTAL, TAG_TRACK, TAG_CLIP, TAG_BOTTOM };

		if (tokenPath(path))
		{
			componentSlider.setHorizontalEdgeClip(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SPLITTER, TAG_NAME };

		if (tokenPath(path))
		{
			componentTemplate.setName(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SPLITTER, TAG_CENTER };

		if (tokenPath(path))
		{
			// For a splitter the center element sets setVerticalTileSet; arrow names and
			// per-orientation images follow.
			componentSplitter.setVerticalTileSet(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SPLITTER, TAG_UP };

		if (tokenPath(path))
		{
			componentSplitter.setUp(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SPLITTER, TAG_DOWN };

		if (tokenPath(path))
		{
			componentSplitter.setDown(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SPLITTER, TAG_LEFT };

		if (tokenPath(path))
		{
			componentSplitter.setLeft(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SPLITTER, TAG_RIGHT };

		if (tokenPath(path))
		{
			componentSplitter.setRight(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SPLITTER, TAG_VERTICAL, TAG_IMAGE, TAG_NAME };

		if (tokenPath(path))
		{
			componentSplitter.setVerticalImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SPLITTER, TAG_VERTICAL, TAG_IMAGE, TAG_TILED };

		if (tokenPath(path))
		{
			componentSplitter.setVerticalTile(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SPLITTER, TAG_VERTICAL, TAG_IMAGE, TAG_FRAMES };

		if (tokenPath(path))
		{
			componentSplitter.setVerticalFrames(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SPLITTER, TAG_VERTICAL, TAG_IMAGE, TAG_INDICES, TAG_NORMAL };

		if (tokenPath(path))
		{
			// Splitter image indices pick frames per state: 0 normal, 1 rollover, 2 pushed, 3
			// disabled, the same state order used by the other image indices in this method.
			componentSplitter.setVerticalImageIndex(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SPLITTER, TAG_VERTICAL, TAG_IMAGE, TAG_INDICES, TAG_ROLLOVER };

		if (tokenPath(path))
		{
			componentSplitter.setVerticalImageIndex(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SPLITTER, TAG_VERTICAL, TAG_IMAGE, TAG_INDICES, TAG_PUSHED };

		if (tokenPath(path))
		{
			componentSplitter.setVerticalImageIndex(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SPLITTER, TAG_VERTICAL, TAG_IMAGE, TAG_INDICES, TAG_DISABLED };

		if (tokenPath(path))
		{
			componentSplitter.setVerticalImageIndex(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SPLITTER, TAG_HORIZONTAL, TAG_IMAGE, TAG_NAME };

		if (tokenPath(path))
		{
			componentSplitter.setHorizontalImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SPLITTER, TAG_HORIZONTAL, TAG_IMAGE, TAG_TILED };

		if (tokenPath(path))
		{
			componentSplitter.setHorizontalTiled(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SPLITTER, TAG_HORIZONTAL, TAG_IMAGE, TAG_FRAMES };

		if (tokenPath(path))
		{
			componentSplitter.setHorizontalFrames(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SPLITTER, TAG_HORIZONTAL, TAG_IMAGE, TAG_INDICES, TAG_NORMAL };

		if (tokenPath(path))
		{
			componentSplitter.setHorizontalImageIndex(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SPLITTER, TAG_HORIZONTAL, TAG_IMAGE, TAG_INDICES, TAG_ROLLOVER };

		if (tokenPath(path))
		{
			componentSplitter.setHorizontalImageIndex(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SPLITTER, TAG_HORIZONTAL, TAG_IMAGE, TAG_INDICES, TAG_PUSHED };

		if (tokenPath(path))
		{
			componentSplitter.setHorizontalImageIndex(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_SPLITTER, TAG_HORIZONTAL, TAG_IMAGE, TAG_INDICES, TAG_DISABLED };

		if (tokenPath(path))
		{
			componentSplitter.setHorizontalImageIndex(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_COMBOBOX, TAG_NAME };

		if (tokenPath(path))
		{
			componentTemplate.setName(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_COMBOBOX, TAG_TEXT, TAG_OPAQUE };

		if (tokenPath(path))
		{
			// A combobox names its button and editor border and keeps two margin sets: its own
			// margins and those of the drop-down.
			componentComboBox.setTextOpaque(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_COMBOBOX, TAG_BUTTON };

		if (tokenPath(path))
		{
			componentComboBox.setButton(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_COMBOBOX, TAG_EDITOR, TAG_BORDER };

		if (tokenPath(path))
		{
			componentComboBox.setEditBorder(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_COMBOBOX, TAG_MARGINS, TAG_LEFT };

		if (tokenPath(path))
		{
			componentComboBox.getMargins().left = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_COMBOBOX, TAG_MARGINS, TAG_TOP };

		if (tokenPath(path))
		{
			componentComboBox.getMargins().top = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_COMBOBOX, TAG_MARGINS, TAG_RIGHT };

		if (tokenPath(path))
		{
			componentComboBox.getMargins().right = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_COMBOBOX, TAG_MARGINS, TAG_BOTTOM };

		if (tokenPath(path))
		{
			componentComboBox.getMargins().bottom = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_COMBOBOX, TAG_DROPDOWN, TAG_MARGINS, TAG_LEFT };

		if (tokenPath(path))
		{
			componentComboBox.getDropMargins().left = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_COMBOBOX, TAG_DROPDOWN, TAG_MARGINS, TAG_TOP };

		if (tokenPath(path))
		{
			componentComboBox.getDropMargins().top = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_COMBOBOX, TAG_DROPDOWN, TAG_MARGINS, TAG_RIGHT };

		if (tokenPath(path))
		{
			componentComboBox.getDropMargins().right = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_COMBOBOX, TAG_DROPDOWN, TAG_MARGINS, TAG_BOTTOM };

		if (tokenPath(path))
		{
			componentComboBox.getDropMargins().bottom = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_COMBOBOX, TAG_SELECTION, TAG_FOREGROUND };

		if (tokenPath(path))
		{
			componentComboBox.setSelectForeground(parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_COMBOBOX, TAG_SELECTION, TAG_BACKGROUND };

		if (tokenPath(path))
		{
			componentComboBox.setSelectBackground(parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_COMBOBOX, TAG_IMAGE, TAG_NAME };

		if (tokenPath(path))
		{
			// Base image, stretch flag, frame count, state indices and edge clips describe how the
			// combobox image is sliced and drawn.
			componentComboBox.setBaseImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_COMBOBOX, TAG_IMAGE, TAG_FIT };

		if (tokenPath(path))
		{
			componentComboBox.setButtonStretched(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_COMBOBOX, TAG_IMAGE, TAG_FRAMES };

		if (tokenPath(path))
		{
			componentComboBox.setBaseImageCount(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_COMBOBOX, TAG_IMAGE, TAG_INDICES, TAG_NORMAL };

		if (tokenPath(path))
		{
			componentComboBox.setImageIndex(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_COMBOBOX, TAG_IMAGE, TAG_INDICES, TAG_ROLLOVER };

		if (tokenPath(path))
		{
			componentComboBox.setImageIndex(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_COMBOBOX, TAG_IMAGE, TAG_INDICES, TAG_PUSHED };

		if (tokenPath(path))
		{
			componentComboBox.setImageIndex(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_COMBOBOX, TAG_IMAGE, TAG_INDICES, TAG_DISABLED };

		if (tokenPath(path))
		{
			componentComboBox.setImageIndex(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_COMBOBOX, TAG_IMAGE, TAG_CLIP, TAG_LEFT };

		if (tokenPath(path))
		{
			componentComboBox.setEdgeClip(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_COMBOBOX, TAG_IMAGE, TAG_CLIP, TAG_TOP };

		if (tokenPath(path))
		{
			componentComboBox.setEdgeClip(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_COMBOBOX, TAG_IMAGE, TAG_CLIP, TAG_RIGHT };

		if (tokenPath(path))
		{
			componentComboBox.setEdgeClip(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_COMBOBOX, TAG_IMAGE, TAG_CLIP, TAG_BOTTOM };

		if (tokenPath(path))
		{
			componentComboBox.setEdgeClip(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TEXTEDIT, TAG_NAME };

		if (tokenPath(path))
		{
			// Text edit templates take a name, selection colors and a background color for the
			// disabled state.
			componentTemplate.setName(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TEXTEDIT, TAG_SELECTION, TAG_FOREGROUND };

		if (tokenPath(path))
		{
			componentTextEdit.setSelectForeground(parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TEXTEDIT, TAG_SELECTION, TAG_BACKGROUND };

		if (tokenPath(path))
		{
			componentTextEdit.setSelectBackground(parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TEXTEDIT, TAG_DISABLED, TAG_BACKGROUND };

		if (tokenPath(path))
		{
			componentTextEdit.setDisabledBackground(parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_LIST, TAG_NAME };

		if (tokenPath(path))
		{
			componentTemplate.setName(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_LIST, TAG_SELECTION, TAG_FOREGROUND };

		if (tokenPath(path))
		{
			// Lists, trees and tables below set selection colors the same way as text edits.
			componentList.setSelectForeground(parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_LIST, TAG_SELECTION, TAG_BACKGROUND };

		if (tokenPath(path))
		{
			componentList.setSelectBackground(parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TREE, TAG_NAME };

		if (tokenPath(path))
		{
			componentTemplate.setName(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TREE, TAG_EXPAND };

		if (tokenPath(path))
		{
			// Tree expand, collapse and folder icons are loaded as bytes; a missing file leaves
			// null.
			componentTree.setExpand(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TREE, TAG_COLLAPSE };

		if (tokenPath(path))
		{
			componentTree.setCollapse(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TREE, TAG_FOLDER, TAG_OPEN };

		if (tokenPath(path))
		{
			componentTree.setFolderOpen(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TREE, TAG_FOLDER, TAG_CLOSE };

		if (tokenPath(path))
		{
			componentTree.setFolderClosed(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TREE, TAG_SELECTION, TAG_FOREGROUND };

		if (tokenPath(path))
		{
			componentTree.setSelectForeground(parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TREE, TAG_SELECTION, TAG_BACKGROUND };

		if (tokenPath(path))
		{
			componentTree.setSelectBackground(parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TABLE, TAG_NAME };

		if (tokenPath(path))
		{
			componentTemplate.setName(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TABLE, TAG_SELECTION, TAG_FOREGROUND };

		if (tokenPath(path))
		{
			// Table settings cover selection colors, title foreground, background, antialiasing
			// and border, grid color, which grid lines show, and intercell spacing.
			componentTable.setSelectForeground(parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TABLE, TAG_SELECTION, TAG_BACKGROUND };

		if (tokenPath(path))
		{
			componentTable.setSelectBackground(parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TABLE, TAG_TITLE, TAG_FOREGROUND };

		if (tokenPath(path))
		{
			componentTable.setTitleForeground(parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TABLE, TAG_TITLE, TAG_ANTIALIAS };

		if (tokenPath(path))
		{
			componentTable.setTitleAntialias(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TABLE, TAG_TITLE, TAG_BACKGROUND };

		if (tokenPath(path))
		{
			componentTable.setTitleBackground(parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TABLE, TAG_TITLE, TAG_BORDER };

		if (tokenPath(path))
		{
			componentTable.setTitleBorder(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TABLE, TAG_GRID, TAG_COLOR };

		if (tokenPath(path))
		{
			componentTable.setGridColor(parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TABLE, TAG_GRID, TAG_VERTICAL };

		if (tokenPath(path))
		{
			componentTable.setShowVertical(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TABLE, TAG_GRID, TAG_HORIZONTAL };

		if (tokenPath(path))
		{
			componentTable.setShowHorizontal(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TABLE, TAG_GRID, TAG_SPACING, TAG_X };

		if (tokenPath(path))
		{
			componentTable.setIntercellSpacingX(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TABLE, TAG_GRID, TAG_SPACING, TAG_Y };

		if (tokenPath(path))
		{
			componentTable.setIntercellSpacingY(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BUTTON, TAG_NAME };

		if (tokenPath(path))
		{
			componentTemplate.setName(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BUTTON, TAG_OFFSET, TAG_X };

		if (tokenPath(path))
		{
			// Offset x and y go to index 0 and 1; the base image is then cut into frames with edge
			// clips and state indices.
			componentButton.setOffset(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BUTTON, TAG_OFFSET, TAG_Y };

		if (tokenPath(path))
		{
			componentButton.setOffset(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BUTTON, TAG_IMAGE, TAG_NAME };

		if (tokenPath(path))
		{
			componentButton.setBaseImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BUTTON, TAG_IMAGE, TAG_FRAMES };

		if (tokenPath(path))
		{
			componentButton.setBaseImageCount(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BUTTON, TAG_IMAGE, TAG_CLIP, TAG_LEFT };

		if (tokenPath(path))
		{
			componentButton.setEdgeClipValue(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BUTTON, TAG_IMAGE, TAG_CLIP, TAG_TOP };

		if (tokenPath(path))
		{
			componentButton.setEdgeClipValue(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BUTTON, TAG_IMAGE, TAG_CLIP, TAG_RIGHT };

		if (tokenPath(path))
		{
			componentButton.setEdgeClipValue(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BUTTON, TAG_IMAGE, TAG_CLIP, TAG_BOTTOM };

		if (tokenPath(path))
		{
			componentButton.setEdgeClipValue(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BUTTON, TAG_IMAGE, TAG_INDICES, TAG_NORMAL };

		if (tokenPath(path))
		{
			componentButton.setImageIndex(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BUTTON, TAG_IMAGE, TAG_INDICES, TAG_ROLLOVER };

		if (tokenPath(path))
		{
			componentButton.setImageIndex(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BUTTON, TAG_IMAGE, TAG_INDICES, TAG_PUSHED };

		if (tokenPath(path))
		{
			componentButton.setImageIndex(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BUTTON, TAG_IMAGE, TAG_INDICES, TAG_DISABLED };

		if (tokenPath(path))
		{
			componentButton.setImageIndex(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BUTTON, TAG_IMAGE, TAG_INDICES, TAG_DEFAULT };

		if (tokenPath(path))
		{
			// Buttons add a fifth state, default, at index 4 in both the base and default image
			// index sets.
			componentButton.setImageIndex(4, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BUTTON, TAG_DEFAULT, TAG_ENABLED };

		if (tokenPath(path))
		{
			// A separate default image with its own frame count and indices may be supplied,
			// enabled by the default/enabled flag.
			componentButton.setDefaultEnabled(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BUTTON, TAG_DEFAULT, TAG_NAME };

		if (tokenPath(path))
		{
			componentButton.setDefaultImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BUTTON, TAG_DEFAULT, TAG_FRAMES };

		if (tokenPath(path))
		{
			componentButton.setDefaultImageCount(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BUTTON, TAG_DEFAULT, TAG_INDICES, TAG_NORMAL };

		if (tokenPath(path))
		{
			componentButton.setDefaultImageIndex(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BUTTON, TAG_DEFAULT, TAG_INDICES, TAG_ROLLOVER };

		if (tokenPath(path))
		{
			componentButton.setDefaultImageIndex(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BUTTON, TAG_DEFAULT, TAG_INDICES, TAG_PUSHED };

		if (tokenPath(path))
		{
			componentButton.setDefaultImageIndex(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BUTTON, TAG_DEFAULT, TAG_INDICES, TAG_DEFAULT };

		if (tokenPath(path))
		{
			componentButton.setDefaultImageIndex(4, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_BUTTON, TAG_DEFAULT, TAG_INDICES, TAG_DISABLED };

		if (tokenPath(path))
		{
			componentButton.setDefaultImageIndex(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_CONTAINER, TAG_NAME };

		if (tokenPath(path))
		{
			// Container templates take a base image and its edge clips.
			componentTemplate.setName(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_CONTAINER, TAG_IMAGE, TAG_NAME };

		if (tokenPath(path))
		{
			componentContainer.setBaseImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_CONTAINER, TAG_IMAGE, TAG_CLIP, TAG_LEFT };

		if (tokenPath(path))
		{
			componentContainer.setEdgeClipValue(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_CONTAINER, TAG_IMAGE, TAG_CLIP, TAG_TOP };

		if (tokenPath(path))
		{
			componentContainer.setEdgeClipValue(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_CONTAINER, TAG_IMAGE, TAG_CLIP, TAG_RIGHT };

		if (tokenPath(path))
		{
			componentContainer.setEdgeClipValue(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_CONTAINER, TAG_IMAGE, TAG_CLIP, TAG_BOTTOM };

		if (tokenPath(path))
		{
			componentContainer.setEdgeClipValue(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TAB, TAG_NAME };

		if (tokenPath(path))
		{
			componentTemplate.setName(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TAB, TAG_BORDER };

		if (tokenPath(path))
		{
			// Tabs name a border and take a shift, a tab offset and a separate image offset, then
			// a base image with frames, clips and state indices.
			componentTab.setBorder(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TAB, TAG_SHIFT };

		if (tokenPath(path))
		{
			componentTab.setShift(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TAB, TAG_OFFSET, TAG_X };

		if (tokenPath(path))
		{
			componentTab.setOffset(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TAB, TAG_OFFSET, TAG_Y };

		if (tokenPath(path))
		{
			componentTab.setOffset(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TAB, TAG_IMAGE, TAG_NAME };

		if (tokenPath(path))
		{
			componentTab.setBaseImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TAB, TAG_IMAGE, TAG_OFFSET, TAG_X };

		if (tokenPath(path))
		{
			componentTab.setTabOffset(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TAB, TAG_IMAGE, TAG_OFFSET, TAG_Y };

		if (tokenPath(path))
		{
			componentTab.setTabOffset(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TAB, TAG_IMAGE, TAG_FRAMES };

		if (tokenPath(path))
		{
			componentTab.setBaseImageCount(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TAB, TAG_IMAGE, TAG_CLIP, TAG_LEFT };

		if (tokenPath(path))
		{
			componentTab.setEdgeClip(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TAB, TAG_IMAGE, TAG_CLIP, TAG_TOP };

		if (tokenPath(path))
		{
			componentTab.setEdgeClip(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TAB, TAG_IMAGE, TAG_CLIP, TAG_RIGHT };

		if (tokenPath(path))
		{
			componentTab.setEdgeClip(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TAB, TAG_IMAGE, TAG_CLIP, TAG_BOTTOM };

		if (tokenPath(path))
		{
			componentTab.setEdgeClip(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TAB, TAG_IMAGE, TAG_INDICES, TAG_NORMAL };

		if (tokenPath(path))
		{
			componentTab.setImageIndex(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TAB, TAG_IMAGE, TAG_INDICES, TAG_ROLLOVER };

		if (tokenPath(path))
		{
			componentTab.setImageIndex(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TAB, TAG_IMAGE, TAG_INDICES, TAG_PUSHED };

		if (tokenPath(path))
		{
			componentTab.setImageIndex(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TAB, TAG_IMAGE, TAG_INDICES, TAG_DISABLED };

		if (tokenPath(path))
		{
			componentTab.setImageIndex(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOOLICON, TAG_NAME };

		if (tokenPath(path))
		{
			// Tool icon templates take an offset, a text offset and a base image with frame count
			// and state indices.
			componentTemplate.setName(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOOLICON, TAG_OFFSET, TAG_X };

		if (tokenPath(path))
		{
			componentToolIcon.setOffset(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOOLICON, TAG_OFFSET, TAG_Y };

		if (tokenPath(path))
		{
			componentToolIcon.setOffset(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOOLICON, TAG_TEXT, TAG_OFFSET, TAG_X };

		if (tokenPath(path))
		{
			componentToolIcon.setTextOffset(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOOLICON, TAG_TEXT, TAG_OFFSET, TAG_Y };

		if (tokenPath(path))
		{
			componentToolIcon.setTextOffset(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOOLICON, TAG_IMAGE, TAG_NAME };

		if (tokenPath(path))
		{
			componentToolIcon.setBaseImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOOLICON, TAG_IMAGE, TAG_FRAMES };

		if (tokenPath(path))
		{
			componentToolIcon.setBaseImageCount(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOOLICON, TAG_IMAGE, TAG_INDICES, TAG_NORMAL };

		if (tokenPath(path))
		{
			componentToolIcon.setImageIndex(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOOLICON, TAG_IMAGE, TAG_INDICES, TAG_ROLLOVER };

		if (tokenPath(path))
		{
			componentToolIcon.setImageIndex(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOOLICON, TAG_IMAGE, TAG_INDICES, TAG_PUSHED };

		if (tokenPath(path))
		{
			componentToolIcon.setImageIndex(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOOLICON, TAG_IMAGE, TAG_INDICES, TAG_DISABLED };

		if (tokenPath(path))
		{
			componentToolIcon.setImageIndex(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_NAME };

		if (tokenPath(path))
		{
			// Menu item templates take check images, gap sizes, accelerator and selection colors,
			// a selection border and margins, and separate base and submenu images.
			componentTemplate.setName(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_CHECKBOX, TAG_ON };

		if (tokenPath(path))
		{
			componentMenuItem.setCheckImageOn(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_CHECKBOX, TAG_OFF };

		if (tokenPath(path))
		{
			componentMenuItem.setCheckImageOff(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_GAP, TAG_LEFT };

		if (tokenPath(path))
		{
			// Gaps are set one per element: left, right, text, leading, trailing and arrow.
			componentMenuItem.setLeftGap(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_GAP, TAG_RIGHT };

		if (tokenPath(path))
		{
			componentMenuItem.setRightGap(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_GAP, TAG_TEXT };

		if (tokenPath(path))
		{
			componentMenuItem.setTextGap(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_GAP, TAG_LEADING };

		if (tokenPath(path))
		{
			componentMenuItem.setALeadingGap(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_GAP, TAG_TRAILING };

		if (tokenPath(path))
		{
			componentMenuItem.setATrailingGap(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_GAP, TAG_ARROW };

		if (tokenPath(path))
		{
			componentMenuItem.setArrowGap(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_ACCELERATOR, TAG_FOREGROUND };

		if (tokenPath(path))
		{
			componentMenuItem.setAcceleratorColor(parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_SELECTION, TAG_FOREGROUND };

		if (tokenPath(path))
		{
			componentMenuItem.setSelectForeground(parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_SELECTION, TAG_BACKGROUND };

		if (tokenPath(path))
		{
			componentMenuItem.setSelectBackground(parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_SELECTION, TAG_BORDER };

		if (tokenPath(path))
		{
			componentMenuItem.setSelectionBorder(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_SELECTION, TAG_MARGINS, TAG_LEFT };

		if (tokenPath(path))
		{
			componentMenuItem.getSelectionMargins().left = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_SELECTION, TAG_MARGINS, TAG_TOP };

		if (tokenPath(path))
		{
			componentMenuItem.getSelectionMargins().top = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_SELECTION, TAG_MARGINS, TAG_RIGHT };

		if (tokenPath(path))
		{
			componentMenuItem.getSelectionMargins().right = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_SELECTION, TAG_MARGINS, TAG_BOTTOM };

		if (tokenPath(path))
		{
			componentMenuItem.getSelectionMargins().bottom = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_IMAGE, TAG_NAME };

		if (tokenPath(path))
		{
			componentMenuItem.setBaseImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_IMAGE, TAG_FRAMES };

		if (tokenPath(path))
		{
			componentMenuItem.setBaseImageCount(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_IMAGE, TAG_INDICES, TAG_NORMAL };

		if (tokenPath(path))
		{
			componentMenuItem.setImageIndex(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_IMAGE, TAG_INDICES, TAG_ROLLOVER };

		if (tokenPath(path))
		{
			componentMenuItem.setImageIndex(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_IMAGE, TAG_INDICES, TAG_PUSHED };

		if (tokenPath(path))
		{
			componentMenuItem.setImageIndex(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_IMAGE, TAG_INDICES, TAG_DISABLED };

		if (tokenPath(path))
		{
			componentMenuItem.setImageIndex(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_IMAGE, TAG_CLIP, TAG_LEFT };

		if (tokenPath(path))
		{
			componentMenuItem.setEdgeClip(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_IMAGE, TAG_CLIP, TAG_TOP };

		if (tokenPath(path))
		{
			componentMenuItem.setEdgeClip(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_IMAGE, TAG_CLIP, TAG_RIGHT };

		if (tokenPath(path))
		{
			componentMenuItem.setEdgeClip(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_IMAGE, TAG_CLIP, TAG_BOTTOM };

		if (tokenPath(path))
		{
			componentMenuItem.setEdgeClip(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_MENUSUB, TAG_NAME };

		if (tokenPath(path))
		{
			// The submenu image has its own frame count and state indices, independent of the base
			// image.
			componentMenuItem.setSubImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_MENUSUB, TAG_FRAMES };

		if (tokenPath(path))
		{
			componentMenuItem.setSubImageCount(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_MENUSUB, TAG_INDICES, TAG_NORMAL };

		if (tokenPath(path))
		{
			componentMenuItem.setSubImageIndex(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_MENUSUB, TAG_INDICES, TAG_ROLLOVER };

		if (tokenPath(path))
		{
			componentMenuItem.setSubImageIndex(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_MENUSUB, TAG_INDICES, TAG_PUSHED };

		if (tokenPath(path))
		{
			componentMenuItem.setSubImageIndex(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_MENUITEM, TAG_MENUSUB, TAG_INDICES, TAG_DISABLED };

		if (tokenPath(path))
		{
			componentMenuItem.setSubImageIndex(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOGGLEICON, TAG_NAME };

		if (tokenPath(path))
		{
			// Toggle icon templates reuse the tool icon object and setters; toggle templates below
			// reuse the button ones.
			componentTemplate.setName(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOGGLEICON, TAG_OFFSET, TAG_X };

		if (tokenPath(path))
		{
			componentToolIcon.setOffset(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOGGLEICON, TAG_OFFSET, TAG_Y };

		if (tokenPath(path))
		{
			componentToolIcon.setOffset(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOGGLEICON, TAG_IMAGE, TAG_NAME };

		if (tokenPath(path))
		{
			componentToolIcon.setBaseImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOGGLEICON, TAG_IMAGE, TAG_FRAMES };

		if (tokenPath(path))
		{
			componentToolIcon.setBaseImageCount(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOGGLEICON, TAG_IMAGE, TAG_INDICES, TAG_NORMAL };

		if (tokenPath(path))
		{
			componentToolIcon.setImageIndex(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOGGLEICON, TAG_IMAGE, TAG_INDICES, TAG_ROLLOVER };

		if (tokenPath(path))
		{
			componentToolIcon.setImageIndex(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOGGLEICON, TAG_IMAGE, TAG_INDICES, TAG_PUSHED };

		if (tokenPath(path))
		{
			componentToolIcon.setImageIndex(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOGGLEICON, TAG_IMAGE, TAG_INDICES, TAG_DISABLED };

		if (tokenPath(path))
		{
			componentToolIcon.setImageIndex(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOGGLE, TAG_NAME };

		if (tokenPath(path))
		{
			componentTemplate.setName(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOGGLE, TAG_OFFSET, TAG_X };

		if (tokenPath(path))
		{
			componentButton.setOffset(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOGGLE, TAG_OFFSET, TAG_Y };

		if (tokenPath(path))
		{
			componentButton.setOffset(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOGGLE, TAG_IMAGE, TAG_NAME };

		if (tokenPath(path))
		{
			componentButton.setBaseImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOGGLE, TAG_IMAGE, TAG_FRAMES };

		if (tokenPath(path))
		{
			componentButton.setBaseImageCount(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOGGLE, TAG_IMAGE, TAG_CLIP, TAG_LEFT };

		if (tokenPath(path))
		{
			componentButton.setEdgeClipValue(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOGGLE, TAG_IMAGE, TAG_CLIP, TAG_TOP };

		if (tokenPath(path))
		{
			componentButton.setEdgeClipValue(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOGGLE, TAG_IMAGE, TAG_CLIP, TAG_RIGHT };

		if (tokenPath(path))
		{
			componentButton.setEdgeClipValue(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOGGLE, TAG_IMAGE, TAG_CLIP, TAG_BOTTOM };

		if (tokenPath(path))
		{
			componentButton.setEdgeClipValue(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOGGLE, TAG_IMAGE, TAG_INDICES, TAG_NORMAL };

		if (tokenPath(path))
		{
			componentButton.setImageIndex(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOGGLE, TAG_IMAGE, TAG_INDICES, TAG_ROLLOVER };

		if (tokenPath(path))
		{
			componentButton.setImageIndex(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOGGLE, TAG_IMAGE, TAG_INDICES, TAG_PUSHED };

		if (tokenPath(path))
		{
			componentButton.setImageIndex(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_TOGGLE, TAG_IMAGE, TAG_INDICES, TAG_DISABLED };

		if (tokenPath(path))
		{
			componentButton.setImageIndex(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_CHECKBOX, TAG_NAME };

		if (tokenPath(path))
		{
			// Check box and radio button indices follow their own order: 0 enabled on, 1 rollover,
			// 2 enabled off, 3 disabled on, 4 disabled off.
			componentTemplate.setName(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_CHECKBOX, TAG_IMAGE, TAG_NAME };

		if (tokenPath(path))
		{
			componentCheckBox.setBaseImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_CHECKBOX, TAG_IMAGE, TAG_FRAMES };

		if (tokenPath(path))
		{
			componentCheckBox.setBaseImageCount(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_CHECKBOX, TAG_IMAGE, TAG_INDICES, TAG_ENABLEDON };

		if (tokenPath(path))
		{
			componentCheckBox.setImageIndex(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_CHECKBOX, TAG_IMAGE, TAG_INDICES, TAG_ENABLEDOFF };

		if (tokenPath(path))
		{
			componentCheckBox.setImageIndex(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_CHECKBOX, TAG_IMAGE, TAG_INDICES, TAG_DISABLEDON };

		if (tokenPath(path))
		{
			componentCheckBox.setImageIndex(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_CHECKBOX, TAG_IMAGE, TAG_INDICES, TAG_DISABLEDOFF };

		if (tokenPath(path))
		{
			componentCheckBox.setImageIndex(4, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_CHECKBOX, TAG_IMAGE, TAG_INDICES, TAG_ROLLOVER };

		if (tokenPath(path))
		{
			componentCheckBox.setImageIndex(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_RADIOBUTTON, TAG_NAME };

		if (tokenPath(path))
		{
			componentTemplate.setName(value);
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_RADIOBUTTON, TAG_IMAGE, TAG_NAME };

		if (tokenPath(path))
		{
			componentCheckBox.setBaseImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_RADIOBUTTON, TAG_IMAGE, TAG_FRAMES };

		if (tokenPath(path))
		{
			componentCheckBox.setBaseImageCount(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_RADIOBUTTON, TAG_IMAGE, TAG_INDICES, TAG_ENABLEDON };

		if (tokenPath(path))
		{
			componentCheckBox.setImageIndex(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_RADIOBUTTON, TAG_IMAGE, TAG_INDICES, TAG_ENABLEDOFF };

		if (tokenPath(path))
		{
			componentCheckBox.setImageIndex(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_RADIOBUTTON, TAG_IMAGE, TAG_INDICES, TAG_DISABLEDON };

		if (tokenPath(path))
		{
			componentCheckBox.setImageIndex(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_RADIOBUTTON, TAG_IMAGE, TAG_INDICES, TAG_DISABLEDOFF };

		if (tokenPath(path))
		{
			componentCheckBox.setImageIndex(4, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_TEMPLATES, TAG_RADIOBUTTON, TAG_IMAGE, TAG_INDICES, TAG_ROLLOVER };

		if (tokenPath(path))
		{
			componentCheckBox.setImageIndex(1, Integer.parseInt(value.trim()));
			return;
		}

		// frame template and instance

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_ID };

		if (tokenPath(path))
		{
			// The frame template's id and singleton flag come from children directly under
			// frames/frame.
			frameTemplate.setFrameId(value);
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_SINGLETON };

		if (tokenPath(path))
		{
			frameTemplate.setSingleton(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_CONTROLPANE, TAG_PATH };

		if (tokenPath(path))
		{
			// Any of the control pane children path, link, icon or accessible marks the frame as
			// having a control pane before setting its own value.
			frameTemplate.setControlPane(true);
			frameTemplate.setControlPath(value);
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_CONTROLPANE, TAG_LINK };

		if (tokenPath(path))
		{
			frameTemplate.setControlPane(true);
			frameTemplate.addLink(value);
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_CONTROLPANE, TAG_ICON };

		if (tokenPath(path))
		{
			frameTemplate.setControlPane(true);
			frameTemplate.setControlImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_CONTROLPANE, TAG_ACCESSIBLE };

		if (tokenPath(path))
		{
			frameTemplate.setControlPane(true);
			frameTemplate.setAccessible(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_AUTOSIZE, TAG_WIDTH };

		if (tokenPath(path))
		{
			// Autosize width and height are kept as text, not parsed here.
			frameTemplate.setAutoSizeWidth(value);
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_AUTOSIZE, TAG_HEIGHT };

		if (tokenPath(path))
		{
			frameTemplate.setAutoSizeHeight(value);
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_SIZEABLE, TAG_SIZE };

		if (tokenPath(path))
		{
			// Sizeable children set resizing and dynamic sizing plus numeric minimum and maximum
			// width and height.
			frameTemplate.setSizeable(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_SIZEABLE, TAG_DYNAMIC };

		if (tokenPath(path))
		{
			frameTemplate.setDynamicSizing(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_SIZEABLE, TAG_MINIMUM, TAG_WIDTH };

		if (tokenPath(path))
		{
			frameTemplate.setMinWidth(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_SIZEABLE, TAG_MINIMUM, TAG_HEIGHT };

		if (tokenPath(path))
		{
			frameTemplate.setMinHeight(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_SIZEABLE, TAG_MAXIMUM, TAG_WIDTH };

		if (tokenPath(path))
		{
			frameTemplate.setMaxWidth(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_SIZEABLE, TAG_MAXIMUM, TAG_HEIGHT };

		if (tokenPath(path))
		{
			frameTemplate.setMaxHeight(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_MARGINS, TAG_LEFT };

		if (tokenPath(path))
		{
			// Frame margins use the left 0, top 1, right 2, bottom 3 side order.
			frameTemplate.setMargin(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_MARGINS, TAG_TOP };

		if (tokenPath(path))
		{
			frameTemplate.setMargin(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_MARGINS, TAG_RIGHT };

		if (tokenPath(path))
		{
			frameTemplate.setMargin(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_MARGINS, TAG_BOTTOM };

		if (tokenPath(path))
		{
			frameTemplate.setMargin(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_WIDTH };

		if (tokenPath(path))
		{
			frameTemplate.setComponentWidth(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_HEIGHT };

		if (tokenPath(path))
		{
			frameTemplate.setComponentHeight(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_BORDER };

		if (tokenPath(path))
		{
			frameTemplate.setBorder(value);
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_TITLE };

		if (tokenPath(path))
		{
			frameTemplate.setTitle(value);
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_TEXT };

		if (tokenPath(path))
		{
			String text = value;

			// Title text is appended rather than replaced, so text delivered in several calls, or
			// several text elements, ends up joined.
			if (frameTemplate.getTitleText() == null)
			{
				frameTemplate.setTitleText(text);
			}
			else
			{
				frameTemplate.setTitleText(frameTemplate.getTitleText() + text);
			}
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_BACKGROUND };

		if (tokenPath(path))
		{
			// The background and color children set two different frame colors, background and
			// frame background.
			frameTemplate.setBackground(parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_COLOR };

		if (tokenPath(path))
		{
			frameTemplate.setFrameBackground(parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_BGIMAGE, TAG_NAME };

		if (tokenPath(path))
		{
			// The background image loads as bytes and a separate flag selects tiling.
			frameTemplate.setBackgroundImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_FRAMES, TAG_FRAME, TAG_BGIMAGE, TAG_TILED };

		if (tokenPath(path))
		{
			frameTemplate.setBackgroundImageTiled(parseBoolean(value));
			return;
		}

		// frame component

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_TEMPLATE };

		if (tokenPath(path))
		{
			// Instance settings apply to the frameComponent created for the current frame
			// component, menu item included.
			frameComponent.setTemplate(value);
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_TOOLTIP };

		if (tokenPath(path))
		{
			frameComponent.setToolTip(value);
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_BOUNDS, TAG_ADJUST, TAG_WIDTH };

		if (tokenPath(path))
		{
			// Adjust flags control zero width and zero height in the bounds; x, y, width and
			// height below are passed as text.
			frameComponent.getBounds().setAdjustZeroWidth(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_BOUNDS, TAG_ADJUST, TAG_HEIGHT };

		if (tokenPath(path))
		{
			frameComponent.getBounds().setAdjustZeroHeight(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_BOUNDS, TAG_X };

		if (tokenPath(path))
		{
			frameComponent.getBounds().setX(value);
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_BOUNDS, TAG_Y };

		if (tokenPath(path))
		{
			frameComponent.getBounds().setY(value);
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_BOUNDS, TAG_WIDTH };

		if (tokenPath(path))
		{
			frameComponent.getBounds().setWidth(value);
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_BOUNDS, TAG_HEIGHT };

		if (tokenPath(path))
		{
			frameComponent.getBounds().setHeight(value);
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_MINIMUM, TAG_WIDTH };

		if (tokenPath(path))
		{
			// These fill the Dimension created at the instance minimum or maximum start, the same
			// object the component attribute tests fill.
			sizeBounds.width = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_MINIMUM, TAG_HEIGHT };

		if (tokenPath(path))
		{
			sizeBounds.height = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_MAXIMUM, TAG_WIDTH };

		if (tokenPath(path))
		{
			sizeBounds. width = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_MAXIMUM, TAG_HEIGHT };

		if (tokenPath(path))
		{
			sizeBounds.height = Integer.parseInt(value.trim());
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_ENABLED };

		if (tokenPath(path))
		{
			frameComponent.setEnabled(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_VISIBLE };

		if (tokenPath(path))
		{
			frameComponent.setVisible(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_TEXT };

		if (tokenPath(path))
		{
			// Instance text is appended to the current text, so text split over several calls is
			// joined.
			frameComponent.setText(frameComponent.getText() + value);
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_CURSOR };

		if (tokenPath(path))
		{
			frameComponent.setCursor(value);
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_TAG };

		if (tokenPath(path))
		{
			frameComponent.setTag(value);
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_PARENT };

		if (tokenPath(path))
		{
			frameComponent.setParent(value);
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_FOCUSABLE };

		if (tokenPath(path))
		{
			frameComponent.setFocusable(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_ID };

		if (tokenPath(path))
		{
			frameComponent.setID(value);
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_FOREGROUND };

		if (tokenPath(path))
		{
			frameComponent.setForeground(parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_BACKGROUND };

		if (tokenPath(path))
		{
			frameComponent.setBackground(parseEncodedColor(value));
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_OPAQUE };

		if (tokenPath(path))
		{
			frameComponent.setOpaque(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_BORDER };

		if (tokenPath(path))
		{
			frameComponent.setBorder(value);
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_ANTIALIAS };

		if (tokenPath(path))
		{
			frameComponent.setAntialias(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_IMAGE, TAG_NAME };

		if (tokenPath(path))
		{
			// The instance background image loads as bytes, and mode and justification values are
			// numeric.
			frameComponent.setBackgroundImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_IMAGE, TAG_MODE };

		if (tokenPath(path))
		{
			frameComponent.setBackgroundMode(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_IMAGE, TAG_VERTICAL };

		if (tokenPath(path))
		{
			frameComponent. setBackgroundVJustify(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ATTRIBUTES, TAG_IMAGE, TAG_HORIZONTAL };

		if (tokenPath(path))
		{
			frameComponent.setBackgroundHJustify(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ACTION, TAG_TRIGGER };

		if (tokenPath(path))
		{
			// Several trigger elements in one action build a semicolon list: triggers a then b
			// give a;b, and performs are joined the same way.
			if (actionText == null)
			{
				actionText = value;
			}
			else
			{
				actionText = actionText + ";" + value;
			}
			return;
		}

		path = new int [] { TAG_INSTANCE, TAG_ACTION, TAG_PERFORM };

		if (tokenPath(path))
		{
			if (performText == null)
			{
				performText = value;
			}
			else
			{
				performText = performText + ";" + value;
			}
			return;
		}

		path = new int [] { TAG_PROPERTY, TAG_NAME };

		if (tokenPath(path))
		{
			// Property name and value are held until the property end tag decides between skin and
			// instance.
			propertyName = value;
			return;
		}

		path = new int [] { TAG_PROPERTY, TAG_VALUE };

		if (tokenPath(path))
		{
			propertyValue = value;
			return;
		}

		path = new int [] { TAG_FRAME, TAG_BUTTON, TAG_MNEMONIC };

		if (tokenPath(path))
		{
			// The first character of the untrimmed text becomes the mnemonic; empty text leaves it
			// unset. Virtual mnemonics go through parseVKey instead.
			if (value.length() > 0)
			{
				frameButton.setMnemonic(value.charAt(0));
			}
			return;
		}

		path = new int [] { TAG_FRAME, TAG_BUTTON, TAG_VIRTUAL, TAG_MNEMONIC };

		if (tokenPath(path))
		{
			frameButton.setVKey(parseVKey(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_BUTTON, TAG_DEFAULT };

		if (tokenPath(path))
		{
			// The default flag and the icon image, frame count and state indices describe the
			// button's icon.
			frameButton.setDefaultButton(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_BUTTON, TAG_ICON, TAG_NAME };

		if (tokenPath(path))
		{
			frameButton.setIconImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_BUTTON, TAG_ICON, TAG_FRAMES };

		if (tokenPath(path))
		{
			frameButton.setIconImageCount(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_BUTTON, TAG_ICON, TAG_INDICES, TAG_NORMAL };

		if (tokenPath(path))
		{
			frameButton.setIconImageIndex(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_BUTTON, TAG_ICON, TAG_INDICES, TAG_ROLLOVER };

		if (tokenPath(path))
		{
			frameButton.setIconImageIndex(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_BUTTON, TAG_ICON, TAG_INDICES, TAG_PUSHED };

		if (tokenPath(path))
		{
			frameButton.setIconImageIndex(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_BUTTON, TAG_ICON, TAG_INDICES, TAG_DISABLED };

		if (tokenPath(path))
		{
			frameButton.setIconImageIndex(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TOOLICON, TAG_MNEMONIC };

		if (tokenPath(path))
		{
			if (value.length() > 0)
			{
				// Tool icons take a mnemonic, a show-clipped flag, a virtual key and an icon image
				// with frames and indices.
				frameToolIcon.setMnemonic(value.charAt(0));
			}
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TOOLICON, TAG_SHOWCLIPPED };

		if (tokenPath(path))
		{
			frameToolIcon.setShowClipped(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TOOLICON, TAG_VIRTUAL, TAG_MNEMONIC };

		if (tokenPath(path))
		{
			frameToolIcon.setVKey(parseVKey(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TOOLICON, TAG_ICON, TAG_NAME };

		if (tokenPath(path))
		{
			frameToolIcon.setIconImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TOOLICON, TAG_ICON, TAG_FRAMES };

		if (tokenPath(path))
		{
			frameToolIcon.setIconImageCount(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TOOLICON, TAG_ICON, TAG_INDICES, TAG_NORMAL };

		if (tokenPath(path))
		{
			frameToolIcon.setIconImageIndex(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TOOLICON, TAG_ICON, TAG_INDICES, TAG_ROLLOVER };

		if (tokenPath(path))
		{
			frameToolIcon.setIconImageIndex(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TOOLICON, TAG_ICON, TAG_INDICES, TAG_PUSHED };

		if (tokenPath(path))
		{
			frameToolIcon.setIconImageIndex(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TOOLICON, TAG_ICON, TAG_INDICES, TAG_DISABLED };

		if (tokenPath(path))
		{
			frameToolIcon.setIconImageIndex(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_MENUS, TAG_MENUITEM, TAG_MNEMONIC };

		if (tokenPath(path))
		{
			if (value.length() > 0)
			{
				frameMenuItem.setMnemonic(value.charAt(0));
			}
			return;
		}

		path = new int [] { TAG_MENUS, TAG_MENUITEM, TAG_VIRTUAL, TAG_MNEMONIC };

		if (tokenPath(path))
		{
			frameMenuItem.setVKey(parseVKey(value.trim()));
			return;
		}

		path = new int [] { TAG_MENUS, TAG_MENUITEM, TAG_KEYSTROKE, TAG_KEY };

		if (tokenPath(path))
		{
			if (value.length() > 0)
			{
				// The keystroke key is parsed with parseVKey only when the text is not empty.
				frameMenuItem.setKeystrokeKey(parseVKey(value.trim()));
			}
			return;
		}

		path = new int [] { TAG_MENUS, TAG_MENUITEM, TAG_KEYSTROKE, TAG_MODIFIER };

		if (tokenPath(path))
		{
			if (value.length() > 0)
			{
				// Modifiers are combined with the ones already set, so two modifier elements give
				// the bitwise OR of both parsed values.
				frameMenuItem.setKeystrokeModifier(frameMenuItem.getKeystrokeModifier() | parseVModifier(value.trim()));
			}
			return;
		}

		path = new int [] { TAG_MENUS, TAG_MENUITEM, TAG_CHECKBOX };

		if (tokenPath(path))
		{
			// Menu items take a check box flag, an off icon as the main image, an on icon as the
			// alternate image and a selection image.
			frameMenuItem.setCheckBox(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_MENUS, TAG_MENUITEM, TAG_ICON, TAG_OFF };

		if (tokenPath(path))
		{
			frameMenuItem.setIconImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_MENUS, TAG_MENUITEM, TAG_ICON, TAG_ON };

		if (tokenPath(path))
		{
			frameMenuItem.setAlternateImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_MENUS, TAG_MENUITEM, TAG_ICON, TAG_SELECTION };

		if (tokenPath(path))
		{
			frameMenuItem.setSelectionImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TOGGLEICON, TAG_MNEMONIC };

		if (tokenPath(path))
		{
			// Toggle icons use the same tool icon object as tool icons and take the same mnemonic
			// and icon settings.
			if (value.length() > 0)
			{
				frameToolIcon.setMnemonic(value.charAt(0));
			}
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TOGGLEICON, TAG_VIRTUAL, TAG_MNEMONIC };

		if (tokenPath(path))
		{
			frameToolIcon.setVKey(parseVKey(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TOGGLEICON, TAG_ICON, TAG_NAME };

		if (tokenPath(path))
		{
			frameToolIcon.setIconImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TOGGLEICON, TAG_ICON, TAG_FRAMES };

		if (tokenPath(path))
		{
			frameToolIcon.setIconImageCount(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TOGGLEICON, TAG_ICON, TAG_INDICES, TAG_NORMAL };

		if (tokenPath(path))
		{
			frameToolIcon.setIconImageIndex(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TOGGLEICON, TAG_ICON, TAG_INDICES, TAG_ROLLOVER };

		if (tokenPath(path))
		{
			frameToolIcon.setIconImageIndex(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TOGGLEICON, TAG_ICON, TAG_INDICES, TAG_PUSHED };

		if (tokenPath(path))
		{
			frameToolIcon.setIconImageIndex(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TOGGLEICON, TAG_ICON, TAG_INDICES, TAG_DISABLED };

		if (tokenPath(path))
		{
			frameToolIcon.setIconImageIndex(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TOGGLE, TAG_MNEMONIC };

		if (tokenPath(path))
		{
			if (value.length() > 0)
			{
				// Toggle frame components use the FrameButton made for them and take the same
				// settings as buttons.
				frameButton.setMnemonic(value.charAt(0));
			}
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TOGGLE, TAG_VIRTUAL, TAG_MNEMONIC };

		if (tokenPath(path))
		{
			frameButton.setVKey(parseVKey(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TOGGLE, TAG_ICON, TAG_NAME };

		if (tokenPath(path))
		{
			frameButton.setIconImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TOGGLE, TAG_ICON, TAG_FRAMES };

		if (tokenPath(path))
		{
			frameButton.setIconImageCount(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TOGGLE, TAG_ICON, TAG_INDICES, TAG_NORMAL };

		if (tokenPath(path))
		{
			frameButton.setIconImageIndex(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TOGGLE, TAG_ICON, TAG_INDICES, TAG_ROLLOVER };

		if (tokenPath(path))
		{
			frameButton.setIconImageIndex(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TOGGLE, TAG_ICON, TAG_INDICES, TAG_PUSHED };

		if (tokenPath(path))
		{
			frameButton.setIconImageIndex(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TOGGLE, TAG_ICON, TAG_INDICES, TAG_DISABLED };

		if (tokenPath(path))
		{
			frameButton.setIconImageIndex(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_IMAGE, TAG_NAME };

		if (tokenPath(path))
		{
			// A frame image loads its bytes, may tile along either axis and animates with frame
			// count, delay, loop count and loop delay.
			frameImage.setImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_IMAGE, TAG_HORIZONTAL, TAG_TILED };

		if (tokenPath(path))
		{
			frameImage.setTileX(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_IMAGE, TAG_VERTICAL, TAG_TILED };

		if (tokenPath(path))
		{
			frameImage.setTileY(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_IMAGE, TAG_FRAMES };

		if (tokenPath(path))
		{
			frameImage.setFrames(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_IMAGE, TAG_DELAY };

		if (tokenPath(path))
		{
			frameImage.setDelay(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_IMAGE, TAG_LOOP };

		if (tokenPath(path))
		{
			frameImage.setLoopCounter(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_IMAGE, TAG_LOOPDELAY };

		if (tokenPath(path))
		{
			frameImage.setLoopDelay(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_IMAGE, TAG_CLIP, TAG_LEFT };

		if (tokenPath(path))
		{
			// Frame image edge clips use the left 0, top 1, right 2, bottom 3 side order.
			frameImage.setEdgeClip(0, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_IMAGE, TAG_CLIP, TAG_TOP };

		if (tokenPath(path))
		{
			frameImage.setEdgeClip(1, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_IMAGE, TAG_CLIP, TAG_RIGHT };

		if (tokenPath(path))
		{
			frameImage.setEdgeClip(2, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_IMAGE, TAG_CLIP, TAG_BOTTOM };

		if (tokenPath(path))
		{
			frameImage.setEdgeClip(3, Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TEXTEDIT, TAG_PASSWORD };

		if (tokenPath(path))
		{
			// Text edits take a password flag, field or pane type, a length and minimum, a text
			// template, a scroll pane name, and wrap, editable and URL settings.
			frameTextEdit.setPassword(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TEXTEDIT, TAG_TEXTFIELD };

		if (tokenPath(path))
		{
			frameTextEdit.setTextField(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TEXTEDIT, TAG_TEXTPANE };

		if (tokenPath(path))
		{
			frameTextEdit.setTextPane(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TEXTEDIT, TAG_LENGTH };

		if (tokenPath(path))
		{
			frameTextEdit.setLength(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TEXTEDIT, TAG_TEMPLATE };

		if (tokenPath(path))
		{
			frameTextEdit.setTextTemplate(value);
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TEXTEDIT, TAG_MINIMUM };

		if (tokenPath(path))
		{
			frameTextEdit.setMinimum(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TEXTEDIT, TAG_SCROLLPANE };

		if (tokenPath(path))
		{
			frameTextEdit.setScrollPane(value);
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TEXTEDIT, TAG_WRAP };

		if (tokenPath(path))
		{
			frameTextEdit.setWrap(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TEXTEDIT, TAG_EDITABLE };

		if (tokenPath(path))
		{
			frameTextEdit.setEditable(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TEXTEDIT, TAG_URL };

		if (tokenPath(path))
		{
			frameTextEdit.setURL(value);
			return;
		}

		path = new int [] { TAG_FRAME, TAG_LIST, TAG_SCROLLPANE };

		if (tokenPath(path))
		{
			// Lists, trees and tables name the scroll pane that holds them.
			frameList.setScrollPane(value);
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TREE, TAG_SCROLLPANE };

		if (tokenPath(path))
		{
			frameTree.setScrollPane(value);
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TABLE, TAG_SCROLLPANE };

		if (tokenPath(path))
		{
			frameTable.setScrollPane(value);
			return;
		}

		path = new int [] { TAG_FRAME, TAG_TAB, TAG_PLACEMENT };

		if (tokenPath(path))
		{
			// Placement matches ignoring case and surrounding whitespace; any other value leaves
			// the tab placement as it was.
			if (value.trim().equalsIgnoreCase("top"))
			{
				frameTab.setPlacement(SwingConstants.TOP);
			}
			else if (value.trim().equalsIgnoreCase("bottom"))
			{
				frameTab.setPlacement(SwingConstants.BOTTOM);
			}
			else if (value.trim().equalsIgnoreCase("left"))
			{
				frameTab.setPlacement(SwingConstants.LEFT);
			}
			else if (value.trim().equalsIgnoreCase("right"))
			{
				frameTab.setPlacement(SwingConstants.RIGHT);
			}
			return;
		}

		path = new int [] { TAG_FRAME, TAG_LABEL, TAG_JUSTIFICATION };

		if (tokenPath(path))
		{
			// Labels take a numeric justification, a wrap flag and a scroll pane name.
			frameLabel.setJustification(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_LABEL, TAG_WRAP };

		if (tokenPath(path))
		{
			frameLabel.setWrap(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_LABEL, TAG_SCROLLPANE };

		if (tokenPath(path))
		{
			frameLabel.setScrollPane(value);
			return;
		}

		path = new int [] { TAG_FRAME, TAG_SCROLLBAR, TAG_VERTICAL };

		if (tokenPath(path))
		{
			// Scroll bars and sliders take a vertical flag; the horizontal case is the flag set to
			// false.
			frameScrollBar.setVertical(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_SLIDER, TAG_VERTICAL };

		if (tokenPath(path))
		{
			frameSlider.setVertical(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_CHECKBOX, TAG_MNEMONIC };

		if (tokenPath(path))
		{
			if (value.length() > 0)
			{
				// Check boxes and radio buttons share FrameCheckBox and take a mnemonic,
				// justification and virtual key.
				frameCheckBox.setMnemonic(value.charAt(0));
			}
			return;
		}

		path = new int [] { TAG_FRAME, TAG_CHECKBOX, TAG_JUSTIFICATION };

		if (tokenPath(path))
		{
			frameCheckBox.setJustification(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_CHECKBOX, TAG_VIRTUAL, TAG_MNEMONIC };

		if (tokenPath(path))
		{
			frameCheckBox.setVKey(parseVKey(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_RADIOBUTTON, TAG_MNEMONIC };

		if (tokenPath(path))
		{
			if (value.length() > 0)
			{
				frameCheckBox.setMnemonic(value.charAt(0));
			}
			return;
		}

		path = new int [] { TAG_FRAME, TAG_RADIOBUTTON, TAG_JUSTIFICATION };

		if (tokenPath(path))
		{
			frameCheckBox.setJustification(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_RADIOBUTTON, TAG_VIRTUAL, TAG_MNEMONIC };

		if (tokenPath(path))
		{
			frameCheckBox.setVKey(parseVKey(value.trim()));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_SPLITTER, TAG_VERTICAL };

		if (tokenPath(path))
		{
			// Splitters take a vertical flag and a dynamic sizing flag.
			frameSplitter.setVertical(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_SPLITTER, TAG_DYNAMIC };

		if (tokenPath(path))
		{
			frameSplitter.setDynamicSizing(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_FRAME, TAG_COMBOBOX, TAG_EDITABLE };

		if (tokenPath(path))
		{
			// The combobox editable flag is set here; its items are added when each collection
			// item closes.
			frameComboBox.setEditable(parseBoolean(value));
			return;
		}

		path = new int [] { TAG_COLLECTION, TAG_ITEM, TAG_TEXT };

		if (tokenPath(path))
		{
			// Item label, icon and numeric value fill the FrameItem created at the collection item
			// start.
			frameItem.setLabel(value);
			return;
		}

		path = new int [] { TAG_COLLECTION, TAG_ITEM, TAG_ICON };

		if (tokenPath(path))
		{
			frameItem.setIcon(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_COLLECTION, TAG_ITEM, TAG_VALUE };

		if (tokenPath(path))
		{
			frameItem.setValue(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_REGION, TAG_ISLAND, TAG_MOVETO, TAG_X };

		if (tokenPath(path))
		{
			// For every point kind the x and y text goes to coordinate pair 0; only arcto has x2
			// and y2, which go to pair 1.
			regionPoint.setX(0, value);
			return;
		}

		path = new int [] { TAG_REGION, TAG_ISLAND, TAG_MOVETO, TAG_Y };

		if (tokenPath(path))
		{
			regionPoint.setY(0, value);
			return;
		}

		path = new int [] { TAG_REGION, TAG_ISLAND, TAG_LINETO, TAG_X };

		if (tokenPath(path))
		{
			regionPoint.setX(0, value);
			return;
		}

		path = new int [] { TAG_REGION, TAG_ISLAND, TAG_LINETO, TAG_Y };

		if (tokenPath(path))
		{
			regionPoint.setY(0, value);
			return;
		}

		path = new int [] { TAG_REGION, TAG_ISLAND, TAG_ARCTO, TAG_X };

		if (tokenPath(path))
		{
			regionPoint.setX(0, value);
			return;
		}

		path = new int [] { TAG_REGION, TAG_ISLAND, TAG_ARCTO, TAG_Y };

		if (tokenPath(path))
		{
			regionPoint.setY(0, value);
			return;
		}

		path = new int [] { TAG_REGION, TAG_ISLAND, TAG_CIRCLETO, TAG_X };

		if (tokenPath(path))
		{
			regionPoint.setX(0, value);
			return;
		}

		path = new int [] { TAG_REGION, TAG_ISLAND, TAG_CIRCLETO, TAG_Y };

		if (tokenPath(path))
		{
			regionPoint.setY(0, value);
			return;
		}

		path = new int [] { TAG_REGION, TAG_ISLAND, TAG_ARCTO, TAG_X2 };

		if (tokenPath(path))
		{
			regionPoint.setX(1, value);
			return;
		}

		path = new int [] { TAG_REGION, TAG_ISLAND, TAG_ARCTO, TAG_Y2 };

		if (tokenPath(path))
		{
			regionPoint.setY(1, value);
			return;
		}

		path = new int [] { TAG_SKIN, TAG_CURSOR, TAG_X };

		if (tokenPath(path))
		{
			// Hot spot, image and name are collected here, and the cursor end tag then calls
			// createCursor and registers it.
			skinCursor.setHotSpotX(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_SKIN, TAG_CURSOR, TAG_Y };

		if (tokenPath(path))
		{
			skinCursor.setHotSpotY(Integer.parseInt(value.trim()));
			return;
		}

		path = new int [] { TAG_SKIN, TAG_CURSOR, TAG_IMAGE };

		if (tokenPath(path))
		{
			skinCursor.setImage(loadBytes(jarPath, resourceLoader, findResource(value)));
			return;
		}

		path = new int [] { TAG_SKIN, TAG_CURSOR, TAG_NAME };

		if (tokenPath(path))
		{
			skinCursor.setName(value);
			return;
		}
	}
}
