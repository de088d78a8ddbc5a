/*
 * Fills two lists with the host's services, split by their configuration into main and supporting
 * ones, and commits the chosen main service when the user moves on. initialize must run first,
 * because it looks up the lists and description labels that every later handler uses. Selecting a
 * row in either list fills that list's description label through valueChanged. Mouse presses near
 * the check box and the space key both go through toggleSupportService, which keeps each row's
 * check mark and the wizard's service set in step. processNext then records the main service and
 * opens either the service's own configuration pages or the details pane.
 */
package qnext.wizard.newzone;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;
import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;

/**
 * Acts as its own sorting comparator for both lists and as the selection listener for both.
 */
public class ServiceSelectionPane
extends WizardPane
implements Comparator, ListSelectionListener
{
  private static final int           SINGLE_SELECTION = ListSelectionModel.SINGLE_SELECTION;

  private CreateZoneWizard           wizard;
  private InstanceList               mainList = null;
  private InstanceList               supportList = null;
  private InstanceLabel              mainDescription = null;
  private InstanceLabel              supportDescription = null;
  /**
   * Created lazily by SupportCellRenderer on its first paint and read by SupportMouseHandler for
   * its hit width, so it stays null until the supporting list has painted a row.
   */
  private InstanceCheckBox           supportCheckBox = null;

  public ServiceSelectionPane(Wizard wizard)
  {
    super(wizard);

    this.wizard = (CreateZoneWizard)wizard;
  }
  public void initialize()
  { String text;

    parentWizard.setWizardPane("CREATE_WIZARD_1",this);
    parentWizard.setControlStates(true,false,true,false);
    // When the wizard has a source zone, the edit header is used with %1 replaced by the zone
    // name; otherwise the create header is used as is.
    if (wizard.hasSourceZone())
    { Skin skin;

      skin = wizard.getSkinFrame().getSkin();
      text = Toolbox.replaceAll(skin.findStringTableEntry("qcast.wizard.p1.header.edit"),"%1",wizard.getZoneName());
    }
    else text = wizard.getSkinFrame().getSkin().findStringTableEntry("qcast.wizard.p1.header.create");
    wizard.setHeader(text);
    wizard.setHeaderIcon(Skin.findImage("Image.Dialog.Qcast.Wizard.1"));

    // Later handlers assume these four lookups returned components, since every use of the fields
    // below dereferences them directly.
    mainList = (InstanceList)wizard.getSkinFrame().getSkinContentPane().findComponent(
      Wizard.convertComponentForChild("main.services"),InstanceList.class);
    supportList = (InstanceList)wizard.getSkinFrame().getSkinContentPane().findComponent(
      Wizard.convertComponentForChild("support.services"),InstanceList.class);
    mainDescription = (InstanceLabel)wizard.getSkinFrame().getSkinContentPane().findComponent(
      Wizard.convertComponentForChild("main.description"),InstanceLabel.class);
    supportDescription = (InstanceLabel)wizard.getSkinFrame().getSkinContentPane().findComponent(
      Wizard.convertComponentForChild("support.description"),InstanceLabel.class);

    mainList.setSelectionMode(ServiceSelectionPane.SINGLE_SELECTION);
    mainList.setCellRenderer(new MainCellRenderer());
    // The listener is added before the data is set, so the preselection further down fires
    // valueChanged and fills the main description at once.
    mainList.addListSelectionListener(this);

    Object[] services;

    services = wizard.getClient().getHostServices().toArray();
    { Object[] services1,services2;
      ArrayList servicesList1,servicesList2;
      PeerService service;
      PeerConfiguration configuration;
      int i;

      servicesList1 = new ArrayList();
      servicesList2 = new ArrayList();
      for (i = 0; i < services.length; i ++)
      { service = (PeerService)services[i];
        // A service whose configuration cannot be found is left out of both lists. A configuration
        // that is both main and supporting puts the same service in both lists.
        configuration = (PeerConfiguration)wizard.getClient().getHostConfigurations().find(service.getConfigurationIdentification());
        if (configuration != null)
        { if (configuration.isMainService()) servicesList1.add(new ServiceItem(service,configuration));
          if (configuration.isSupportingService()) servicesList2.add(new SupportServiceItem(service,configuration));
        }
      }
      services1 = servicesList1.toArray();
      // Sorts case-insensitively by service name through compare.
      Arrays.sort(services1,this);
      mainList.setListData(services1);
      if (mainList.getModel().getSize() > 0)
      { PeerService selectedService;

        // The earlier choice is matched by identity (==), not by identification. If it is not in
        // the list, no row is selected; only when no choice exists is the first row taken.
        selectedService = wizard.getSelectedService();
        if (selectedService != null)
        { for (i = 0; i < services1.length; i ++)
          { if (((ServiceItem)services1[i]).service == selectedService)
            { mainList.setSelectedValue(services1[i],true);
              break;
            }
          }
        }
        else mainList.setSelectedIndex(0);
      }
      services2 = servicesList2.toArray();
      Arrays.sort(services2,this);
      supportList.setCellRenderer(new SupportCellRenderer());
      supportList.setSelectionMode(ServiceSelectionPane.SINGLE_SELECTION);
      supportList.setListData(services2);
      supportList.addListSelectionListener(this);
      supportList.addMouseListener(new SupportMouseHandler());
      supportList.addKeyListener(new SupportKeyHandler());
      // The listener was added just above, so selecting row 0 also fills the supporting
      // description.
      if (supportList.getModel().getSize() > 0) supportList.setSelectedIndex(0);
    }
    mainList.requestFocusInWindow();
  }
  /**
   * Flips one supporting row and mirrors the change in the wizard's service set. A negative index,
   * such as -1 from locationToIndex on an empty list, does nothing. clearOtherData runs after
   * every toggle.
   */
  private void toggleSupportService(
    int index)
  { SupportServiceItem item;

    if (index >= 0)
    { item = (SupportServiceItem)supportList.getModel().getElementAt(index);
      if (item != null)
      { if (item.selected) wizard.removeService(item.service);
        else wizard.addService(item.service);
        item.selected = (! item.selected);
        // Repaint so the renderer redraws the check box from the new flag.
        supportList.repaint();
        wizard.clearOtherData();
      }
    }
  }
  /**
   * Serves both lists. The cast works for supporting rows because SupportServiceItem extends
   * ServiceItem. A missing long description becomes the empty string, so the label is cleared.
   */
  public void valueChanged(
    ListSelectionEvent e)
  { ServiceItem item = null;
    String description = "";
    JList list;

    list = (JList)e.getSource();
    if (list.getSelectedIndex() >= 0) item = (ServiceItem)list.getSelectedValue();
    if (item != null) description = item.configuration.getLongDescription();
    if (description == null) description = "";
    if (list == mainList) mainDescription.setText(description);
    else supportDescription.setText(description);
  }
  /**
   * Returns false when the list is not set up or nothing is selected. Switching to a service with
   * a different identification clears the wizard's first data before the new service is stored;
   * choosing the same service again keeps it.
   */
  private boolean selectMainService()
  { Object object;

    if (mainList != null)
    { object = mainList.getSelectedValue();
      if (object != null)
      { if ((wizard.getSelectedService() != null) && (! wizard.getSelectedService().getIdentification().equals(((ServiceItem)object).service.getIdentification()))) wizard.clearFirstData();
        wizard.setSelectedService(((ServiceItem)object).service);
        return(true);
      }
    }
    return(false);
  }
  public void processNext()
  { PeerConfiguration configuration;

    if (selectMainService())
    { configuration = (PeerConfiguration)wizard.getClient().getHostConfigurations().find(wizard.getSelectedService().getConfigurationIdentification());
      // The index is set to 0 both before and after navigate(0,1).
      wizard.setIndex(0);
      wizard.navigate(0,1);
      wizard.setIndex(0);
      // When the configuration shows no wizard pages of its own, the generic details pane is
      // opened instead.
      if (! configuration.showWizardConfiguration(parentWizard,wizard)) new DetailsPane(parentWizard).initialize();
    }
    else
    { parentWizard.setError(parentWizard.skin.findStringTableEntry("qcast.wizard.mainreqd"));
      mainList.requestFocusInWindow();
    }
  }
  public void deactivate()
  {
    // Empties only the main list; the supporting list keeps its rows and flags.
    mainList.setListData(new Object[0]);
  }
  /**
   * Pairs a service with its configuration. toString yields the service name, which the main
   * renderer takes from the default label's text.
   */
  private class ServiceItem
  {
    protected PeerService service;
    protected PeerConfiguration configuration;

    public ServiceItem(
      PeerService service,
      PeerConfiguration configuration)
    {
      this.service = service;
      this.configuration = configuration;
    }
    public String toString()
    {
      return(service.getName());
    }
  }
  private class SupportServiceItem
    extends ServiceItem
  {
    /**
     * Starts from whether the wizard already holds the service, so reopening the pane shows
     * earlier choices checked.
     */
    private boolean selected;

    public SupportServiceItem(
      PeerService service,
      PeerConfiguration configuration)
    {
      super(service,configuration);
      selected = wizard.containsService(service);
    }
  }
  /**
   * Reuses one panel for every row. The panel wraps the label returned by DefaultListCellRenderer,
   * which is the renderer itself, so it is added only once, on the first call.
   */
  private class SupportCellRenderer
    extends DefaultListCellRenderer
  {
    private JPanel rootPanel = null;
    private JPanel contentPanel = null;

    public Component getListCellRendererComponent(
      JList list,
      Object value,
      int index,
      boolean isSelected,
      boolean cellHasFocus)
    { JLabel component;
      SupportServiceItem item;

      item = (SupportServiceItem)value;
      // Passes the service rather than the item, so the text comes from the service's own
      // toString.
      component = (JLabel)super.getListCellRendererComponent(list,item.service,index,isSelected,cellHasFocus);
      component.setIcon(item.service.getConfigurationIcon());

      if (rootPanel == null)
      {
        rootPanel = new JPanel(new BorderLayout());
        contentPanel = new JPanel(new BorderLayout());
        rootPanel.add(contentPanel,BorderLayout.CENTER);

        supportCheckBox = wizard.getSkinFrame().getSkin().utility.createTemplateCheckBox();
        contentPanel.setOpaque(false);
        supportCheckBox.setOpaque(false);
        rootPanel.setOpaque(true);

        contentPanel.add(supportCheckBox,BorderLayout.WEST);
        contentPanel.add(component,BorderLayout.CENTER);
      }
      supportCheckBox.setSelected(item.selected);
      // Moves the selection background and focus border from the label onto the panel, then clears
      // the label's border so it is not drawn twice.
      rootPanel.setBackground(component.getBackground());
      rootPanel.setBorder(component.getBorder());
      component.setBorder(null);
      return(rootPanel);
    }
  }
  /**
   * Draws each main row as an icon beside a name line and a short description line. Colours and
   * fonts come from two skin template labels.
   */
  private class MainCellRenderer
    extends DefaultListCellRenderer
  {
    private JPanel      rootPanel = null;
    private JPanel      contentPanel = null;
    private JLabel      iconLabel;
    private JLabel      nameLabel;
    private JLabel      descriptionLabel;
    private InstanceLabel onlineTemplate;
    private InstanceLabel statusTemplate;

    public MainCellRenderer()
    { super();

      this.iconLabel = new JLabel();
      this.nameLabel = new JLabel();
      this.descriptionLabel = new JLabel();
      this.onlineTemplate = wizard.getSkinFrame().getSkin().utility.createTemplateLabel("MAIN.friends.template.online");
      this.statusTemplate = wizard.getSkinFrame().getSkin().utility.createTemplateLabel("MAIN.friends.template.status");
    }
    public Component getListCellRendererComponent(
      JList list,
      Object value,
      int index,
      boolean isSelected,
      boolean cellHasFocus)
    { JLabel component;

      // The super call is used only for its text, background and border; the returned label is
      // never added to the panel.
      component = (JLabel)super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);

      if (rootPanel == null)
      { JPanel statusPanel;

        rootPanel = new JPanel(new BorderLayout());
        contentPanel = new JPanel(new BorderLayout());
        rootPanel.add(contentPanel,BorderLayout.CENTER);

        contentPanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));

        statusPanel = new JPanel(new BorderLayout());
        contentPanel.add(iconLabel,BorderLayout.WEST);
        contentPanel.add(statusPanel,BorderLayout.CENTER);
        statusPanel.add(nameLabel,BorderLayout.CENTER);
        statusPanel.add(descriptionLabel,BorderLayout.SOUTH);
        statusPanel.setBorder(BorderFactory.createEmptyBorder(0,8,0,0));


        nameLabel.setForeground(onlineTemplate.getForeground());
        nameLabel.setFont(onlineTemplate.getFont());
        descriptionLabel.setForeground(statusTemplate.getForeground());
        descriptionLabel.setFont(statusTemplate.getFont());

        contentPanel.setOpaque(false);
        rootPanel.setOpaque(true);
        statusPanel.setOpaque(false);
      }


      iconLabel.setIcon(((ServiceItem)value).service.getConfigurationIcon());

      nameLabel.setText(component.getText());
      descriptionLabel.setText(((ServiceItem)value).configuration.getShortDescription());

      rootPanel.setBackground(component.getBackground());
      rootPanel.setBorder(component.getBorder());
      return(rootPanel);
    }
  }
  private class SupportMouseHandler
    extends MouseAdapter
  {
    public void mousePressed(
      MouseEvent e)
    { int index;

      index = supportList.locationToIndex(e.getPoint());
      // only a press over the check box area toggles the service
      if ((e.getX() >= -6) && (e.getX() <= (0 + supportCheckBox.getPreferredSize().width - 2))) toggleSupportService(index);
    }
  }
  private class SupportKeyHandler
    extends KeyAdapter
  {
    public void keyTyped(
      KeyEvent e)
    { int index;
      Object object;

      // Space toggles the anchor row and also selects it and scrolls it into view first.
      if (e.getKeyChar() == ' ')
      { index = supportList.getAnchorSelectionIndex();
        object = supportList.getModel().getElementAt(index);
        if (object != null)
        { supportList.setSelectedValue(object,true);
          toggleSupportService(index);
        }
      }
    }
  }
  /**
   * Orders rows by service name, ignoring case, so "audio" sorts before "Video". Any pair that is
   * not two ServiceItems compares equal.
   */
  public int compare(
    Object object1,
    Object object2)
  {
    if ((object1 instanceof ServiceItem) && (object2 instanceof ServiceItem)) return(((ServiceItem)object1).service.getName().compareToIgnoreCase(((ServiceItem)object2).service.getName()));
    return(0);
  }
}
