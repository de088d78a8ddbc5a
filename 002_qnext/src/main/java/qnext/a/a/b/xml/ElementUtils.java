/*
 * Converts the protocol transfer objects for users, user values, jars, URLs, proxies and search
 * items to and from DOM elements. Each static read or write method looks up a shared mapper with
 * mapperFor and hands the work to it. EntityMapper holds the list logic: a list element named by
 * listTag wraps one element per item, named by itemTag. Each subclass supplies the tag and
 * attribute names, a fresh object, and the field-by-field copy. User mapping nests a proxy list
 * inside each user element by calling back into readProxies and writeProxies, so the two mappers
 * depend on each other through these outer methods.
 */
package qnext.a.a.b.xml;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import qnext.core.protocol.message.to.JarTo;
import qnext.core.protocol.message.to.ProxyTo;
import qnext.core.protocol.message.to.SearchItemTo;
import qnext.core.protocol.message.to.UrlTo;
import qnext.core.protocol.message.to.UserTo;
import qnext.core.protocol.message.to.UserValueTo;

/**
 * Final and package-private, so the static read and write methods below are its only entry points,
 * and each is a one-line delegation to the mapper that mapperFor returns.
 */
final class ElementUtils {

	/**
	 * One mapper instance per transfer type is shared by every call; the mappers keep no per-call
	 * fields, only constant tag and attribute names, so no state carries over from one call to the
	 * next.
	 */
	private static EntityMapper userMapper = new UserMapper();
	private static EntityMapper userValueMapper = new UserValueMapper();
	private static EntityMapper jarMapper = new JarMapper();
	private static EntityMapper urlMapper = new UrlMapper();
	private static EntityMapper proxyMapper = new ProxyMapper();
	private static EntityMapper searchItemMapper = new SearchItemMapper();
	
	/**
	 * Compares the Class object by identity, so only the exact class matches and a subclass of
	 * UserTo would not. Any other class yields null, and the delegating call would then throw a
	 * NullPointerException; every caller in this class passes one of the six literal class
	 * constants.
	 */
	private static EntityMapper mapperFor(Class type) {
		EntityMapper mapper = null;
		if (type == UserTo.class) {
			mapper = userMapper;
		} else if (type == UserValueTo.class) {
			mapper = userValueMapper;
		} else if (type == JarTo.class) {
			mapper = jarMapper;
		} else if (type == UrlTo.class) {
			mapper = urlMapper;
		} else if (type == ProxyTo.class) {
			mapper = proxyMapper;
		} else if (type == SearchItemTo.class) {
			mapper = searchItemMapper;
		}
		return mapper;
	}
	
	/**
	 * Returns a LinkedList of UserTo when exactly one USERS element lies anywhere below users, and
	 * null when there are none or several; an empty USERS element gives an empty list.
	 */
	static Collection readUsers(Element users) throws XmlReadException {
		return mapperFor(UserTo.class).readList(users);
	}

	/**
	 * getElementsByTagName searches only descendants, so user must be the parent of the USER
	 * element, the same element writeUser appends to. With several USER descendants the first in
	 * document order is returned; with none the result is null.
	 */
	static UserTo readUser(Element user) throws XmlReadException {
		return (UserTo)mapperFor(UserTo.class).readItem(user);
	}
	
	/**
	 * A null collection writes nothing at all, while an empty one still appends an empty USERS
	 * child.
	 */
	static void writeUsers(Element users, Collection userList) throws XmlWriteException {
		mapperFor(UserTo.class).writeList(users, userList);
	}
	
	/**
	 * Appends one USER child under user, proxies included; a null to appends nothing.
	 */
	static void writeUser(Element user, UserTo to) throws XmlWriteException {
		mapperFor(UserTo.class).writeEntry(user, to);
	}

	/**
	 * Same contract as readUsers, giving UserValueTo items taken from USER_VALUE elements inside a
	 * single USER_VALUES element.
	 */
	static Collection readUserValues(Element values) throws XmlReadException {
		return mapperFor(UserValueTo.class).readList(values);
	}
	
	/**
	 * A null collection adds no USER_VALUES element; an empty one adds an empty one.
	 */
	static void writeUserValues(Element values, Collection userValues) throws XmlWriteException {
		mapperFor(UserValueTo.class).writeList(values, userValues);
	}

	/**
	 * Null unless exactly one JARS element is found below jars.
	 */
	static Collection readJars(Element jars) throws XmlReadException {
		return mapperFor(JarTo.class).readList(jars);
	}
	
