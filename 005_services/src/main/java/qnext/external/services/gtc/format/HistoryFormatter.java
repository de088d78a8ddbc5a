package qnext.external.services.gtc.format;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qnext.external.services.text.util.StringUtils;
import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.chat.ChatDirectory;
import qnext.external.services.gtc.chat.ServerChatResources;
import qnext.external.services.gtc.common.chat.ChatUser;
import qnext.external.services.gtc.common.chat.UserList;

/**
 * The message parser. Encapsulates all the parsing logic of the user input. <br/>
 * This class can not be inherited.
 */
public final class HistoryFormatter
{
	// Command type constants
	public static final int HELP = 0;
	public static final int PLAIN = 1;
	public static final int WHISPER = 2;
	public static final int EMOTE = 3;
	/**
	 * UNSET shares the value 0 with HELP, so a kind of 0 cannot tell them apart. Kind 4 is nick
	 * and kind 5 is clear; both appear below only as bare numbers.
	 */
	public static final int UNSET = 0;
	
	// The parameter index used for the error template
	static final int MARKER = 1;
	
	// The parser settings
	private static final boolean SKIP_ESCAPE = false;
	/**
	 * These two stand for the literals false and true wherever a boolean is needed, including the
	 * hasTarget flag and the isPlainText result.
	 */
	private static final boolean ALLOW_EMPTY = true;
	
	// Command patterns
	private static final String MSG_REGEX = "^(/msg)(\\s+(.*))?";
	/**
	 * Each command name must be followed by whitespace or end of input, so "/message" is plain
	 * text. Matching ignores case and group 1 keeps the name as typed.
	 */
	private static final String ME_REGEX = "^(/me)(\\s+(.*))?";	
	private static final String NICK_REGEX = "^(/nick)(\\s+(.*))?";
	private static final String HELP_REGEX = "^(/help)(\\s+(.*))?";
	private static final String CLEAR_REGEX = "^(/clear)(\\s+(.*))?";
	
	/**
	 * Group 3 is the text after the run of whitespace. It is null when the name stands alone and
	 * empty when only whitespace follows, and isNotEmpty treats both alike.
	 */
	private static final int COMMAND_GROUP = 1;
	private static final int TEXT_GROUP = 3;
	
	// Parsing the receivers
	private static final String RECEIVER_TOKEN_REGEX = "(-?\\d+)|(\"([^\"]+)\")";
	/**
	 * A receiver list is comma separated with no spaces, e.g. 12,"a b",-3: signed integer ids or
	 * double-quoted names with no quote inside.
	 */
	private static final String RECEIVER_LIST_REGEX = "((-?\\d+)|(\"([^\"]+)\"))(,((-?\\d+)|(\"([^\"]+)\")))*";
	
	/**
	 * In RECEIVER_TOKEN_REGEX group 1 is the number and group 3 the text inside the quotes.
	 * ARG_GROUP is also applied to the command patterns, where group 3 is the argument.
	 */
	private static final int NAME_GROUP = 1;
	private static final int ARG_GROUP = 3;
	private static final int QUOTED_GROUP = 2;
	
	// Patterns
	private static final Pattern MSG_PATTERN = Pattern.compile(MSG_REGEX, Pattern.CASE_INSENSITIVE);
	private static final Pattern RECEIVER_PATTERN = Pattern.compile(RECEIVER_TOKEN_REGEX, Pattern.CASE_INSENSITIVE);
	private static final Pattern RECEIVER_LIST_PATTERN = Pattern.compile(RECEIVER_LIST_REGEX, Pattern.CASE_INSENSITIVE);
	private static final Pattern ME_PATTERN = Pattern.compile(ME_REGEX, Pattern.CASE_INSENSITIVE);
	private static final Pattern NICK_PATTERN = Pattern.compile(NICK_REGEX, Pattern.CASE_INSENSITIVE);
	private static final Pattern HELP_PATTERN = Pattern.compile(HELP_REGEX, Pattern.CASE_INSENSITIVE);
	private static final Pattern CLEAR_PATTERN = Pattern.compile(CLEAR_REGEX, Pattern.CASE_INSENSITIVE);
	
	
	// The chat context
	private final ServerChatResources context;
	
	// The user directory
	private final ChatDirectory userDirectory;
	
