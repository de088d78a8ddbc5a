/*
 * Stores named properties as strings in a Hashtable, turning typed values into text on set and
 * parsing them back on get. Registered ObjectListener instances are told after each setter call
 * and after mergeFrom. A bag can be matched against another bag, and written as a count followed
 * by UTF key and value pairs, then read back from that form. destroy drops all listeners and runs
 * only once.
 */
package qnext.external.services.common.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UTFDataFormatException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import qnext.external.services.common.data.interf.ObjectListener;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.serial.HashedKey;
import qnext.external.services.lib.serial.Storable;
import qnext.external.services.lib.serial.TrackingDataInput;


public class PropertyBag implements Iterable, Storable, Serializable, Destroyable {
    /**
     * Keys and values are Strings; the numeric setters store toString forms, which the numeric
     * getters parse back.
     */
    private Hashtable properties = new Hashtable();
    private LinkedList listeners = new LinkedList();
    private int destroyState = 0;
    private static final HashedKey nullListener = null;

    public PropertyBag() {
    }

    public void setString(String name, String value) {
        // A name or value over 256 chars only logs a warning, with both cut to 256 chars; the full
        // value is still stored. A null name or value fails with NullPointerException at length().
        if (name.length() > 256 || value.length() > 256) {
            int nameLen = Math.min(name.length(), 256);
            int valueLen = Math.min(value.length(), 256);
            DebugLog.log("Property string too long: name (first 256 chars) = " + name.substring(0, nameLen) + ", value (first 256 chars) = " + value.substring(0, valueLen), DebugLog.LogLevel.WARNING, true);
        }

        this.properties.put(name, value);
        this.notifyListeners();
    }

    public void setInt(String name, int value) {
        Integer v = new Integer(value);
        this.properties.put(name, v.toString());
        this.notifyListeners();
    }

    public void setLong(String name, long value) {
        Long v = new Long(value);
        this.properties.put(name, v.toString());
        this.notifyListeners();
    }

    public void setFloat(String name, float value) {
        Float v = new Float(value);
        this.properties.put(name, v.toString());
        this.notifyListeners();
    }

    public void setDouble(String name, double value) {
        Double v = new Double(value);
        this.properties.put(name, v.toString());
        this.notifyListeners();
    }

    public void mergeFrom(PropertyBag bag) {
        // Keys in bag overwrite the same keys here, and keys present only here are kept. Listeners
        // are notified once for the whole merge.
        this.properties.putAll(bag.properties);
        this.notifyListeners();
    }

    public void addListener(ObjectListener l) {
        synchronized(this.listeners) {
            this.listeners.add(l);
        }
    }

    public void removeListener(ObjectListener l) {
        if (null != this.listeners) {
            synchronized(this.listeners) {
                this.listeners.remove(l);
            }
        }

    }

    public void notifyListeners() {
        // Listeners are copied under the lock and called outside it. A listener may then add or
        // remove listeners during notification without affecting this pass.
        LinkedList clone = new LinkedList();
        synchronized(this.listeners) {
            clone.addAll(this.listeners);
        }

        Iterator iterator = clone.iterator();

        while(iterator.hasNext()) {
            Object aClone = iterator.next();
            if (aClone instanceof ObjectListener) {
                ((ObjectListener)aClone).onObject(this);
            }
        }

    }

    public String getString(String name) {
        return (String)this.properties.get(name);
    }

    public int getInt(String name, int defaultVal) {
        String value = this.getString(name);
        int ret;
        if (null == value) {
            ret = defaultVal;
        } else {
            // A stored value that is not a decimal int throws NumberFormatException instead of
            // returning the default. Examples are text from setFloat, or from setLong beyond the
            // int range.
            ret = Integer.parseInt(value);
        }

        return ret;
    }

    public int getIntOrZero(String name) {
        return this.getInt(name, 0);
    }

    public long getLong(String name, long defaultVal) {
        String value = this.getString(name);
        long ret;
        if (null == value) {
            ret = defaultVal;
        } else {
            ret = Long.parseLong(value);
        }

        return ret;
    }

