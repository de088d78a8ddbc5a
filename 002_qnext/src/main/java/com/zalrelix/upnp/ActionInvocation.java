/*
 * Serializes the collected arguments into a SOAP envelope, posts it through the owning
 * UpnpService, and reads the out arguments from the action's Response element in the parsed
 * answer.
 */
package com.zalrelix.upnp;

import com.zalrelix.sax.Utility;
import com.zalrelix.utility.DocumentWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One call of a service action: the in arguments are added, then execute sends the SOAP request
 * to the service's control URL and returns the out arguments of the answer.
 */
public class ActionInvocation {

  private ServiceAction action;
  private List arguments = new ArrayList();

  protected ActionInvocation(ServiceAction action) {
    this.action = action;
  }

  public void addArgument(Argument argument) {
    arguments.add(argument);
  }

  /**
   * Returns the out arguments in the order the answer lists them. A refused request (an HTTP
   * error or SOAP fault) or an answer without the action's response element throws IOException.
   */
  public Argument[] execute() throws IOException {
    UpnpService service = action.getService();
    String serviceType = service.getServiceType();
    String name = action.getName();

    StringBuffer request = new StringBuffer(512);
    request.append("<?xml version=\"1.0\"?>\r\n");
    request.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" ");
    request.append("s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">");
    // The action element takes the u prefix and the service type as its namespace; argument
    // elements carry no prefix.
    request.append("<s:Body><u:").append(name).append(" xmlns:u=\"").append(serviceType).append("\">");
    // Arguments are sent in the order addArgument received them; values are XML-escaped, while
    // names are written as given.
    for (int i = 0; i < arguments.size(); i++) {
      Argument arg = (Argument) arguments.get(i);
      request.append('<').append(arg.getName()).append('>');
      request.append(Utility.xmlEncode(arg.getValue()));
      request.append("</").append(arg.getName()).append('>');
    }
    request.append("</u:").append(name).append("></s:Body></s:Envelope>");

    // The action is named to the service as serviceType#name.
    DocumentWrapper answer = service.invokeAction(serviceType + "#" + name, request.toString());
    // For example, for an action named AddPortMapping the answer must contain an
    // AddPortMappingResponse element.
    Node response = answer.getChild(name + "Response");
    if (response == null)
      throw new IOException("No " + name + "Response in the answer");

    List result = new ArrayList();
    NodeList children = response.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      // Only element children count, so whitespace text between them is skipped; each value is
      // trimmed.
      if (answer.isElement(child))
        result.add(new Argument(answer.getName(child), answer.getValue(child).trim()));
    }

    Argument[] value = new Argument[result.size()];
    result.toArray(value);
    return value;
  }
}