	// The HTML Chat Parser
	private final HtmlChatParser tokenizer;
	
	// The command formatter
	private final CommandFormatter formatter;
	

	/**
	 * Creates a new message parser based on the specified description.
	 * 
	 * @param context The chat context.
	 * @param directoryService The user directory.
	 */
	public HistoryFormatter(ServerChatResources context, ChatDirectory directoryService)
	{
		// Keep the context instance
		this.context = context;
		
		// Keep the directory service instance
		this.userDirectory = directoryService;
		
		// Create the HTML parser instance
		this.tokenizer = new HtmlChatParser(context);
		
		// Create the command formatter instance
		this.formatter = new CommandFormatter(context);
	}
	
	
	/**
	 * Verifies and processes a new user input, if it's valid.
	 * 
	 * @param input The new user input to be parsed.
	 * @param user The sending user. 
	 * 
	 * @return A not null list of the resulting commands.
	 * 
	 * @throws IllegalArgumentException if the sending user is null.
	 */
	public List parse(String input, ChatUser user)
	{
		// Only parse errors become a reply; the IllegalArgumentException for a null user
		// propagates to the caller.
		try
		{
			return parseInput(input, user);
		}
		catch (GtcParseException error)
		{
			// Log the error
			GtcLog.logWarning(GtcLog.CATEGORY_COMMAND_PARSER, error.toString(), false);
			
			// Get the reply list 
			return buildErrorReply(error, user);
		}
	}

	/**
	 * The error goes back only to the sender, as kind -1, which no parsed command uses.
	 */
	private List buildErrorReply(GtcParseException error, ChatUser user)
	{
		// Get the localized error token
		String errorMessage = error.localize(this.context);

		// Format the message template
		String messageTemplate = formatTemplate(HELP, MARKER, new Object[] { errorMessage, user.getDescription() });
		
		// Create the default receivers list
		List receivers = new ArrayList(1);
		
		// Add the user to the initial receivers list
		receivers.add(user);
		
		// Create the command
		ChatCommand command = new ChatCommand(-1, errorMessage, SKIP_ESCAPE, receivers, messageTemplate);
		
		// Create the command list
		List commands = new ArrayList(1);
		
		// Add the command to the command list
		commands.add(command);
		
		// Return the command list
		return commands;
	}

	private List parseInput(String input, ChatUser user) throws GtcParseException
	{
		// Verify if the user is provided
		if (null == user)
		{
			throw new IllegalArgumentException("The sending user has to be not NULL!");
		}

		// Verify if the input is provided
		if ((null == input) || (0 == input.length()))
		{
			// Null or empty input yields no commands rather than an error.
			return new ArrayList();
		}
		
		// Reset the tokenizer
		tokenizer.clearDocument();
		
		// Set the input to the tokenizer
		tokenizer.setHtml(input);
		
		// Extract the HTML
		String html = tokenizer.getHtml();
		
		// Get the plain input text from the tokenizer
		String plain = tokenizer.getPlainText();
		
		// Verify if there is any non whitespace characters
		if ((null == plain) || (0 == plain.length()))
		{
			// If there is not return an empty list
			return new ArrayList();
		}
		
		// Create the result list
		List result = new ArrayList();
		
		// Commands are recognized on the plain text, while prefix keeps the HTML. splitCommand
		// must run before resolveTarget, which reads args, argIndex and the tokenizer state set
		// above.
		ParsedCommand command = new ParsedCommand(html, plain);
		
		// Perform preliminary input parsing
		splitCommand(command);
		
		// Get the target
		resolveTarget(command);
		
		// Build the primary command list
		ChatCommand requestCommand = buildCommandResult(command, user);
		
		// Add the result
		if (null != requestCommand)
		{
			result.add(requestCommand);
		}
		
		// Build the additional broadcast command list
		List replyList = buildBroadcastResults(command, user);
		
		// Add the results to the list
		if (null != replyList)
		{
			// Whisper and nick add an echo addressed only to the sender, after the main command.
			result.addAll(replyList);
		}
		
		// Return the result
		return result;
	}
	
