/*
 * Builds a component group from the given ids and adds all of those components at construction,
 * either for a view or directly for a skin frame.
 */
package qnext.external.services.common.gui.layout;

import com.zalrelix.skin.SkinFrame;

public class DefaultView extends ComponentGroup {
	
	protected DefaultView(SkinnedView layout, String[] componentIds) {
		super(layout, componentIds, false);
		super.addAllComponents();
	}

	protected DefaultView(SkinFrame frame, String[] componentIds) {
		super(frame, componentIds);
		super.addAllComponents();
	}
}
