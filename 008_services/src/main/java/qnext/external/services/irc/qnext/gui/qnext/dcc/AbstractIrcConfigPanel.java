package qnext.external.services.irc.qnext.gui.qnext.dcc;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.common.gui.config.ConfigurationStep;
import qnext.external.services.irc.qnext.gui.qnext.common.ZoneConfigurationBase;
import qnext.services.api.SkinAPI;

public abstract class AbstractIrcConfigPanel 
		extends 
			ConfigurationStep {
	
	private boolean active;

	private boolean dirty;

	private boolean updatesSuspended;

	/**
	 * Creates the panel.
	 * 
	 * @param api The API to the skin subsystem.
	 */
	public AbstractIrcConfigPanel(SkinAPI api) {
		super(api);
		// New panels start active and dirty, so they are shown and Apply is enabled until
		// setDirty(false).
		active = true;
		dirty = true;
		updatesSuspended = false;
	}	
	
	/**
	 * Gets the KIRC zone configuration, which owns this config panel.
	 * 
	 * @return the KIRC zone configuration, which owns this config panel
	 */
	protected ZoneConfigurationBase getOwner() {
		return (ZoneConfigurationBase) configuration;
	}	

	@Override
	public void saveConfiguration() throws Exception {
		// Saving only deactivates the skin; panel values are not written here.
		updateStatus(false);
	}

	/**
	 * Gets whether this is the last configuration panel in the container (always true).
	 * 
	 * @return whether this is the last configuration panel in the container
	 */
	@Override
	public boolean isLast() {
		// Each panel reports itself as last.
		return true;
	}

	/**
	 * Gets whether this panel can be shown.
	 * 
	 * @return <code>true</code> when this panel can be shown; the default is <code>true</code>
	 */
	@Override
	public boolean canShow() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * @param isDirty The isDirty to set.
	 */
	public void setDirty(boolean isDirty) {
		dirty = isDirty;
	}

	/**
	 * @return Returns whether the panel is isDirty ('Apply' button should be enabled).
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Gets whether the dynamic updates should be suspended.
	 * 
	 * @return whether the dynamic updates should be suspended
	 */
	public boolean isUpdatesSuspended() {
		return updatesSuspended;
	}

	/**
	 * Sets whether the dynamic updates should be suspended.
	 * 
	 * @param updatesSuspended whether the updates should be suspended
	 */
	public void setUpdatesSuspended(boolean updatesSuspended) {
		this.updatesSuspended = updatesSuspended;
	}

	/**
	 * Deactivates the panel.
	 */
	@Override
	public void onClose() {
		deactivate();
	}

	/**
	 *	Check panel active.
	 */
	public void checkActive() throws IllegalStateException {
		if (false == canShow()) {
			throw new IllegalStateException("Config Panel " + getName2() + " is not isActive");
		}
	}

	/**
	 * Make sure the panel is active.
	 */
	public void ensureActive() throws IllegalStateException {
		// Only checks, never activates: an inactive panel throws IllegalStateException just like
		// checkActive.
		checkActive();
	}

	/**
	 * Deactivate the panel without saving its configuration.
	 */
	public void deactivate() {
		updateStatus(false);
	}

	/**
	 * Hook for subclasses; does nothing by default.
	 */
	public void onDisplay() {}

	/**
	 * Refresh the panel state if it is active.
	 */
	protected void refreshIfActive() {
		if (canShow()) {
			updateStatus(true);
		}
	}
	
	/**
	 * Force to update the status of the panel.
	 * 
	 * @param active The activation flag.
	 */
	protected void updateStatus(boolean active) {
		// Any failure from setSkin is logged as a warning and never passed to the caller.
		try {
			ZoneConfigurationBase zConfig = getOwner();
			if (null != zConfig) {
				zConfig.setSkin(active, getSkinHolder());
			}
		} catch (Exception e) {
			DebugLog.log(e, "Error updating " + getSkinHolder().getClass().getName(), 
					LogLevel.WARNING);
		}
		return;
	}
}