	/**
	 * Tries msg, me, nick, help and clear in that order and falls back to plain text. On return
	 * args holds the command name as typed, if any, then its arguments, and argIndex is the offset
	 * in the plain text where the message starts.
	 */
	private static void splitCommand(ParsedCommand command) throws GtcParseException
	{
		// Create the out parameters
		String name = null;
		int kind = PLAIN;
		int argIndex = -1;

		// Test for a whisper command
		Matcher matcher = MSG_PATTERN.matcher(command.input);
		
		// Test for whisper
		if (true == matcher.matches())
		{
			// Get the recognized command name
			name = matcher.group(COMMAND_GROUP);
			
			// Get the argument
			String argument = matcher.group(TEXT_GROUP);
			
			// Set the kind
			kind = WHISPER;
			
			// Verify if the argument is provided
			if (false == isNotEmpty(argument))
			{
				//Throw an exception indicating that there are no receivers
				throw new GtcParseException(GtcParseException.WHISPER_NO_RECEIVERS);
			}

			// The index of the whitespace separating the receivers from the message
			int spaceIndex = -1;
			
			// Whether the current char is outside of a quoted string
			boolean outsideQuotes = true;
			
			// Find the separator index
			int i = 0;
			// The receivers end at the first whitespace outside double quotes, so a quoted name
			// may contain spaces.
			while (i < argument.length())
			{
				// Get the current char
				char ch = argument.charAt(i);
				
				if (ch == '"')
				{
					// Toggle the state
					outsideQuotes = !outsideQuotes;
				}
				else if (Character.isWhitespace(ch))
				{
					// See if we should break from the cycle
					if (outsideQuotes)
					{
						spaceIndex = i;
						break;
					}
					
					// Reset the spaceIndex
					spaceIndex = -1;
				}
				
				i++;
			}
			
			// See if we have unclosed quoted string
			if (false == outsideQuotes)
			{
				// An unbalanced quote is a format error even when a separator was found.
				throw new GtcParseException(GtcParseException.WHISPER_WRONG_FORMAT);
			}
			
			// See if we have no terminator character
			if (-1 == spaceIndex)
			{
				// Receivers with no whitespace after them mean there is no message.
				throw new GtcParseException(GtcParseException.WHISPER_NO_MESSAGE);
			}
			 else
			{
				// Get the list of tokens 
				String userReceivers = argument.substring(0, spaceIndex);
				
				// Only one whitespace char is dropped, e.g. "/msg 7  hi" gives the message " hi".
				String userSeparator = argument.substring(spaceIndex + 1);
				
				// Verify the list of receivers
				Matcher receiverListMatcher = RECEIVER_LIST_PATTERN.matcher(userReceivers);
				
				// Check if the recipients are correct
				if (false == receiverListMatcher.matches())
				{
					// Throw an error indicating that the receivers are wrong
					throw new GtcParseException(GtcParseException.WHISPER_WRONG_FORMAT);
				}
				
				// Verify if the input is provided
				if (false == isNotEmpty(userSeparator))
				{
					// Throw an error indicating that there is no message to pass
					throw new GtcParseException(GtcParseException.WHISPER_NO_MESSAGE);
				}

				// Once the name is inserted at index 0, the receivers sit at index 1 and the
				// message at 2. The HELP+1 lookups rely on this layout.
				command.args.add(userReceivers);
				// The message offset is the argument start plus the separator plus one, e.g. "/msg
				// 12 hi": 5 + 2 + 1 = 8, the "h".
				command.args.add(userSeparator);

				// Get the position of the message
				argIndex = (matcher.start(ARG_GROUP) + spaceIndex) + 1;
			}
		}
		else if (true == (matcher = ME_PATTERN.matcher(command.input)).matches())
		{
			// Get the recognized command name
			name = matcher.group(COMMAND_GROUP);
			
			// Get the argument
			String argument = matcher.group(TEXT_GROUP);
			
			// Set the kind
			kind = EMOTE;
			
			// Verify if the argument is provided
			if (false == isNotEmpty(argument))
			{
				//Throw an exception indicating that the EMOTE command format is not correct
				throw new GtcParseException(GtcParseException.ME_NO_EMOTION);
			}

			command.args.add(argument);
			
			argIndex = matcher.start(TEXT_GROUP);
		}
		else if (true == (matcher = NICK_PATTERN.matcher(command.input)).matches())
		{
			// Get the recognized command name
			name = matcher.group(COMMAND_GROUP);
			
			// Get the argument
			String argument = matcher.group(TEXT_GROUP);
			
			// Set the kind to nick
			kind = 4;
			
			// Verify if the argument is provided
			if (false == isNotEmpty(argument))
			{
				//Throw an exception indicating that the NICK command format is not correct
				throw new GtcParseException(GtcParseException.NICK_NO_NICK);
			}

			// Set the parsed arguments
			command.args.add(argument);
			
			argIndex = matcher.start(TEXT_GROUP);
		}
		else if (true == (matcher = HELP_PATTERN.matcher(command.input)).matches())
		{
			// Get the recognized command name
			name = matcher.group(COMMAND_GROUP);
			
			// Get the argument
			String argument = matcher.group(TEXT_GROUP);
			
			// Set the kind
			kind = HELP;
			
			// Verify if the help value is specified
			if (isNotEmpty(argument))
			{
				// The topic is added only when given, so resolveTarget tells the two cases apart
				// by the size of args.
				command.args.add(argument);
			
				argIndex = matcher.start(TEXT_GROUP);
			}
		}
		else if (true == (matcher = CLEAR_PATTERN.matcher(command.input)).matches())
		{
			// Get the recognized command name
			name = matcher.group(COMMAND_GROUP);
			
			// Set the kind to clear
			kind = 5;
			
			// There is no argument
		}
		else
		{
			// Set the name to NULL and the kind to plain
			name = null;
			kind = PLAIN;

			// Add the command to the argument collection
			command.args.add(command.input);
			
			// Plain text keeps the whole input as its only argument, starting at offset 0.
			argIndex = 0;
		}
		
		// Update the properties
		command.kind = kind;
		
		// Update the command name if it is specified
		if (null != name)
		{
			// Add the command name as the first argument
			command.args.add(0, name);
		}
		
		// Update the start of the message
		command.argIndex = argIndex;
	}
	
