/*
 * Holds the skin settings for a scroll pane. These are the template names of its vertical and
 * horizontal scroll bars, a display policy for each bar and a thickness for each direction. output
 * prints them after the inherited template fields.
 */
package com.zalrelix.skin;

public class
ComponentScrollPane
	extends ComponentTemplate
{
	/**
	 * Codes stored in verticalPolicy and horizontalPolicy; both fields start as NEEDED.
	 */
	public static final int	NEEDED = 0;
	public static final int	ALWAYS = 1;
	public static final int	NEVER = 2;
	
    /**
     * Template names as plain strings, null until a setter gives one.
     */
    private	String				verticalTemplate = null;
    private	String				horizontalTemplate = null;
    private	int					verticalPolicy = NEEDED;
    private	int					horizontalPolicy = NEEDED;
    /**
     * Both sizes stay 0 until their setters are called.
     */
    private	int					verticalWidth = 0;
    private	int					horizontalHeight = 0;

    public					  ComponentScrollPane()
    {
    	super();
	}
    
    public void				  output()
    {
  	 	super.output();
      
        System.out.println("\tVertical Template: " + verticalTemplate);
        // The policy prints as its raw int, so ALWAYS shows as 1.
        System.out.println("\tVertical Policy: " + verticalPolicy);
        System.out.println("\tVertical Width: " + verticalWidth);
        System.out.println("\tHoriontal Template: " + horizontalTemplate);
        System.out.println("\tHoriontal Policy: " + horizontalPolicy);
        System.out.println("\tHoriontal Height: " + horizontalHeight);
		System.out.println("");
    }  
    
    public String			  getVertical()
    {
    	return verticalTemplate;
	}
    
    protected void			  setVertical(String verticalTemplate)
    {
    	this.verticalTemplate = verticalTemplate;
	}
    
    public String			  getHorizontal()
    {
    	return horizontalTemplate;
	}
    
    protected void			  setHorizontal(String horizontalTemplate)
    {
    	this.horizontalTemplate = horizontalTemplate;
	}
    
    public int				  getVerticalPolicy()
    {
    	return verticalPolicy;
	}
    
    /**
     * Stores any int as given, with no check against NEEDED, ALWAYS or NEVER.
     */
    protected void			  setVerticalPolicy(int verticalPolicy)
    {
    	this.verticalPolicy = verticalPolicy;
	}

    public int				  getHorizontalPolicy()
    {
    	return horizontalPolicy;
	}
    
    /**
     * Stores any int as given, with no check against the three policy constants.
     */
    protected void			  setHorizontalPolicy(int horizontalPolicy)
    {
    	this.horizontalPolicy = horizontalPolicy;
	}

    public int				  getVerticalWidth()
    {
    	return verticalWidth;
	}
    
    protected void			  setVerticalWidth(int verticalWidth)
    {
    	this.verticalWidth = verticalWidth;
	}

    public int				  getHorizontalHeight()
    {
    	return horizontalHeight;
	}
    
    protected void			  setHorizontalHeight(int horizontalHeight)
    {
    	this.horizontalHeight = horizontalHeight;
	}
}
