/*
 * Evaluates arithmetic with + - * / and parentheses, where every other token is turned into a
 * number by a caller-supplied EvaluateToken. evaluate splits the text into one ExpressionToken per
 * operator, parenthesis, space or operand, and evaluateRange then works on that array in place.
 * Parenthesised groups are evaluated first through resolveParentheses, then reduceOperators folds
 * * and / and afterwards + and -, left to right. Each fold writes its result into the operator's
 * token and marks both operands TYPE_DONE, so later steps reach operands by skipping DONE tokens.
 * The result is the first number left in the range.
 */
package com.zalrelix.utility;

import java.util.StringTokenizer;

/**
 * Class allows for numeric expressions to be evaluated.
**/


public class ExpressionEvaluator
{
    /**
     * Operator codes and the two token kinds below share the type field of ExpressionToken, so
     * every value must be distinct.
     */
    private static final int OP_ADD    = 0;
    private static final int OP_SUB    = 1;
    private static final int OP_MUL    = 2;
    private static final int OP_DIV    = 3;
    private static final int OP_LPAREN = 4;
    private static final int OP_RPAREN = 5;

    /**
     * TYPE_DONE marks spaces and tokens already used up by a fold or a matched parenthesis;
     * findOperand walks over them.
     */
    private static final int TYPE_NUMBER = 6;
    private static final int TYPE_DONE = 7;