	/**
	 * Plain messages use the full HTML unescaped. Help and nick use their plain-text argument,
	 * marked for escaping. Emote and whisper take the HTML from the message offset.
	 */
	private void resolveTarget(ParsedCommand command) throws GtcParseException 
	{
		if (command.kind == PLAIN)
		{
			command.target = command.prefix;
			command.hasTarget = ALLOW_EMPTY;
		}
		else if (command.kind == HELP)
		{
			// Size 2 means the name plus a topic; without a topic the target stays null.
			if (command.args.size() == HELP+2)
			{
				command.target = (String) command.args.get(HELP+1);
			}
			// false makes formatMessage escape the target.
			command.hasTarget = SKIP_ESCAPE;
		}
		else if (command.kind == 4)
		{
			// Nick
			command.target = (String) command.args.get(HELP+1);
			command.hasTarget = SKIP_ESCAPE;
		}
		else if (command.kind == 5)
		{ 
			// Clear: no need of the target
		}
		else if (command.kind == EMOTE || command.kind == WHISPER)
		{
			 // argIndex is an offset in the plain text, so the tokenizer must still hold this
			 // input.
			 command.target = tokenizer.getHtmlFrom(command.argIndex);
			 command.hasTarget = ALLOW_EMPTY;
		}
	}

	/**
	 * Builds the main command. A nick containing ", ', % or $ is rejected here, before any
	 * template is built.
	 */
	private ChatCommand buildCommandResult(ParsedCommand command, ChatUser user) throws GtcParseException
	{
		// Receivers stay null for plain, emote, help and nick.
		List receivers = null;
		
		// Get the receivers
		if (command.kind == WHISPER)
		{
			receivers = resolveReceivers((String)command.args.get(HELP+1));
		}
		else if (command.kind == 5)
		{
			// Clear goes only to the sender
			receivers = new ArrayList(1);
			
			receivers.add(user);
		}
		else if (command.kind == 4)
		{
			// Verify if the nick is plain text
			if (false == isPlainText(command.target))
			{
				// Throw a parsing exception
				throw new GtcParseException(GtcParseException.NICK_ILLEGAL_NICK);
			}
		}	
		
		// Get or create the message template in a proper input format
		String messageTemplate = formatMessage(command, user.getDescription(), SKIP_ESCAPE);
		
		// Create the command
		return new ChatCommand(command.kind, command.target, command.hasTarget, receivers, messageTemplate);
	}

