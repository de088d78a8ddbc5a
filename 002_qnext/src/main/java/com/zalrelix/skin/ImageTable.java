package com.zalrelix.skin;

import com.zalrelix.utility.DigestTool;

import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * This class stores all the images available to a skin.
 * As images are added to the image table, they are given
 * a name and a hash value which is calculated by 
 * DigestTool.getHashValue() with Alg = "MD5".  
 * This hash value is used by the table and the skin 
 * to determine if a new data array should be converted 
 * into a new icon.  
 */
public class ImageTable {

        private Hashtable entriesByHash = new Hashtable();   //Entries keyed by the MD5 hash of their data
        private Hashtable entriesByName = new Hashtable();   //Names that map to the entries


        /**
         * This method adds an entry to the table.
         *
         * @param name      The name to associate with the data to be added
         * @param data      The data to add to the table
         * @return  The table entry with the stored data
         */
        protected ImageTableEntry addEntry(String name, byte[] data) {
                // Entries are shared by content hash, so identical data added under different
                // names maps to one entry.
                String hashValue = DigestTool.getHashValue("MD5", data);
                ImageTableEntry entry = (ImageTableEntry)entriesByHash.get(hashValue);
                // The first add decides the entry's form. A named add stores the raw data and
                // builds the icon lazily. An unnamed add builds the icon now and keeps no data, so
                // getDataByName returns null for that entry even if it is named later.
                if (entry == null) {
                        if (name == null) {
                                entry = new ImageTableEntry(null, new ImageIcon(data));
                        } else {
                                entry = new ImageTableEntry(data, null);
                        }
                        entriesByHash.put(hashValue, entry);
                }
                if (name != null) {
                        // A name is rebound to whichever entry its latest data hashes to.
                        entriesByName.put(name, entry);
                }
                return entry;
        }


        /**
         * Returns the entry with the given name.
         *
         * @param name      Attempts to find the object associated with this name.
         * @param suppressMessage   If set to true, a message will not be printed if the image is not found.
         * @return  The entry associated with name, or null if the name does not have a corresponding entry.
         */
        private ImageTableEntry findEntry(String name, boolean suppressMessage) {
                ImageTableEntry result = null;
                if (name != null) {
                        ImageTableEntry entry = (ImageTableEntry)entriesByName.get(name);
                        if (entry != null) {
                                result = entry;
                        }
                }
                if (result == null && !suppressMessage) {
                        // A null name always ends up here, and is printed unless suppressed.
                        System.err.println("Image not found in global image table: " + name);
                }
                return result;
        }

        /**
         * Returns the image icon associated with <code>data</code>.  The image will be added to the table if
         * necessary.     
         *
         * @param data      The data for which an icon should be found or constructed.
         * @return  The icon associated with <code>data</code>
         */
        protected ImageIcon getIconForData(byte[] data) {
                // Passing a null name registers the data by hash only, so no name lookup can find
                // it.
                ImageTableEntry entry = addEntry(null, data);
                return entry.getIcon();
        }


        /**
         * Returns the image icon associated with <code>name</code>.
         *
         * @param name      The name of the data for which the icon is being requested.
         * @param suppressMessage   If true, a message will not be printed if the name is not associated with an object in this image table.
         * @return  The icon associated with <code>name</code> or null if the name is not found.
         */
        protected ImageIcon getIconByName(String name, boolean suppressMessage) {
                ImageTableEntry entry = findEntry(name, suppressMessage);
                return entry == null ? null : entry.getIcon();
        }


        /**
         * Returns the data associated with <code>name</code>.
         * 
         * 
         * @param name      The data associated with this name will be returned.
         * @return  The data with the specified name or null if not found.
         */
        protected byte[] getDataByName(String name) {
                ImageTableEntry entry = findEntry(name, false);
                return entry == null ? null : entry.getData();
        }
}
