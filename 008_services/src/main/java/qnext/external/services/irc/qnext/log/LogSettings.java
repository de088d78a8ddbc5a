/*
 * Declares the five log parameters, each with client export mode and a default. The defaults are
 * mode 0 (which no LoggerPlugin predicate counts as logging anything), a logs directory, the log
 * extension, no timestamps and stripped colour codes.
 */
package qnext.external.services.irc.qnext.log;

import qnext.external.services.irc.qnext.params.ParamDefinitions;
import qnext.external.services.irc.qnext.params.ParamXml;

public class LogSettings extends ParamDefinitions implements SettingKeys
{
    @Override
    protected void define() {
        this.add("mode", ParamXml.ExportMode.CLIENT, 0);
        this.add("directory", ParamXml.ExportMode.CLIENT, "logs");
        this.add("extension", ParamXml.ExportMode.CLIENT, "log");
        this.add("showtimestamp", ParamXml.ExportMode.CLIENT, Boolean.FALSE);
        this.add("stripcolorcodes", ParamXml.ExportMode.CLIENT, Boolean.TRUE);
    }
}
