package qnext.external.services.gtc.client.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Segment;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;
import javax.swing.text.html.InlineView;
import javax.swing.text.html.ParagraphView;

import qnext.external.services.gtc.common.chat.ChatResources;
import qnext.external.services.gtc.common.html.CompactHtmlWriter;
import qnext.external.services.gtc.common.html.EmoticonDocument;
import qnext.external.services.gtc.common.html.HtmlFormatter;

/**
 * This is subclass of the HTML kit.
 */
@SuppressWarnings("serial")
public final class GtcEditorKit extends HTMLEditorKit
{
   /** An attributelistener, notified of input attribute updates. */
   public static interface AttributeListener
   {
      void apply(AttributeSet as);
   }

   /** The view factory that is used to generate different views. */
   private final ViewFactory viewFactory;
   /** An attributelistener to track updates of the input atributes */
   private AttributeListener attributeListener;

   /**
    * Create a new editor kit.
    * 
    * @param context
    *           The resource context.
    * @param nm
    *           The symbolic name.
    */
   public GtcEditorKit(ChatResources context, String nm)
   {
      super();
      viewFactory = new ViewFactory(context, nm);
   }

   /**
    * Set an attribute listener. Will be used to keep track of input attribute
    * updates.
    * 
    * @param al
    *           The listener, or null to clear.
    */
   public void setAttributeListener(AttributeListener al)
   {
      attributeListener = al;
   }

   protected void createInputAttributes(Element element, MutableAttributeSet set)
   {
      super.createInputAttributes(element, set);
      MutableAttributeSet input = getInputAttributes();
      // The listener is told only when the kit's own input attribute set is the one being updated,
      // not for sets passed in by other callers.
      if (input == set)
         notifyAttributes(input);
   }

   /**
    * Handle changes to the input attributes by notifying the listener
    */
   protected void notifyAttributes(AttributeSet as)
   {
      if (null != attributeListener)
         attributeListener.apply(as);
   }

   @Override
   public void read(Reader in, Document doc, int pos) throws IOException, BadLocationException
   {
      super.read(in, doc, pos);
   }

   /**
    * Overriden haldle using the emoticon document
    * 
    * @param doc
    *           The target document
    * @param offset
    *           The offset.
    * @param html
    *           The source html
    * @param popDepth
    *           tag pop depth
    * @param pushDepth
    *           push depth
    * @param insertTag
    *           insert tag
    */
   @Override
   public void insertHTML(HTMLDocument doc, int offset, String html, int popDepth, int pushDepth, HTML.Tag insertTag)
         throws BadLocationException, IOException
   {
      if (doc instanceof EmoticonDocument)
         html = ((EmoticonDocument) doc).collapseImageSpaces(html);
      super.insertHTML(doc, offset, html, popDepth, pushDepth, insertTag);
   }

   /**
    * Return a factory for creating views. Overriden in order to support BR
    * tags.
    */
   @Override
   public ViewFactory getViewFactory()
   {
      return viewFactory;
   }
   
   /**
    * Write the document. If the document is a HTML document, we use a compact writer.
    */
   public void write(Writer out, Document doc, int pos, int len) throws IOException, BadLocationException {
       if (doc instanceof HTMLDocument) {
           // HTML documents are written with the compact writer; any other document type goes to
           // the default HTMLEditorKit writer.
           CompactHtmlWriter.writeHtml(out, (HTMLDocument)doc,
                                              pos, len, false);
       } else {
           super.write(out, doc, pos, len);
       }
   }

   /**
    * Toggle inline wrapping
    * 
    * @param inlineWrappingEnabled
    */
   public void setInlineWrapping(boolean inlineWrappingEnabled)
   {
      viewFactory.setInlineWrapping(inlineWrappingEnabled);
   }

   /**
    * Toggle image loading
    * 
    * @param imageLoading
    */
   public void setImageLoading(boolean imageLoading)
   {
      viewFactory.setImageLoading(imageLoading);
   }

   private final static boolean debug = false;

   /**
    * A factory to build views for HTML.
    */
   protected static final class ViewFactory extends HTMLEditorKit.HTMLFactory
   {
      private final ChatResources context;

      private final String name;

      private boolean inlineWrapping = true;

      private boolean imageLoading = true;

      public ViewFactory(ChatResources gm, String nm)
      {
         super();
         context = gm;
         name = nm;
      }

