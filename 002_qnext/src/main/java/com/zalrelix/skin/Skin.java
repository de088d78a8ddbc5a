/*
 * Holds what a loaded skin defines and answers lookups for the rest of the skin package: metadata,
 * constants, properties, borders, cursors, menu items, component and frame templates, per-language
 * string tables and state triggers. The constructor parses skin.xml from the given jar with
 * SkinParser, while the protected add and set methods build up the tables. Frame entries can be
 * unparsed placeholders or lazy templates, and each is parsed the first time it is looked up.
 * performStateAction records a key=value condition and runs the actions of the triggers whose
 * names match it. Images and hyperlink colors are static and shared by every Skin instance.
 */
package com.zalrelix.skin;

import com.zalrelix.audio.AudioManager;
import com.zalrelix.sax.SAXHandler;
import com.zalrelix.utility.Toolbox;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.xml.sax.SAXException;

public final class Skin
{
	/**
	 * Alignment codes; 0 means no alignment, and FILL_BOTH is the sum of FILL_H and FILL_V.
	 */
	protected static final int ALIGN_NONE = 0;
	protected static final int ALIGN_FILL_H = 1;
	protected static final int ALIGN_FILL_V = 2;
	protected static final int ALIGN_FILL_BOTH = 3;
	protected static final int ALIGN_STRETCH = 4;

	protected static final int SIZE_NONE = 0;
	protected static final int SIZE_MEDIUM = 2;
	protected static final int SIZE_LARGE = 3;
	protected static final int SIZE_XLARGE = 4;

	/**
	 * Text justification codes, public so code outside the package can pass them in.
	 */
	public static final int JUSTIFY_LEFT = 0;
	public static final int JUSTIFY_RIGHT = 1;
	public static final int JUSTIFY_CENTER = 2;

	/**
	 * Key of the fallback string table that findStringTableEntry searches last.
	 */
	private static final String DEFAULT_TABLE_KEY = "default";

    protected static final boolean DEFAULT_ENABLED = true;		

    protected static final boolean DEFAULT_DISABLED = false;	

	/**
	 * Indices into hyperlinkColors; HYPER_COUNT equals that array's length of 3.
	 */
	public static final int HYPER_NORMAL = 0;
	public static final int HYPER_ROLLOVER = 1;
	public static final int HYPER_PUSHED = 2;
	public static final int HYPER_COUNT = 3;

    private String name = "Name not set";
    private String author = "Author not set";
    private String description = "Description not set";
    private String version = "1.0.0.0";
    private String resourcePath = "";
	/**
	 * Opaque black until the skin sets a focus color through setFocusColor.
	 */
	private Color focusColor = new Color(0, 0, 0);	                 // Opaque black
    private ImageIcon previewImage = null;
    private ImageIcon icon = null;

	// Container objects
    private Hashtable cursors = new Hashtable();
	private static ImageTable imageTable = new ImageTable();         // shared by all skins
    private Hashtable menuItems = new Hashtable();
	/**
	 * Synchronized list, but every loop over it also locks the list itself, because the wrapper
	 * does not guard a whole get-by-index walk.
	 */
	private List componentTemplates = Collections.synchronizedList(new ArrayList());
    private Hashtable frameTemplates = new Hashtable();
    private Hashtable borders = new Hashtable();
	private Hashtable constants = new Hashtable();
	private Hashtable properties = new Hashtable();
	/**
	 * State values used when a frame has none of its own, or when a condition is set with no
	 * frame.
	 */
	private Hashtable defaultStateValues = new Hashtable();
	/**
	 * Maps a language token such as the full or partial locale token, or "default", to a table of
	 * string entries.
	 */
	private Hashtable stringTables = new Hashtable();
	/**
	 * SkinStateTrigger entries, both global ones and ones tied to an InstanceQuery; all walks over
	 * this list lock it first.
	 */
	private List stateTriggers = Collections.synchronizedList(new ArrayList());

	// External references
	private String jarFile = null;
	private ApplicationBridge bridge = null;
    public SkinMenu skinMenu = new SkinMenu(this);
	public SkinRegistry registry = new SkinRegistry(this);
	public SkinUtility utility = new SkinUtility(this);
	public AudioManager audio = new AudioManager();

	// Debugging
	private boolean debugAction = false;
	private boolean debugEval = false;

	// Cache tooltip information for all frames
	private Color toolTipForeground = null;
	private Color toolTipBackground = null;
	private Color toolTipDisabledForeground = null;
	private Color toolTipDisabledBackground = null;
	private Border toolTipBorder = null;

	// Default hyperlink colors for the three hyperlink states
	private static Color[] hyperlinkColors = {Color.BLUE, Color.ORANGE, Color.ORANGE};

    private SkinTextEditContextMenu editContextMenu = new SkinTextEditContextMenu(this);
    /**
     * Lower-cased names passed to loadLanguage2, so each language is loaded at most once.
     */
    private ArrayList loadedLanguages = new ArrayList();
    
    /**
     * Switch read by validateThread(); setting it to false turns off the dispatch-thread check.
     */
    public static boolean validateThread = true;

	/**
	 * Static, so the choice applies to all skins in the process.
	 */
	private static boolean useNativeFrames = false;

