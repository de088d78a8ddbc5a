/*
 * Skin label that paints its own text, cutting it with an ellipsis when the text plus horizontal
 * padding is wider than the label, and otherwise placing it by the alignment setting. The padding
 * passed to the constructor is kept and used both by getPreferredSize and by every drawing offset
 * in paintComponent. Static factories build a label from the Default.Static template and insert it
 * into an InstancePanel, and convertToEllipsisLabel swaps an existing InstanceLabel for one at the
 * same child index.
 */
package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.ComponentTemplate;
import com.zalrelix.skin.FrameLabel;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.SkinFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import qnext.services.api.SkinAPI;

/**
 * EllipsisLabel
 * Label implementation that shows ellipsis when text exceeds the label width
 * 
 */
public class EllipsisLabel extends InstanceLabel
{
    private static final String ELLIPSIS = "...";
    
    public static final int TRUNCATE_END = 0;
    public static final int TRUNCATE_MIDDLE = 1;
    public static final int TRUNCATE_START = 2;
    /**
     * Modes are plain ints matched in paintComponent's switch; a value outside the three constants
     * draws nothing when the text overflows.
     */
    private int truncateMode = TRUNCATE_MIDDLE;
    
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    private int alignment = ALIGN_LEFT;
    
    private Insets padding;

    /**
     * @param sframe
     * @param ktemplate
     * @param component
     * @param insets
     */
    public EllipsisLabel(SkinFrame sframe, ComponentTemplate ktemplate, FrameLabel component,
            Insets insets)
    {
        super(sframe, ktemplate, component, insets);
        this.padding = insets;

    }
    
    
    /**
     * Add horizontal padding to the preferred width, limited to the parent width
     * @see com.zalrelix.skin.InstanceComponent#getPreferredSize(java.awt.Graphics)
     */
    @Override
    public Dimension getPreferredSize(Graphics gc)
    {
        // Example: a super width of 80 with padding 4 and 4 becomes 88, then is cut to 70 if the
        // parent is 70 wide; with no parent the super size is returned unpadded.
        Dimension dim = super.getPreferredSize(gc);
        if (null == dim)
        {
            return null;
        }
        if (null == getParent())
        {
            return dim;
        }
        dim.width += padding.left + padding.right;
        if (getParent().getWidth() < dim.width)
        {
            dim.width = getParent().getWidth();
        }
        return dim;
    }

    
    /* (non-Javadoc)
     * @see com.zalrelix.skin.InstanceLabel#paintComponent(java.awt.Graphics)
     */
    public void paintComponent(Graphics gc)
    {
        gc.setColor(getBackground());
        // The background is filled only inside the padding, so the padded border is left
        // unpainted.
        if (true == isOpaque())
        {
            // fillRect in padded area
            gc.fillRect(padding.left, padding.top, 
                getWidth() - (padding.left + padding.right), getHeight() - (padding.top + padding.bottom));

        }
        gc.setColor(getForeground());
        FontMetrics fm = this.getFontMetrics(this.getFont());
        Rectangle2D ellipsisBounds = fm.getStringBounds(ELLIPSIS, gc);
        Rectangle2D stringBounds = fm.getStringBounds(getText(), gc);       
        int y = padding.top + fm.getAscent(); 
        int x = padding.left;
        // The overflow test counts both paddings: width 100 with padding 4 and 4 overflows once
        // the text is wider than 92.
        if (this.getWidth() < (int)stringBounds.getWidth() + padding.left + padding.right)
        {
            // truncated text is maxWidth - ellipsis length
            Shape origClip = gc.getClip();
            switch (this.truncateMode)
            {
            case TRUNCATE_END:
                
                // Update clip then draw text
                gc.setClip(x + (int)ellipsisBounds.getWidth() + 1, 0, this.getWidth(), this.getHeight());
                // The text is right-aligned so its tail ends at the right padding and its head
                // falls left of the clip, which begins one pixel past the ellipsis; the ellipsis
                // is then drawn at the left padding with the old clip restored.
                gc.drawString(getText(), this.getWidth() - (int)stringBounds.getWidth() - padding.right, y);
                
                // Restore original clip then draw ellipsis
                gc.setClip(origClip);
                gc.drawString(ELLIPSIS, x, y);                   
            break;
            case TRUNCATE_MIDDLE:
                // Example: width 100 and ellipsis width 12 give middle 44; the left copy is
                // clipped to x below 43, the ellipsis is drawn at 44, and the right-aligned copy
                // shows from x 57.
                int middle = (this.getWidth() - (int)ellipsisBounds.getWidth()) / 2;
                gc.setClip(0,0, middle - 1, this.getHeight());
                gc.drawString(getText(), x, y);
                gc.setClip(middle +  (int)ellipsisBounds.getWidth() + 1, 0, this.getWidth(), this.getHeight());
                gc.drawString(getText(), this.getWidth() - (int)stringBounds.getWidth() - padding.right, y);
                gc.setClip(origClip);
                gc.drawString(ELLIPSIS, middle, y);               
            break;
            case TRUNCATE_START:
                // Truncates whatever overhang is left off truncated text
                gc.setClip(0, 0, this.getWidth() - (int)ellipsisBounds.getWidth() - 1, this.getHeight());
                gc.drawString(getText(), x, y);
                gc.setClip(origClip);
                gc.drawString(ELLIPSIS, this.getWidth() - (int)ellipsisBounds.getWidth(), y);                   
            break;
            } 
        }
        else
        {
        
            switch (alignment)
            {
                case ALIGN_LEFT:
                    gc.drawString(getText(), x, y);
                break;
                case ALIGN_CENTER:
                     // Centers within the padded area: width 100, text 60 and padding 4 and 4 give
                     // (100 - 60 - 8) / 2 = 16, so x is 20.
                     x = padding.left + (int)Math.ceil(((this.getWidth() - stringBounds.getWidth() - padding.left - padding.right) / 2));
                     gc.drawString(getText(), x, y);
                break;
                case ALIGN_RIGHT:
                     // The right edge of the text meets the right padding: width 100, text 60 and
                     // right padding 4 give x 36.
                     x =  (int)Math.ceil(this.getWidth() - stringBounds.getWidth() - padding.right);
                     gc.drawString(getText(), x, y);     
                break;
            }
            
        }
        
    }
    

   
    public int getTruncateMode()
    {
        return truncateMode;
    }

