package qnext.client;

import java.util.ArrayList;

import qnext.client.internal.QNextServerLayer;
import qnext.client.version.ResourceEntry;
import qnext.client.version.VersionScanner;
import qnext.client.server.QNextServer;

/**
 * Loads the plugin version list from the server when it is constructed.
 */
public class PluginListLoader {
    private ArrayList plugins           = null;

    private VersionScanner registry  = null;
    
    
    private QNextServer context  = null;
    
    public PluginListLoader(QNextServer context) {
        this.context    = context;
        loadPlugins();
    }
    
    public boolean loadPlugins() {
        QNextServerLayer.ServerResponse resp = context.redirectLayer.versionList();
        // The server returns a flat list in groups of four: name, version as a decimal string, a
        // third field and a fourth field, matching the ResourceEntry arguments. Any other length
        // drops the whole list.
        if (resp.getErrorCode() == 1) {
            plugins = (ArrayList) resp.getServerData();
            if (plugins.size() % 4 == 0) {
                registry = new VersionScanner(context);
                for (int i = 0; i < plugins.size(); i+=4) {
                    registry.add(new ResourceEntry(
                                                    (String) plugins.get(i),
                                                    Long.parseLong((String) plugins.get(i+1)),
                                                    (String) plugins.get(i+2),
                                                    null,
                                                    (String) plugins.get(i+3)));
                }
            } else {
                plugins = null;
            }
        }

        // On an error code other than 1, plugins keeps its old value, so an earlier successful
        // load still counts.
        return (plugins != null);
    }
    
    public boolean hasPlugins() {
        return (plugins != null);
    }
    
    public VersionScanner getRegistry() {
        return registry;
    }
}
