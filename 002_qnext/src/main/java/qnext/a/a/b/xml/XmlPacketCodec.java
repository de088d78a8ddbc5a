/*
 * Encodes and decodes every request and response message of the protocol as an XML document: a
 * QNEXT root, a MSG_NAME child holding the message name, and a DATA child holding the payload.
 * Both directions choose one ConfigHandler per message type. decode maps the name string to a
 * handler built with its own model and lets it parse DATA, while serialize maps the Response
 * subclass to a handler wrapping that object plus a name, then lets it write into DATA. The two
 * dispatch chains and the name constants must stay in step, or a message encoded here will not
 * decode back.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.message.Response;
import qnext.protocol.request.CrcBlockRequest;
import qnext.protocol.request.CreateAccountRequest;
import qnext.protocol.request.GetProxiesRequest;
import qnext.protocol.request.GetUserNamesRequest;
import qnext.protocol.request.GetUserValuesRequest;
import qnext.protocol.request.GetWebmailContactsRequest;
import qnext.protocol.request.LoginAccountRequest;
import qnext.protocol.request.LogoutAccountRequest;
import qnext.protocol.request.ProxySetRequest;
import qnext.protocol.request.ProxyTestRequest;
import qnext.protocol.request.SearchUsersRequest;
import qnext.protocol.request.SendFeedbackRequest;
import qnext.protocol.request.SendStockMessageRequest;
import qnext.protocol.request.SetUserDetailsRequest;
import qnext.protocol.request.SetUserValuesRequest;
import qnext.protocol.request.UrlListRequest;
import qnext.protocol.request.UserRedirectRequest;
import qnext.protocol.request.UserValidateRequest;
import qnext.protocol.request.VersionListRequest;
import qnext.protocol.request.WebSessionValidateRequest;
import qnext.message.response.CrcBlockResponse;
import qnext.message.response.CreateAccountResponse;
import qnext.message.response.GetProxiesResponse;
import qnext.message.response.GetUserNamesResponse;
import qnext.message.response.GetUserValuesResponse;
import qnext.message.response.GetWebmailContactsResponse;
import qnext.message.response.LoginAccountResponse;
import qnext.message.response.LogoutAccountResponse;
import qnext.message.response.ProxySetResponse;
import qnext.message.response.ProxyTestResponse;
import qnext.message.response.SearchUsersResponse;
import qnext.message.response.SendFeedbackResponse;
import qnext.message.response.SendStockMessageResponse;
import qnext.message.response.SetUserDetailsResponse;
import qnext.message.response.SetUserValuesResponse;
import qnext.message.response.UrlListResponse;
import qnext.message.response.UserRedirectResponse;
import qnext.message.response.UserValidateResponse;
import qnext.message.response.VersionListResponse;
import qnext.message.response.WebSessionValidateResponse;
import qnext.stats.Statistics;

final class XmlPacketCodec implements Codec {
   /**
    * Label returned by getFormatName, so callers can tell this codec apart from other serializers.
    */
   static final String FORMAT_NAME = "XML_DOM";

   /** Debug flags */
   private static final boolean FLAG = false;

   private static final Statistics statistics = null;

   /** Root tag. */
   private static final String ROOT_TAG = "QNEXT";

   /** Message name tag. */
   private static final String MSG_NAME_TAG = "MSG_NAME";

   /** Data tag. */
   private static final String DATA_TAG = "DATA";

   /**
    * Request names written into MSG_NAME. decode compares them with equals, so matching is exact
    * and case-sensitive. Each value must be unique, or the first matching branch in
    * createPacketHandler wins.
    */
   private static final String CRC_BLOCK_REQUEST = "CRC_BLOCK_REQUEST";
   private static final String CREATE_ACCOUNT_REQUEST = "CREATE_ACCOUNT_REQUEST";
   private static final String GET_PROXIES_REQUEST = "GET_PROXIES_REQUEST";
   private static final String GET_USER_NAMES_REQUEST = "GET_USER_NAMES_REQUEST";
   private static final String GET_USER_VALUES_REQUEST = "GET_USER_VALUES_REQUEST";
   private static final String GET_WEBMAIL_CONTACTS_REQUEST = "GET_WEBMAIL_CONTACTS_REQUEST";
   private static final String LOGIN_ACCOUNT_REQUEST = "LOGIN_ACCOUNT_REQUEST";
   private static final String LOGOUT_ACCOUNT_REQUEST = "LOGOUT_ACCOUNT_REQUEST";
   private static final String PROXY_SET_REQUEST = "PROXY_SET_REQUEST";
   private static final String PROXY_TEST_REQUEST = "PROXY_TEST_REQUEST";
   private static final String SEARCH_USERS_REQUEST = "SEARCH_USERS_REQUEST";
   private static final String SEND_FEEDBACK_REQUEST = "SEND_FEEDBACK_REQUEST";
   private static final String SEND_STOCK_MESSAGE_REQUEST = "SEND_STOCK_MESSAGE_REQUEST";
   private static final String SET_USER_DETAILS_REQUEST = "SET_USER_DETAILS_REQUEST";
   private static final String SET_USER_VALUES_REQUEST = "SET_USER_VALUES_REQUEST";
   private static final String URL_LIST_REQUEST = "URL_LIST_REQUEST";
   private static final String USER_REDIRECT_REQUEST = "USER_REDIRECT_REQUEST";
   private static final String USER_VALIDATE_REQUEST = "USER_VALIDATE_REQUEST";
   private static final String VERSION_LIST_REQUEST = "VERSION_LIST_REQUEST";
   private static final String WEB_SESSION_VALIDATE_REQUEST = "WEB_SESSION_VALIDATE_REQUEST";

   /**
    * Response names follow the same rules. None equals a request name, so a single lookup in
    * createPacketHandler serves both directions of traffic.
    */
   private static final String CRC_BLOCK_RESPONSE = "CRC_BLOCK_RESPONSE";
   private static final String CREATE_ACCOUNT_RESPONSE = "CREATE_ACCOUNT_RESPONSE";
   private static final String GET_PROXIES_RESPONSE = "GET_PROXIES_RESPONSE";
   private static final String GET_USER_NAMES_RESPONSE = "GET_USER_NAMES_RESPONSE";
   private static final String GET_USER_VALUES_RESPONSE = "GET_USER_VALUES_RESPONSE";
   private static final String GET_WEBMAIL_CONTACTS_RESPONSE = "GET_WEBMAIL_CONTACTS_RESPONSE";
   private static final String LOGIN_ACCOUNT_RESPONSE = "LOGIN_ACCOUNT_RESPONSE";
   private static final String LOGOUT_ACCOUNT_RESPONSE = "LOGOUT_ACCOUNT_RESPONSE";
   private static final String PROXY_SET_RESPONSE = "PROXY_SET_RESPONSE";
   private static final String PROXY_TEST_RESPONSE = "PROXY_TEST_RESPONSE";
   private static final String SEARCH_USERS_RESPONSE = "SEARCH_USERS_RESPONSE";
   private static final String SEND_FEEDBACK_RESPONSE = "SEND_FEEDBACK_RESPONSE";
   private static final String SEND_STOCK_MESSAGE_RESPONSE = "SEND_STOCK_MESSAGE_RESPONSE";
   private static final String SET_USER_DETAILS_RESPONSE = "SET_USER_DETAILS_RESPONSE";
   private static final String SET_USER_VALUES_RESPONSE = "SET_USER_VALUES_RESPONSE";
   private static final String URL_LIST_RESPONSE = "URL_LIST_RESPONSE";
   private static final String USER_REDIRECT_RESPONSE = "USER_REDIRECT_RESPONSE";
   private static final String USER_VALIDATE_RESPONSE = "USER_VALIDATE_RESPONSE";
   private static final String VERSION_LIST_RESPONSE = "VERSION_LIST_RESPONSE";
   private static final String WEB_SESSION_VALIDATE_RESPONSE = "WEB_SESSION_VALIDATE_RESPONSE";

   /**
    * Parses the bytes as XML, finds the single MSG_NAME and DATA elements, picks a handler by name
    * and returns the model that handler filled. Any structural problem or unknown name ends in
    * XmlReadException, and no model is returned in that case.
    */
   @Override
   public Response decode(final byte[] data) throws XmlReadException {
      final long tstart = 0L;

      // The charset argument is fixed to UTF-8 here; the caller cannot pick another.
      Document document = XmlUtils.parseBytesWithCharset(data, "UTF-8");

      // getElementsByTagName searches the whole tree, not only the direct children of the root,
      // and the root name is never checked, so a MSG_NAME nested inside DATA also counts.
      NodeList msgNameElements = document.getElementsByTagName(MSG_NAME_TAG);
      // Both zero matches and two or more are rejected; for example, a payload that itself
      // contains a MSG_NAME element makes the count 2 and the packet fails.
      if (msgNameElements.getLength() != 1) {
         throw new XmlReadException("More or less nodes with tag : " + MSG_NAME_TAG);
      }

      Node msgNameElement = msgNameElements.item(0);
      final String msgName = XmlUtils.getTextContent(msgNameElement);
      // A null result from XmlUtils.getTextContent is rejected before the name lookup; any other
      // text goes to createPacketHandler, which throws for names it does not know.
      if (null == msgName) {
         throw new XmlReadException("Invalid tag : " + MSG_NAME_TAG);
      }

      // DATA gets the same exactly-one rule, also searched across the whole document.
      final NodeList dataElements = document.getElementsByTagName(DATA_TAG);
      if (dataElements.getLength() != 1) {
         throw new XmlReadException("More or less nodes with tag : " + DATA_TAG);
      }

      // The cast cannot fail, because getElementsByTagName returns only Element nodes.
      final Element dataElement = (Element) dataElements.item(0);

      // The handler is built with its no-argument constructor, which creates its own fresh model
      // for parse to fill.
      final ConfigHandler packetHandler = createPacketHandler(msgName);

      // parse must run before getModel, since this is the only step that puts the DATA content
      // into the model.
      packetHandler.parse(dataElement);

      final Response ret = packetHandler.getModel();

      return ret;
   }

   /**
    * Maps a MSG_NAME string to a new handler, checking request names first and then response
    * names. Matching uses equals against the constants, so any difference in case or surrounding
    * whitespace counts as unknown and throws XmlReadException.
    */
   private ConfigHandler createPacketHandler(final String packetName) throws XmlReadException {
      ConfigHandler packetHandler;
      // Each branch must pair with the serialize branch that writes the same constant;
      // LOGIN_ACCOUNT_RESPONSE, for example, maps to LoginAccountResponseXml in both methods.
      // Pairing a name with a different handler class would decode into the wrong model type.
      if (CRC_BLOCK_REQUEST.equals(packetName)) {
         packetHandler = new JarConfigHandler();
      } else if (CREATE_ACCOUNT_REQUEST.equals(packetName)) {
         packetHandler = new UserCodec();
      } else if (GET_PROXIES_REQUEST.equals(packetName)) {
         packetHandler = new ProxyConfigHandler();
      } else if (GET_USER_NAMES_REQUEST.equals(packetName)) {
         packetHandler = new UidListCodec();
      } else if (GET_USER_VALUES_REQUEST.equals(packetName)) {
         packetHandler = new KeyValuesXmlMapper();
      } else if (GET_WEBMAIL_CONTACTS_REQUEST.equals(packetName)) {
         packetHandler = new LoginCodec();
      } else if (LOGIN_ACCOUNT_REQUEST.equals(packetName)) {
         packetHandler = new ConnectionCodec();
      } else if (LOGOUT_ACCOUNT_REQUEST.equals(packetName)) {
         packetHandler = new IdentityConfigHandler();
      } else if (PROXY_SET_REQUEST.equals(packetName)) {
         packetHandler = new HeaderCodec();
      } else if (PROXY_TEST_REQUEST.equals(packetName)) {
         packetHandler = new DetectionCodec();
      } else if (SEARCH_USERS_REQUEST.equals(packetName)) {
         packetHandler = new BinaryCodec();
      } else if (SEND_FEEDBACK_REQUEST.equals(packetName)) {
         packetHandler = new FeedbackCodec();
      } else if (SEND_STOCK_MESSAGE_REQUEST.equals(packetName)) {
         packetHandler = new EmailConfigHandler();
      } else if (SET_USER_DETAILS_REQUEST.equals(packetName)) {
         packetHandler = new CheckedConfigHandler();
      } else if (SET_USER_VALUES_REQUEST.equals(packetName)) {
         packetHandler = new SessionCodec();
      } else if (URL_LIST_REQUEST.equals(packetName)) {
         packetHandler = new OemCodec();
      } else if (USER_REDIRECT_REQUEST.equals(packetName)) {
         packetHandler = new ListedSessionXmlMapper();
      } else if (USER_VALIDATE_REQUEST.equals(packetName)) {
         packetHandler = new ModelCodec();
      } else if (VERSION_LIST_REQUEST.equals(packetName)) {
         packetHandler = new OsInfoXmlMapper();
      } else if (WEB_SESSION_VALIDATE_REQUEST.equals(packetName)) {
         packetHandler = new SessionXmlMapper();
      } else if (CRC_BLOCK_RESPONSE.equals(packetName)) {
         packetHandler = new ChecksumConfigHandler();
      } else if (CREATE_ACCOUNT_RESPONSE.equals(packetName)) {
         packetHandler = new UidCodec();
      } else if (GET_PROXIES_RESPONSE.equals(packetName)) {
         packetHandler = new AliasCodec();
      } else if (GET_USER_NAMES_RESPONSE.equals(packetName)) {
         packetHandler = new GetUserNamesResponseXml();
      } else if (GET_USER_VALUES_RESPONSE.equals(packetName)) {
         packetHandler = new ObjectConfigHandler();
      } else if (GET_WEBMAIL_CONTACTS_RESPONSE.equals(packetName)) {
         packetHandler = new ValueConfigHandler();
      } else if (LOGIN_ACCOUNT_RESPONSE.equals(packetName)) {
         packetHandler = new LoginAccountResponseXml();
      } else if (LOGOUT_ACCOUNT_RESPONSE.equals(packetName)) {
         packetHandler = new BlankCodec();
      } else if (PROXY_SET_RESPONSE.equals(packetName)) {
         packetHandler = new IdentityXmlMapper();
      } else if (PROXY_TEST_RESPONSE.equals(packetName)) {
         packetHandler = new ProxyCodec();
      } else if (SEARCH_USERS_RESPONSE.equals(packetName)) {
         packetHandler = new TimeCodec();
      } else if (SEND_FEEDBACK_RESPONSE.equals(packetName)) {
         packetHandler = new SendFeedbackResponseXml();
      } else if (SEND_STOCK_MESSAGE_RESPONSE.equals(packetName)) {
         packetHandler = new SendStockMessageResponseXml();
      } else if (SET_USER_DETAILS_RESPONSE.equals(packetName)) {
         packetHandler = new EmptyConfigHandler();
      } else if (SET_USER_VALUES_RESPONSE.equals(packetName)) {
         packetHandler = new EmptyCodec();
      } else if (URL_LIST_RESPONSE.equals(packetName)) {
         packetHandler = new UpdateServerCodec();
      } else if (USER_REDIRECT_RESPONSE.equals(packetName)) {
         packetHandler = new StatusCodec();
      } else if (USER_VALIDATE_RESPONSE.equals(packetName)) {
         packetHandler = new TextCodec();
      } else if (VERSION_LIST_RESPONSE.equals(packetName)) {
         packetHandler = new VersionListResponseXml();
      } else if (WEB_SESSION_VALIDATE_RESPONSE.equals(packetName)) {
         packetHandler = new ValidCodec();
      } else {
         // Unknown names end decoding here, before any DATA content is read.
         throw new XmlReadException("Unknown packet: " + packetName);
      }
      return packetHandler;
   }

   @Override
   public String getFormatName() {
      return FORMAT_NAME;
   }

   /**
    * Chooses a handler and message name from the runtime class of the message, builds the QNEXT,
    * MSG_NAME and DATA structure, lets the handler fill DATA, and then renders the whole document
    * to bytes. The instanceof chain takes the first type that matches, so if one listed type ever
    * extended another, the earlier branch would win.
    */
   @Override
   public byte[] serialize(final Response packetContent) throws XmlWriteException {
      long time = 0L;

      final ConfigHandler packetHandler;
      final String msgName;
      // Each handler receives the message through its constructor and writes from it; the XML
      // classes in this package, such as LoginAccountResponseXml, keep that very object as their
      // model.
      if (packetContent instanceof CrcBlockRequest) {
         packetHandler = new JarConfigHandler((CrcBlockRequest) packetContent);
         msgName = CRC_BLOCK_REQUEST;
      } else if (packetContent instanceof CreateAccountRequest) {
         packetHandler = new UserCodec((CreateAccountRequest) packetContent);
         msgName = CREATE_ACCOUNT_REQUEST;
      } else if (packetContent instanceof GetProxiesRequest) {
         packetHandler = new ProxyConfigHandler((GetProxiesRequest) packetContent);
         msgName = GET_PROXIES_REQUEST;
      } else if (packetContent instanceof GetUserNamesRequest) {
         packetHandler = new UidListCodec((GetUserNamesRequest) packetContent);
         msgName = GET_USER_NAMES_REQUEST;
      } else if (packetContent instanceof GetUserValuesRequest) {
         packetHandler = new KeyValuesXmlMapper((GetUserValuesRequest) packetContent);
         msgName = GET_USER_VALUES_REQUEST;
      } else if (packetContent instanceof GetWebmailContactsRequest) {
         packetHandler = new LoginCodec((GetWebmailContactsRequest) packetContent);
         msgName = GET_WEBMAIL_CONTACTS_REQUEST;
      } else if (packetContent instanceof LoginAccountRequest) {
         packetHandler = new ConnectionCodec((LoginAccountRequest) packetContent);
         msgName = LOGIN_ACCOUNT_REQUEST;
      } else if (packetContent instanceof LogoutAccountRequest) {
         packetHandler = new IdentityConfigHandler((LogoutAccountRequest) packetContent);
         msgName = LOGOUT_ACCOUNT_REQUEST;
      } else if (packetContent instanceof ProxySetRequest) {
         packetHandler = new HeaderCodec((ProxySetRequest) packetContent);
         msgName = PROXY_SET_REQUEST;
      } else if (packetContent instanceof ProxyTestRequest) {
         packetHandler = new DetectionCodec((ProxyTestRequest) packetContent);
         msgName = PROXY_TEST_REQUEST;
      } else if (packetContent instanceof SearchUsersRequest) {
         packetHandler = new BinaryCodec((SearchUsersRequest) packetContent);
         msgName = SEARCH_USERS_REQUEST;
      } else if (packetContent instanceof SendFeedbackRequest) {
         packetHandler = new FeedbackCodec((SendFeedbackRequest) packetContent);
         msgName = SEND_FEEDBACK_REQUEST;
      } else if (packetContent instanceof SendStockMessageRequest) {
         packetHandler = new EmailConfigHandler((SendStockMessageRequest) packetContent);
         msgName = SEND_STOCK_MESSAGE_REQUEST;
      } else if (packetContent instanceof SetUserDetailsRequest) {
         packetHandler = new CheckedConfigHandler((SetUserDetailsRequest) packetContent);
         msgName = SET_USER_DETAILS_REQUEST;
      } else if (packetContent instanceof SetUserValuesRequest) {
         packetHandler = new SessionCodec((SetUserValuesRequest) packetContent);
         msgName = SET_USER_VALUES_REQUEST;
      } else if (packetContent instanceof UrlListRequest) {
         packetHandler = new OemCodec((UrlListRequest) packetContent);
         msgName = URL_LIST_REQUEST;
      } else if (packetContent instanceof UserRedirectRequest) {
         packetHandler = new ListedSessionXmlMapper((UserRedirectRequest) packetContent);
         msgName = USER_REDIRECT_REQUEST;
      } else if (packetContent instanceof UserValidateRequest) {
         packetHandler = new ModelCodec((UserValidateRequest) packetContent);
         msgName = USER_VALIDATE_REQUEST;
      } else if (packetContent instanceof VersionListRequest) {
         packetHandler = new OsInfoXmlMapper((VersionListRequest) packetContent);
         msgName = VERSION_LIST_REQUEST;
      } else if (packetContent instanceof WebSessionValidateRequest) {
         packetHandler = new SessionXmlMapper((WebSessionValidateRequest) packetContent);
         msgName = WEB_SESSION_VALIDATE_REQUEST;
      } else if (packetContent instanceof CrcBlockResponse) {
         packetHandler = new ChecksumConfigHandler((CrcBlockResponse) packetContent);
         msgName = CRC_BLOCK_RESPONSE;
      } else if (packetContent instanceof CreateAccountResponse) {
         packetHandler = new UidCodec((CreateAccountResponse) packetContent);
         msgName = CREATE_ACCOUNT_RESPONSE;
      } else if (packetContent instanceof GetProxiesResponse) {
         packetHandler = new AliasCodec((GetProxiesResponse) packetContent);
         msgName = GET_PROXIES_RESPONSE;
      } else if (packetContent instanceof GetUserNamesResponse) {
         packetHandler = new GetUserNamesResponseXml((GetUserNamesResponse) packetContent);
         msgName = GET_USER_NAMES_RESPONSE;
      } else if (packetContent instanceof GetUserValuesResponse) {
         packetHandler = new ObjectConfigHandler((GetUserValuesResponse) packetContent);
         msgName = GET_USER_VALUES_RESPONSE;
      } else if (packetContent instanceof GetWebmailContactsResponse) {
         packetHandler = new ValueConfigHandler((GetWebmailContactsResponse) packetContent);
         msgName = GET_WEBMAIL_CONTACTS_RESPONSE;
      } else if (packetContent instanceof LoginAccountResponse) {
         packetHandler = new LoginAccountResponseXml((LoginAccountResponse) packetContent);
         msgName = LOGIN_ACCOUNT_RESPONSE;
      } else if (packetContent instanceof LogoutAccountResponse) {
         packetHandler = new BlankCodec((LogoutAccountResponse) packetContent);
         msgName = LOGOUT_ACCOUNT_RESPONSE;
      } else if (packetContent instanceof ProxySetResponse) {
         packetHandler = new IdentityXmlMapper((ProxySetResponse) packetContent);
         msgName = PROXY_SET_RESPONSE;
      } else if (packetContent instanceof ProxyTestResponse) {
         packetHandler = new ProxyCodec((ProxyTestResponse) packetContent);
         msgName = PROXY_TEST_RESPONSE;
      } else if (packetContent instanceof SearchUsersResponse) {
         packetHandler = new TimeCodec((SearchUsersResponse) packetContent);
         msgName = SEARCH_USERS_RESPONSE;
      } else if (packetContent instanceof SendFeedbackResponse) {
         packetHandler = new SendFeedbackResponseXml((SendFeedbackResponse) packetContent);
         msgName = SEND_FEEDBACK_RESPONSE;
      } else if (packetContent instanceof SendStockMessageResponse) {
         packetHandler = new SendStockMessageResponseXml((SendStockMessageResponse) packetContent);
         msgName = SEND_STOCK_MESSAGE_RESPONSE;
      } else if (packetContent instanceof SetUserDetailsResponse) {
         packetHandler = new EmptyConfigHandler((SetUserDetailsResponse) packetContent);
         msgName = SET_USER_DETAILS_RESPONSE;
      } else if (packetContent instanceof SetUserValuesResponse) {
         packetHandler = new EmptyCodec((SetUserValuesResponse) packetContent);
         msgName = SET_USER_VALUES_RESPONSE;
      } else if (packetContent instanceof UrlListResponse) {
         packetHandler = new UpdateServerCodec((UrlListResponse) packetContent);
         msgName = URL_LIST_RESPONSE;
      } else if (packetContent instanceof UserRedirectResponse) {
         packetHandler = new StatusCodec((UserRedirectResponse) packetContent);
         msgName = USER_REDIRECT_RESPONSE;
      } else if (packetContent instanceof UserValidateResponse) {
         packetHandler = new TextCodec((UserValidateResponse) packetContent);
         msgName = USER_VALIDATE_RESPONSE;
      } else if (packetContent instanceof VersionListResponse) {
         packetHandler = new VersionListResponseXml((VersionListResponse) packetContent);
         msgName = VERSION_LIST_RESPONSE;
      } else if (packetContent instanceof WebSessionValidateResponse) {
         packetHandler = new ValidCodec((WebSessionValidateResponse) packetContent);
         msgName = WEB_SESSION_VALIDATE_RESPONSE;
      } else {
         // A null packetContent also lands here, because instanceof is false for null; the
         // exception text then shows null.
         throw new XmlWriteException("Unknown message: " + packetContent);
      }
      // Builds a new document with QNEXT as its root. decode never checks this root name; it
      // relies only on MSG_NAME and DATA each appearing once in the document.
      final Element rootElement = XmlUtils.createDocumentElement(ROOT_TAG);
      // MSG_NAME is appended first and holds the chosen name as text; this is the string decode
      // later passes to createPacketHandler.
      XmlUtils.appendChildElement(rootElement, MSG_NAME_TAG, msgName);

      // DATA is created empty and handed to the handler. For SendFeedbackResponseXml and
      // SendStockMessageResponseXml it stays empty, since their write does nothing.
      final Element contentElement = XmlUtils.appendChildElement(rootElement, DATA_TAG);
      packetHandler.write(contentElement);

      // The root's owner document is serialized, so everything a handler appended under DATA is
      // included in the bytes.
      return XmlUtils.toBytes(rootElement.getOwnerDocument());
   }

}