    /**
     * Finds each top-level parenthesised group in the range and evaluates it in place. The first
     * '(' opens a group, further '(' only raise the depth, and the ')' that brings the depth back
     * closes it. Nested groups are evaluated by the recursive evaluateRange call, and a ')' with
     * no open group throws.
     */
    private static void resolveParentheses(ExpressionToken[] tokens, int startRange, int endRange) throws EvaluateException
    {
        int withinParenIndex = -1;
        int parenDepth = 0;

        for (int i = startRange; i <= endRange; i++)
        {
            if (tokens[i].type == OP_LPAREN)
            {
                if (withinParenIndex < 0)
                    withinParenIndex = i;
                else
                    parenDepth++;
                continue;
            }
            if (tokens[i].type == OP_RPAREN)
            {
                if (withinParenIndex < 0)
                {
                    throw new EvaluateException("Mismatched paratheses");
                }
                else
                {
                    if (parenDepth > 0)
                        parenDepth--;
                    else
                    {
                        // Passes the group together with its parentheses, so evaluateRange strips
                        // them and leaves the group's value inside the range for the outer folds.
                        evaluateRange(tokens, withinParenIndex, i);
                        withinParenIndex = -1;
                        continue;
                    }
                }
            }
        }
    }
    /**
     * Steps from the operator in direction dir (-1 or 1) over DONE tokens and returns the first
     * number. Meeting another operator or a parenthesis, or leaving the range, throws "Expression
     * Syntax".
     */
    private static int findOperand(ExpressionToken[] tokens, int startRange, int endRange, int currentOp, int dir) throws EvaluateException
    {
        int opIndex = currentOp + dir;

        while ((opIndex >= startRange) && (opIndex <= endRange))
        {
            if (tokens[opIndex].type == TYPE_NUMBER)
                return opIndex;
            if (tokens[opIndex].type != TYPE_DONE)
                throw new EvaluateException("Expression Syntax");
            opIndex += dir;
        }
        throw new EvaluateException("Expression Syntax");
    }
    /**
     * Folds every operator of the given types from left to right, which gives left associativity.
     * For 8-3+2, '-' becomes 5 at index 1, then '+' finds that 5 across the DONE token at index 2
     * and yields 7. Operators at the first or last position of the range are not examined.
     */
    private static void reduceOperators(ExpressionToken[] tokens, int startRange, int endRange, int[] opTypes) throws EvaluateException
    {
        for (int i = startRange+1; i < endRange; i++)
        {
            if (tokens[i].type == TYPE_DONE)
                continue;
            
            for (int q = 0; q < opTypes.length; q++)
            {    
                if (tokens[i].type == opTypes[q])
                {
                    int opLeftIndex = findOperand(tokens, startRange, endRange, i, -1);
                    int opRightIndex = findOperand(tokens, startRange, endRange, i, 1);
                    double newValue = 0.0;
                    
                    switch (opTypes[q])
                    {
                        case OP_ADD:
                            newValue = tokens[opLeftIndex].value + tokens[opRightIndex].value;
                            break;
                        case OP_SUB:
                            newValue = tokens[opLeftIndex].value - tokens[opRightIndex].value;
                            break;
                        case OP_MUL:
                            newValue = tokens[opLeftIndex].value * tokens[opRightIndex].value;
                            break;
                        case OP_DIV:
                            if (tokens[opRightIndex].value == 0.0)
                                throw new EvaluateException("Division by zero");
                            newValue = tokens[opLeftIndex].value / tokens[opRightIndex].value;
                            break;
                        default:
                            throw new EvaluateException("Expression Syntax");
                    }
                    
                    tokens[i].type = TYPE_NUMBER;
                    tokens[i].value = newValue;
                    
                    tokens[opLeftIndex].type = TYPE_DONE;
                    tokens[opRightIndex].type = TYPE_DONE;
                    
                    // Once this token has become a number, no further operator types are checked
                    // for it.
                    break;
                }
            }
        }
    }
    /**
     * Returns true only when the depth stays above zero from startRange up to just before
     * endRange, meaning the first '(' is matched by the ')' at endRange. For (1)+(2) the depth
     * returns to zero at the first ')', so the outer parentheses are not stripped.
     */
    private static boolean enclosesRange(ExpressionToken[] tokens, int startRange, int endRange)
    {
        int depth = 0;
        for (int i = startRange; i < endRange; i++)
        {
            if (tokens[i].type == OP_LPAREN)
                depth++;
            else if (tokens[i].type == OP_RPAREN)
                depth--;
            if (depth == 0)
                return false;
        }
        return true;
    }
    /**
     * Example 2*(3+4): resolveParentheses evaluates tokens 2 to 6, stripping the parentheses and
     * folding 3+4 into 7 at index 4. Then '*' at index 1 takes 2 from index 0 and 7 from index 4
     * across DONE tokens, and 14 is returned from index 1.
     */
    private static double evaluateRange(ExpressionToken[] tokens, int startRange, int endRange) throws EvaluateException
    {
        if ((tokens[startRange].type == OP_LPAREN) && (tokens[endRange].type == OP_RPAREN)
            && enclosesRange(tokens, startRange, endRange))
        {
            // Neutralise the parens for this range - They are taken care of...
            tokens[startRange].type = TYPE_DONE;
            tokens[endRange].type   = TYPE_DONE;
            startRange++;
            endRange--;
        }
        // Groups must be resolved before folding, since findOperand throws on any parenthesis
        // token it meets.
        resolveParentheses(tokens, startRange, endRange);
        
        // Multiplication and division are folded before addition and subtraction, which gives them
        // higher precedence.
        int[] mulOpTypes = {OP_MUL, OP_DIV};
        reduceOperators(tokens, startRange, endRange, mulOpTypes);
        
        int[] divOpTypes = {OP_ADD, OP_SUB};        
        reduceOperators(tokens, startRange, endRange, divOpTypes);
        
        for (int i = startRange; i <= endRange; i++)
        {
            if (tokens[i].type == TYPE_NUMBER)
                return tokens[i].value;
        }
        throw new EvaluateException("Expression Syntax");
    }
    public static double evaluate(String expr, EvaluateToken et) throws EvaluateException
    {
        // Delimiters are returned as tokens, so spaces become TYPE_DONE tokens and countTokens
        // sizes the array exactly.
        StringTokenizer st = new StringTokenizer(expr,"()+-/* ", true);
        
        ExpressionToken[] tokens = new ExpressionToken[st.countTokens()];
        
        int q = 0;
        while (st.hasMoreTokens())
        {
            String nextToken = st.nextToken();
            tokens[q++] = new ExpressionToken(nextToken, et);
        }       
        return evaluateRange(tokens, 0, tokens.length-1);
    }
    
    
    /**
     * Supplies the value of each operand token; an EvaluateException it throws aborts the whole
     * evaluation.
     */
    public static interface EvaluateToken
    {
        public double evaluate(String token) throws EvaluateException;   
    }
    /**
     * Keeps its own message field and returns it from getMessage, rather than passing it to the
     * Exception constructor.
     */
    public static class EvaluateException extends Exception
    {
        private String message = new String();
        
        public EvaluateException(String msg)
        {
            message = msg;
        }    
        public String getMessage()
        {
            return message;
        }
    }
    private static class ExpressionToken
    {
        public String data  = new String();
        public int    type  = TYPE_DONE;
        public double value = 0.0;
        
        public ExpressionToken(String value, EvaluateToken et) throws EvaluateException
        {
            data = value;
            
            // Only operand tokens call the callback; operators, parentheses and spaces keep value
            // 0.0.
            type = classify(value);
            if (type == TYPE_NUMBER)
                this.value = et.evaluate(value);
        }
        /**
         * Anything other than the six operator characters and a single space is an operand,
         * including names and any multi-character text between delimiters.
         */
        private int classify(String value)
        {
            if (value == null)                         return TYPE_DONE;
            if      (value.equals("+"))                return OP_ADD;
            else if (value.equals("-"))                return OP_SUB;
            else if (value.equals("*"))                return OP_MUL;
            else if (value.equals("/"))                return OP_DIV;
            else if (value.equals("("))                return OP_LPAREN;
            else if (value.equals(")"))                return OP_RPAREN;
            else if (value.equals(" "))                return TYPE_DONE;
            else                                       return TYPE_NUMBER;
        }
    }
}
