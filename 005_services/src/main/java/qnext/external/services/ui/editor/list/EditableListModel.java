package qnext.external.services.ui.editor.list;

import javax.swing.ListModel;

/**
 * 支持编辑特性的ListModel.
 */
public interface EditableListModel extends ListModel {
	/**
	 * 指定的索引项是否可以编辑.
	 * @param index 索引
	 * @return true表示可编辑
	 */
	boolean isEditableAt(int index);
	
	/**
	 * 设置指定索引项上的新值.
	 * @param value 新值
	 * @param index 索引
	 */
	void setValueAt(Object value, int index);
}
