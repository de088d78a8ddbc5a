package qnext.external.services.irc.qnext.gui;

/**
 * The parameters of the IRC windows; DefaultSettings defines each with its default and scope.
 */
public interface GuiParamKeys {
}