	/**
	 * Stores the text antialiasing hint as a client property on the given component.
	 */
	public static void setAntialias(JComponent c)
	{
        c.putClientProperty(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	public static void setUseNativeFrames( boolean c )
	{
		useNativeFrames = c;
	}

	public static boolean getUseNativeFrames()
	{
		return ( useNativeFrames );
	}

	/**
	 * Reports through Toolbox.reportException when called off the Swing event dispatch thread;
	 * this method itself does not throw, and it does nothing when the static flag is false.
	 */
	public static void validateThread()
	{
		if ( Skin.validateThread )
		{
			if ( SwingUtilities.isEventDispatchThread() == false )
			{
				Toolbox.reportException("Repaint not on dispatch thread");
			}
		}
	}

    public SkinTextEditContextMenu getEditContextMenu()
    {
        return(editContextMenu);
    }
    
	/**
	 * The first flag turns on logging of trigger registration and actions; the second is only
	 * stored here and read through getDebugEval.
	 */
	public void setDebug(boolean a, boolean e)
	{
		debugAction = a;
		debugEval = e;
	}

	public boolean getDebugAction()
	{
		return(debugAction);
	}

	public boolean getDebugEval()
	{
		return(debugEval);
	}

	/**
	 * Joins with a slash, so a resourcePath of "skins/blue" and "icons/x.png" give
	 * "skins/blue/icons/x.png"; with the empty default the result starts with "/".
	 */
	public String buildResourcePath(String resourceName)
	{
        return(resourcePath + "/" + resourceName);
	}

	public String getJarFile()
	{
		return(jarFile);
	}

	public ApplicationBridge getBridge()
	{
		return(bridge);
	}

	/**
	 * Prints a debug dump of this skin's metadata and tables to standard output; it does not
	 * change anything.
	 */
	public void output()
	{
        System.out.println("");
        System.out.println("Skin debug output follows...");
        System.out.println("");
        System.out.println("Name: " + name);
        System.out.println("Author: " + author);
        System.out.println("Description: " + description);
        System.out.println("Version: " + version);
        System.out.println("Resource Path: " + resourcePath);
        System.out.println("");
		System.out.println("Constants: " + constants.size() + " found");
		Enumeration keys = constants.keys(), values = constants.elements();
		while (values.hasMoreElements())
        {
			System.out.println("\t" + keys.nextElement() + " = " + values.nextElement());
        }
        System.out.println("");
        System.out.println("Frame Borders: " + borders.size() + " found");
        values = borders.elements();
		while (values.hasMoreElements())
        {
			((FrameBorder)(values.nextElement())).output();
        }
        System.out.println("");
        System.out.println("Custom Cursors: " + cursors.size() + " found");
        values = cursors.elements();
		while (values.hasMoreElements())
        {
            ((SkinCursor)(values.nextElement())).output();
        }
        System.out.println("");
        System.out.println("Menu items: " + menuItems.size() + " found");
        values = menuItems.elements();
		while (values.hasMoreElements())
        {
            ((FrameMenuItem)(values.nextElement())).output();
        }
        System.out.println("");
        System.out.println("\t\tSkin Properties");
        keys = properties.keys();
		while (keys.hasMoreElements())
        {
			String pname = (String)keys.nextElement();      
			String value = (String)properties.get(pname);
			System.out.println("\t\t\tName: " + pname); 	
			System.out.println("\t\t\tValue: " + value);	
        }
        System.out.println("");
		System.out.println("Component Templates: " + componentTemplates.size() + " found");
        System.out.println("");
		for (int i = 0; i < componentTemplates.size(); i++)
        {
			((ComponentTemplate)componentTemplates.get(i)).output();
        }
        System.out.println("");
		System.out.println("Frame Templates: " + frameTemplates.size() + " found");
        System.out.println("");
		// Frame entries can be parsed templates or SkinRegisteredFrame placeholders that have not
		// been parsed yet, so each value is checked by type.
		values = frameTemplates.elements();
		while (values.hasMoreElements())
		{
			Object o = values.nextElement();
			if (o instanceof FrameTemplate)
            {
				((FrameTemplate)o).output();
            }
            else if (o instanceof SkinRegisteredFrame)
			{
				SkinRegisteredFrame rf = (SkinRegisteredFrame)o;
                System.out.println("");
                System.out.println("Registered frame has not been loaded: " + rf.templateName);
                System.out.println("");
			}
        }
        System.out.println("");
    }

    public String getResourcePath()
	{
		return(resourcePath);
    }

    protected void setResourcePath(String rp)
    {
        resourcePath = rp;
    }

	public String getName()
	{
		return(name);
	}

    protected void setName(String n)
    {
        name = n;
    }

	public String getAuthor()
	{
		return(author);
	}

    protected void setAuthor(String a)
    {
        author = a;
    }

	public String getDescription()
	{
		return(description);
	}

    protected void setDescription(String des)
    {
        description = des;
    }

	public String getVersion()
	{
		return(version);
	}

    protected void setVersion(String v)
    {   
        version = v;
    }
	
	/**
	 * Indices outside 0..2 are ignored silently.
	 */
	protected static void setHyperlinkColor(int which, Color c)
	{
		if (which >= 0 && which < hyperlinkColors.length)
		{
			hyperlinkColors[which] = c;
		}
	}

	public static Color[] getHyperlinkColors()
	{
		return(hyperlinkColors);
	}

	public Color getFocusColor()
	{
		return(focusColor);
	}

    protected void setFocusColor(Color fc)
    {
        focusColor = fc;
    }

	/**
	 * The first template with a given name wins; later duplicates are only logged.
	 */
	protected void addComponentTemplate(ComponentTemplate cmpTemplate)
	{
		if (findTemplate(cmpTemplate.getName()) != null)
        {
            System.out.println("** Attempt to add duplicate component template: "
                               + cmpTemplate.getName());
            return;
        }
		synchronized (componentTemplates)
		{
			componentTemplates.add(cmpTemplate);
		}
	}

	/**
	 * Linear scan with a case-sensitive name match; returns null when no template has that name.
	 */
	public ComponentTemplate findTemplate(String name)
	{
		synchronized (componentTemplates)
		{
			for (int i = 0; i < componentTemplates.size(); i++)
			{
				ComponentTemplate cmpTemplate = (ComponentTemplate)(componentTemplates.get(i));
				if (cmpTemplate.getName().equals(name))
                {
					return(cmpTemplate);
                }
			}
		    return(null);
		}
	}

    /**
     * Usually the first entry under a name wins. The one exception is that an instanceable
     * template replaces an existing non-instanceable one under the same name. A
     * SkinRegisteredFrame placeholder already stored under the name is never replaced here.
     */
    protected void addFrameTemplate(FrameTemplate frameTemplate)
	{
        Object o = frameTemplates.get(frameTemplate.getName());
        
        // instanceof is false for both a missing entry and a SkinRegisteredFrame, so only a stored
        // FrameTemplate can be swapped out.
        if (o instanceof FrameTemplate)
        {
			if ((((FrameTemplate)o).instanceable == false) && 	// make duplicate names go to instanceable
				(frameTemplate.instanceable == true))
            {
				frameTemplates.remove(frameTemplate.getName());
            }
        }
        
        if (frameTemplates.get(frameTemplate.getName()) != null)
        {
            return;
        }

        frameTemplates.put(frameTemplate.getName(), frameTemplate);
	}

	/**
	 * Stores a placeholder only when the name is free, so a template that is already parsed is
	 * kept.
	 */
	protected void addRegisteredFrame(SkinRegisteredFrame registeredFrame)
	{
        if (frameTemplates.get(registeredFrame.templateName) != null)
        {
            return;
        }

        frameTemplates.put(registeredFrame.templateName, registeredFrame);
	}
                                                                                        
	public boolean frameExists(String name)
	{
        if (frameTemplates.get(name) != null)
        {
            return(true);
        }
        else
        {
            return(false);
        }
	}

    /**
     * An instanceable template is returned as it is. Otherwise the template's resource is parsed
     * again, and the result is whatever the name maps to afterwards. If parsing throws, the trace
     * is printed and the template that came in is returned.
     */
    protected FrameTemplate resolveFrameTemplate(FrameTemplate frameTemplate)
    {
        if (frameTemplate.instanceable)		                                // resolve a LazyFrame into a Frame
        {
            return(frameTemplate);
        }

        try
        {
            new SkinParser(this, frameTemplate.templateId,           
                           frameTemplate.resourcePath, 
                           frameTemplate.resourceName,
                           false, true, true);                             
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            return(frameTemplate);
        }

        return(findFrameTemplate(frameTemplate.getName()));
    }
                                                                                        
    /**
     * Returns null for unknown names, and null when parsing a registered frame fails.
     */
    protected FrameTemplate findFrameTemplate(String name)
    {
		Object o = frameTemplates.get(name);

        if (o instanceof FrameTemplate)
        {
			return(resolveFrameTemplate((FrameTemplate)o));
        }
        
		if (o instanceof SkinRegisteredFrame)
        {
			// Removed before parsing because addFrameTemplate refuses any name that is already in
			// the table, which would keep out the freshly parsed template.
			frameTemplates.remove(name);

            SkinRegisteredFrame registeredFrame = (SkinRegisteredFrame)o; 

            try
            {
                new SkinParser(this,  registeredFrame.jarFile, registeredFrame.fileName,           
                               registeredFrame.resourcePath, false, true,
                               false); 
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return(null);
            }

        	// Looks up the name again, so the newly stored template also goes through
        	// resolveFrameTemplate.
        	return(findFrameTemplate(name));
        }
    
        return(null);
    }
    
    /**
     * Returns every parsed template and every registered placeholder marked as a control pane,
     * mixed in one array in table order.
     */
    protected Object[] getControlPaneFrames()
    {
		int count = 0;
        Object oo[];
        
        // Hashtable methods lock on the table itself, so holding that lock keeps other threads
        // from adding or removing entries between the counting pass and the filling pass, and the
        // array size stays right.
        synchronized (frameTemplates)
        {
            
			Enumeration values = frameTemplates.elements();            
            while (values.hasMoreElements() == true)
            {
                Object o = values.nextElement();
                if (o instanceof FrameTemplate)
                {
                	FrameTemplate t = (FrameTemplate)o;            
                	if (t.getControlPane() == true)
                    {
                    	count++;
                    }
                }

                if (o instanceof SkinRegisteredFrame)
				{
				    SkinRegisteredFrame t = (SkinRegisteredFrame)o;            
				    if (t.controlPane == true)
				    {
				        count++;
				    }
				}
            }

            // Second pass with the same tests as the first, so n ends exactly at count.
            oo = new Object[count]; 
            int n = 0;
            values = frameTemplates.elements();            
            while (values.hasMoreElements() == true)
            {
                Object o = values.nextElement();
                if (o instanceof FrameTemplate)
                {
                	FrameTemplate t = (FrameTemplate)o;            
                	if (t.getControlPane() == true)
                    {
                        oo[n++] = o;
                    }
                }

                if (o instanceof SkinRegisteredFrame)
				{
				    SkinRegisteredFrame t = (SkinRegisteredFrame)o;            
				    if (t.controlPane == true)
				    {
                        oo[n++] = o;
				    }
				}
            }

        }

        return(oo);
    }
	
	/**
	 * Like cursors, the first border with a name wins and later duplicates are logged.
	 */
	protected void addBorder(FrameBorder border)
	{
		if (borders.get(border.getName()) != null)
        {
            System.out.println("** Attempt to add duplicate border template: "
                               + border.getName());
            return;
        }
		borders.put(border.getName(), border);
	}

	public FrameBorder findBorder(String name)
	{
		// Guards null because Hashtable.get(null) throws NullPointerException.
		return(name == null ? null : (FrameBorder)(borders.get(name)));
	}

	/**
	 * Unlike borders and cursors, a later item with the same ID replaces the earlier one.
	 */
	protected void addMenuItem(FrameMenuItem menuItem)
	{
        menuItems.put(menuItem.getID(), menuItem);
	}

	public FrameMenuItem findMenuItem(String name)
	{
		return(name == null ? null : (FrameMenuItem)(menuItems.get(name)));
	}

	/**
	 * Static, so images go into the table shared by all skins.
	 */
	protected static void addImage(String key, byte data[])
	{
		imageTable.addEntry(key, data);
	}

	public static ImageIcon findImage(byte data[])
	{
		return(imageTable.getIconForData(data));
	}

	public static ImageIcon findImage(String key, boolean noError)
	{
		return(imageTable.getIconByName(key, noError));
	}

    public static ImageIcon findImage(String key)
    {
        return(imageTable.getIconByName(key, false));
    }
    
	public static byte[] findImageData(String key)
	{
		return(imageTable.getDataByName(key));
	}

	protected void addCursor(SkinCursor cursor)
	{
		if (cursors.get(cursor.getName()) != null)
        {
            System.out.println("** Attempt to add duplicate cursor template: "
                               + cursor.getName());
            return;
        }
		
		cursors.put(cursor.getName(), cursor);
	}
	
	/**
	 * With a null name the default cursor is returned. Otherwise a skin cursor of that name is
	 * tried first, then a fixed set of AWT predefined cursor names matched case-insensitively. For
	 * example "Hand" with no skin cursor gives HAND_CURSOR, and an unknown name gives the default
	 * cursor.
	 */
	public Cursor findCursor(String name)
	{
		if (name != null)
		{
			SkinCursor cursor = (SkinCursor)(cursors.get(name));
			if (cursor != null)
            {
				return(cursor.getReference());
            }
		}
		else
		{
			return(Cursor.getDefaultCursor());
		}
		
		// Fall back to system cursors if image cursor was not available
		if (name.equalsIgnoreCase("crosshair"))
        {
            return(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        }
		if (name.equalsIgnoreCase("default"))
        {
            return(Cursor.getDefaultCursor());
        }
		if (name.equalsIgnoreCase("hand"))
        {
            return(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
		if (name.equalsIgnoreCase("move"))
        {
            return(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        }
		if (name.equalsIgnoreCase("text"))
        {
            return(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        }
		if (name.equalsIgnoreCase("wait"))
        {
            return(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
		if (name.equalsIgnoreCase("east"))
        {
            return(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
        }
		if (name.equalsIgnoreCase("west"))
        {
            return(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
        }
		if (name.equalsIgnoreCase("north"))
        {
            return(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
        }
		if (name.equalsIgnoreCase("south"))
        {
            return(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
        }
		if (name.equalsIgnoreCase("northeast"))
        {
            return(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
        }
		if (name.equalsIgnoreCase("northwest"))
        {
            return(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
        }
		if (name.equalsIgnoreCase("southeast"))
        {
            return(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
        }
		if (name.equalsIgnoreCase("southwest"))
        {
            return(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
        }

		return(Cursor.getDefaultCursor());
	}

	/**
	 * The first definition wins. A redefinition with the same value is silent, and one with a
	 * different value is logged and dropped.
	 */
	protected void addConstant(String name, String value)
	{
		String oldValue = (String)constants.get(name);
        if (oldValue != null)
		{
			// Let this occur.
			if (oldValue.equals(value) == false)
			{
				System.out.println("** Redefinition of constant " + name + " from " + oldValue + " to " + value + " ignored");
			}
			return;
		}
		constants.put(name, value);
	}

	/**
	 * Returns a value only for the three computed Style.OS names; every other name, including
	 * other Style.OS ones, returns null so findConstant goes on to the constant table.
	 */
	private String resolveOsConstant(String name)
	{
		String value = null;

		// Early out - if we're not looking for an OS constant, get out quickly
		if (name.startsWith("Style.OS") == false)
        {
			return(value);
        }

		// Room for the sizer is 16 on OS 4 and none elsewhere
		if (name.equals("Style.OS.Sizer.Width"))
		{
			// Picks "16" when Toolbox.getOS() returns 4 and "0" otherwise.
			value = (4 == Toolbox.getOS() ? "16" : "0");
			
		}

		// Room for the sizer is 16 on OS 4 and none elsewhere
		else if (name.equals("Style.OS.Bottom.Margin") == false && name.equals("Style.OS.Sizer.Height"))
		{
			value = (4 == Toolbox.getOS() ? "16" : "0");
			
		}

		// The normal Bottom.Margin value, raised to at least 16 on OS 4 so the sizer fits
		else if (name.equals("Style.OS.Bottom.Margin"))
		{
			// Example: when Style.Bottom.Margin is "10", this gives "16" when getOS() is 4 and
			// "10" otherwise; "20" gives "20" in both cases.
			value = Skin.this.findConstant("Style.Bottom.Margin");
			if (value == null)
            {
				// A missing or non-numeric base margin returns null, which lets findConstant fall
				// back to a stored Style.OS.Bottom.Margin constant if there is one.
				return(null);
            }

			int h = 0;
			try
            {
				h = Integer.parseInt(value);
            }
			catch (Exception e)
            {
				return(null);
			}
			
			value = (4 == Toolbox.getOS() ? "" + Math.max(16, h) : "" + h);        
		}

		return(value);
	}

	/**
	 * Computed OS values take priority over stored constants of the same name. A null name returns
	 * "", while an unknown non-null name returns null.
	 */
	public String findConstant(String name)
	{
		if (name != null)
		{
			// First look for OS dependent constants
			String value = resolveOsConstant(name);

			if (value == null)
            {
                value = (String)constants.get(name);
            }
            
            return(value);
		}
		return("");
	}

    /**
     * Returns defaultValue only when the property is absent; a stored value is returned even if it
     * is empty.
     */
    public String getProperty(String name, String defaultValue)
    {
        String property = (String) properties.get(name);
        
        if (property == null)
        {
            return(defaultValue);
        }

        return(property);
    }
	public String getProperty(String name)
	{
		return(String) properties.get(name);
	}
    
	/**
	 * Nulls are dropped here because Hashtable rejects null keys and values.
	 */
	public void putProperty(String name, String value)
	{
        if (name == null || value == null)
        {
            return;
        }
        
        properties.put(name, value);
    }

	/**
	 * Built from the default locale's language and country joined by an underscore, for example
	 * "en_US".
	 */
	public static String getFullLanguageToken()
	{
		return(Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
	}

	public static String getPartialLanguageToken()		// use this for the older, 2 character versions
	{
		return(Locale.getDefault().getLanguage());
	}

    /**
     * The table is stored under the full locale token, whatever language was asked for. A language
     * is marked loaded only after SkinLanguage returns a table, so a failed load can be tried
     * again.
     */
    protected void loadLanguage2(String language)
    {
        if (loadedLanguages.contains(language.toLowerCase()))
        {
            return;
        }
    
        SkinLanguage languageLoader;
		languageLoader = new SkinLanguage();
        Hashtable table = languageLoader.loadLanguage(language);
        if (table == null)
        {
            return;
        }

        putStringTable(getFullLanguageToken(), table);
        loadedLanguages.add(language.toLowerCase());
    }

	/**
	 * Case-insensitive. With an en_US default locale, "default", "EN_us" and "en" are active while
	 * "fr" is not.
	 */
	public boolean isStringTableActive(String languageToken)
	{
		// Default table is always loaded
		if (languageToken.equalsIgnoreCase("default"))
		{
			return(true);
		}

		if (languageToken.equalsIgnoreCase(getFullLanguageToken()))
		{
			return(true);
		}

		if (languageToken.equalsIgnoreCase(getPartialLanguageToken()))
		{
			return(true);
		}

		return(false);
	}

	public Hashtable getStringTable(String languageToken)
	{
		return((Hashtable)(stringTables.get(languageToken)));
	}

	/**
	 * Tables for inactive languages are dropped. If a table already exists under the token, the
	 * new entries are merged into it, and any entry that already has a different value keeps the
	 * old value and is reported on standard error. Otherwise the new table itself is stored.
	 */
	public void putStringTable(String languageToken, Hashtable newTable)
	{
		if (isStringTableActive(languageToken) == false)
		{
			return;
		}

		Hashtable oldTable = getStringTable(languageToken);
		if (oldTable != null)
		{
			Enumeration keys = newTable.keys();
			Enumeration entries = newTable.elements();
			while (entries.hasMoreElements())
			{
				String entryKey = (String)keys.nextElement();
				String entryValue = (String)entries.nextElement();

				// Entries already defined with a different value are kept
				String oldValue = (String)oldTable.get(entryKey);
				if (oldValue != null && oldValue.equals(entryValue) == false)
				{
					System.err.println("Redefinition of string: " + entryKey + "\n\tOld - " + oldValue + "\n\tNew - " + entryValue);
					continue;
				}

				oldTable.put(entryKey, entryValue);
			}
		    return;
		}

		if (languageToken != null && newTable != null)
        {
			stringTables.put(languageToken, newTable);
        }
	}

	/**
	 * Returns defaultValue when the entry is missing or does not parse as an int; a missing entry
	 * is still reported by findStringTableEntry.
	 */
	public int findIntegerTableEntry(String entryKey, int defaultValue)
	{
		String entryValue = findStringTableEntry(entryKey);
		if (entryValue != null)
		{
			try
			{
				defaultValue = Integer.parseInt(entryValue);
			}
			catch (Throwable e)
			{
			}
		}

		return(defaultValue);
	}

	/**
	 * Searches the full locale table, then the two-letter language table, then "default". For
	 * en_US it looks in "en_US", then "en", then "default", and the first table holding the key
	 * wins. canFail only stops the not-found message.
	 */
	public String findStringTableEntry(String entryKey, boolean canFail)	// stop complaining
	{
		Hashtable table = getStringTable(getFullLanguageToken());	// first preference: the 5-character code
		if (table != null)
		{
			String entryValue = (String)table.get(entryKey);
			if (entryValue != null)
			{
				return(entryValue);
			}
		}

		table = getStringTable(getPartialLanguageToken());	    // second preference: the first 2 characters
		if (table != null)
		{
			String entryValue = (String)table.get(entryKey);
			if (entryValue != null)
			{
				return(entryValue);
			}
		}

		table = getStringTable(DEFAULT_TABLE_KEY);			    // looks everywhere for defaults
		if (table != null)
		{
			String entryValue = (String)table.get(entryKey);
			if (entryValue != null)
			{
				return(entryValue);
			}
		}

		// If we got here, we have a problem.
		if (!canFail)
            System.err.println("String not found: " + entryKey);

		return(null);
	}

	public String findStringTableEntry(String entryKey)		    // most people really shouldn't call the above
	{
		return(findStringTableEntry(entryKey, false));
	}
	
	/**
	 * Locks the list so the add does not run during a walk over it; a trigger with a query is
	 * logged as an instance action.
	 */
	protected void registerAction(SkinStateTrigger triggerAction)
	{
		synchronized (stateTriggers)
		{
			stateTriggers.add(triggerAction);
			if (getDebugAction() == true)
			{
				if (triggerAction.getQuery() != null)
                {
                    System.out.println("Register Instance Action: \n\t" + triggerAction.getName() + "\n\t" + triggerAction.getValue());    
                }
				else
                {
					System.out.println("Register Action: \n\t" + triggerAction.getName() + "\n\t" + triggerAction.getValue());      
                }
			}
		}
	}
	
	/**
	 * Compares queries by identity, so only triggers registered with this exact InstanceQuery
	 * object are removed.
	 */
	protected void unregisterInstanceActions(InstanceQuery query)
	{
		SkinStateTrigger triggerAction;

		synchronized (stateTriggers)
		{			
			// Walks from the last index so that removing the entry at i does not shift entries
			// still to be visited.
			for (int i = stateTriggers.size() - 1; i >= 0; i--)
			{
				triggerAction = (SkinStateTrigger)(stateTriggers.get(i));
				if (triggerAction.getQuery() == query)
				{
					stateTriggers.remove(triggerAction);
					if (getDebugAction() == true)
					{
						System.out.println("Unregister Instance Action: \n\t" + triggerAction.getName() + "\n\t" + triggerAction.getValue());      
					}
				}
			}
		}
	}

	/**
	 * Removes instance triggers whose query's base component has no parent; triggers without a
	 * query are kept.
	 */
	protected void pruneDetachedActions()
	{
		SkinStateTrigger triggerAction;

		synchronized (stateTriggers)
		{
			for (int i = stateTriggers.size() - 1; i >= 0; i--)
			{
				triggerAction = (SkinStateTrigger)(stateTriggers.get(i));
                if (triggerAction.getQuery() != null &&
                    triggerAction.getQuery().getBaseComponent().getParent() == null)
                {
					stateTriggers.remove(triggerAction);            
                }
			}												
		}
	}

	/**
	 * Looks in the frame's own state table first, then the defaults, and returns "" rather than
	 * null when neither has the key.
	 */
	public String queryStateValue(SkinFrame frame, String key)
	{
		String value = null;

		if (frame != null)
		{
			value = (String)(frame.getStateTable().get(key));
			if (value != null)
			{
				return(value);
			}
		}

		value = (String)defaultStateValues.get(key);
		if (value == null)
		{
			value = "";
		}

		return(value);
	}

	/**
	 * Splits at the first '=', so "mode=a=b" stores key "mode" with value "a=b". Text with no '='
	 * is ignored. A null frame writes to the default table.
	 */
	private void setState(SkinFrame frame, String pair)
	{
		try
		{
			int separator = pair.indexOf("=");
			if (separator < 0)
			{
				return;
			}

			String key = pair.substring(0, separator);
			String value = pair.substring(separator + 1);

			if (frame == null)
			{
				defaultStateValues.put(key, value);
			}
			else
			{
				frame.getStateTable().put(key, value);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized on this Skin, so it runs one at a time with the performStateAction calls.
	 */
	public synchronized void performAction(SkinFrame frame, InstanceQuery query, String actions)
	{
		frame.performAction(query, actions);
	}
	
	/**
	 * Records the condition in the frame's state table first, so the actions it triggers already
	 * see the new value. Only matching triggers whose base component belongs to this same frame
	 * are run.
	 */
	public synchronized void performStateAction(SkinFrame frame, String condition)
	{
		if (getDebugAction() == true)
		{
			System.out.println("CONDITION CHANGE: " + condition);
		}

		setState(frame, condition);

		ArrayList markedTriggers;
		if ((markedTriggers = findTriggers(condition)) == null)
        {
			return;
        }
	
		for (int i = 0; i < markedTriggers.size(); i++)
		{
			SkinStateTrigger triggerAction = (SkinStateTrigger)markedTriggers.get(i);
			SkinFrame actionFrame = SkinWindow.getSkinFrame(triggerAction.getQuery().getBaseComponent());

			if (actionFrame == frame)
			{
				actionFrame.performAction(triggerAction.getQuery(), triggerAction.getValue());
				if (getDebugAction() == true)
				{
					System.out.println("PERFORM: " + triggerAction.getValue() + " CONDITION MET: " + triggerAction.getName());
				}
			}
		}
	}

	/**
	 * The global form: the condition goes into the default state table, and every matching trigger
	 * runs on its own frame.
	 */
	public synchronized void performStateAction(String condition)
	{
		if (getDebugAction() == true)
		{
			System.out.println("CONDITION CHANGE: " + condition);
		}

		setState((SkinFrame)null, condition);

		ArrayList markedTriggers;
		if ((markedTriggers = findTriggers(condition)) == null)
        {
			return;
        }
	
		for (int i = 0; i < markedTriggers.size(); i++)
		{
			SkinStateTrigger triggerAction = (SkinStateTrigger)markedTriggers.get(i);
			SkinFrame actionFrame = SkinWindow.getSkinFrame(triggerAction.getQuery().getBaseComponent());

			actionFrame.performAction(triggerAction.getQuery(), triggerAction.getValue());
			if (getDebugAction() == true)
            {
				System.out.println("PERFORM: " + triggerAction.getValue() + " CONDITION MET: " + triggerAction.getName());
            }
		}
	}

	/**
	 * A trigger name without ':' must equal the condition, ignoring case. With ':', the condition
	 * must start with the name's text up to and including its first '='. After that, the
	 * condition's value must occur within the name's value, and this test is case-sensitive.
	 * Example: name "Net:State=online|away" and condition "Net:State=away" share "Net:State=", and
	 * "away" occurs in "online|away", so they match.
	 */
	private boolean matchesCondition(String matchitor, String evalCondition)
	{
		if (matchitor.indexOf(':') >= 0)
		{
			int matchSep;
			if ((matchSep = matchitor.indexOf('=')) < 0)
            {
				return(false);
            }
			if (evalCondition.startsWith(matchitor.substring(0, matchSep + 1)) == false)
            {
				return(false);
            }
			// matchSep lines up in both strings because the startsWith check above ensures
			// evalCondition has the same prefix.
			return(matchitor.substring(matchSep + 1).indexOf(evalCondition.substring(matchSep + 1)) >= 0);
		}
	
		return(matchitor.equalsIgnoreCase(evalCondition));
	}

	/**
	 * Returns null rather than an empty list when nothing matches. Matches are collected from the
	 * end of the list, so the most recently registered triggers come first.
	 */
	protected ArrayList matchTriggers(List trigList, String evalCondition)
	{
		SkinStateTrigger triggerAction;
		ArrayList matchedTriggers = null;

		synchronized (trigList)
		{
			for (int i = trigList.size() - 1; i >= 0; i--)
			{
				triggerAction = (SkinStateTrigger)trigList.get(i);
				if (matchesCondition(triggerAction.getName(), evalCondition) == true)
				{
					if (matchedTriggers == null)
					{
						matchedTriggers = new ArrayList();
					}
					matchedTriggers.add(triggerAction);
				}
			}
		}

		return(matchedTriggers);
	}

	protected ArrayList findTriggers(String evalCondition)
	{
		return(matchTriggers(stateTriggers, evalCondition));
	}

	/**
	 * Collects, from newest to oldest, the triggers whose base component resolves to this frame;
	 * returns null when there are none.
	 */
	private ArrayList findFrameTriggers(SkinFrame frame)
	{
		SkinStateTrigger triggerAction;
		ArrayList matchedTriggers = null;

		synchronized (stateTriggers)
		{
			for (int i = stateTriggers.size() - 1; i >= 0; i--)
			{
				triggerAction = (SkinStateTrigger)stateTriggers.get(i);
				if (SkinWindow.getSkinFrame(triggerAction.getQuery().getBaseComponent()) == frame)
				{
					if (matchedTriggers == null)
					{
						matchedTriggers = new ArrayList();
					}
					matchedTriggers.add(triggerAction);
				}
			}
		}

		return(matchedTriggers);
	}

	/**
	 * Hands this frame's own triggers to the application bridge.
	 */
	protected void synchronizeFrameState(SkinFrame frame)
	{
		bridge.synchronizeState(frame, findFrameTriggers(frame));		
	}

	/**
	 * Filters the supplied trigger list by the condition and runs each match on the given frame. A
	 * null list or no matches does nothing.
	 */
	public void synchronizeState(SkinFrame frame, ArrayList list, String evalCondition)
	{
		if (list == null)
        {
			return;
        }
	
		ArrayList markedTriggers;
		if ((markedTriggers = matchTriggers(list, evalCondition)) == null)
        {
			return;
        }
	
		for (int i = 0; i < markedTriggers.size(); i++)
		{
			SkinStateTrigger triggerAction = (SkinStateTrigger)markedTriggers.get(i);
		
			frame.performAction(triggerAction.getQuery(), triggerAction.getValue(), null, true);
			if (getDebugAction() == true)
            {
				System.out.println("SYNCHRONIZED: " + triggerAction.getValue() + " CONDITION MET: " + triggerAction.getName());
            }
		}
    }

	/**
	 * Only "true" in any letter case gives true, so a stored "yes" or "1" gives false; the default
	 * is used only when the property is absent.
	 */
	public boolean resolveBoolean(String name, boolean defaultValue)
	{
		String value = getProperty(name);
		if (value != null)
        {
			defaultValue = (value.equalsIgnoreCase("true") ? true : false);
        }
		return(defaultValue);
	}

	public String resolveString(String name, String defaultValue)
	{
		String value = getProperty(name);
		if (value != null)
        {
			defaultValue = value;
        }
		return(defaultValue);
	}

	/**
	 * Trims before parsing, so " 12 " gives 12; an unparseable value prints a stack trace and
	 * returns the default.
	 */
	public int resolveInteger(String name, int defaultValue)
	{
		String value = getProperty(name);
		if (value != null)
		{
			try
			{
				defaultValue = Integer.parseInt(value.trim());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return(defaultValue);
	}

	/**
	 * The value is decoded by SAXHandler.parseEncodedColor; if that throws, the trace is printed
	 * and the default is returned.
	 */
	public Color resolveColor(String name, Color defaultValue)
	{
		String value = getProperty(name);
		if (value != null)
		{
			try
			{
				defaultValue = SAXHandler.parseEncodedColor(value);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return(defaultValue);
	}

    public ImageIcon getPreview()
    {
        return previewImage;
    }

	/**
	 * A null array leaves the current preview unchanged; otherwise the icon comes from the shared
	 * image table.
	 */
	protected void setPreviewImage(byte data[])
	{
		if (data != null)
        {
            previewImage = findImage(data);
        }
	}
	public ImageIcon getIcon()
	{
		return icon;
	}
    /**
     * As with the preview, null data keeps the current icon.
     */
    protected void setIcon(byte data[])
	{
		if (data != null)
        {
            icon = findImage(data);
        }
	}

	protected Color getToolTipBackground()
	{
		return(toolTipBackground);
	}

	protected Color getToolTipForeground()
	{
		return(toolTipForeground);
	}

	protected Color getToolTipDisabledBackground()
	{
		return(toolTipDisabledBackground);
	}

	protected Color getToolTipDisabledForeground()
	{
		return(toolTipDisabledForeground);
	}

	protected Border getToolTipBorder()
	{
		return(toolTipBorder);
	}

	// Sets the tooltip font from the skin properties through UIManager, which overrides it for the
	//	whole application, and caches the tooltip colors and border.
	private void initToolTip()
	{
		try
		{
			String fontName = getProperty("ToolTip.Font.Name");
			// A missing style or size property makes parseInt throw, so the font is left
			// unchanged.
			int fontStyle = Integer.parseInt(getProperty("ToolTip.Font.Style"));
			int fontSize = Integer.parseInt(getProperty("ToolTip.Font.Size"));

			UIManager.put("ToolTip.font", new Font(fontName, fontStyle, fontSize));
		}
		catch (Exception e)
		{
		}
		
		// Each group has its own try, so a failure in one does not skip the colors or the border.
		try
		{
			// A null default means a missing or undecodable color leaves the cached value null.
			toolTipForeground = resolveColor("ToolTip.Foreground", null);
			toolTipBackground = resolveColor("ToolTip.Background", null);
			toolTipDisabledForeground = resolveColor("ToolTip.Disabled.Foreground", null);
			toolTipDisabledBackground = resolveColor("ToolTip.Disabled.Background", null);
		}
		catch (Exception e)
		{
		}

		try
		{
			String borderName;
			if ((borderName = getProperty("ToolTip.Border")) != null)
			{
				toolTipBorder = new SkinBorder(findBorder(borderName));
			}
		}
		catch (Exception e)
		{
		}
	}

    /**
     * The order matters. The registry is set up and preloaded before skin.xml is parsed, and
     * registry.resolve and initToolTip come after, because they use the frames and properties the
     * parse produced. With suppressData, the registry and tooltip steps are skipped, and the
     * parser gets the flag too. With a null bridge and no suppression, only the registry setup is
     * skipped.
     */
    public Skin(ApplicationBridge bridge, String jarName, boolean suppressData, boolean lazyFrames)
		throws SAXException
	{
		// Asks AWT to lay out containers continuously while a window is being resized.
		Toolkit.getDefaultToolkit().setDynamicLayout(true);

		Calendar t1 = Calendar.getInstance();
		if (t1!=null)
			t1.getTime().getTime();

		this.bridge = bridge;
		this.jarFile = jarName;

        String skinFile = "skin.xml";

		if (suppressData == false && bridge != null)
		{
			bridge.initializeRegistry(registry);
			registry.preload();
		}

        new SkinParser(this, jarName, skinFile,
                       null,
                       suppressData,
                       false,
                       false);
		// lazyFrames is passed on to the registry, which decides whether frames are resolved now.
		if (suppressData == false)				    // had to process frame templates
		{
			registry.resolve(lazyFrames);
			initToolTip();
		}

		Calendar t2 = Calendar.getInstance();
		if (t2!=null)
			t2.getTime().getTime();

	}
}