	static void writeJars(Element jars, Collection jarList) throws XmlWriteException {
		mapperFor(JarTo.class).writeList(jars, jarList);
	}

	/**
	 * Null unless exactly one URLS element is found below urls.
	 */
	static Collection readUrls(Element urls) throws XmlReadException {
		return mapperFor(UrlTo.class).readList(urls);
	}
	
	static void writeUrls(Element urls, Collection urlList) throws XmlWriteException {
		mapperFor(UrlTo.class).writeList(urls, urlList);
	}

	/**
	 * Also called from UserMapper.readFields with a user's own element, so each user's proxy list
	 * comes only from the PROXIES element nested under that user.
	 */
	static Collection readProxies(Element proxies) throws XmlReadException {
		return mapperFor(ProxyTo.class).readList(proxies);
	}
	
	/**
	 * Also called from UserMapper.writeFields, which nests a PROXIES element inside each USER
	 * element; a null proxy collection adds none.
	 */
	static void writeProxies(Element proxies, Collection proxyList) throws XmlWriteException {
		mapperFor(ProxyTo.class).writeList(proxies, proxyList);
	}

	/**
	 * Null unless exactly one SEARCH_ITEMS element is found below searchItems.
	 */
	static Collection readSearchItems(Element searchItems) throws XmlReadException {
		return mapperFor(SearchItemTo.class).readList(searchItems);
	}
	
	static void writeSearchItems(Element searchItems, Collection itemList) throws XmlWriteException {
		mapperFor(SearchItemTo.class).writeList(searchItems, itemList);
	}
	
	/**
	 * Builds the list format on five hooks. readList and readItem call newItem and readItemFields
	 * for each matching element, and writeList and writeEntry append elements and call
	 * writeItemFields.
	 */
	private static abstract class EntityMapper {
		
		/**
		 * Name of the wrapper element that holds the item elements.
		 */
		abstract String listTag();
		
		/**
		 * Name of each item element, searched for at any depth below the wrapper when reading.
		 */
		abstract String itemTag();
		
		/**
		 * Must return a new, empty object on each call, because readItems fills it and stores it
		 * in the result.
		 */
		abstract Object newItem();
		
		/**
		 * Receives an object made by the same mapper's newItem and casts it to that mapper's own
		 * type.
		 */
		abstract void readItemFields(Element element, Object object) throws XmlReadException;
		
		/**
		 * Receives the caller's object for one item, which must be of the type this mapper casts
		 * to.
		 */
		abstract void writeItemFields(Element element, Object object) throws XmlWriteException;
		
		// Reads every item element into the container (if any) and returns the first one read.
		private Object readItems(Element items, Collection container) throws XmlReadException {
			Object entry = null;
			
			// Matches by tag name at any depth below items, in document order, so an item element
			// nested inside another item with the same tag would be read as well.
			NodeList elements = items.getElementsByTagName(itemTag());
			for (int count = 0; count < elements.getLength(); count++) {
				// The cast holds because getElementsByTagName returns only Element nodes.
				Element element = (Element) elements.item(count);
				
				Object item = newItem();
				// A read exception propagates at once, so the container may already hold the items
				// read before the failing one.
				readItemFields(element, item);
				
				// readItem passes no container; every match is still parsed, but only the first is
				// kept.
				if (null != container) {
					container.add(item);
				}
				
				// Only the first item read is kept as entry; the others reach the caller only
				// through the container.
				if (null == entry) {
					entry = item;
				}
			}
			
			return entry;
		}
		
		/**
		 * Requires exactly one listTag element below list. For example, two USERS elements, or
		 * none, give null rather than a merged or empty list, so callers must tell null apart from
		 * an empty list.
		 */
		Collection readList(Element list) throws XmlReadException {
			Collection entries = null;
			
			NodeList elements = list.getElementsByTagName(listTag());
			if (elements.getLength() == 1) {
				entries = new LinkedList();
				readItems((Element)elements.item(0), entries);
			}
			
			return entries;
		}

		/**
		 * With no container, only the first matching item element below items is returned, or null
		 * if there is none.
		 */
		Object readItem(Element items) throws XmlReadException {
			return readItems(items, null);
		}
		
