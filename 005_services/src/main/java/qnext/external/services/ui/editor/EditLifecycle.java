/*
 * Declares an editor's two lifecycle hooks: creating it and attempting an edit.
 */
package qnext.external.services.ui.editor;

/**
 * 编辑器的生命周期方法的抽象.
 */
public interface EditLifecycle {
    void createEdit();
    
    void attemptEdit();
}
