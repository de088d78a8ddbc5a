/*
 * Recognises image extensions, writes a BufferedImage to a file through the first ImageIO writer
 * for a MIME type, and builds thumbnails that fit a target box without enlarging. The thumbnail
 * overloads for File, path and byte array all end in the ImageIcon version, which sizes the image
 * through fitDimensions and scales it with Image.getScaledInstance. Paths ending in bmp are loaded
 * through BMPLoader.loadbitmap, and other paths are read with FileTools.readFile. Errors are
 * printed and reported as null or false.
 */
package com.zalrelix.utility;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;
import javax.swing.ImageIcon;

/**
 * Contains image support as well as the ability to resize
 * images and create thumbnails.
**/


public class ImageTools
{
    /**
     * Lower-case extensions without a dot; isImageFile compares against them ignoring case.
     */
    private static String[] supportedExtensions = new String[]
    {
        "gif",
        "jpeg",
        "jpg",
        "png",
        "bmp"

    };
    /**
     * Matches ignoring case, so JPG is accepted; a null extension throws.
     */
    public static boolean isImageFile(String extension)
    {
        for (int i = 0; i < supportedExtensions.length; i++)
        {
            if (extension.equalsIgnoreCase(supportedExtensions[i]))
                return true;
        }
        return false;
    }
    /**
     * Uses the first writer found for the MIME type, such as image/png, and returns false when
     * there is none.
     */
    public static boolean imageToFile(BufferedImage image, String mimeType, String compressionType, float compressionQuality, File oFile)
    {
        try
        {
            // Now write to file...
            Iterator writers = ImageIO.getImageWritersByMIMEType(mimeType);
            ImageWriter writer;
            if (writers.hasNext())
            {
                writer = (ImageWriter) writers.next();
                ImageWriteParam param = writer.getDefaultWriteParam();
                // A null type and a quality of 0.0f mean the writer's defaults. Setting either
                // switches to explicit compression, and a writer without compression support
                // throws here, which returns false.
                if ((compressionType != null) || (compressionQuality != 0.0f))
                    param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                if (compressionType != null)
                    param.setCompressionType(compressionType);
                if (compressionQuality != 0.0f)
                    param.setCompressionQuality(compressionQuality);

                FileImageOutputStream output = null;
                try
                {
                    output = new FileImageOutputStream(oFile);
                    writer.setOutput(output);
                    writer.write(null, new IIOImage(image, null, null), param);
                }
                finally
                {
                    if (output != null)
                        output.close();
                    writer.dispose();
                }
                return true;
            }
            else
            {
                return false;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
    public static boolean isBMP(String extension)
    {
        return extension.equalsIgnoreCase("bmp");
    }
    /**
     * Returns a size with one side left at -1 so getScaledInstance keeps the aspect ratio. The
     * side with the larger shrink ratio is bounded, and never above its original size. Example:
     * 800x600 into 100x100 gives ratios 8 and 6, so the width becomes 100 and the height follows
     * as 75; 50x40 keeps width 50, with no enlargement.
     */
    private static Dimension fitDimensions(int width, int height, int newWidth, int newHeight)
    {
        int h = -1;
        int w = -1;

        double sX = (double) width  / newWidth;
        double sY = (double) height / newHeight;

        if (sX > sY)
        {
            w = Math.min(width, newWidth);
        }
        else
        {
            h = Math.min(height, newHeight);
        }
        return new Dimension(w,h);
    }
    /**
     * Returns null for an icon with no positive width or with no image; any error is caught and
     * printed.
     */
    public static ImageIcon createThumbnail(ImageIcon preScaledImage, int iconWidth, int iconHeight)
    {
        try
        {
            // No image here...
            if ((preScaledImage.getIconWidth() <= 0) || (preScaledImage.getIconWidth() <= 0))
            {
                return null;
            }
            Image im = preScaledImage.getImage();
            if (im == null)
            {
                return null;
            }
            Dimension scaleDims = fitDimensions(preScaledImage.getIconWidth(),
                                                preScaledImage.getIconHeight(),
                                                iconWidth,
                                                iconHeight);
            Image scaledImage = im.getScaledInstance(scaleDims.width, scaleDims.height, Image.SCALE_SMOOTH);
            return new ImageIcon(scaledImage);
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        return null;
    }
    public static ImageIcon createThumbnail(byte[] imageBuffer, int iconWidth, int iconHeight)
    {
        // Returns null when the buffer does not decode to an icon with an image.
        ImageIcon preScaledImage = new ImageIcon(imageBuffer);
        // No image here
        if ((preScaledImage == null) || (preScaledImage.getImage() == null))
        {
            return null;
        }
        return createThumbnail(new ImageIcon(imageBuffer),iconWidth,iconHeight);
    }
    /**
     * Chooses the loader by extension. A path with no extension gives a null extension, which
     * makes isBMP throw, and the caught error returns null.
     */
    public static ImageIcon createThumbnail(String filePath, int iconWidth, int iconHeight)
    {
        try
        {
            if (isBMP(FileTools.getExtension(filePath)))
            {
                Image image = BMPLoader.loadbitmap(filePath);
                ImageIcon preScaledImage = new ImageIcon(image);

                return createThumbnail(preScaledImage,iconWidth,iconHeight);
            }
            else
            {
                byte[] imageBuffer = FileTools.readFile(filePath);
                return createThumbnail(imageBuffer,iconWidth,iconHeight);
            }
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        return null;
    }
    public static ImageIcon createThumbnail(File imageFile, int iconWidth, int iconHeight)
    {
        return createThumbnail(imageFile.getAbsolutePath(), iconWidth, iconHeight);
    }
}
