package com.bravirel.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides an interface to view the entries in a folder.
 */
public class Folder extends NodeContainer {
	
	/**
	 * The text put before the entries in toString().
	 */
	private static String label;
	
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int pos = 0;
		int end = length;
		char[] buffer = chars;
		int state;
		if (length <= 1) {
			state = 0;
		} else {
			state = 1;
		}
		while (true) {
			if (state == 0) {
				char[] work = buffer;
				int index = pos;
				while (true) {
					char c = work[index];
					int key;
					switch (pos % 5) {
						case 0:
							key = 59;
							break;
						case 1:
							key = 122;
							break;
						case 2:
							key = 105;
							break;
						case 3:
							key = 29;
							break;
						default:
							key = 69;
							break;
					}
					work[index] = (char) (c ^ key);
					pos++;
					if ((end = end) != 0) {
						break;
					}
					work = buffer;
					index = end;
				}
				state = 1;
				continue;
			}
			if ((end = end) <= pos) {
				String value = new String(buffer).intern();
				int endCopy = end;
				label = value;
				break;
			}
			state = 0;
		}
	}
	
	/**
	 * Creates an instance with the specified table and key.
	 * 
	 * @param table  The table.
	 * @param path   The key.
	 */
	Folder(TableBuilder table, Key path) {
		super(table, true, path);
	}
	
	/**
	 * Creates an instance for the root.
	 * 
	 * @param table  The table.
	 */
	Folder(TableBuilder table) {
		super(table, true, "", 0, 0);
	}
	
	/**
	 * Flushes the entries of this folder.
	 */
	public void flush() {
		synchronized (store) {
			flushEntries();
		}
	}
	
	/**
	 * Returns whether a node of this folder contains an entry with the
	 * specified name.
	 * 
	 * @param name  The specified name.
	 * @return  True if a node contains an entry with the specified name,
	 *          false otherwise.
	 */
	public boolean hasEntry(String name) {
		boolean legacy = PacketWriter.legacyMode;
		synchronized (store) {
			String nameToCheck = Charsets.normalize(name);
			for (Node node : (List<Node>) getEntries()) {
				if (node.hasChild(nameToCheck)) {
					return true;
				}
				if (legacy) {
					break;
				}
			}
			return false;
		}
	}
	
	/**
	 * Returns whether this folder contains a child with the specified name.
	 * 
	 * @param name  The specified name.
	 * @return  True if this folder contains a child with the specified name,
	 *          false otherwise.
	 */
	public boolean containsName(String name) {
		synchronized (store) {
			return hasChild(name);
		}
	}
	
	/**
	 * Returns the sum of the sizes of all nodes.
	 * 
	 * @return  The sum of the sizes of all nodes.
	 */
	public int totalSize() {
		boolean legacy = PacketWriter.legacyMode;
		synchronized (store) {
			int size = 0;
			for (Node node : (List<Node>) getEntries()) {
				size += node.size();
				if (legacy) {
					break;
				}
			}
			return size;
		}
	}
	
	/**
	 * Returns the number of nodes.
	 * 
	 * @return  The number of nodes.
	 */
	public int size() {
		synchronized (store) {
			return childCount();
		}
	}
	
	/**
	 * Returns the list of all sessions with the specified name among the nodes.
	 * 
	 * @param name  The name of session to look for.
	 * @return  The list of all sessions with the specified name.
	 */
	public List findEntries(String name) {
		boolean legacy = PacketWriter.legacyMode;
		synchronized (store) {
			List list = new ArrayList(5);
			String nameToCheck = Charsets.normalize(name);
			for (Node node : (List<Node>) getEntries()) {
				Session page = (Session) node.getChild(nameToCheck);
				if (page != null) {
					list.add(page);
				}
				if (legacy) {
					break;
				}
			}
			return list;
		}
	}
	
	/**
	 * Returns the node with the specified name.
	 * 
	 * @param name  The name of node.
	 * @return  The node with the specified name.
	 */
	public Node getEntry(String name) {
		synchronized (store) {
			return (Node) getChild(name);
		}
	}
	
	/**
	 * Returns the list of all nodes.
	 * 
	 * @return  The list of all nodes.
	 */
	public List getEntries() {
		synchronized (store) {
			return getChildren();
		}
	}
	
	/**
	 * Returns the list of all nodes containing an entry with the specified
	 * name.
	 * 
	 * @param name  The name to look for.
	 * @return  The list of all matching nodes.
	 */
	public List findMatching(String name) {
		boolean legacy = PacketWriter.legacyMode;
		synchronized (store) {
			List list = new ArrayList(5);
			String nameToCheck = Charsets.normalize(name);
			for (Node node : (List<Node>) getChildren()) {
				if (node.hasChild(nameToCheck)) {
					list.add(node);
				}
				if (legacy) {
					break;
				}
			}
			return list;
		}
	}
	
	/**
	 * Returns the list of all entries with the specified name.
	 * 
	 * @param name  The name of entry to look for.
	 * @return  The list of all entries with the specified name.
	 */
	public List findValues(String name) {
		boolean legacy = PacketWriter.legacyMode;
		synchronized (store) {
			List list = new ArrayList();
			String nameToCheck = Charsets.normalize(name);
			for (Node node : (List<Node>) getEntries()) {
				Key page = node.findChild(nameToCheck);
				if (page != null) {
					list.add(page);
				}
				if (legacy) {
					break;
				}
			}
			return list;
		}
	}
	
	/**
	 * Looks up the node with the specified name.
	 * 
	 * @param name  The name of node.
	 * @return  The node with the specified name.
	 */
	public Node lookupEntry(String name) {
		synchronized (store) {
			return (Node) findChild(name);
		}
	}
	
	/**
	 * Changes the name of node with the specified old name to the specified
	 * new name.
	 * 
	 * @param from  The old name.
	 * @param to    The new name.
	 * @return  The node with the new name.
	 */
	public Node moveEntry(String from, String to) {
		synchronized (store) {
			if (from.equals(to)) {
				return getEntry(from);
			}
			Node node = (Node) renameChild(from, to);
			if (node != null) {
				node.touch(from);
			}
			return node;
		}
	}
	
	/**
	 * Adds the specified nodes to this folder.
	 * 
	 * @param entries  The specified nodes to add.
	 */
	public void addEntries(Node[] entries) {
		synchronized (store) {
			addChildren((Key[]) entries);
		}
	}
	
	/**
	 * Removes the nodes with the specified names from this folder.
	 * 
	 * @param array  The specified names.
	 */
	public void removeEntries(String[] array) {
		synchronized (store) {
			removeChildren(array);
		}
	}
	
	/**
	 * Returns the list of all sessions with the specified name among the
	 * nodes, touching each of them with the name.
	 * 
	 * @param name  The name of session to look for.
	 * @return  The list of all sessions with the specified name.
	 */
	public List touchPages(String name) {
		boolean legacy = PacketWriter.legacyMode;
		synchronized (store) {
			List list = new ArrayList();
			String nameToCheck = Charsets.normalize(name);
			for (Node node : (List<Node>) getEntries()) {
				Session page = (Session) node.getChild(nameToCheck);
				if (page != null) {
					page.touch(name);
					list.add(page);
				}
				if (legacy) {
					break;
				}
			}
			return list;
		}
	}
	
	/**
	 * Appends a node with the specified name.
	 * If there is a node with the same name, does not append anything and
	 * returns null.
	 * 
	 * @param name  The name of node.
	 * @return  The newly appended node.
	 */
	public Node addEntry(String name) {
		return createEntry(name, -1);
	}
	
	/**
	 * Creates a node with the specified name at the specified index.
	 * If there is a node with the same name, does not create anything and
	 * returns null.
	 * 
	 * @param name   The name of node.
	 * @param index  The index to create it at.
	 * @return  The newly created node.
	 */
	public Node createEntry(String name, int index) {
		synchronized (store) {
			if (hasChild(name)) {
				return null;
			}
			Node node = new Node(this, store, name);
			insertChild(node, name,
					index, true);
			return node;
		}
	}
	
	public String toString() {
		return new StringBuffer().append(label).append(getEntries()).append("").toString();
	}
	
	/**
	 * Returns the node with the specified ID.
	 * 
	 * @param id  The ID of node.
	 * @return  The node with the specified ID, or null if there is none.
	 */
	Node findById(int id) {
		boolean legacy = PacketWriter.legacyMode;
		synchronized (store) {
			for (Node node : (List<Node>) getEntries()) {
				if (node.getId() == id) {
					return node;
				}
				if (legacy) {
					break;
				}
			}
			return null;
		}
	}
	
	/**
	 * Evaluates all nodes with the shared evaluator, which is reset before
	 * and after.
	 * 
	 * @return  The result of the evaluation.
	 */
	int evaluate() {
		Evaluator evaluator = store.getEvaluator();
		evaluator.reset();
		evaluator.setKeys((Key[]) getEntries().toArray(new Key[0]));
		int result = evaluator.evaluate(0, 1);
		evaluator.reset();
		return result;
	}
	
	/**
	 * Invalidates this folder and all of its nodes.
	 */
	void invalidate() {
		boolean legacy = PacketWriter.legacyMode;
		synchronized (store) {
			super.invalidate();
			for (Node node : (List<Node>) getEntries()) {
				node.invalidate();
				if (legacy) {
					break;
				}
			}
		}
	}
}
