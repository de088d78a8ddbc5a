/*
 * Abstract configuration that every zone subclass completes with a skin setter and an update hook
 * taking one flag.
 */
package qnext.external.services.irc.qnext.gui.qnext.common;

import qnext.external.services.common.data.AbstractConfiguration;
import qnext.external.services.common.gui.skin.SkinLayout;

public abstract class ZoneConfigurationBase extends AbstractConfiguration {

  public abstract void setSkin(boolean fullVisible, SkinLayout skin);

  public abstract void update(boolean inMode);

}
