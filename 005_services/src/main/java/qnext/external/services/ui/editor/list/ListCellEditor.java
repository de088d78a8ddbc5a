package qnext.external.services.ui.editor.list;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.CellEditor;
import javax.swing.JList;

/**
 * <p>可以编辑指定List元素的编辑器.</p>
 */
public interface ListCellEditor extends CellEditor {
	/**
	 * 返回编辑指定项所用的组件.
	 * @param list 使用编辑器的列表组件
	 * @param value 编辑项的值对象
	 * @param isSelected 指出该编辑组件处于选中状态
	 * @param index 项的下标
	 * @return 具体编辑的组件
	 */
	Component getListCellEditorComponent(JList list, Object value, boolean isSelected, int index);

    /**
     * 编辑组件安装完成后被调用. 由程序启动的编辑传入null.
     * 
     * @param e 事件
     * @return true表示可以开始编辑
     */
    boolean shouldStartEditing(EventObject e);	
}