		/**
		 * A null list is skipped entirely; otherwise one listTag child is appended, even when the
		 * list is empty.
		 */
		void writeList(Element element, Collection list) throws XmlWriteException {
			if (null != list) {
				// Reassigning the parameter puts the items under the new list element instead of
				// beside it.
				element = XmlUtils.appendChildElement(element, listTag());
				
				for (Iterator iter = list.iterator(); iter.hasNext(); ) {
					Object item = iter.next();
					
					// writeEntry skips null entries, so a list [a, null, b] writes two item
					// elements.
					writeEntry(element, item);
				}
			}
		}
		
		/**
		 * Appends one itemTag child to list and copies the entry's fields onto it; an entry of
		 * another type fails the cast in writeItemFields with a ClassCastException.
		 */
		void writeEntry(Element list, Object entry) throws XmlWriteException {
			if (null != entry) {
				Element element = XmlUtils.appendChildElement(list, itemTag());
				
				writeItemFields(element, entry);
			}
		}
	}

	/**
	 * Copies a UserTo onto the attributes of a USER element and nests the user's proxies inside it
	 * as a PROXIES list.
	 */
	private static class UserMapper extends EntityMapper {
		
		/**
		 * These names are the XML attribute names. readFields and writeFields pair each one with
		 * the same property, so renaming a constant changes both directions and stops older
		 * documents from matching.
		 */
		private static final String LIST_TAG				= "USERS";
		private static final String ITEM_TAG				= "USER";
		private static final String USER_ID_ATTR			= "USER_ID";
		private static final String USER_NAME_ATTR			= "USER_NAME";
		private static final String SESSION_ID_ATTR			= "SESSION_ID";
		private static final String CONNECT_LEVEL_IN_ATTR	= "CONNECT_LEVEL_IN";
		private static final String CONNECT_LEVEL_OUT_ATTR	= "CONNECT_LEVEL_OUT";
		private static final String DETECTED_IP_ATTR		= "DETECTED_IP";
		private static final String REPORTED_IP_ATTR		= "REPORTED_IP";
		private static final String PORT_ATTR				= "PORT";
		private static final String PASSWORD_ATTR			= "PASSWORD";
		private static final String FIRST_NAME_ATTR			= "FIRST_NAME";
		private static final String LAST_NAME_ATTR			= "LAST_NAME";
		private static final String MIDDLE_NAME_ATTR		= "MIDDLE_NAME";
		private static final String EMAIL_ATTR				= "EMAIL";
		private static final String COUNTRY_ATTR			= "COUNTRY";
		private static final String CITY_ATTR				= "CITY";
		private static final String PROVINCE_ATTR			= "PROVINCE";
		private static final String ADDRESS_ATTR			= "ADDRESS";
		private static final String POSTAL_CODE_ATTR		= "POSTAL_CODE";
		private static final String HOME_PHONE_ATTR			= "HOME_PHONE";
		private static final String CELL_PHONE_ATTR			= "CELL_PHONE";
		private static final String BUSINESS_PHONE_ATTR		= "BUSINESS_PHONE";
		private static final String FAX_NUMBE_ATTR			= "FAX_NUMBE";
		private static final String EMAIL_SHARED_ATTR		= "EMAIL_SHARED";
		private static final String MALE_ATTR				= "MALE";
		private static final String BIRTHDATE_ATTR			= "BIRTHDATE";
		
		@Override
		String listTag() {
			return LIST_TAG;
		}
		
		@Override
		String itemTag() {
			return ITEM_TAG;
		}
		
		/**
		 * Gives newItem a typed factory; each call makes a fresh UserTo.
		 */
		UserTo newUser() {
			return new UserTo();
		}
		
		@Override
		Object newItem() {
			return newUser();
		}
		
