/*
 * Models one buddy-list entry, with its identity fields, presence status, idle and update times, a
 * sorted set of Tag values and children keyed by label, and converts it to and from text. The
 * constructors take port, name and level from a Network or Conference, and they must set type
 * before the jid because setJid encodes the jid with the current type. serialize writes a tagged
 * string that the static parse method reads back into a new Contact. toProperties builds a
 * Properties view by asking getProperty for each key in propertyKeys. All text constants,
 * including tag names, property keys, status names and date patterns, are looked up in stringTable
 * by index.
 */
package com.bravirel.jbuddy;

import com.bravirel.jbuddy.conference.Conference;
import com.bravirel.logging.DateFormatter;
import com.bravirel.messaging.Network;
import com.bravirel.protocol.EndianInputStream;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Represents a contact in the buddy list.
 * Usually this is a buddy or conference room.
 */
public class Contact implements BuddyItem, Comparable, Serializable {

    /**
     * String constants, decoded once when the class loads by passing each literal through
     * scrambleChars and then unscramble. Members below refer to entries only by position, so
     * inserting or reordering an entry changes every lookup. The table must stay declared above
     * dateFormatter, propertyKeys, dateCodec and tagNames, because static initializers run in
     * source order and those fields read from it.
     */
    private static String[] stringTable = {unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars(""))};
    
    /**
     * A date formatter used for the expiry and last update properties.
     */
    private final static DateFormatter dateFormatter = new DateFormatter(stringTable[108]);
    
    /**
     * A list of property keys whose values are collected by toProperties.
     */
    private static String[] propertyKeys = new String[] {
            stringTable[17], 
            unscramble(scrambleChars("")), 
            unscramble(scrambleChars("")), 
            unscramble(scrambleChars("")),
            stringTable[5], 
            stringTable[4], 
            stringTable[7],
            stringTable[8],
            stringTable[12],
            stringTable[2],
            stringTable[0],
            stringTable[16], 
            stringTable[15],
            stringTable[13],
            stringTable[19],
            stringTable[1],
            stringTable[9],
            stringTable[6],
            stringTable[14]
    };
    
    /**
     * The key stays -1 until assigned, and hashCode then falls back to identity; priority defaults
     * to 103, a value serialize omits; type is -1 until parseType or setType sets it.
     */
    private String domain;
    private int key = -1;
    private int port = -1;
    private int priority = 103;
    private boolean flagged = false;
    private int type = -1;
    private String jid;    
    private String nickname;
    private String name;
    private char category;
    private int level = -1;
    private int status = 0;
    private String statusMessage = null;
    private Date idleSince;
    private Date lastUpdate = null;
    /**
     * Stays null until the first tag is added, and removeTag and clearTags set it back to null.
     * When present it is a TreeSet, so tags are kept in their natural order without duplicates.
     */
    private Set tags = null;
    private int attempts = 0;
    private Date expiry = null;
    
    /**
     * Created lazily by addChild as a TreeMap keyed by label, so getChildren returns children
     * sorted by label.
     */
    private Map children;
    private String label;
    
    /**
     * Date format used by serialize and parse; property values use dateFormatter instead, so the
     * two text forms of a date may differ.
     */
    private static DateFormatter dateCodec = new DateFormatter(stringTable[107]);
    
    /**
     * Element names that parse recognises; the first entry is the root element, whose closing
     * marks the input as valid.
     */
    private static final String [] tagNames = new String [] {
            stringTable[60], stringTable[58], stringTable[73], stringTable[66], stringTable[64],
            stringTable[69], stringTable[63], stringTable[56], stringTable[55], stringTable[65],
            stringTable[61], stringTable[67], stringTable[59], stringTable[68], stringTable[70],
            stringTable[72]
    };
    private static final int tagCount = tagNames.length;

    public Contact(Network network, String handle) {
        this(network, handle, null);
    }
    
    public Contact(Network network, String handle, String domain) {
        this(network, handle, domain, 'b');
    }
    
    /**
     * The name joins the network name and protocol name so that parseType can later read the
     * protocol back from the end of the name. The handle serves as both jid and nickname.
     */
    public Contact(Network network, String handle, String domain, char category) {
        this(network.getPort(), network.getName() + "" + network.getProtocolName(),
                domain, handle, handle, category, network.getLevel());
    }

    public Contact(Conference conference, String handle) {
        // The conference name becomes the domain. The jid is then overwritten directly with the
        // conference nickname, so JidCodec.encode is not applied to it, while nickname keeps the
        // handle set by the delegated constructor.
        this((Network)conference.getNetwork(), handle, conference.getName(), 'b');
        this.jid = conference.getNickname(handle);
    }
    
    public Contact(int key, 
            int port, 
            String name, 
            String domain, 
            String jid, 
            String nickname, 
            char category, 
            int level) {
        this.key = key;
        this.port = port;
        // parseType has to run before setJid because setJid encodes with this.type. setNickname
        // has to run after setJid because a null nickname copies the already encoded jid.
        this.parseType(name);
        this.setJid(jid);
        this.setNickname(nickname);
        this.name = name;
        this.domain = domain;
        this.category = category;
        this.level = level;
     }
    
    public Contact(int port, 
            String name, 
            String domain, 
            String jid, 
            String nickname, 
            char category, 
            int level) {
        this(-1, port, name, domain, jid, nickname, category, level);
    }
    
    public Contact(String name, String domain, String jid, String nickname) {
        // No type is parsed here, so the jid is encoded with type -1, and key, port and level keep
        // their defaults.
        this.name = name;
        this.domain = domain;
        this.setJid(jid);
        this.setNickname(nickname);
    }
    
    public Contact(String name, String domain, String jid) {
        this(name, domain, jid, jid);
    }

    /**
     * Used by parse, which fills the fields one setter at a time.
     */
    public Contact() {
    }
    
    /**
     * Asks getProperty for every key in propertyKeys and skips null results, since Properties, a
     * Hashtable, rejects null values. Keys that getProperty does not recognise, and fields that
     * are unset, are therefore simply absent.
     */
    public synchronized Properties toProperties() {
        boolean dryRun = BuddySession.skipRemaining;
        Properties props = new Properties();
        for (int i = 0, ii = propertyKeys.length; i < ii; i++) {
            String key = propertyKeys[i];
            String value = this.getProperty(key);
            if (value != null) props.put(key, value);
            if (dryRun) break;
        }
        return props;
    }
    
    public synchronized String getProperty(String property) {
        if (property.equals(stringTable[17])) {
            return this.joinTags(); 
        } else if (property.startsWith(stringTable[3])) {
            // Strips 11 characters from the prefixed key and compares the remainder with three
            // names that report whether the PRIMARY, SECONDARY or TERTIARY tag is present. A
            // remainder that matches none of them falls through to the comparisons below in its
            // shortened form.
            property = property.substring(11);
            if (property.equals(stringTable[18])) {
                return String.valueOf(this.hasTag(Tag.PRIMARY));
            } else if (property.equals(stringTable[10])) {
                return String.valueOf(this.hasTag(Tag.SECONDARY));
            } else if (property.equals(stringTable[11])) {
                return String.valueOf(this.hasTag(Tag.TERTIARY));
            }
        } 
        // Numeric and boolean fields are turned into text by concatenation, so an unset type reads
        // "-1". Dates are formatted with dateFormatter and give null when unset.
        if (property.equals(stringTable[5])) {
            return this.getStatusMessage();
        } else if (property.equals(stringTable[4])) {
            return this.getDomain();
        } else if (property.equals(stringTable[7])) {    
            return this.getIdleMinutes() + "";
        } else if (property.equals(stringTable[8])) {    
            return this.isFlagged() + "";
        } else if (property.equals(stringTable[12])) {
            return this.getJid();
        } else if (property.equals(stringTable[2])) {
            return this.getNickname();
        } else if (property.equals(stringTable[0])) {
            return this.getName();
        } else if (property.equals(stringTable[16])) {    
            return this.getType() + ""; 
        } else if (property.equals(stringTable[15])) {    
            return this.getTypeName() + "";
        } else if (property.equals(stringTable[13])) {
            Date expiry = this.getExpiry();
            return expiry == null ? null : dateFormatter.format(expiry);
        } else if (property.equals(stringTable[19])) {
            return this.getStatus() + "";
        } else if (property.equals(stringTable[1])) {
            return this.getStatusText();
        } else if (property.equals(stringTable[9])) {
            Date update = this.getLastUpdate();
            return update == null ? null : dateFormatter.format(update);
        } else if (property.equals(stringTable[6])) {
            return this.getAttempts() + "";
        } else if (property.equals(stringTable[14])) {
            return this.getLabel();
        }
        return null;
    }
    
    /**
     * Returns this items tags as an array.
     * @return this items tags as an array.
     */
    public synchronized Tag [] getTagArray() {
        // Returns a new array on each call, so callers can change it without affecting the tag
        // set.
        if (this.tags == null) return new Tag[0];
        else return (Tag [])this.tags.toArray(new Tag[0]);
    }
    
    /**
     * Joins the tags of this item into a string.
     * @return joined tags.
     */
    public synchronized String joinTags() {
        boolean dryRun = BuddySession.skipRemaining;
        // Returns an empty string both when the set was never created and when it is empty.
        // Otherwise the tags are joined in TreeSet order with the separator from stringTable[54].
        if (this.tags == null || this.tags.isEmpty()) return "";
        else {
            StringBuffer buf = new StringBuffer();
            Iterator iterator = this.tags.iterator();
            if (iterator.hasNext()) {
                buf.append(iterator.next());
                while (iterator.hasNext()) {
                    buf.append(stringTable[54]).append(iterator.next());
                    if (dryRun) break;
                }
            }
            return buf.toString();
        }
    }
    
    /**
     * Tests the presense of a tag instance in this item.
     */
    public synchronized boolean hasTag(Tag tag) {
        return this.tags != null && this.tags.contains(tag);
    }
    
    /**
     * Replaces any existing tags with the given ones, reusing the set if it exists. A null array
     * makes Arrays.asList throw NullPointerException.
     */
    public synchronized void setTags(Tag [] tags) {
        if (this.tags == null) {
            this.tags = new java.util.TreeSet();
            if (BuddySession.skipRemaining) this.tags.clear();
        } else this.tags.clear();
        
        this.tags.addAll(java.util.Arrays.asList(tags));
    }
    
    public synchronized void addTag(Tag tag) {
        if (this.tags == null) {
            this.tags = new java.util.TreeSet();
        }
        this.tags.add(tag);
    }
    
    public synchronized void addTags(Tag [] tags) {
        if (this.tags == null) {
            this.tags = new java.util.TreeSet();
        }
        this.tags.addAll(java.util.Arrays.asList(tags));
    }
    
    public synchronized void removeTag(Tag tag) {
        if (this.tags == null) return;
        this.tags.remove(tag);
        // Drops the empty set so that an entry with no tags always has tags == null, just like a
        // newly created one.
        if (this.tags.isEmpty()) this.tags = null;
    }
    
    public synchronized void clearTags() {
        if (tags != null) {
            tags.clear();
            tags = null;
        }
    }

    public synchronized String getLabel() {
        // Never returns null, so an unlabelled contact reads as an empty label.
        return this.label == null ? "" : this.label;
    }
    
    public synchronized void setLabel(String label) {
        this.label = label;
    }
    
    /**
     * Because getLabel never returns null, every child is stored. Children without a label share
     * the empty key, and any child replaces an earlier one with the same label.
     */
    public synchronized void addChild(Contact child) {
        String label = child.getLabel();
        if (label != null) {
            if (this.children == null) this.children = new TreeMap();
            this.children.put(label, child);
        }
    }
    
    public synchronized int childCount() {
        return this.children == null ? 0 : this.children.size();
    }
    
    public synchronized Contact getChild(String label) {
        return this.children == null ? null : (Contact)this.children.get(label);
    }
    
    public synchronized List getChildren() {
        // Returns a copied list of the children, so later addChild or removeChild calls do not
        // change a list already handed out.
        LinkedList kids = new LinkedList();
        if (this.children != null) kids.addAll(this.children.values());
        return kids;
    }
    
    public synchronized void removeChild(String label) {
        if (this.children != null) {
            this.children.remove(label);
        }
    }
    
    /**
     * Clears the presence state only, leaving identity fields, label and children as they are.
     * Expiry ends up null because setExpiry(null) runs after setExpiryMillis(0). The tag set is
     * emptied but not set to null.
     */
    public synchronized void reset() {
        this.setStatus(0);
        this.setStatusMessage(null);
        this.setLastUpdate((Date)null);
        this.setIdleMinutes(0);
        this.setAttempts(0);
        this.setExpiryMillis(0);
        this.setExpiry(null);
        this.setFlagged(false);
        if (this.tags != null) this.tags.clear();
    }
        
    /**
     * Two contacts are equal when their hash codes match, which means either the same assigned key
     * or, for unkeyed contacts, the same identity hash. Passing null throws NullPointerException.
     */
    public boolean equals(Object obj) {
        return (obj.hashCode() == this.hashCode());
    }
    
    public int hashCode() {
        return this.key != -1 ? this.key : super.hashCode();
    }
    
    public int getKey(){
        return this.key;
    }
    
    public int getPort(){
        return this.port;
    }
    
    public synchronized String getName(){
        return this.name;
    }
    
    public synchronized String getDomain(){
        return this.domain;
    }
    
    public synchronized boolean isFlagged() {
    	return this.flagged;
    }
    
    public synchronized void setFlagged(boolean flagged) {
    	this.flagged = flagged;
    }
    
    public synchronized String getJid(){
        return this.jid;
    }
    
    public synchronized String getNickname(){
        return this.nickname;
    }
    
    public int getType() {
        return this.type;
    }
    
    public String getTypeName() {
        return Network.typeName(this.getType());
    }
    
    public static char typeToChar(int type) {
        // Types 1 to 4 map to their own category letters, and every other type, including -1, maps
        // to 'b', the same letter as type 1.
        switch(type) {
        case 1:
            return 'b';
        case 2:
            return 'p';
        case 3:
            return 'd';
        case 4:
            return 'r';
        default:
            return 'b';
        }
    }
    
    public char getCategory(){
        return this.category;
    }
    
    public int getLevel(){
        return this.level;
    }
    
    public synchronized int getStatus(){
        return this.status;
    }
    
    public synchronized int getAttempts() {
        return this.attempts;
    }
    
    /**
     * Measured against the current clock. For example, idleSince 150 seconds ago gives a
     * difference of 150000 ms, and 150000 / 60000 = 2 minutes. An idleSince in the future gives 0.
     */
    public synchronized int getIdleMinutes() {
        if (this.idleSince != null) {
            long diff = (System.currentTimeMillis() - this.idleSince.getTime());
            if (diff > 0) return (int)(diff / 60000);
        }
        return 0;
    }
    
    /**
     * Stores a start time rather than a count, so later getIdleMinutes calls keep growing. The
     * product is computed in int before widening to long, so inputs above 35791 minutes wrap
     * around. Zero or a negative value clears idleSince.
     */
    public synchronized void setIdleMinutes(int idleMinutes) {
        if (idleMinutes > 0) {
            long diff = idleMinutes * 60 * 1000;
            this.idleSince = new Date(System.currentTimeMillis() - diff);
            if (!BuddySession.skipRemaining) return;
        }
        this.idleSince = null;
    }
    
    public synchronized Date getIdleSince() {
        return this.idleSince;
    }
    
    public synchronized void setIdleSince(Date idleSince) {
        this.idleSince = idleSince;
    }

    // the buddy as the gateway listener sees it

    public String case_() {
        return this.getJid();
    }

    public String else_() {
        return this.getNickname();
    }

    public String int__2() {
        return this.getDomain();
    }

    public int b() {
        return this.getStatus();
    }

    public String byte_() {
        return this.getStatusMessage();
    }

    /**
     * Idle minutes at the time of the last update.
     */
    public synchronized int for__2() {
        // Unlike getIdleMinutes, this does not depend on the clock. For example, idle that began
        // 25 minutes before the last update gives 1500000 ms, which is 25 minutes. It is 0 when
        // either time is missing or idle began after the update.
        if (this.idleSince == null || this.lastUpdate == null) return 0;
        long diff = this.lastUpdate.getTime() - this.idleSince.getTime();
        return diff > 0 ? (int)(diff / 60000) : 0;
    }

    public Date try__2() {
        return this.getLastUpdate();
    }

    public boolean if__4() {
        return this.isFlagged();
    }
    
    public synchronized Date getExpiry(){
        return this.expiry;
    }
    
    public synchronized Date getLastUpdate(){
        return this.lastUpdate;
    }
    
    public synchronized String getStatusMessage() {
        return this.statusMessage;
    }
    
    public int getPriority() {
    	return this.priority;
    }
    
    public void setPriority(int priority) {
    	this.priority = priority;
    }
    
    public synchronized void setStatusMessage(String message) {
        this.statusMessage = message;
    }
    
    /**
     * Sets the status and records the current time as the last update.
     */
    public synchronized void updateStatus(int status) {
        // Use this for live status changes. setStatus leaves lastUpdate untouched, which is why
        // reset and parse use setStatus, keeping a restored or cleared time from being overwritten
        // with now.
        this.status = status;
        this.lastUpdate = new Date();
    }
    
    public synchronized void setStatus(int status) {
        this.status = status;
    }
    
    public synchronized void setLastUpdate(Date lastUpdate){
        this.lastUpdate = lastUpdate;
    }
    
    public synchronized void setAttempts(int attempts) {
        this.attempts = attempts;
    }
    
    public synchronized void setExpiryMillis(long expiryMillis) {
        // Zero gives a Date at the epoch rather than null, so callers who want no expiry must use
        // setExpiry(null).
        this.expiry = new Date(expiryMillis);
    }
    
    public synchronized void setExpiry(Date expiry) {
        this.expiry = expiry;
    }
    
    public void setKey(int key) {
        this.key = key;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public synchronized void setName(String name) {
        this.name = name;
    }
    
    public synchronized void setDomain(String domain) {
        this.domain = domain;
    }
    
    public void setType(int type) {
        this.type = type;
    }
    
    /**
     * Derives the type from the protocol part at the end of the name.
     */
    private void parseType(String name) {
        // Takes the text after the last marker as the protocol and maps it with Network.parseType.
        // type stays unchanged when lastIndexOf reports no match.
        int marker = name.lastIndexOf("");
        if (marker < 0) return;
        String protocol = name.substring(marker + 1);
        this.type = Network.parseType(protocol);
    }
    
    public synchronized void setJid(String jid) {
        // The jid is encoded with the type at the time of the call, so changing the type later
        // does not re-encode a jid already stored.
        this.jid = JidCodec.encode(this.type, jid);
    }
    
    /**
     * Sets the nickname, falling back to the jid when it is null.
     */
    public synchronized void setNickname(String nickname) {
        // The fallback copies the jid as it is at this moment, so setJid must come first for the
        // copy to be meaningful.
        if (nickname == null) {
            this.nickname = this.jid;
            if (!BuddySession.skipRemaining) return;
        }
        this.nickname = nickname;
    }
    
    public void setCategory(char category) {
        this.category = category;
    }
    
    public void setLevel(int level) {
        this.level = level;
    }
    
    /**
     * Returns a readable text for the current status.
     */
    public synchronized String getStatusText() {
        // Status 13 returns the raw message, which may be null. Status 2 prefers the message but
        // uses the status name when the message is null or blank. Every other status uses
        // statusName.
        if (this.status == 13) return this.statusMessage;
        else if (this.status == 2) {
            String statusMessage = this.getStatusMessage();
            if (statusMessage == null || statusMessage.trim().length() == 0) {
                return statusName(this.status);
            } else return statusMessage;
        } else return statusName(this.status);
    }
    
    /**
     * Statuses 0 to 18 each have their own table entry, and any other value, including negatives,
     * gets the default entry.
     */
    public static String statusName(int status) {
    	String name = null;
        switch(status) {
        case 0:
        	name = stringTable[48];
        	break;
        case 1:
        	name = stringTable[45];
        	break;
        case 2:
        	name = stringTable[44];
        	break;
        case 3:
        	name = stringTable[49];
        	break;
        case 4:
        	name = stringTable[39];
        	break;
        case 5:
        	name = stringTable[53];
        	break;
        case 6:
        	name = stringTable[43];
        	break;
        case 7:
        	name = stringTable[47];
        	break;
        case 8:
        	name = stringTable[42];
        	break;
        case 9:
        	name = stringTable[38];
        	break;
        case 10:
        	name = stringTable[37];
        	break;
        case 11:
        	name = stringTable[51];
        	break;
        case 12:
        	name = stringTable[40];
        	break;
        case 13:
        	name = stringTable[35];
        	break;
        case 14:
        	name = stringTable[34];
        	break;
        case 15:
        	name = stringTable[50];
        	break;
        case 16:
        	name = stringTable[46];
        	break;
        case 17:
        	name = stringTable[41];
        	break;
        case 18:
            name = stringTable[36];
            break;
        default:
        	name = stringTable[52];
        }
        
        return name;
    }
    
    /**
     * The idle and status parts are computed at call time, while expiry is printed through
     * Date.toString rather than through either formatter.
     */
    public synchronized String toString() {
        boolean dryRun = BuddySession.skipRemaining;
        String str = 
            stringTable[26] + this.jid + 
            stringTable[24] + this.key + 
            stringTable[30] + this.port +
            stringTable[23] + this.name +
            stringTable[20] + this.category + 
            stringTable[22] + this.priority + 
            stringTable[28] + this.getStatusText() + 
            stringTable[29] + this.domain + 
            stringTable[31] + this.nickname + 
            stringTable[27] + this.isFlagged() + 
            stringTable[21] + this.attempts +
            stringTable[25] + this.getIdleMinutes() + 
            stringTable[32] + this.expiry +
            stringTable[33] + this.joinTags() + 
            "";
        if (EndianInputStream.counter != 0) BuddySession.skipRemaining = !dryRun;
        return str;
    }
    
    /**
     * Orders by type name, then by nickname (or jid), then for rooms by label.
     */
    public int compareTo(Object obj) {
        if (obj instanceof Contact) {
            Contact other = (Contact)obj;
            
            // For example, two contacts of the same type name with nicknames "bob" and "Alice"
            // compare by "bob".compareToIgnoreCase("Alice"), which is positive, so Alice sorts
            // first. A null nickname is replaced by the jid, and if both are null this throws
            // NullPointerException.
            int comp = this.getTypeName().compareTo(other.getTypeName());
        
            if (comp == 0) {
                String myNick = this.getNickname();
                if (myNick == null) myNick = this.getJid();
                String otherNick = other.getNickname();
                if (otherNick == null) otherNick = other.getJid();
                
                comp = myNick.compareToIgnoreCase(otherNick);
                
                // Only contacts of type 50 are further ordered by label, so two other contacts
                // with equal type name and nickname compare as 0 even when their keys differ.
                if (comp == 0 && this.type == 50) {
                    comp = this.getLabel().compareToIgnoreCase(other.getLabel());
                }
            } 
            
            return comp;
        } else return -1;
    }
    
    /**
     * Parses a contact from the tagged form written by serialize.
     * Returns null for empty input or when the root tag or the jid is missing.
     */
    public static BuddyItem parse(String input) 
        throws IllegalArgumentException {
        boolean dryRun = BuddySession.skipRemaining;
        // Null or empty input returns null before any parsing starts.
        if (input == null || input.length() == 0) return null;
        java.util.Stack tagStack = new java.util.Stack();
        int current = 0;
        StringBuffer text = new StringBuffer();
        StringBuffer textBuf = new StringBuffer();
        // The tokenizer returns its delimiters as tokens, so tag markers arrive as separate
        // tokens. current holds the parser state: 0 is collecting text, 1 has just seen a tag
        // start, and 2 is inside a recognised tag waiting for its end.
        StringTokenizer strtok = new StringTokenizer(input, stringTable[57], true);
        String token;
        boolean opTag = false, clsTag = false;
        boolean rootTag = false;
        Contact item = new Contact();
        while (strtok.hasMoreTokens()) {
        	token = strtok.nextToken();
        	tokenDone: {
        	inTag: {
        	switch(current) {
	        case 0:
	            if (token.equals("")) {
	                current = 1;
	                textBuf = new StringBuffer("");
	                if (!dryRun) break tokenDone;
	            }
	            text.append(token);
	            if (dryRun) break;
	            break tokenDone;
	        case 1:
	            break;
	        case 2:
	            break inTag;
	        default:
	            break tokenDone;
        	}
	        // after a tag start: decide whether the token opens or closes a known tag
	        opTag = clsTag = false;
	        // Checks the token against every known name in both its opening and closing form,
	        // stopping as soon as an opening match is found.
	        for (int i = 0; i < tagCount && opTag == false; i++) {
	            matchTag: {
	                if (token.equalsIgnoreCase(tagNames[i])) {
	                    opTag = true;
	                    if (!dryRun) break matchTag;
	                }
	                if (token.equalsIgnoreCase("" + tagNames[i])) {
	                    clsTag = true;
	                }
	            }
	            if (dryRun) break;
	        }
	        // An opening tag is pushed on tagStack. Its value is then collected as text until the
	        // matching closing tag.
	        if (opTag) {
	            current = 2;
	            tagStack.push(token);
	            textBuf.append(token);
	            if (!dryRun) break tokenDone;
	        }
	        // A closing tag pops the most recently opened tag and applies the collected text to
	        // that tag's field, whatever the closing name was. If the stack is empty, nothing is
	        // applied.
	        if (clsTag) {
	            current = 2;
	            tagValue: {
	                if (!tagStack.empty()) {
	                    String lastTag = (String)tagStack.pop();
	                    try {
	                        if (lastTag.equalsIgnoreCase(stringTable[60])) {
	                            rootTag = true;
	                            if (!dryRun) break tagValue;
	                        }
	                        if (lastTag.equalsIgnoreCase(stringTable[58])) {
	                            String data = text.toString();
	                            if (data.length() > 0) {
	                                item.setName(data);
	                            }
	                            if (!dryRun) break tagValue;
	                        }
	                        if (lastTag.equalsIgnoreCase(stringTable[73])) {
	                            String data = text.toString();
	                            if (data.length() > 0) item.setJid(data);
	                            if (!dryRun) break tagValue;
	                        }
	                        if (lastTag.equalsIgnoreCase(stringTable[66])) {
	                            String data = text.toString();
	                            if (data.length() > 0) item.setNickname(data);
	                            if (!dryRun) break tagValue;
	                        }
	                        if (lastTag.equalsIgnoreCase(stringTable[64])) {
	                            String data = text.toString();
	                            if (data.length() > 0) item.setDomain(data);
	                            if (!dryRun) break tagValue;
	                        }
	                        if (lastTag.equalsIgnoreCase(stringTable[69])) {
	                            String data = text.toString();
	                            if (data.length() > 0) {
	                                item.setCategory(data.charAt(0));
	                            }
	                            if (!dryRun) break tagValue;
	                        }
	                        if (lastTag.equalsIgnoreCase(stringTable[63])) {
	                            // The level tag sets both level and type to the same number.
	                            // Non-numeric text makes parseInt throw, and that is caught below.
	                            int level = Integer.parseInt(text.toString());
	                            item.setLevel(level);
	                            item.setType(level);
	                            if (!dryRun) break tagValue;
	                        }
	                        if (lastTag.equalsIgnoreCase(stringTable[56])) {
	                            item.setStatus(Integer.parseInt(text.toString()));
	                            if (!dryRun) break tagValue;
	                        }
	                        if (lastTag.equalsIgnoreCase(stringTable[55])) {
	                            item.setPriority(Integer.parseInt(text.toString()));
	                            if (!dryRun) break tagValue;
	                        }
	                        if (lastTag.equalsIgnoreCase(stringTable[65])) {
	                            // Dates are read with dateCodec, the same format serialize writes,
	                            // so the round trip keeps the timestamps.
	                            item.setLastUpdate(dateCodec.parse(text.toString()));
	                            if (!dryRun) break tagValue;
	                        }
	                        if (lastTag.equalsIgnoreCase(stringTable[61])) {
	                            item.setExpiry(dateCodec.parse(text.toString()));
	                            if (!dryRun) break tagValue;
	                        }
	                        if (lastTag.equalsIgnoreCase(stringTable[67])) {
	                            // serialize writes minutes measured at write time, and
	                            // setIdleMinutes counts them back from the moment of parsing, so
	                            // the stored idle start moves by however long passed in between.
	                            item.setIdleMinutes(Integer.parseInt(text.toString()));
	                            if (!dryRun) break tagValue;
	                        }
	                        if (lastTag.equalsIgnoreCase(stringTable[59])) {
	                            item.setAttempts(Integer.parseInt(text.toString()));
	                            if (!dryRun) break tagValue;
	                        }
	                        if (lastTag.equalsIgnoreCase(stringTable[68])) {
	                            String data = text.toString();
	                            if (data.length() > 0) {
	                                item.setStatusMessage(data);
	                            }
	                            if (!dryRun) break tagValue;
	                        }
	                        
	                        if (lastTag.equalsIgnoreCase(stringTable[70])) {
	                            StringTokenizer buffer = 
	                                new StringTokenizer(text.toString(), "");
	                            while(buffer.hasMoreTokens()) {
	                                String value = buffer.nextToken();
	                                // Each piece is trimmed and looked up with Tag.fromString, and
	                                // names that give null are skipped rather than rejected.
	                                Tag tag = Tag.fromString(value.trim());
	                                if (tag != null) item.addTag(tag); 
	                                if (dryRun) break;
	                            }
	                            if (!dryRun) break tagValue;
	                        }
	                        if (lastTag.equalsIgnoreCase(stringTable[72])) {
	                            item.setFlagged(Boolean.valueOf(text.toString()).booleanValue());
	                        }
	                    } catch(Exception ex) {
	                        ex.printStackTrace();
	                        System.out.println(stringTable[62] + input);
	                    }
	                }
	            }
	            // Text is cleared only after a closing tag has been handled.
	            text = new StringBuffer();
	            if (!dryRun) break tokenDone;
	        }
	        // The token after a tag start was not a known name, so the buffered start marker and
	        // the token are returned to the text as ordinary content.
	        current = 0;
	        text.append(textBuf.toString());
	        text.append(token);
	        if (!dryRun) break tokenDone;
        	}
	        // inside a tag: wait for its end
	        if (token.equals("")) {
	            // Reaching the tag end returns the parser to collecting the tag's value.
	            current = 0;
	            if (!dryRun) break tokenDone;
	        }
	        // Any other token inside a tag undoes the push made when the tag opened, and the token
	        // is kept as text.
	        tagStack.pop();
	        current = 0;
	        text.append(textBuf.toString());
	        text.append(token);
        	}
        	if (dryRun) break;
        }
        // The result is accepted only if the root element was closed and a jid was set. Otherwise
        // null is returned, even if other fields were filled.
        if (!rootTag || item.getJid() == null) {
            item = null;
            System.out.println(stringTable[71]);
        }
        return item;
    }
    
    /**
     * Serializes this contact into the tagged form read by parse.
     */
    public final synchronized String serialize() {
        boolean dryRun = BuddySession.skipRemaining;
        // Name, jid, domain, category, level and status are always written. The remaining fields
        // are written only when they differ from their defaults, and parse then leaves those
        // defaults in place.
        StringBuffer xml = new StringBuffer(stringTable[86]);
        xml.append(stringTable[83]).append(this.getName());
        xml.append(stringTable[80]).append(stringTable[94]); 
        xml.append(this.getJid());
        xml.append(stringTable[81]); 
        String nick = this.getNickname();
        // A null or blank nickname is left out, so the parsed copy has a null nickname and
        // compareTo falls back to its jid.
        if (nick != null && nick.trim().length() > 0) {
        	xml.append(stringTable[105]).append(nick);
        	xml.append(stringTable[75]); 
        }
        xml.append(stringTable[82]).append(this.getDomain());
        xml.append(stringTable[89]).append(stringTable[90]).append(this.getCategory());    
        xml.append(stringTable[79]).append(stringTable[77]);
        xml.append(this.getLevel());
        xml.append(stringTable[85]).append(stringTable[74]); 
        xml.append(this.getStatus());
        xml.append(stringTable[93]); 
        if (this.isFlagged()) {
        	xml.append(stringTable[88]).append(stringTable[106]).append(stringTable[98]); 
        }
        // The priority is written only when it differs from the field's default of 103.
        if (this.getPriority() != 103) {
            xml.append(stringTable[84]).append(this.getPriority()); 
            xml.append(stringTable[91]); 
        }
        if (this.getLastUpdate() != null) {
        	xml.append(stringTable[95]).append(dateCodec.format(this.getLastUpdate()));
        	xml.append(stringTable[102]); 
        }
        if (this.getExpiry() != null) {
        	xml.append(stringTable[92]).append(dateCodec.format(this.getExpiry())); 
            xml.append(stringTable[87]); 
        }
        // The idle time is written as minutes relative to the current clock, not as the idle start
        // time.
        if (this.getIdleMinutes() > 0) {
        	xml.append(stringTable[96]).append(this.getIdleMinutes());
            xml.append(stringTable[101]); 
        }
        if (this.getAttempts() > 0) {
        	xml.append(stringTable[104]).append(this.getAttempts());
            xml.append(stringTable[100]); 
        }
        String statusMessage = this.getStatusMessage();
        if (statusMessage != null && statusMessage.trim().length() > 0) {
        	xml.append(stringTable[97]).append(statusMessage);
            xml.append(stringTable[76]); 
        }
        // Tags are written in TreeSet order using Tag.value, separated by commas. Field values are
        // appended as they are.
        if (this.tags != null && !this.tags.isEmpty()) {
        	xml.append(stringTable[99]); 
            Iterator iterator = this.tags.iterator();
            if (iterator.hasNext()) {
                xml.append(((Tag)iterator.next()).value());
                while (iterator.hasNext()) {
                    xml.append(',').append(((Tag)iterator.next()).value());
                    if (dryRun) {
                        EndianInputStream.counter++;
                        break;
                    }
                }
            }
            xml.append(stringTable[103]); 
        }
        xml.append(stringTable[78]);
        return xml.toString();
    }

    /**
     * First decoding step for a string constant; only a single character is changed.
     */
    private static char [] scrambleChars(String str) {
        // The same array is returned rather than a copy, so unscramble rewrites these characters
        // in place.
        char[] input = str.toCharArray();
        int length;
        do {
            length = input.length;
            if (length >= 2) return input;
        } while (length == 0);
        input[0] ^= 0x78;
        return input;
    }

    /**
     * Decodes a string constant by xoring each character with a five byte key.
     */
    private static String unscramble(char [] cryptic) {
    	char [] data = cryptic;
        int i = 0;
        do {
        	// The key cycles with the index through i % 5, so index 7 uses the same key value as
        	// index 2. Because XOR undoes itself, applying the same key twice restores the input.
        	data[i] ^= (i % 5 == 0 ? 0x03 : i % 5 == 1 ? 0x23 : i % 5 == 2 ? 0x14 : i % 5 == 3 ? 0x74 : 0x78);
        	i++;
        } while (i < data.length);
        // The decoded text is interned, so equal constants share one String instance.
        return new String(data).intern();
    }
}
