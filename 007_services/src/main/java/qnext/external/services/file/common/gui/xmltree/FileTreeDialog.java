/*
 * Shows a debug window that renders an XmlWritable as a tree. The source writes itself into a
 * fresh XML element, which is converted to tree nodes and shown in a JTree inside either a skinned
 * frame or a plain JDialog. Key shortcuts on the tree refresh, expand, collapse, or hand a chosen
 * file to XmlUtil.importFile. Every method does nothing, or returns null or -1, unless the static
 * enabled switch taken from DebugFlags.debugAlias is on. The SkinAPI is held statically and shared
 * by all instances.
 */
package qnext.external.services.file.common.gui.xmltree;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.SkinDialog;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Element;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.gui.SkinWindowUtil;
import qnext.external.services.lib.xml.XmlWritable;
import qnext.external.services.lib.xml.XmlUtil;
import qnext.services.api.SkinAPI;

public class FileTreeDialog
{
   /**
    * Shared by all instances: buildDialog sets it only while it is still null, whereas setSkinApi
    * overwrites it.
    */
   private static SkinAPI skinApi = null;
   private JDialog dialog;
   private static final Dimension dialogSize = new Dimension(350, 400);
   private JTree tree;
   private JScrollPane scrollPane;
   private Container contentContainer;
   private XmlWritable dataSource;
   private static final boolean enabled = DebugFlags.debugAlias;
   private static final String rootName = "Root";
   
   
   public FileTreeDialog(SkinAPI skinApi, String name, XmlWritable source)
   {
      // When disabled, no dialog is built and setVisible stays a no-op.
      if (enabled)
      {
         this.dataSource = source;
         buildDialog(skinApi, name);
      }  
   }
   
   
	public final void buildDialog(SkinAPI skinApi, String windowTitle)
	{
      if (enabled)
      {
         // Makes repeated calls harmless, since each instance builds its dialog only once.
         if (null != dialog)
         {
            return;
         }
         // static
         if (null == FileTreeDialog.skinApi)
         {
            FileTreeDialog.skinApi = skinApi;
         }
         InstanceLabel label = null;
         // With a SkinAPI the dialog is a skinned frame holding a hint label above a template
         // tree. Without one, a bare JDialog and JTree are used and no label is added.
         if (null != FileTreeDialog.skinApi)
         {
            dialog = FileTreeDialog.skinApi.createTemplateSkinFrame(windowTitle, false, dialogSize);
            InstanceScrollPane sp = (InstanceScrollPane) FileTreeDialog.skinApi.getUtility().createTemplateTree(true);
            SkinLayout.setBounds(sp, "10", "30", "Parent.Width - 20", "Parent.Height - 50");
            // The template scroll pane must hold the tree as its viewport's first component, or
            // this cast fails.
            InstanceTree tree = (InstanceTree) sp.getViewport().getComponent(0);
            tree.getFrameComponent().setTag("TreeDS");
            InstanceLabel l = FileTreeDialog.skinApi.getUtility().createTemplateLabel();
            SkinLayout.setBounds(l, "10", "10", "Parent.Width - 20", "20");
            l.setText("'F5' - Refresh; '+' - Expand; '-' - Collapse; Ctrl+S - Export XML");
            this.scrollPane = sp;
            this.tree = tree;
            label = l;
         }
         else
         {
            dialog = new JDialog();
            dialog.setSize(dialogSize);
            tree = new JTree();
            scrollPane = new JScrollPane();
            scrollPane.getViewport().add(tree);
         }
         // Single selection limits the selection path and rows used by refresh, expand and
         // collapse to one node.
         tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
         // Skinned dialogs take their children through the skin content container rather than the
         // Swing content pane.
         if (dialog instanceof SkinDialog)
         {
             contentContainer = ((SkinDialog) dialog).getSkinContentPane().getContentContainer();
         }
         else
         {
            contentContainer = dialog.getContentPane();
         }      
         if (null != label)
         {
            contentContainer.add(label);
         }
         contentContainer.add(scrollPane);
         tree.addKeyListener(new KeyAdapter()
         {
            public void keyPressed(KeyEvent event)
            {
               int code = event.getKeyCode();
               if (code == KeyEvent.VK_F5)
               {
                  refreshTree();
               }
               else if (code == KeyEvent.VK_ADD || code == 521)
               {
                  expandAll();
               }
               else if (code == KeyEvent.VK_SUBTRACT || code == KeyEvent.VK_MINUS)
               {
                  collapseSelected();
               }
               else if (event.isControlDown() && code == KeyEvent.VK_S)
               {
                  exportXml();
               }
            }
         });
         // Fills the tree once at build time; after that only F5 rebuilds it.
         refreshTree();
         if (dialog instanceof SkinDialog)
         {                  
            SkinWindowUtil.resizeOnEdt(((SkinDialog) dialog).getSkinContentPane());
         }
      }
	}
   
   
	public void setVisible(boolean visible)
	{
      if (enabled)
      {
         if (null != dialog)
         {
            dialog.setVisible(visible);
         }
      }  
	}
   
   
	private void refreshTree()
	{
      if (enabled)
      {
         try
         {
            if (DebugFlags.verboseLog)
            {
               if (DebugFlags.traceDebug)
               {
                  DebugLog.log(DebugFlags.debugPath, "Refresh XML DS: ");
               }
            }
            // The old selection is read before the model is replaced.
            TreePath user = tree.getSelectionPath();
            DefaultMutableTreeNode root = FileTreeDialog.buildTreeNode(dataSource, rootName);
            DefaultTreeModel model = new DefaultTreeModel(root);
            tree.setModel(model);   
            if (null != user)
            {
               DefaultMutableTreeNode       node = (DefaultMutableTreeNode)
                                                    user.getLastPathComponent();
               // The rebuilt nodes are new objects, so the old path is matched by user objects,
               // walking from the new root one level at a time. Example: an old selection Root/A/B
               // where B no longer exists yields Root/A, and that prefix is expanded; no selection
               // is set.
               Object[] path = node.getUserObjectPath();
               Vector<DefaultMutableTreeNode> nodes = new Vector<DefaultMutableTreeNode>(path.length);
               DefaultMutableTreeNode syncNode = root;
               int i = 0;
               Object selection = path[i];
               while ((null != syncNode) && (false != selection.equals(syncNode.getUserObject())))
               {
                  nodes.add(syncNode);
                  i++;
                  if (i >= path.length)
                  {
                     break;
                  }
                  selection = path[i];
                  syncNode = findChildNode(syncNode, selection);
               } 
               if (nodes.size() > 0)
               {	  
                  TreePath treePath = new TreePath(nodes.toArray());
                  tree.expandPath(treePath);
               }       
               
               return;
            }   
         }
         catch (Throwable t)
         {
            // Any failure during rebuild or path matching is logged at ERROR level instead of
            // propagating to the key handler or buildDialog.
            DebugLog.log(t, DebugLog.LogLevel.ERROR);
         }
      }   
	}
	
	
	/**
	 * Writes the source under a new element named rootName and converts that element into the node
	 * tree; source must be non-null when enabled.
	 */
	public static final DefaultMutableTreeNode buildTreeNode(XmlWritable source, String rootName)
	{
      if (enabled)
      {
         Element rootEl =  XmlUtil.createElement(rootName);
         source.writeXml(rootEl);
         return XmlUtil.toTreeNode(rootEl);
      }
      return null;
	}
   
   
   public static final void setSkinApi(SkinAPI skinApi)
   {
      if (enabled)
      {
         FileTreeDialog.skinApi = skinApi;
      }
   }
	
	
	private final void expandAll()
	{
      if (enabled)
      {
         TreeModel model = tree.getModel();
         Object root = model.getRoot();
         TreePath user = tree.getSelectionPath();
         // Expansion starts at the selected node and its first selected row when there is a
         // selection, otherwise at the model root on row 0, with unlimited depth.
         int[] userRows = tree.getSelectionRows();
         int row = 0;
         if ((null != user) && (null != userRows) && (userRows.length > 0))
         {
            root = user.getLastPathComponent();
            row = userRows[0];
         }      
         FileTreeDialog.expandRows(tree, model, root, row, Integer.MAX_VALUE );
      }   
	}
	
	
	private void collapseSelected()
	{
      if (enabled)
      {
         int[] userRows = tree.getSelectionRows();
         if ((null != userRows) && (userRows.length > 0))
         {
            tree.collapseRow(userRows[0]);
         }
      }   
	}

   
   private void exportXml()
   {
      if (enabled)
      {
         // Offers one file in an open dialog and, on approval, passes it to XmlUtil.importFile
         // together with rootName and the data source; cancelling does nothing.
         JFileChooser fileChooser = new JFileChooser();
         fileChooser.setMultiSelectionEnabled(false);
         int status = fileChooser.showOpenDialog(dialog);
         if (status == JFileChooser.APPROVE_OPTION)
         {
            XmlUtil.importFile(rootName, fileChooser.getSelectedFile(), dataSource);
         }
      }
   }
	
	
	/**
	 * Expands root's row, then walks its children in order. For each child it moves row forward to
	 * the child's row and recurses with depth - 1, returning the last row visited. Example: root
	 * on row 0 with a leaf A and a node B holding C visits A at 1, B at 2, then C at 3, and
	 * returns 3.
	 */
	public static int expandRows(JTree tree, TreeModel model, Object root, int row, int depth)
	{
      if (enabled)
      {
         if (root == null || model.isLeaf(root))
         {
            return row;
         }
         tree.expandRow(row);
         // Depth 0 expands this one row without descending.
         if (depth == 0)
         {
            return row;
         }
         int index = 0;
         while (row + 1 < tree.getRowCount() && index < model.getChildCount(root))
         {
            row++;
            // The row search compares by identity, so getChild must return the same objects the
            // tree's rows hold.
            Object child = model.getChild(root, index);
            if (child == null)
            {
               return row;
            }
            TreePath path;
            // skip rows of already expanded descendants until the child's row
            while ((path = tree.getPathForRow(row)) != null && path.getLastPathComponent() != child)
            {
               row++;
            }
            // A null path means the rows ran out before the child was found, so the walk stops at
            // that row.
            if (path == null)
            {
               return row;
            }
            row = expandRows(tree, model, child, row, depth - 1);
            index++;
         }
         return row;
      }
      return -1;
	}
   
   
   /**
    * Returns the first direct child whose user object equals userObject, or null when none
    * matches; userObject must be non-null because equals is called on it.
    */
   public DefaultMutableTreeNode findChildNode(DefaultMutableTreeNode parent, Object userObject)
   {
      if (enabled)
      {
         Enumeration children = parent.children();
         DefaultMutableTreeNode child = null;
         while (children.hasMoreElements() && (null == child))
         {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) children.nextElement();
            Object compare = node.getUserObject();
            if (true == userObject.equals(compare))
            {
               return node;
            }
         }
      }
      return null;
   }
   
}