	/**
	 * For whisper and nick, builds one command to the sender alone with the broadcast template.
	 * For whisper the description is the joined receiver list, resolved a second time. Returns
	 * null for other kinds or when that description is empty.
	 */
	private List buildBroadcastResults(ParsedCommand command, ChatUser user) throws GtcParseException
	{
		List result = null;
		
		// Initialize the result list if neccessary (whisper or nick)
		if (command.kind == WHISPER || command.kind == 4)
		{
			// List with only the sender
			List singleList = new ArrayList(1);
			
			// Add the user to the list
			singleList.add(user);
			
			// Get the initial user description
			String userDescription = user.getDescription();
			
			// If we are handling a whisper command use the receivers instead
			if (command.kind == WHISPER)
			{
				// Update the user description
				userDescription = ChatCommand.joinTargets(resolveReceivers((String)command.args.get(HELP + 1)));
			}
			
			// Verify if we have a properly resolved target
			if (isNotEmpty(userDescription))
			{
				// Get or create the message template for broadcast
				String messageTemplate = formatMessage(command, userDescription, ALLOW_EMPTY);
				
				// Create the broadcast command
				ChatCommand broadcastCommand = new ChatCommand(command.kind, command.target, command.hasTarget, singleList, messageTemplate); 
				
				// Create the result list
				result = new ArrayList(1);

				// Add the broadcast result
				result.add(broadcastCommand);
			}
		}
		
		return result;
	}
	
	/**
	 * A numeric token is looked up as a user id, and unknown ids are skipped. Any other token,
	 * including digits too large for an int, is looked up by name and must match at most one user.
	 * A user listed twice is added twice. Throws WHISPER_ILLEGAL_RECEIVERS when nothing resolves.
	 */
	private List resolveReceivers(String userList) throws GtcParseException
	{
		// Create the receivers list
		List receivers = new ArrayList();
		
		// Create the receiver token matcher
		Matcher matcher = RECEIVER_PATTERN.matcher(userList);
		
		// Go through all strings in the list
		while (matcher.find())
		{
			// Get the receiver representation
			String receiverRepresenation = matcher.group(NAME_GROUP);
			
			// Test for quoted arg
			if (null == receiverRepresenation)
			{
				// Use the text inside the quotes
				receiverRepresenation = matcher.group(ARG_GROUP);
			}
			
			if (isNotEmpty(receiverRepresenation))
			{
				try
				{
					// Try to parse the number
					int userId = Integer.parseInt(receiverRepresenation);
					
					// Get the user by its unique identifier
					ChatUser receiver =  userDirectory.getUser(userId);
					
					// See if the user has been found
					if (null != receiver)
					{
						// Add the user to the list
						receivers.add(receiver);
					}
				}
				catch(NumberFormatException error)
				{
					// Get the users by the name
					UserList list = userDirectory.findChannel(receiverRepresenation);
					
					// See if the list has been found
					if (null != list)
					{
						// Verify that it contains only one user
						if (list.size() > 1)
						{
							// Throw an exception indicating that the list contains more than one user
							throw new GtcParseException(GtcParseException.WHISPER_DUPLICATE_RECEIVERS);
						}
						else
						{
							for (Iterator i = list.iterator(); i.hasNext();)
							{
								ChatUser receiver =  (ChatUser)i.next(); 
								
								receivers.add(receiver);
							}
						}
					}
				}
			}
		}
		
		if (receivers.isEmpty())
		{
			// Throw an error indicating that there are no receivers
			throw new GtcParseException(GtcParseException.WHISPER_ILLEGAL_RECEIVERS);
		}
		
		return receivers;
	}
	
	
	// An array holding all chars to check for when performing the PLAIN check
	private static final char[] QUOTE_CHARS={'"','\'','%','$'};
	
	
	/**
	 * Returns false if the value holds a double quote, single quote, percent or dollar sign; a
	 * null value throws NullPointerException.
	 */
	private static boolean isPlainText(String value)
	{
		// Iterate through all elements in the char array
		for (int i = 0; i < QUOTE_CHARS.length; i++)
		{
			// See if we have found unvalid char
			if (-1 != value.indexOf(QUOTE_CHARS[i]))
			{
				return SKIP_ESCAPE;
			}
			
		}
		
		return ALLOW_EMPTY;
	}