		/**
		 * Sets each property from the same attribute that writeFields uses for it, line for line,
		 * so the two methods must be kept in step when a field is added.
		 */
		void readFields(Element element, UserTo user) throws XmlReadException {
			NamedNodeMap attributes = element.getAttributes();
			// The integer, boolean and date attributes go through the typed XmlUtils readers,
			// which match the typed setters used in writeFields.
			user.setUserId(XmlUtils.getIntegerAttribute(attributes, USER_ID_ATTR));
			user.setLogin(XmlUtils.getAttributeValue(attributes, USER_NAME_ATTR));
			user.setGroupId(XmlUtils.getIntegerAttribute(attributes, SESSION_ID_ATTR));
			user.setFirstName(XmlUtils.getAttributeValue(attributes, CONNECT_LEVEL_IN_ATTR));
			user.setLastName(XmlUtils.getAttributeValue(attributes, CONNECT_LEVEL_OUT_ATTR));
			user.setPhone(XmlUtils.getAttributeValue(attributes, DETECTED_IP_ATTR));
			user.setEmail(XmlUtils.getAttributeValue(attributes, REPORTED_IP_ATTR));
			user.setRoleId(XmlUtils.getIntegerAttribute(attributes, PORT_ATTR));
			user.setDepartment(XmlUtils.getAttributeValue(attributes, PASSWORD_ATTR));
			user.setTitle(XmlUtils.getAttributeValue(attributes, FIRST_NAME_ATTR));
			user.setMobile(XmlUtils.getAttributeValue(attributes, LAST_NAME_ATTR));
			user.setFax(XmlUtils.getAttributeValue(attributes, MIDDLE_NAME_ATTR));
			user.setAddress(XmlUtils.getAttributeValue(attributes, EMAIL_ATTR));
			user.setCity(XmlUtils.getAttributeValue(attributes, COUNTRY_ATTR));
			user.setZip(XmlUtils.getAttributeValue(attributes, CITY_ATTR));
			user.setCountry(XmlUtils.getAttributeValue(attributes, PROVINCE_ATTR));
			user.setLocale(XmlUtils.getAttributeValue(attributes, ADDRESS_ATTR));
			user.setTimezone(XmlUtils.getAttributeValue(attributes, POSTAL_CODE_ATTR));
			user.setStatus(XmlUtils.getAttributeValue(attributes, HOME_PHONE_ATTR));
			user.setPassword(XmlUtils.getAttributeValue(attributes, CELL_PHONE_ATTR));
			user.setToken(XmlUtils.getAttributeValue(attributes, BUSINESS_PHONE_ATTR));
			user.setNickname(XmlUtils.getAttributeValue(attributes, FAX_NUMBE_ATTR));
			user.setActive(XmlUtils.getBooleanAttribute(attributes, EMAIL_SHARED_ATTR));
			user.setLocked(XmlUtils.getBooleanAttribute(attributes, MALE_ATTR));
			user.setCreatedDate(XmlUtils.getDateAttribute(attributes, BIRTHDATE_ATTR));		
			
			// Reads the nested proxy list through the outer static readProxies; a user with no
			// PROXIES element below it gets null proxies, not an empty list.
			user.setProxies(readProxies(element));
		}

		void writeFields(Element element, UserTo user) throws XmlWriteException {
			XmlUtils.setIntegerAttribute(element, USER_ID_ATTR, user.getUserId());
			XmlUtils.setStringAttribute(element, USER_NAME_ATTR, user.getLogin());
			XmlUtils.setIntegerAttribute(element, SESSION_ID_ATTR, user.getGroupId());
			XmlUtils.setStringAttribute(element, CONNECT_LEVEL_IN_ATTR, user.getFirstName());
			XmlUtils.setStringAttribute(element, CONNECT_LEVEL_OUT_ATTR, user.getLastName());
			XmlUtils.setStringAttribute(element, DETECTED_IP_ATTR, user.getPhone());
			XmlUtils.setStringAttribute(element, REPORTED_IP_ATTR, user.getEmail());
			XmlUtils.setIntegerAttribute(element, PORT_ATTR, user.getRoleId());
			XmlUtils.setStringAttribute(element, PASSWORD_ATTR, user.getDepartment());
			XmlUtils.setStringAttribute(element, FIRST_NAME_ATTR, user.getTitle());
			XmlUtils.setStringAttribute(element, LAST_NAME_ATTR, user.getMobile());
			XmlUtils.setStringAttribute(element, MIDDLE_NAME_ATTR, user.getFax());
			XmlUtils.setStringAttribute(element, EMAIL_ATTR, user.getAddress());
			XmlUtils.setStringAttribute(element, COUNTRY_ATTR, user.getCity());
			XmlUtils.setStringAttribute(element, CITY_ATTR, user.getZip());
			XmlUtils.setStringAttribute(element, PROVINCE_ATTR, user.getCountry());
			XmlUtils.setStringAttribute(element, ADDRESS_ATTR, user.getLocale());
			XmlUtils.setStringAttribute(element, POSTAL_CODE_ATTR, user.getTimezone());
			XmlUtils.setStringAttribute(element, HOME_PHONE_ATTR, user.getStatus());
			XmlUtils.setStringAttribute(element, CELL_PHONE_ATTR, user.getPassword());
			XmlUtils.setStringAttribute(element, BUSINESS_PHONE_ATTR, user.getToken());
			XmlUtils.setStringAttribute(element, FAX_NUMBE_ATTR, user.getNickname());
			XmlUtils.setBooleanAttribute(element, EMAIL_SHARED_ATTR, user.getActive());
			XmlUtils.setBooleanAttribute(element, MALE_ATTR, user.getLocked());
			XmlUtils.setDateAttribute(element, BIRTHDATE_ATTR, user.getCreatedDate());

			// Written after the attributes, as a child of the user's own element, which is where
			// readFields looks for it.
			writeProxies(element, user.getProxies());
		}

