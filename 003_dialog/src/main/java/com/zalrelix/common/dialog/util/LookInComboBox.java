package com.zalrelix.common.dialog.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.ListCellRenderer;

/** This class represents the combobox that shows the folder hierarchy. */
public class LookInComboBox {
  private final static int MAX_ROW_COUNT = 32;

  private final JComboBox comboBox;
  private FolderSelectionListener folderListener = new FolderSelectionListener();
  private ItemListener itemListener;

  public LookInComboBox(JComboBox cb) {
    comboBox = cb;
    comboBox.setRenderer(new ItemCellRenderer(comboBox.getRenderer()));
    comboBox.setMaximumRowCount(MAX_ROW_COUNT);
    // The fixed part of the list is the shallow folder tree from FileUtils; the location chain is
    // inserted into it later.
    addFolderItems(FileUtils.getFileChooserLookInComboBoxFolderTree(), 0);
    comboBox.addItemListener(folderListener);
  }

  private void addFolderItems(FileNode parent, int depth) {
    for (int i = 0; i < parent.getChildCount(); i++) {
      FileNode child = (FileNode) parent.getChildAt(i);

      comboBox.addItem(new ComboItem(child.getFileInfo(), depth));
      addFolderItems(child, depth + 1);
    }
  }

  /** Sets the current location. */
  public void setLocation(File f) {
    if (f != null && !f.isAbsolute()) {
      f = f.getAbsoluteFile();
    }

    // Calls the listener directly with a synthetic selection event, so the external listener is
    // also notified.
    folderListener.itemStateChanged(new ItemEvent(comboBox, ItemEvent.ITEM_STATE_CHANGED,
        new ComboItem(new FileInfo(f), 0), ItemEvent.SELECTED));
  }

  /** Returns the current location. */
  public File getLocation() {
    ComboItem item = (ComboItem) comboBox.getSelectedItem();

    return (item == null) ? null : item.getFileInfo().getFile();
  }

  /** Sets external item listener. */
  public void setItemListener(ItemListener l) {
    itemListener = l;
  }

  /**
   * Renderer that shows the file icon of each item indented by its depth, followed by the file
   * name.
   */
  private static class ItemCellRenderer extends ModifiedListCellRenderer {
    private final IconWithDepth iconWrapper = new IconWithDepth();

    ItemCellRenderer(ListCellRenderer renderer) {
      super(renderer);
    }

    @Override
    protected void modify(Component comp, Object value) {
      JLabel label = (JLabel) comp;

      ComboItem item = (ComboItem) value;
      FileInfo fi = item.getFileInfo();

      iconWrapper.setIconAndDepth(fi.getIcon(), item.getDepth());
      label.setIcon(iconWrapper);
      label.setText(fi.toString());
    }
  }

  /** Icon that has indentation depending on the tree depth. */
  private static class IconWithDepth implements Icon {
    private int depth;
    private Icon icon;

    public void setIconAndDepth(Icon icon, int depth) {
      this.depth = depth;
      this.icon = icon;
    }

    public int getIconHeight() {
      return (icon == null) ? 0 : icon.getIconHeight();
    }

    public int getIconWidth() {
      // Each depth level adds two thirds of the icon width. For 16 px at depth 2: 16 + 2·16·2/3 =
      // 37.
      return (icon == null) ? 0 : icon.getIconWidth() + depth * icon.getIconWidth() * 2 / 3;
    }

    public void paintIcon(Component c, Graphics graph, int x, int y) {
      if (icon != null) {
        // Paints at the right end of the padded width, leaving the indentation as blank space.
        icon.paintIcon(c, graph, x + getIconWidth() - icon.getIconWidth(), y);
      }
    }
  }

  /** Combobox item that holds the info about the depth info along with the file info. */
  private static class ComboItem {
    private final FileInfo fileInfo;
    private final int depth;

    public ComboItem(FileInfo fi, int depth) {
      fileInfo = fi;
      this.depth = depth;
    }

    public FileInfo getFileInfo() {
      return fileInfo;
    }

    public int getDepth() {
      return depth;
    }

    @Override
    public String toString() {
      return fileInfo.getFile().toString();
    }
  }

  /**
   * ItemListener that checks a selection change in the combobox and modify combobox state
   * accordingly.
   */
  private class FolderSelectionListener implements ItemListener {
    private boolean updating;
    private int baseIndex;
    private int currentIndex;

    public void itemStateChanged(ItemEvent e) {
      // Ignores the selection events caused by its own removals and inserts while it is updating.
      if (updating) {
        return;
      }

      if (e.getStateChange() == ItemEvent.SELECTED) {
        updating = true;
        updateLocation(((ComboItem) e.getItem()).getFileInfo().getFile());
        updating = false;
      }

      if (itemListener != null) {
        itemListener.itemStateChanged(e);
      }
    }

    /** Update combobox depending on location. */
    private void updateLocation(File location) {
      // Remove all items below baseIndex
      comboBox.setSelectedItem(null);

      // currentIndex is one past the inserted chain, so the loop removes baseIndex..currentIndex-1
      // from the end backward, keeping indices valid.
      --currentIndex;
      for (; currentIndex >= baseIndex; --currentIndex) {
        comboBox.removeItemAt(currentIndex);
      }
      currentIndex = baseIndex;

      if (location == null) {
        comboBox.setToolTipText(null);

        return;
      }

      int foundAt = -1;

      comboBox.setToolTipText(location.toString());

      // Find the parents and add items starting right after the base index
      List<File> parents = new LinkedList<File>();

      // Builds the chain from the location up to the root, nearest folder first.
      do {
        parents.add(location);
        location = PathUtils.getParentFolder(location);
      } while (location != null);

      ListIterator<File> iter = parents.listIterator();

      // Searches for the nearest ancestor, or the location itself, already in the list. If none is
      // found, nothing is inserted or selected.
      do {
        File p = iter.next();

        for (int i = 0; i < comboBox.getItemCount(); i++) {
          if (((ComboItem) comboBox.getItemAt(i)).getFileInfo().getFile().equals(p)) {
            foundAt = i;

            break;
          }
        }
      } while (iter.hasNext() && foundAt == -1);

      // Insert the missing descendants after the closest folder already in the list
      if (foundAt != -1) {
        int depth = ((ComboItem) comboBox.getItemAt(foundAt)).getDepth();

        // Steps back past the matched entry, so only the descendants below it are inserted, each
        // one level deeper.
        iter.previous();
        baseIndex = currentIndex = foundAt + 1;
        while (iter.hasPrevious()) {
          depth++;
          File cur = iter.previous();

          comboBox.insertItemAt(new ComboItem(new FileInfo(cur), depth), currentIndex);
          currentIndex++;
        }
        // Selects the innermost folder; this fires events that updating suppresses.
        comboBox.setSelectedIndex(currentIndex - 1);
      }
    }
  }
}