    public long getLongOrZero(String name) {
        return this.getLong(name, 0L);
    }

    public float getFloat(String name, float defaultVal) {
        String value = this.getString(name);
        float ret;
        if (null == value) {
            ret = defaultVal;
        } else {
            ret = Float.parseFloat(value);
        }

        return ret;
    }

    public float getFloatOrZero(String name) {
        return this.getFloat(name, 0.0F);
    }

    public double getDouble(String name, double defaultVal) {
        String value = this.getString(name);
        double ret;
        if (null == value) {
            ret = defaultVal;
        } else {
            ret = Double.parseDouble(value);
        }

        return ret;
    }

    public double getDoubleOrZero(String name) {
        return this.getDouble(name, 0.0D);
    }

    public PropertyBag selectProperties(String[] propNames) {
        if (propNames == null || propNames.length == 0) {
            new IllegalArgumentException("Property names could be neither null, nor have a zero length.");
        }

        PropertyBag ret = new PropertyBag();

        // Only names that have a value here are copied. Each copy goes through setString on the
        // new bag, which has no listeners yet.
        for(int i = 0; i < propNames.length; ++i) {
            String propName = propNames[i];
            String propValue = this.getString(propName);
            if (null != propValue) {
                ret.setString(propName, propValue);
            }
        }

        return ret;
    }

    public boolean matches(Object rhs) {
        // Checks that every key of rhs is present here with an equal value. Extra keys here are
        // ignored, and an empty rhs matches. Example: {a=1,b=2} matches {a=1} but not {a=1,c=3},
        // because c has no value here. If rhs is not a PropertyBag, the cast throws
        // ClassCastException.
        boolean ret = true;
        PropertyBag other = (PropertyBag)rhs;
        Enumeration en = other.properties.keys();

        while(true == en.hasMoreElements()) {
            String lProperty = (String)en.nextElement();
            String lValue = this.getString(lProperty);
            String rValue = other.getString(lProperty);
            if (null == rValue) {
                ret = false;
                break;
            }

            if (false == rValue.equals(lValue)) {
                ret = false;
                break;
            }
        }

        return ret;
    }

    public Iterator iterator() {
        return this.properties.entrySet().iterator();
    }

    public void destroy() {
        // The first call moves destroyState from 0 to 1 and falls through to clear the listeners;
        // any later call sees 1 and returns early.
        if (this.destroyState == 0) {
            synchronized(this) {
                if (this.destroyState == 0) {
                    this.destroyState = 1;
                }
            }
        } else if (this.destroyState == 1) {
            return;
        }

        synchronized(this.listeners) {
            this.listeners.clear();
        }
    }

    public void write(DataOutputStream output) throws IOException {
        Hashtable props = this.properties;
        int numberOfKeys = props.size();
        // Format: the key count as a short, then each key and value through writeUTF. Hashtable
        // order is arbitrary, and read does not depend on it.
        output.writeShort(numberOfKeys);
        Enumeration keys = this.properties.keys();

        while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            String value = (String)props.get(key);

            try {
                output.writeUTF(key);
                output.writeUTF(value);
            } catch (UTFDataFormatException e) {
                int keyLen = Math.min(key.length(), 256);
                int valueLen = Math.min(value.length(), 256);
                DebugLog.error("Property too long: key (first 256 chars) = " + key.substring(0, keyLen) + ", value (first 256 chars) = " + value.substring(0, valueLen));
                throw e;
            }
        }

    }

    public void read(TrackingDataInput input) throws IOException {
        // Entries are added to the existing map without clearing it, so reading into a non-empty
        // bag merges, and read keys replace existing ones. No listeners are notified. Strings are
        // interned so that repeated keys share one instance.
        short numberOfKeys = input.readShort();

        for(int i = 0; i < numberOfKeys; ++i) {
            String key = input.readUTF().intern();
            String value = input.readUTF().intern();
            this.properties.put(key, value);
        }

    }

}