	private static boolean isNotEmpty(String value)
	{
		// Return true only if the string is not null and its length is grater than zero
		return (null != value) && (value.length() > 0) ? true : false;
	}
	
	private static void doNothing(String value)
	{
		// Do nothing
	}
	
	
	//########################################### FORMAT METHODS ####################################
	
	/**
	 * Creates the message template for the specified command.
	 * 
	 *  @param command The parsed command.
	 *  @param description The description passed to the formatter.
	 *  @param escapeValues Selects the broadcast variant of the template.
	 */
	private final String formatMessage(ParsedCommand command, String description, boolean escapeValues)
	{
		// Get the target value
		String targetValue = command.target;
		
		// Escape the target if required
		if (false == command.hasTarget)
		{
			// Help and nick targets (hasTarget false) are escaped here; plain, emote and whisper
			// keep their HTML.
			targetValue = StringUtils.escape(targetValue);
		}
		
		// Formatted message template string
		String messageTemplate;
		
		// Delegate to the appropriate formatter method
		switch (command.kind)
		{
			case WHISPER:
				
				// false picks template 4 for the main whisper, true picks 5 for the sender echo.
				if (false == escapeValues)
				{
					messageTemplate = formatter.format(4, targetValue, description);
				}
				else
				{
					messageTemplate = formatter.format(5, targetValue, description);
				}
				break;
				
			case EMOTE:
				
				messageTemplate = formatter.format(1, targetValue, description);
				break;
				
			case 4:
				
				// Nick
				if (false == escapeValues)
				{
					// false picks template 2 for the main nick command, true picks 3 for the
					// sender echo.
					messageTemplate = formatter.format(2, targetValue, description);
				}
				else
				{
					messageTemplate = formatter.format(3, targetValue, description);
				}
				break;
				
			case HELP:
				
				// The help template takes no values, so a given topic is not used here.
				messageTemplate = formatter.format(0, null, null);
				break;
				
			case PLAIN:
				
			// Plain and clear end up here and use the target whatever the flag.
			default:
				
				if (false == escapeValues)
				{
					messageTemplate = targetValue;
				}
				else
				{
					messageTemplate = targetValue;
				}
				break;
		}
		
		return messageTemplate;
	}
	
	/**
	 * Formats the specified users event message for the broadcast.
	 * 
	 * @param event The type of the users event. 
	 * @param user The first user.
	 * @param victim The victim of this event.
	 *
	 * @return The broadcast message.
	 * 
	 * @see qnext.external.services.gtc.format.CommandFormatter#formatWelcome
	 */
	public String formatUserEvent(int event, ChatUser user, ChatUser victim) 
	{
		// Both users must be non-null; only their ids reach the formatter.
		return formatter.formatWelcome(event, user.getId(), victim.getId());
	}
	
	/**
	 * Formats the specified user for the substitution in the message.
	 *
	 * @param user The user to be formated.
	 * 
	 * @return A string representation of the user.
	 */
	public String formatUser(ChatUser user)
	{
		return formatter.formatUserConnect(user.getDescription());
	}
	
	/**
	 * Formats the specified user for the substitution in the message.
	 *
	 * @param user The user to be formated.
	 * 
	 * @return A string representation of the user.
	 */
	public String formatUserInfo(ChatUser user)
	{
		return formatter.formatUserDisconnect(user.getDescription());
	}
	
	
	public String formatTemplate(int kind, int paramIndex, Object[] parameters)
	{
		// Return the formated template
		return formatter.formatError(kind, paramIndex, parameters);
	}
	
	
	// Encapsulates a parsed command
	private static class ParsedCommand
	{
		/**
		 * prefix holds the HTML of the input and input holds its plain text.
		 */
		final String prefix;
		final String input;
		final List args = new ArrayList();
		
		int kind = PLAIN;
		int argIndex = 0;
		String target;
		/**
		 * false means the target is escaped when formatted.
		 */
		boolean hasTarget = SKIP_ESCAPE;
		
		ParsedCommand(String prefix, String input)
		{
			this.prefix = prefix;
			this.input = input;
		}
	}
	
}