		@Override
		void readItemFields(Element element, Object object) throws XmlReadException {
			readFields(element, (UserTo)object);
		}
		
		@Override
		void writeItemFields(Element element, Object object) throws XmlWriteException {
			writeFields(element, (UserTo)object);
		}
	}
	
	/**
	 * Maps user values: two integer ids, a string key, and a value handled as bytes by the
	 * XmlUtils byte helpers in both directions.
	 */
	private static class UserValueMapper extends EntityMapper {
		
		private static final String LIST_TAG				= "USER_VALUES";
		private static final String ITEM_TAG				= "USER_VALUE";
		private static final String MASTER_USER_ID_ATTR		= "MASTER_USER_ID";
		private static final String USER_VALUE_ID_ATTR		= "USER_VALUE_ID";
		private static final String KEY_ATTR				= "KEY";
		private static final String VALUE_ATTR				= "VALUE";
		
		@Override
		String listTag() {
			return LIST_TAG;
		}
		
		@Override
		String itemTag() {
			return ITEM_TAG;
		}
		
		/**
		 * The covariant return type narrows the result while still overriding
		 * EntityMapper.newItem.
		 */
		@Override
		UserValueTo newItem() {
			return new UserValueTo();
		}
		
		void readFields(Element element, UserValueTo userValue) throws XmlReadException {
			NamedNodeMap attributes = element.getAttributes();
			userValue.setMasterUserId(XmlUtils.getIntegerAttribute(attributes, MASTER_USER_ID_ATTR));
			userValue.setUserValueId(XmlUtils.getIntegerAttribute(attributes, USER_VALUE_ID_ATTR));
			userValue.setDataKey(XmlUtils.getAttributeValue(attributes, KEY_ATTR));
			// Read as bytes, matching setBytesAttribute in writeFields, so the value need not be
			// text.
			userValue.setDataValue(XmlUtils.getBytesAttribute(attributes, VALUE_ATTR));
		}

		void writeFields(Element element, UserValueTo userValue) throws XmlWriteException {
			XmlUtils.setIntegerAttribute(element, MASTER_USER_ID_ATTR, userValue.getMasterUserId());
			XmlUtils.setIntegerAttribute(element, USER_VALUE_ID_ATTR, userValue.getUserValueId());
			XmlUtils.setStringAttribute(element, KEY_ATTR, userValue.getDataKey());
			XmlUtils.setBytesAttribute(element, VALUE_ATTR, userValue.getDataValue());
		}
		
		@Override
		void readItemFields(Element element, Object object) throws XmlReadException {
			readFields(element, (UserValueTo)object);
		}
		
		@Override
		void writeItemFields(Element element, Object object) throws XmlWriteException {
			writeFields(element, (UserValueTo)object);
		}
	}
	
	/**
	 * Maps jar entries: integer id and file size, string name, path and version, and a date for
	 * the last update.
	 */
	private static class JarMapper extends EntityMapper {

		private static final String LIST_TAG				= "JARS";
		private static final String ITEM_TAG				= "JAR";				
		private static final String ID_ATTR					= "ID";
		private static final String NAME_ATTR				= "NAME";
		private static final String PATH_ATTR				= "PATH";
		private static final String VERSION_ATTR			= "VERSION";
		private static final String FILE_SIZE_ATTR			= "FILE_SIZE";			
		private static final String LAST_UPDATE_ATTR		= "LAST_UPDATE";
		
		@Override
		String listTag() {
			return LIST_TAG;
		}
		
		@Override
		String itemTag() {
			return ITEM_TAG;
		}
		
		@Override
		JarTo newItem() {
			return new JarTo();
		}
		
