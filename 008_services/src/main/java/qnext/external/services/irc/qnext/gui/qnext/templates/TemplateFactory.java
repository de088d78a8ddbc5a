/*
 * Builds skinned source views for the IRC client from per-type templates. TemplateFactory holds
 * the skin API and creates SourceTemplate objects. Each SourceTemplate makes a TemplateInstance
 * layout whose template is the TemplateSkin cached for its type, loads it into a frame, and wraps
 * its main panel in a plain JPanel. The type string decides which components onLoaded() looks up,
 * and the SourceTemplate getters return null for parts a type lacks.
 */
package qnext.external.services.irc.qnext.gui.qnext.templates;

import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceSplitter;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.SkinFrame;

import java.awt.BorderLayout;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.skin.AbstractSkinDialogView;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.skin.XmlSkinLayout;
import qnext.external.services.irc.qnext.config.IrcConfig;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.SkinAPI;

public final class TemplateFactory
{
  private final SkinAPI api;

  private static TemplateFactory instance = null;

  private TemplateFactory(SkinAPI api) 
  {
    if (api == null)
      throw new NullPointerException("SkinAPI cannot be NULL");
    
    this.api = api;
  }

  /**
   * The first call fixes the API; later calls return that instance and ignore their argument. A
   * first call with null throws NullPointerException from the constructor.
   */
  public static TemplateFactory getInstance(SkinAPI api)
  {
    if (instance == null){
      instance = new TemplateFactory(api);
    }

    return instance;
  }

  public SourceTemplate createSource(JComponent component, String type) throws Throwable
  {
    return new SourceTemplate(this.api, component, type);
  }

  private static abstract class TemplateSkin extends SkinComponentBase
  {
    private final String panelName = getComponentPrefix() + "Panel";

    private final String textFieldName = getComponentPrefix() + "TextField";

    private final String splitterName = getComponentPrefix() + "Splitter";

    private final String textPaneName = getComponentPrefix() + "TextPane";

    private final String listName = getComponentPrefix() + "List";

    private final String tableName = getComponentPrefix() + "Table";

    /**
     * One TemplateSkin per type key is kept for the life of the class, so every layout of a type
     * shares it.
     */
    private static HashMap templateCache = new HashMap();

    protected TemplateSkin()
    {
      super(2);
    }

    public static synchronized TemplateSkin getTemplate(final String key)
    {
      TemplateSkin template = (TemplateSkin) templateCache.get(key);
      if (null == template)
      {
        // A new anonymous subclass captures the key, which getSkinName() turns into the skin name.
        template = new TemplateSkin()
        {
          @Override
          protected String templateKey()
          {
            return key;
          }
        };
        templateCache.put(key, template);
      }
      return template;
    }

    @Override
    protected BaseService getService()
    {
      return IrcConfig.getInstance();
    }

    @Override
    protected String getSkinName()
    {
      // For the key "Channel" the skin name is "TemplateChannel".
      return "Template" + templateKey();
    }

    protected abstract String templateKey();
  }

  private static abstract class TemplateInstance extends XmlSkinLayout
  {
    private InstancePanel panel;

    private InstanceQuery queryField;

    private InstanceSplitter splitter;

    private InstanceTextPane textPane;

    private InstanceList list;

    private InstanceTable table;

    @Override
    protected void onLoaded()
    {
      final String type = getType();

      TemplateSkin skin = (TemplateSkin) this.template;

      this.panel = (InstancePanel) findComponent(skin.panelName);

      // The type is compared with == against the SourceTemplate constants, so only those exact
      // String objects select these branches; an equal string built elsewhere falls to the else
      // branch.
      if (type == SourceTemplate.ChannelsList)
      {
        this.table = (InstanceTable) findComponent(skin.tableName);
      }
      else
      {
        // Every type other than ChannelsList gets the query field and the text pane.
        this.queryField = findComponent(skin.textFieldName);
        this.textPane = (InstanceTextPane) findComponent(skin.textPaneName);

        // channels has user list
        if (type == SourceTemplate.Channel)
        {
          // Only Channel views also get the splitter and the user list; for other types these
          // fields stay null.
          this.splitter = (InstanceSplitter) findComponent(skin.splitterName);
          this.list = (InstanceList) findComponent(skin.listName);
        }
      }
    }

    @Override
    protected SkinComponentBase createTemplate()
    {
      // The cached TemplateSkin for this instance's type becomes its template.
      return TemplateSkin.getTemplate(getType());
    }

    protected abstract String getType();

    private InstancePanel getPanel()
    {
      return this.panel;
    }

    private InstanceSplitter getSplitter()
    {
      return this.splitter;
    }

    private InstanceTextPane getTextPane()
    {
      return this.textPane;
    }

    private InstanceQuery getQuery()
    {
      return this.queryField;
    }

    private InstanceList getList()
    {
      return this.list;
    }

    private InstanceTable getTable()
    {
      return this.table;
    }
  }

  public static class SourceTemplate extends AbstractSkinDialogView
  {
    public static final String Source = "Source";

    public static final String Channel = "Channel";

    public static final String ChannelsList = "ChannelsList";

    private TemplateInstance template;

    /**
     * A plain wrapper returned by getComponent(); it receives the template's panel once the
     * template is loaded.
     */
    private JPanel panel = new JPanel(new BorderLayout());

    private SourceTemplate(SkinAPI api, JComponent component, final String type)
    {
      this.panel.setOpaque(false);

      setCloseDialogOnDispose(false);

      try
      {
        this.template = new TemplateInstance()
        {
          @Override
          protected String getType()
          {
            return type;
          }
        };
        this.template.setMode(2);
        this.model = this.template.getContext();
        this.model.setSkinApi(api);
        // The caller's component becomes the content pane of the template's context.
        this.model.setContentPane(component);

        // The frame is built and the panel wrapped only if the template has not loaded yet;
        // otherwise the wrapper stays empty.
        if (false == this.template.isLoaded())
        {
          this.template.addToFrame();
          this.panel.add(this.template.getPanel());
          // The wrapper takes its name from the text of the panel's frame component.
          this.panel.setName(this.template.getPanel().getFrameComponent().getText());
        }
      }
      catch (Exception e)
      {
        // Any exception is only logged, which leaves the view partly set up.
        DebugLog.log("KIRCSourceTemplate not initialized", DebugLog.LogLevel.ERROR, true);
      }
    }

    public void onResize()
    {
      // Asks the skin dialog's content pane to resize its components.
      getSkinDialog().getSkinContentPane().resizeComponents();
    }

    public JComponent getComponent()
    {
      return this.panel;
    }

    public SkinFrame getFrame()
    {
      return getSkinDialog();
    }

    public InstanceSplitter getSplitter()
    {
      return this.template.getSplitter();
    }

    public InstanceTextPane getTextPane()
    {
      return this.template.getTextPane();
    }

    public InstanceQuery getQuery()
    {
      return this.template.getQuery();
    }

    public InstanceList getList()
    {
      return this.template.getList();
    }

    public InstanceTable getTable()
    {
      return this.template.getTable();
    }

    @Override
    public void dispose()
    {
      // Only empties the wrapper panel; it does not call the base dispose().
      this.panel.removeAll();
    }
  }
}