    /**
     * @param truncateMode the truncateMode to set
     */
    public void setTruncateMode(int truncateMode)
    {
        this.truncateMode = truncateMode;
        // Repaints so the new mode shows at once.
        this.repaint();
    }
    
    /**
     * @return the alignment
     */
    public int getAlignment()
    {
        return alignment;
    }

    /**
     * @param alignment the alignment to set
     */
    public void setAlignment(int alignment)
    {
        this.alignment = alignment;
    }

   /**
    * Create and add EllipsisLabel at the first position of InstancePanel
    * @param container
    * @param skin
    * @param skinFrame
    * @param tag
    */
    public static EllipsisLabel createEllipsisLabel(InstancePanel container, SkinAPI skin, SkinFrame skinFrame,
            String tag)
    {
        return createEllipsisLabelAt(container, skin, skinFrame, 0, tag);
    }
    
    /**
     * Create and add EllipsisLabel at numbered position (InstancePanel)
     * @param container
     * @param skin
     * @param skinFrame
     * @param pos
     * @param tag
     */
    public static EllipsisLabel createEllipsisLabelAt(InstancePanel container, SkinAPI skin, SkinFrame skinFrame,
            int pos, String tag)
    {
        // The label is built on the skin's Default.Static template with 4-pixel left and right
        // padding, forced to skin bounds, and inserted at pos.
        ComponentTemplate template = skin.getUtility().getSkin().findTemplate("Default.Static");
        FrameLabel labelComponent = new FrameLabel();
        if (null != tag)
        {
            labelComponent.setTag(tag);
        }
        EllipsisLabel label = new EllipsisLabel(skinFrame, template, labelComponent, new Insets(0,4,0,4));
        label.getFrameComponent().setSkinBounded(true);
        container.add(label,pos);
        return label;
    }
    
    
    public static EllipsisLabel convertToEllipsisLabel(InstanceLabel label,
     SkinAPI skin, SkinFrame skinFrame)
    {
        // The label's parent must be an InstancePanel.
        InstancePanel container = (InstancePanel)label.getParent();
        EllipsisLabel ellipsis = null;
        String tag = label.getFrameComponent().getTag();
        // Remove label from container, replace with ellipsis at same z-index
        Component[] c = container.getComponents();
        // Matches by identity and inserts the replacement at the same index, so stacking order is
        // kept; the loop walks the array taken before removal.
        for (int i=0; i < c.length; i++)
        {
            if (label == c[i])
            {
                 container.remove(label);
                 ellipsis = createEllipsisLabelAt(container, skin, skinFrame, i, tag);
            }           
        }
        // A label not found among its parent's children yields null.
        if (null == ellipsis)
        {
            return null;
        }
        ComponentBounds originalBounds = label.getComponentBounds();
        ComponentBounds ellipsisBounds = ellipsis.getComponentBounds();
        
        // Bounds are copied field by field onto the replacement's own ComponentBounds so it takes
        // the place of the label it replaces.
        ellipsisBounds.setX(originalBounds.getX());
        ellipsisBounds.setY(originalBounds.getY());
        ellipsisBounds.setWidth(originalBounds.getWidth());
        ellipsisBounds.setHeight(originalBounds.getHeight());
        
        // Force bounds
        ellipsis.getFrameComponent().setSkinBounded(true);
        ellipsis.setForeground(label.getForeground());
        ellipsis.setBackground(label.getBackground());
        return ellipsis;
    }
}