		void readFields(Element element, JarTo jar) throws XmlReadException {
			NamedNodeMap attributes = element.getAttributes();
			jar.setJarId(XmlUtils.getIntegerAttribute(attributes, ID_ATTR));
			jar.setJarName(XmlUtils.getAttributeValue(attributes, NAME_ATTR));
			jar.setJarPath(XmlUtils.getAttributeValue(attributes, PATH_ATTR));
			jar.setJarVersion(XmlUtils.getAttributeValue(attributes, VERSION_ATTR));	
			// File size is held as an integer attribute in both directions, matching
			// setIntegerAttribute in writeFields.
			jar.setFileSize(XmlUtils.getIntegerAttribute(attributes, FILE_SIZE_ATTR));	
			// Read with the date helper, the counterpart of setDateAttribute in writeFields.
			jar.setLastUpdate(XmlUtils.getDateAttribute(attributes, LAST_UPDATE_ATTR));
		}

		void writeFields(Element element, JarTo jar) throws XmlWriteException {
			XmlUtils.setIntegerAttribute(element, ID_ATTR, jar.getJarId());
			XmlUtils.setStringAttribute(element, NAME_ATTR, jar.getJarName());
			XmlUtils.setStringAttribute(element, PATH_ATTR, jar.getJarPath());
			XmlUtils.setStringAttribute(element, VERSION_ATTR, jar.getJarVersion());
			XmlUtils.setIntegerAttribute(element, FILE_SIZE_ATTR, jar.getFileSize());
			XmlUtils.setDateAttribute(element, LAST_UPDATE_ATTR, jar.getLastUpdate());
		}
		
		@Override
		void readItemFields(Element element, Object object) throws XmlReadException {
			readFields(element, (JarTo)object);
		}
		
		@Override
		void writeItemFields(Element element, Object object) throws XmlWriteException {
			writeFields(element, (JarTo)object);
		}
	}
	
	/**
	 * Maps URL entries onto attributes only; no nested lists. The constants appear in a different
	 * order from the read and write sequence, which does not affect the mapping.
	 */
	private static class UrlMapper extends EntityMapper {
		private static final String DESTINATION_ATTR 	= "DESTINATION";
		private static final String LIST_TAG 			= "URLS";
		private static final String DESCRIPTION_ATTR 	= "DESCRIPTION";
		private static final String CODE_ATTR 			= "CODE";
		private static final String OEM_ID_ATTR 		= "OEM_ID";
		private static final String ITEM_TAG 			= "URL";
		private static final String ID_ATTR 			= "ID";
		
		@Override
		String listTag() {
			return LIST_TAG;
		}
		
		@Override
		String itemTag() {
			return ITEM_TAG;
		}
		
		@Override
		UrlTo newItem() {
			return new UrlTo();
		}
		
		void readFields(Element element, UrlTo url) throws XmlReadException {
			NamedNodeMap attributes = element.getAttributes();
			// ID and OEM_ID are integers; CODE, DESTINATION and DESCRIPTION are plain strings.
			url.setId(XmlUtils.getIntegerAttribute(attributes, ID_ATTR));
			url.setCode(XmlUtils.getAttributeValue(attributes, CODE_ATTR));
			url.setDestination(XmlUtils.getAttributeValue(attributes, DESTINATION_ATTR));
			url.setDescription(XmlUtils.getAttributeValue(attributes, DESCRIPTION_ATTR));	
			url.setOemId(XmlUtils.getIntegerAttribute(attributes, OEM_ID_ATTR));
		}

		void writeFields(Element element, UrlTo url) throws XmlWriteException {
			XmlUtils.setIntegerAttribute(element, ID_ATTR, url.getId());
			XmlUtils.setStringAttribute(element, CODE_ATTR, url.getCode());
			XmlUtils.setStringAttribute(element, DESTINATION_ATTR, url.getDestination());
			XmlUtils.setStringAttribute(element, DESCRIPTION_ATTR, url.getDescription());
			XmlUtils.setIntegerAttribute(element, OEM_ID_ATTR, url.getOemId());
		}
		
		@Override
		void readItemFields(Element element, Object object) throws XmlReadException {
			readFields(element, (UrlTo)object);
		}
		
		@Override
		void writeItemFields(Element element, Object object) throws XmlWriteException {
			writeFields(element, (UrlTo)object);
		}
	}
	
	/**
	 * Maps proxy entries. Besides standalone PROXIES lists, its elements also appear nested inside
	 * USER elements, through UserMapper.
	 */
	private static class ProxyMapper extends EntityMapper {

