/*
 * Renders a photo tile in a node viewer panel as a 100 by 100 thumbnail. Loading the class
 * registers one instance with NodeViewerBridge for BinaryTileBase objects; view then adds a
 * red-bordered image to the panel and fills its icon from the tile's image data.
 */
package qnext.external.services.sphoto.album.view;

import com.zalrelix.skin.InstanceImage;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import qnext.external.services.common.data.node.RelationRecord;
import qnext.external.services.common.data.test.nodeview.NodeViewer;
import qnext.external.services.common.data.test.reflect.NodeViewerBridge;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.sphoto.tile.BinaryTileBase;
import qnext.services.api.SkinAPI;

public class PhotoThumbnailView
implements NodeViewer
{
    private static final int BORDER_SIZE = 100;
    /**
     * The class is taken from a throwaway instance built with an all-null RelationRecord.
     */
    private static final Class factoryClass = 
        new BinaryTileBase( new RelationRecord(null, null, null, null) ).getClass();
    
    static
    {
        NodeViewerBridge.getInstance().registerViewer( factoryClass, new PhotoThumbnailView() );
    }

    public void view( SkinAPI api, Object factory, JPanel panel )
    {
        InstanceImage photoRect = api.getUtility().createTemplateImage();
        SkinLayout.setBounds( photoRect, "0", "Parent.Height - tag{this}.height", "100", "100" );
        photoRect.setBorder( BorderFactory.createLineBorder( Color.RED ) );
        panel.add( photoRect );

        Graphics g = null;
        try
        {
            // A factory that is not a BinaryTileBase throws here and is caught below, leaving the
            // placeholder without an icon.
            BinaryTileBase photoView = (BinaryTileBase)factory;
            Image image = photoView.getDataBuffer().toImage();

            // Example: a 400 by 200 source is stretched into 100 by 100, shrunk four times across
            // and twice down, since the aspect ratio is not kept.
            BufferedImage thumbnail = new BufferedImage( BORDER_SIZE, BORDER_SIZE, BufferedImage.TYPE_3BYTE_BGR );
            g = thumbnail.getGraphics();
            g.drawImage( image, 0, 0, BORDER_SIZE, BORDER_SIZE, 0, 0, image.getWidth(null), image.getHeight(null), null );
            g.dispose();

            photoRect.setIcon( new ImageIcon(thumbnail) );
        }
        catch( Exception ex )
        {
            // The thumbnail is left empty when drawing fails.
            return;
        }
        finally
        {
            if( null != g )
            {
                g.dispose();
            }
        }
    }
    
}
