package com.zalrelix.skin;

import com.zalrelix.sax.Utility;

import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

/**
 *  Action on frame.  The SkinAction class is used to parse and execute
 *   actions on the components or window of a frame.
 */

public class SkinAction
{
    /**
     *  Action paraemeter, type is system
     */

    public static final String ID_SYSTEM = "system";

    /**
     *  Action paraemeter, type is window
     */

    public static final String ID_WINDOW = "window";

    /**
     *  Action paraemeter, type is application
     */

    public static final String ID_APPLICATION = "application";

    /**
     *  Action paraemeter, type is instance
     */

    public static final String ID_INSTANCE = "instance";

    /**
     *  Action paraemeter, for component
     */

    public static final String ID_COMPONENT = "component";

    /**
     *  Action paraemeter, for condition
     */

    public static final String ID_CONDITION = "if";

    /**
     *  Action paraemeter, for state
     */

    public static final String ID_STATE = "state";

    /**
     *  Action paraemeter, for else
     */

    public static final String ID_ELSE = "else";

    /**
     *  Action paraemeter, for link
     */

    public static final String ID_CHAIN = "+";

    /**
     * Marker for inline property substitution, e.g. property.value{tag}.name.
     */
    private static final String propertyValueKey = "property.value";
    /**
     * Marker for inline state substitution, e.g. state.value.name.
     */
    private static final String stateValueKey = "state.value";

    private SkinFrame frame = null;
    private MouseEvent mouseEvent = null;

    /**
     * Helpers get this action so they can reach the frame and the current mouse event.
     */
    private SkinComponentAction componentAction = new SkinComponentAction(this);
    private SkinWindowAction windowAction = new SkinWindowAction(this);
    private SkinSystemAction systemAction = new SkinSystemAction(this);

    /**
     *  Constructor for class.
     *
     *  @param frame the skin frame
     */

    public SkinAction(SkinFrame frame)
    {
        this.frame = frame;
    }

    protected SkinFrame getFrame()
    {
        return frame;
    }

    protected void setMouseEvent(MouseEvent event)
    {
        // Set before each parse so helpers can read the event that triggered it; null for
        // non-mouse actions.
        mouseEvent = event;
    }

    protected MouseEvent getMouseEvent()
    {
        return mouseEvent;
    }

    /**
     * Only "state." and "component." prefixes are understood; any other expression is false.
     */
    private boolean evaluateCondition(InstanceQuery instance,
      String expression)
    {
        boolean result = false;

        int stateLen = ID_STATE.length();
        int componentLen = ID_COMPONENT.length();

        if (expression.startsWith(ID_STATE + "."))
        {
            // Skips the prefix and its dot; "state.open" yields "open".
            String stateName = expression.substring(stateLen + 1);

            result = frame.getSkin().getBridge().evaluateState(frame,
              stateName);
        }
        else
        if (expression.startsWith(ID_COMPONENT + "."))
        {
            String stateName = expression.substring(componentLen + 1);

            result = componentAction.evaluateState(instance, frame,stateName);
        }
        
        return result;
    }