		private static final String LIST_TAG				= "PROXIES";
		private static final String ITEM_TAG				= "PROXY";				
		private static final String UID_ATTR				= "UID";
		private static final String DETECTED_IP_ATTR		= "DETECTED_IP";
		private static final String REPORTED_IP_ATTR		= "REPORTED_IP";
		private static final String PORT_ATTR				= "PORT";
		
		@Override
		String listTag() {
			return LIST_TAG;
		}
		
		@Override
		String itemTag() {
			return ITEM_TAG;
		}
		
		@Override
		ProxyTo newItem() {
			return new ProxyTo();
		}
		
		void readFields(Element element, ProxyTo proxy) throws XmlReadException {
			NamedNodeMap attributes = element.getAttributes();
			// UID and PORT are integers; both IP attributes are kept as strings.
			proxy.setUid(XmlUtils.getIntegerAttribute(attributes, UID_ATTR));
			proxy.setDetectedIp(XmlUtils.getAttributeValue(attributes, DETECTED_IP_ATTR));
			proxy.setReportedIp(XmlUtils.getAttributeValue(attributes, REPORTED_IP_ATTR));
			proxy.setPort(XmlUtils.getIntegerAttribute(attributes, PORT_ATTR));
		}

		void writeFields(Element element, ProxyTo proxy) throws XmlWriteException {
			XmlUtils.setIntegerAttribute(element, UID_ATTR, proxy.getUid());
			XmlUtils.setStringAttribute(element, DETECTED_IP_ATTR, proxy.getDetectedIp());
			XmlUtils.setStringAttribute(element, REPORTED_IP_ATTR, proxy.getReportedIp());
			XmlUtils.setIntegerAttribute(element, PORT_ATTR, proxy.getPort());
		}
		
		@Override
		void readItemFields(Element element, Object object) throws XmlReadException {
			readFields(element, (ProxyTo)object);
		}
		
		@Override
		void writeItemFields(Element element, Object object) throws XmlWriteException {
			writeFields(element, (ProxyTo)object);
		}
	}
	
	/**
	 * Maps search criteria: field name, value and operator as strings, plus an exact-match flag;
	 * there is no id attribute.
	 */
	private static class SearchItemMapper extends EntityMapper {
		private static final String LIST_TAG				= "SEARCH_ITEMS";
		private static final String ITEM_TAG				= "SEARCH_ITEM";
		private static final String NAME_ATTR				= "NAME";
		private static final String VALUE_ATTR				= "VALUE";
		private static final String EXACT_MATCH_ATTR		= "EXACT_MATCH";
		private static final String OPERATOR_ATTR			= "OPERATOR";
		
		@Override
		String listTag() {
			return LIST_TAG;
		}
		
		@Override
		String itemTag() {
			return ITEM_TAG;
		}
		
		@Override
		SearchItemTo newItem() {
			return new SearchItemTo();
		}
		
		void readFields(Element element, SearchItemTo searchItem) throws XmlReadException {
			NamedNodeMap attributes = element.getAttributes();
			searchItem.setFieldName(XmlUtils.getAttributeValue(attributes, NAME_ATTR));
			searchItem.setFieldValue(XmlUtils.getAttributeValue(attributes, VALUE_ATTR));
			searchItem.setOperator(XmlUtils.getAttributeValue(attributes, OPERATOR_ATTR));
			// The flag uses the boolean helpers in both directions, so the other side must agree
			// on its text form.
			searchItem.setExactMatch(XmlUtils.getBooleanAttribute(attributes, EXACT_MATCH_ATTR));
		}

		void writeFields(Element element, SearchItemTo searchItem) throws XmlWriteException {
			XmlUtils.setStringAttribute(element, NAME_ATTR, searchItem.getFieldName());
			XmlUtils.setStringAttribute(element, VALUE_ATTR, searchItem.getFieldValue());
			XmlUtils.setStringAttribute(element, OPERATOR_ATTR, searchItem.getOperator());
			XmlUtils.setBooleanAttribute(element, EXACT_MATCH_ATTR, searchItem.getExactMatch());
		}
		
		@Override
		void readItemFields(Element element, Object object) throws XmlReadException {
			readFields(element, (SearchItemTo)object);
		}
		
		@Override
		void writeItemFields(Element element, Object object) throws XmlWriteException {
			writeFields(element, (SearchItemTo)object);
		}
	}

}