      public View create(Element elem)
      {
         // With wrapping off, inline views become non-wrapping LineBreakViews, and paragraphs keep
         // the default view. With wrapping on, paragraphs use TightParagraphView.
         View v = null;
         elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
         if (false == inlineWrapping)
         {
            v = super.create(elem);
            if (v instanceof InlineView)
               v = new LineBreakView(elem, inlineWrapping);
            else if (v instanceof ImageView)
               v = new ImageIconView(elem, context, inlineWrapping && imageLoading);
         }
         else
         {
            v = super.create(elem);
            if (v instanceof ParagraphView)
               v = new TightParagraphView(elem);
            else if (v instanceof ImageView)
               v = new ImageIconView(elem, context, inlineWrapping && imageLoading);
            else if (v instanceof InlineView)
               v = new LineBreakView(elem, inlineWrapping);
         }
         return v;
      }

      public void setInlineWrapping(boolean inlineWrapping)
      {
         this.inlineWrapping = inlineWrapping;
      }

      public void setImageLoading(boolean imageLoading)
      {
         this.imageLoading = imageLoading;
      }

      public String toString()
      {
         return "ViewFactory " + name;
      }
   }

   /**
    * Paragraph view that is used when inlineWrapping is enabled.
    */
   protected static class TightParagraphView extends javax.swing.text.html.ParagraphView
   {
      public TightParagraphView(Element e)
      {
         super(e);
      }

      protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r)
      {
         // The minimum width is the largest unbreakable run, the preferred width is at least that
         // minimum, and there is no maximum, so a paragraph can be narrowed down to its longest
         // word.
         if (r == null)
            r = new SizeRequirements();

         float pref = layoutPool.getPreferredSpan(axis);
         r.minimum = (int) layoutPool.getMinimumSpan(axis);
         r.preferred = Math.max(r.minimum, (int) pref);
         r.maximum = Integer.MAX_VALUE;
         r.alignment = 0.5f;
         return r;
      }
   }

   /**
    * This is a view on image elements. The image is looked up by its emoticon
    * id on creation.
    */
   protected static class ImageIconView extends ImageView
   {
      /**
       * A text view if not loading images.
       */
      private final View altView;

      private ImageIcon icon;

      public ImageIconView(Element ele, ChatResources context, boolean loadImage)
      {
         super(ele);
         // When images are not loaded, the alt text is shown, sized and painted in place of the
         // image.
         if (loadImage)
            altView = null;
         else
         {
            String alt = getAltText();
            if (null == alt)
               alt = "";
            altView = new AltTextView(ele, alt);
         }
         String src = getSource();
         if (null != src)
         {
            String eid = HtmlFormatter.extractEmoticonId(src);
            // The icon is resolved only once, at creation, from the emoticon id in src; a src
            // without such an id leaves icon null, and nothing is painted.
            if (null != eid)
               icon = (ImageIcon) context.getEmoticonIcon(eid);
         }
      }

      /**
       * Center vertically.
       * 
       * @see javax.swing.text.View#getAlignment(int)
       */
      public float getAlignment(int axis)
      {
         float ret;
         switch (axis)
         {
         case View.Y_AXIS:
            ret = 0.5f;
            break;
         default:
            ret = super.getAlignment(axis);
         }
         return ret;
      }

      /**
       * Return a different span for text when image loading is disabled.
       * 
       * @see javax.swing.text.View#getPreferredSpan(int)
       */
      public float getPreferredSpan(int axis)
      {
         if (null != altView)
            return altView.getPreferredSpan(axis);
         return super.getPreferredSpan(axis);
      }

      /**
       * Access to the src property
       */
      protected final String getSource()
      {
         Element elem = getElement();
         return (String) elem.getAttributes().getAttribute(HTML.Attribute.SRC);
      }

      /**
       * Return null .
       * 
       * @see javax.swing.text.html.ImageView#getImageURL()
       */
      public URL getImageURL()
      {
         // Returning null keeps ImageView from loading the image from a URL; the image comes from
         // the emoticon icon instead.
         return null;
      }

      /**
       * Get an image to be displayed.
       */
      public Image getImage()
      {
         return null != icon ? icon.getImage() : null;
      }

      /**
       * Paint the image icon, or the alt text view when images are not loaded.
       */
      public void paint(Graphics g, Shape a)
      {
         Rectangle rect = (a instanceof Rectangle) ? (Rectangle) a : a.getBounds();
         Rectangle old = g.getClipBounds();
         // The clip is narrowed only when one is already set, and restored afterwards, so the icon
         // cannot paint outside its bounds.
         if (old != null)
            g.clipRect(rect.x, rect.y, rect.width, rect.height);
         if (null == altView)
         {
            if (null != icon)
               icon.paintIcon(getContainer(), g, rect.x, rect.y);
         }
         else
         {
            altView.paint(g, rect);
         }
         if (old != null)
            g.setClip(old.x, old.y, old.width, old.height);
      }

      /**
       * View that is used for image alt text.
       */
      private static class AltTextView extends InlineView
      {
         /**
          * Characters to render.
          */
         private Segment text;

         /**
          * Cached foreground color.
          */
         private Color foreground;

         /**
          * Create a eew AltTextView object.
          * 
          * @param alt
          */
         AltTextView(Element ele, String alt)
         {
            super(ele);
            setText(alt);
         }

         /**
          * Set the text to render.
          * 
          * @param s
          */
         public void setText(String s)
         {
            // The offsets of this view refer to the alt string, from 0 to its length, not to
            // positions in the document.
            text = new Segment(s.toCharArray(), 0, s.length());
         }

         /**
          * Paints the text in the supplied Graphics object's current color at
          * the given location.
          * 
          * @param g
          *           a Graphics object, set to the color desired for the text.
          * @param a
          *           the Shape in which the drawing will occur, this parameter
          *           will always be a Rectangle for a Text object.
          */
         public void paint(Graphics g, Shape a)
         {
            checkPainter();
            GlyphView.GlyphPainter p = getGlyphPainter();
            if (p != null)
            {
               g.setColor(getForeground());
               p.paint(this, g, a, getStartOffset(), getEndOffset());
            }
         }

         /**
          * Returns the text to render (used by the GlyphPainter instance).
          * 
          * @param p0
          *           the start position
          * @param p1
          *           the end position
          * 
          * @return the text, as a Segment
          */
         public Segment getText(int p0, int p1)
         {
            // validate parameters
            if (p0 < 0 || p1 > text.array.length)
            {
               throw new RuntimeException("KGTCEditorKit.AltView: Stale view");
            }
            // set the segment
            text.offset = p0;
            text.count = p1 - p0;
            return text;
         }

         /**
          * Return the offset corresponding to the start of the Document section
          * represented by this View. Since the View is equivalent with the
          * component of its parent element, this is returned.
          * 
          * @return start offset
          */
         public int getStartOffset()
         {
            return 0;
         }

         /**
          * Return the offset corresponding to the end of the Document section
          * represented by this View. Since the View is equivalent with the
          * component of its parent element, this is returned.
          * 
          * @return end offset
          */
         public int getEndOffset()
         {
            return text.array.length;
         }

         /**
          * This view is not broken.
          * 
          * @return the fragment of the view that represents the given span,
          *         returns this
          */
         public View breakView(int axis, int p0, float pos, float len)
         {
            // Returning this means the alt text is never split across lines.
            return this;
         }

         /**
          * Get the foreground color of the element represented by this view.
          * First time through (if the foreground has not been set yet) it
          * attempts to set the foreground color to the the paragraph color by
          * looking in the parent element.
          * 
          * @return the color
          */
         public Color getForeground()
         {
            if (foreground == null)
            {
               View p = getParent();
               if (p != null)
               {
                  Document d = getDocument();
                  AttributeSet attr = p.getAttributes();
                  if (attr != null && d instanceof StyledDocument)
                  {
                     foreground = ((StyledDocument) d).getForeground(attr);
                  }
               }
            }
            return foreground;
         }
      }
   }

   /**
    * An inline view that forces a line break on BR tags
    */
   protected static class LineBreakView extends InlineView
   {
      private final boolean breakTag;

      private final boolean showAttributes;

      public LineBreakView(Element ele, boolean showTags)
      {
         super(ele);
         // Only BR elements force a line break, and only along the X axis.
         breakTag = ele.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BR;
         showAttributes = showTags;
      }

      /**
       * Return an empty attribute set when no tags are shown.
       */
      public AttributeSet getAttributes()
      {
         // With showTags false, an empty set is returned, so the element's style attributes are
         // not applied to this view.
         return showAttributes ? super.getAttributes() : new SimpleAttributeSet();
      }

      public float getAlignment(int axis)
      {
         return 0.5f;
      }

      public int getBreakWeight(int axis, float pos, float len)
      {
         return breakTag && axis == View.X_AXIS ? ForcedBreakWeight : super.getBreakWeight(axis, pos, len);
      }
   }
}