    /**
     * Token 0 is "if" and token 1 the condition. The true branch is everything after the
     * condition; executeTokens then stops it at the first else.
     */
    private void executeConditional(InstanceQuery instance,
      String[] tokens, int tokenLen, boolean avoidExecuteWindow)
    {
        try
        {
            // A lone "if" with no condition does nothing.
            if (tokenLen > 1)
            {
                if (evaluateCondition(instance, tokens[1]))
                {
                    // create new array

                    int newLen = tokenLen - 2;

                    String[] newTokens = new String[newLen];

                    for (int n=2; n<tokenLen; n++)
                    {
                        newTokens[n - 2] = tokens[n];
                    }

                    executeTokens(instance, newTokens, newLen, avoidExecuteWindow);
                }
                else
                {
                    // condition failed, execute the tokens after the
                    //  matching else

                    // need to account for nested if, use a counter

                    int nestedCount = 0;

                    // Nested if/else pairs are skipped with a counter. Example:
                    // if:c1:if:c2:a:else:b:else:d with c1 false: the inner if raises the count to
                    // 1, the first else lowers it to 0, and the second else runs d.
                    for (int n=2; n<tokenLen; n++)
                    {
                        if (tokens[n].equals(ID_ELSE))
                        {
                            if (nestedCount == 0)
                            {
                                // found else, ensure count is 0 meaning 
                                //  this statement is not part of a nested if

                                int newLen = tokenLen - (n + 1);

                                String[] newTokens = new String[newLen];

                                for (int m=n+1; m<tokenLen; m++)
                                {
                                    newTokens[m - (n + 1)] = tokens[m];
                                }

                                executeTokens(instance, newTokens, newLen,
                                  avoidExecuteWindow);

                                break;
                            }
                            else
                            {
                                // This else belongs to a nested if, so it closes that level.
                                nestedCount--;
                            }
                        }
                        else if (tokens[n].equals(ID_CONDITION))
                        {
                            nestedCount++;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Splits at the first "+" only; the right side is parsed again, so a+b+c runs a, then b+c.
     */
    private boolean executeChain(InstanceQuery instance,
      String[] tokens, int tokenLen, boolean avoidExecuteWindow)
    {
        if (tokenLen == 0)
        {
            // An empty list counts as handled so nothing else runs.
            return true; // done
        }

        int pos = -1;

        for (int n=0; n<tokenLen; n++)
        {
            if (tokens[n].equals(ID_CHAIN))
            {
                // found a link, found new token list before and
                //  after it

                pos = n;

                break;
            }
        }

        if (pos < 0)
        {
            return false; // not handled, continue processing
        }
        else
        {
            // Example: tokens (a, +, b) with pos 1 give left (a) and right (b), each run as a full
            // token list.
            String[] tempTokens = new String[pos];

            // copy left side of link,
            //  i.e, a + b, copy a into temp

            for (int n=0; n<pos; n++)
            {
                tempTokens[n] = tokens[n];
            }

            executeTokens(instance, tempTokens, tempTokens.length,
              avoidExecuteWindow);

            // copy right side of link

            tempTokens = new String[tokenLen - pos - 1];

            for (int n=pos+1; n<tokenLen; n++)
            {
                tempTokens[n - (pos + 1)] = tokens[n];
            }

            executeTokens(instance, tempTokens, tempTokens.length,
              avoidExecuteWindow);
                
            return true;
        }
    }

    /**
     * Runs one ';' group. Only the first tokenLen entries are read, because the array may be
     * longer than the group.
     */
    private void executeTokens(InstanceQuery instance,
      String[] tokens, int tokenLen, boolean avoidExecuteWindow)
    {
        try
        {
            // An empty group, e.g. from ";;", is ignored.
            if (tokenLen > 0)
            {
                if (frame.getSkin().getDebugAction())
                {
                    // print tokens for debugging

                    System.out.print("action chain = ");

                    for (int n=0; n<tokenLen; n++)
                    {
                        System.out.print("(" + tokens[n] + ")");
                    }

                    System.out.println();
                }

                // conditional handling, the token after the tag is the
                //  condition (if:cond:cmd:else:cmd)

                if (tokens[0].equals(ID_CONDITION))
                {
                    executeConditional(instance, tokens, tokenLen, avoidExecuteWindow);

                    return; // done processing
                }
                else
                {
                    // conditional not found here, still need to check
                    //  for else condition

                    for (int n=0; n<tokenLen; n++)
                    {
                        if (tokens[n].equals(ID_ELSE))
                        {
                            tokenLen = n;

                            break; // found else, keep processing tokens
                        }
                    }
                }

                // process concatenated token set

                if (executeChain(instance, tokens, tokenLen,
                  avoidExecuteWindow))
                {
                    return; // handled
                }

                // system, window, application and instance actions can
                //  be avoided

                if (tokens[0].equals(ID_SYSTEM) && (avoidExecuteWindow == false))
                {
                    systemAction.handleCommand(instance, tokens, tokenLen);
                }
                else if (tokens[0].equals(ID_WINDOW) && (avoidExecuteWindow == false))
                {
                    windowAction.performWindowAction(instance, tokens, tokenLen);
                }
                // component actions

                else if (tokens[0].equals(ID_COMPONENT))
                {
                    componentAction.parseAction(instance, tokens, tokenLen);
                }
                // application actions

                else if (tokens[0].equals(ID_APPLICATION) && (avoidExecuteWindow == false))
                {
                    // The parent application sees the action first, then each child callback in
                    // order.
                    if (frame.getSkinContentPane().parent != null)
                    {
                        frame.getSkinContentPane().parent.parseAction(instance,
                          tokens, tokenLen);
                    }

                    ApplicationCallback[] callbacks = frame.getSkinContentPane().
                        getChildCallbacks();

                    for (int n=0; n<callbacks.length; n++)
                    {
                        callbacks[n].parseAction(instance, tokens, tokenLen);
                    }
                }
                // instance actions

                else if (tokens[0].equals(ID_INSTANCE) && (avoidExecuteWindow == false))
                {
                    // Only the callback owning this instance receives instance actions; none found
                    // means nothing happens.
                    ApplicationCallback callback = frame.getSkinContentPane().
                        findInstanceCallback(instance);

                    if (callback != null)
                    {
                        callback.parseAction(instance, tokens, tokenLen);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Expects "{tag}.name". An empty tag reads a skin property, "this" the given instance, any
     * other tag a tagged component. Anything malformed or failing yields "".
     */
    private String resolveTaggedProperty(InstanceQuery instance,
      String expression)
    {
        try
        {
            String result = "";

            int tagOpenIndex = expression.indexOf("{");
            int tagCloseIndex = expression.indexOf("}");

            // The tag must start the expression; otherwise the result is "".
            if ((tagOpenIndex == 0) && (tagCloseIndex > tagOpenIndex))
            {
                String tag = expression.substring(tagOpenIndex + 1, tagCloseIndex);
                // Skips "}" and the following separator; "{this}.text" yields "text".
                String property = expression.substring(tagCloseIndex + 2);
                InstanceQuery template = null;

                if (tag.equals("this"))
                {
                    template = instance;
                }
                else
                {
                    template = frame.getSkinContentPane().findTaggedComponent(tag);
                }

                if (template != null)
                {
                    FrameComponent cmp = template.getFrameComponent();

                    result = cmp.getProperty(property);
                }
                else
                if (tag.equals(""))
                {
                    result = frame.getSkin().getProperty(property);
                }
            }

            return result;
        }
        catch (Exception e)
        {
        }

        return "";
    }

    /**
     * Replaces each property.value marker, up to the next ':' or the end, with its resolved value;
     * repeats until none remain.
     */
    private String substitutePropertyValues(InstanceQuery instance,
      String expression)
    {
        // substitute value of property, cmd:[property.value{tag}.property_name]

        int valueIndex = expression.indexOf(propertyValueKey);

        if (valueIndex < 0)
        {
            return expression;
        }

        // use an ending colon to terminate key if more values follow

        String stateKey = null;

        // A ':' ends the key; with none, the key runs to the end of the expression.
        int nextIndex = expression.indexOf(":", valueIndex);

        if (nextIndex < 0)
        {
            nextIndex = expression.length();
        }

        String leftStr = expression.substring(0, valueIndex);
        String rightStr = expression.substring(nextIndex, expression.length());

        // get property key name

        stateKey = expression.substring(valueIndex, nextIndex);

        // Example: "set:property.value{this}.text:x" gives key text "{this}.text" and the result
        // "set:<value>:x".
        String property = Utility.trimWhiteSpace(stateKey.substring(propertyValueKey.length()));
        String compValue = resolveTaggedProperty(instance, property);

        // recursive, substitutes any further occurrences

        return substitutePropertyValues(instance, leftStr + compValue + rightStr);
    }

    /**
     * Same scheme for state values; the name follows "state.value.".
     */
    private String substituteStateValues(InstanceQuery instance,
      String expression)
    {
        // substitute value of state, cmd:[state.value.state_name]

        int valueIndex = expression.indexOf(stateValueKey);

        if (valueIndex < 0)
        {
            return expression;
        }

        // use an ending colon to terminate key if more values follow

        String stateKey = null;

        int nextIndex = expression.indexOf(":", valueIndex);

        if (nextIndex < 0)
        {
            nextIndex = expression.length();
        }

        String leftStr = expression.substring(0, valueIndex);
        String rightStr = expression.substring(nextIndex, expression.length());

        // get state key name

        stateKey = expression.substring(valueIndex, nextIndex);

        // The +1 skips the dot after the marker, so "state.value.open" asks for "open".
        String stateValue = frame.getSkin().queryStateValue(frame, stateKey.
            substring(stateValueKey.length() + 1));

        // recursive, substitutes any further occurrences

        return substituteStateValues(instance, leftStr + stateValue + rightStr);
    }

    /**
     *  Parse action attribute data and execute actions on target
     *   object.
     *
     *  @param instance InstanceQuery, target instance
     *  @param source String, action description
     *  @param avoidWindow boolean, do not execute system, window, application
     *    and instance actions
     */

    public void parseAction(InstanceQuery instance, String source, boolean avoidWindow)
    {
        // substitute value of property, cmd:[property.value{tag}.property_name]

        source = substitutePropertyValues(instance, source);

        // substitute value of state, cmd:[state.value.state_name]

        source = substituteStateValues(instance, source);

        // Delimiters are kept as tokens so ';' can end a group and ':' can be dropped.
        StringTokenizer tokenizer = new StringTokenizer(source, ":;", true);

        // Sized for all tokens including delimiters, so any one group always fits.
        String[] tokenList = new String[tokenizer.countTokens()];

        int index = 0;

        while (tokenizer.hasMoreTokens())
        {
            // Surrounding blanks are trimmed, so "a : b" matches "a:b".
            String token = tokenizer.nextToken().trim();

            if (token.equals(";"))
            {
                // execute the tokens of this group

                executeTokens(instance, tokenList, index, avoidWindow);

                // empty tokens for next group call

                index = 0;
            }
            else if (token.equals(":") == false)
            {
                tokenList[index++] = token;
            }
        }

        // this will catch any remaining tokens

        executeTokens(instance, tokenList, index, avoidWindow);
    }
}
