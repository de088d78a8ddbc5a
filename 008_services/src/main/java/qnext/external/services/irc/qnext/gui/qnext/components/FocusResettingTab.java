/*
 * A skinned tab that can clear the focused-tab index of a BasicTabbedPaneUI. The constructor looks
 * up the non-public setFocusIndex through reflection, first asking any SecurityManager for
 * suppressAccessChecks, and records in focusIndexAvailable whether that worked. resetFocusIndex
 * then invokes the method with -1 on the current UI, and it does nothing when the lookup failed.
 */
package qnext.external.services.irc.qnext.gui.qnext.components;

import com.zalrelix.skin.ComponentTab;
import com.zalrelix.skin.FrameTab;
import com.zalrelix.skin.InstanceTab;
import com.zalrelix.skin.SkinFrame;

import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ReflectPermission;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

import qnext.external.services.debuglog.DebugLog;

public class FocusResettingTab extends InstanceTab {
	private boolean		focusIndexAvailable	= false;
	private Method	setFocusIndexMethod	= null;

	public FocusResettingTab(SkinFrame parent, ComponentTab componentTemplate,
			FrameTab frameComponent, Insets frameMargins) {
		super(parent, componentTemplate, frameComponent, frameMargins);
		initFocusMethod();
	}

	// Looks up the non-public BasicTabbedPaneUI.setFocusIndex if reflection is permitted.
	private void initFocusMethod() {
		try {
			SecurityManager sm = System.getSecurityManager();
			if(sm != null)
				sm.checkPermission(new ReflectPermission("suppressAccessChecks"));
			// Set before the lookup; each catch clause sets it back to false, so it stays true
			// only when the method was found and made accessible.
			focusIndexAvailable = true;
			setFocusIndexMethod = BasicTabbedPaneUI.class.getDeclaredMethod("setFocusIndex", new Class[] {int.class});
			setFocusIndexMethod.setAccessible(true);
		} catch(SecurityException sec) {
			focusIndexAvailable = false;
		} catch(NoSuchMethodException nsm) {
			focusIndexAvailable = false;
		} catch(Exception ex) {
			focusIndexAvailable = false;
		}
	}

	private void addFocusHandler() {
		addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) { }

			@Override
			public void focusLost(FocusEvent e) {
			}
		});
	}

	public void resetFocusIndex() {
		if(!focusIndexAvailable)
			return;
		try {
			// If the current UI is not a BasicTabbedPaneUI, invoke throws
			// IllegalArgumentException, which is ignored like the other reflection failures.
			setFocusIndexMethod.invoke(getUI(), new Object[] { new Integer(-1) }); 
		} catch (SecurityException ex) {
		} catch (IllegalAccessException ex) {
		} catch (IllegalArgumentException ex) {
		} catch (InvocationTargetException ex) {
		} catch(Exception e) {
			// Only exception types not listed above are logged.
			DebugLog.log(e, DebugLog.LogLevel.ERROR);
		}
		
	}
}
