/*
 * Resolves a skin layout expression into an integer position or size for one component, and
 * records what the result depends on so that it can be cached. update stores the frame, the owner
 * and the proposed bounds in fields, then hands the expression to ExpressionEvaluator with this
 * object as the EvaluateToken. evaluate turns each token into a number: a literal, a skin bridge
 * hook, a window or parent measure, or a tagged component attribute through
 * resolveTaggedAttribute. Those lookups set the reference and relayout flags, which update then
 * turns into cacheState and cacheable.
 */
package com.zalrelix.skin;

import com.zalrelix.utility.ExpressionEvaluator;
import com.zalrelix.utility.ExpressionEvaluator.EvaluateException;
import com.zalrelix.utility.ExpressionEvaluator.EvaluateToken;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public final class ComponentBoundsValue implements EvaluateToken {

	/**
	 * Cache states: UNSET lasts until the first tracked update. update returns a STABLE result
	 * without evaluating again, while both dependent states force a fresh evaluation on every
	 * update.
	 */
	private static final int STATE_UNSET = 0;
	private static final int STATE_STABLE = 1;
	private static final int STATE_SELF_DEPENDENT = 2;
	private static final int STATE_PARENT_DEPENDENT = 3;

	private String expression = "0";
	private boolean referencesSelf = false;
	private boolean referencesParent = false;
	private int cacheState = STATE_UNSET;
	/**
	 * Holds the last evaluated value, truncated to int, and update returns it directly while
	 * cacheState is STABLE.
	 */
	private int result = 0;

	/**
	 * Each evaluating update sets this context at its start, and evaluate and
	 * resolveTaggedAttribute read it instead of taking it as arguments.
	 */
	private SkinFrame frame = null;
	private Rectangle bounds = null;
	/**
	 * update sets at most one of query and fallbackQuery: query when fromUpdate is true,
	 * fallbackQuery otherwise.
	 */
	private InstanceQuery query = null;
	private InstanceQuery fallbackQuery = null;
	/**
	 * Evaluation sets this when a referenced attribute of some component is itself not cacheable,
	 * and update stores its negation in cacheable.
	 */
	private boolean needsRelayout = false;

	/**
	 * True only when update runs with fromUpdate false, and it gates every write to referencesSelf
	 * and referencesParent.
	 */
	private boolean trackDependencies = false;

	private boolean cacheable = false;



	protected String getExpression() {
		return expression;
	}

	/**
	 * Trims the new text and clears every cached flag and the result, so the next update evaluates
	 * and tracks dependencies again; expr must be non-null.
	 */
	protected void setExpression(String expr) {
		this.expression = expr.trim();
		cacheState = STATE_UNSET;
		referencesSelf = false;
		referencesParent = false;
		cacheable = false;
		result = 0;
	}

	protected boolean isReferencesSelf() {
		return referencesSelf;
	}

	protected boolean isReferencesParent() {
		return referencesParent;
	}

	protected boolean isCacheable() {
		return cacheable;
	}

	/**
	 * Copies only the expression, so the copy starts in STATE_UNSET with no context and evaluates
	 * from scratch on its first update.
	 */
	protected ComponentBoundsValue copy() {
		ComponentBoundsValue result = new ComponentBoundsValue();
		result.expression = expression;
		return result;
	}

	/**
	 * Converts the owner's base component origin into skin content pane coordinates and adds
	 * offset on one axis. For example, a component at (10,20) inside a panel at (5,5) gives ax 15,
	 * and with width 30 it gives ax2 45.
	 */
	private double getAnchorPosition(InstanceQuery query, int offset, boolean isX) {
		Point componentRoot = SwingUtilities.convertPoint(query.getBaseComponent(), 0, 0, frame.getSkinContentPane());
		if (isX) return componentRoot.x + offset;
		else return componentRoot.y + offset;
	}

	private double resolveTaggedAttribute(InstanceQuery query, String expression) throws EvaluateException {
		// Extract the tag and search.
		// Ex: tag{myTag}.x
		// Note assumption: component tags can't have the characters '{' or '}'
		// in them because it greatly simplifies things here.
		int startTagIndex = expression.indexOf("{");
		int endTagIndex = expression.indexOf("}");
		if (startTagIndex < 0 || endTagIndex < 0) {
			throw new EvaluateException("Attribute syntax error: " + expression); // missing tag braces
		}

		String tag = expression.substring(startTagIndex + 1, endTagIndex);
		if (tag.length() < 1) {
			throw new EvaluateException("Attribute syntax error: " + expression);
		}

		// There must be a dot and at least one attribute character after '}'. For example,
		// tag{myTag}.x has '}' at index 9, length 12, '.' at 10 and attribute "x" from 11.
		if (expression.length() < endTagIndex + 3) {
			throw new EvaluateException("Attribute syntax error: " + expression);
		}
		if (expression.charAt(endTagIndex + 1) != '.') {
			throw new EvaluateException("Attribute syntax error: " + expression);
		}

		String attribute = expression.substring(endTagIndex + 2);
		InstanceQuery owner = null;
		boolean selfTag = false;

		// First check to see if it's a tagged component, which takes precedence.
		if (tag.equals("this")) {
			if (trackDependencies) {
				referencesSelf = true;
			}
			// tag{this} means the component being evaluated, and below it reads the bounds passed
			// into update, not the component's current bounds.
			owner = query;
			selfTag = true;
		}
		else {
			// A named tag is looked up in the skin content pane first, and a matching tag on the
			// evaluating component counts only when that lookup fails.
			owner = frame.getSkinContentPane().findTaggedComponent(tag);

			if (owner == null) {
				if (query != null && query.getFrameComponent().getTag().equals(tag)) {
					// Special case if an attribute is referencing its own component.
					// Probably an accident, but possible to want that.
					if (trackDependencies) {
						referencesSelf = true;
					}
					owner = query;
				}
			}

			// Any found owner other than the field this.query counts as a parent dependency, and
			// while tracking, update has set that field to null.
			if (trackDependencies && owner != null) {
				if (owner == this.query) {
					referencesSelf = true;
				}
				else {
					referencesParent = true;
				}
			}
		}

		if (owner == null) {
			throw new EvaluateException("Attribute owner not found: " + tag);
		}

		Border b = owner.getBaseComponent().getBorder();
		JComponent c = null;


		// Ugly.
		// Mostly called on an update from queries from the component
		// whose bounds we're updating. Do our best guess if not.
		Rectangle bounds;
		if (selfTag) {
			bounds = this.bounds;
		}
		else {
			bounds = owner.getBaseComponent().getBounds();
			// For a component inside a JViewport, the bounds of the viewport's parent, such as an
			// enclosing JScrollPane, replace the component's own.
			if (owner.getBaseComponent().getParent() instanceof JViewport) {
				bounds = owner.getBaseComponent().getParent().getParent().getBounds();
			}
		}

		// Each geometry attribute sets needsRelayout when the owner's matching bounds value is not
		// cacheable, which makes this result not cacheable too. x2 and y2 add size to position, so
		// x 10 with width 40 gives x2 50. These names match case-sensitively.
		if (attribute.equals("width")) { // Some component width.
			if (!owner.getComponentBounds().getWidthValue().isCacheable()) {
				needsRelayout = true;
			}
			return bounds.width;
		}
		else if (attribute.equals("height")) { // Some component height.
			if (!owner.getComponentBounds().getHeightValue().isCacheable()) {
				needsRelayout = true;
			}
			return bounds.height;
		}
		else if (attribute.equals("x")) { // Some component X.
			if (!owner.getComponentBounds().getXValue().isCacheable()) {
				needsRelayout = true;
			}
			return bounds.x;
		}
		else if (attribute.equals("y")) { // Some component Y.
			if (!owner.getComponentBounds().getYValue().isCacheable()) {
				needsRelayout = true;
			}
			return bounds.y;
		}
		else if (attribute.equals("x2")) { // Some component outer X.
			if (!owner.getComponentBounds().getXValue().isCacheable()
			    || !owner.getComponentBounds().getWidthValue().isCacheable()) {
				needsRelayout = true;
			}
			return bounds.x + bounds.width;
		}
		else if (attribute.equals("y2")) { // Some component outer Y.
			if (!owner.getComponentBounds().getYValue().isCacheable()
			    || !owner.getComponentBounds().getHeightValue().isCacheable()) {
				needsRelayout = true;
			}
			return bounds.y + bounds.height;
		}
		else if (attribute.equals("ax")) { // Some component absolute X.
			if (!owner.getComponentBounds().getXValue().isCacheable()) {
				needsRelayout = true;
			}
			// Absolute attributes read the live on-screen origin, so for tag{this}, ax2 mixes the
			// current location with the width from the proposed bounds.
			return getAnchorPosition(owner, 0, true);
		}
		else if (attribute.equals("ay")) { // Some component absolute Y.
			if (!owner.getComponentBounds().getYValue().isCacheable()) {
				needsRelayout = true;
			}
			return getAnchorPosition(owner, 0, false);
		}
		else if (attribute.equals("ax2")) { // Some component absolute outer X.
			if (!owner.getComponentBounds().getXValue().isCacheable()
			    || !owner.getComponentBounds().getWidthValue().isCacheable()) {
				needsRelayout = true;
			}
			return getAnchorPosition(owner, bounds.width, true);
		}
		else if (attribute.equals("ay2")) { // Some component absolute outer Y.
			if (!owner.getComponentBounds().getYValue().isCacheable()
			    || !owner.getComponentBounds().getHeightValue().isCacheable()) {
				needsRelayout = true;
			}
			return getAnchorPosition(owner, bounds.height, false);
		}
		else if (attribute.equalsIgnoreCase("Border.Left")) {
			// Border attributes read the owner's own border insets, give 0 when it has none and
			// never set needsRelayout. Width sums left and right, so insets of 2 and 3 give 5.
			if (b != null) {
				c = owner.getBaseComponent();
				return b.getBorderInsets(c).left;
			}
			return 0;
		}
		else if (attribute.equalsIgnoreCase("Border.Right")) {
			if (b != null) {
				c = owner.getBaseComponent();
				return b.getBorderInsets(c).right;
			}
			return 0;
		}
		else if (attribute.equalsIgnoreCase("Border.Top")) {
			if (b != null) {
				c = owner.getBaseComponent();
				return b.getBorderInsets(c).top;
			}
			return 0;
		}
		else if (attribute.equalsIgnoreCase("Border.Bottom")) {
			if (b != null) {
				c = owner.getBaseComponent();
				return b.getBorderInsets(c).bottom;
			}
			return 0;
		}
		else if (attribute.equalsIgnoreCase("Border.Width")) {
			if (b != null) {
				c = owner.getBaseComponent();
				return b.getBorderInsets(c).left + b.getBorderInsets(c).right;
			}
			return 0;
		}
		else if (attribute.equalsIgnoreCase("Border.Height")) {
			if (b != null) {
				c = owner.getBaseComponent();
				return b.getBorderInsets(c).top + b.getBorderInsets(c).bottom;
			}
			return 0;
		}

		throw new EvaluateException("Attribute not found: " + attribute);
	}

	/**
	 * Resolves one token: a literal if it starts with a digit or '.', otherwise a named measure.
	 * The owner is query during an update pass and fallbackQuery otherwise, and the owner's parent
	 * component is the target for Parent tokens and for the skin hook.
	 */
	public double evaluate(String expression) throws EvaluateException {

		/*
		 * If the token starts with a digit or a dot, then just convert the string
		 * value to a double and return it.
		 * Otherwise, parse and resolve the special token.
		 */

		if ((expression.charAt(0) >= '0' && expression.charAt(0) <= '9')
			|| expression.charAt(0) == '.') {
			// A malformed literal makes Double.valueOf throw NumberFormatException, and an empty
			// token fails at charAt; update catches both and returns 0.
			return Double.valueOf(expression);
		}

		Border parentBorder = null;
		JComponent target = null;
		InstanceQuery owner = null;

		if (query != null) {
			owner = query;
		}
		else {
			owner = fallbackQuery;
		}

		if (owner != null) {
			JComponent baseComponent = owner.getBaseComponent();
			if (baseComponent != null && baseComponent.getParent() != null) {
				target = (JComponent)baseComponent.getParent();
				parentBorder = target.getBorder();
			}
		}

		if (frame != null && (frame.getSkin() != null)) {
			// The skin bridge gets first chance at every non-literal token, so it can override the
			// built-in names below, and any answer it gives counts as a parent dependency.
			Double skinHook = frame.getSkin().getBridge().evaluateExpressionToken(expression, target, parentBorder);
			if (skinHook != null) {
				if (trackDependencies) {
					referencesParent = true;
				}
				return skinHook;
			}
		}

		// Default Parent properties.
		if (expression.equalsIgnoreCase("Parent.Width")) {
			if (trackDependencies) {
				referencesParent = true;
			}
			// Without a parent component, Parent.Width and Parent.Height fall back to the window
			// size.
			if (target != null) {
				return target.getBounds().width;
			}

			return frame.getWindow().getSize().width;
		}
		else if (expression.equalsIgnoreCase("Parent.Height")) {
			if (trackDependencies) {
				referencesParent = true;
			}
			if (target != null) {
				return target.getBounds().height;
			}

			return frame.getWindow().getSize().height;
		}
		else if (expression.equalsIgnoreCase("Window.Width")) {
			if (trackDependencies) {
				referencesParent = true;
			}

			return frame.getWindow().getSize().width;
		}
		else if (expression.equalsIgnoreCase("Window.Height")) {
			if (trackDependencies) {
				referencesParent = true;
			}

			return frame.getWindow().getSize().height;
		}
		else if (expression.equalsIgnoreCase("Client.Width")) {
			if (trackDependencies) {
				referencesParent = true;
			}

			// Client measures come from the content pane's title container and Content measures
			// from its content container; every window, client and content token counts as a
			// parent dependency.
			return frame.getSkinContentPane().getTitleContainer().getSize().width;
		}
		else if (expression.equalsIgnoreCase("Client.Height")) {
			if (trackDependencies) {
				referencesParent = true;
			}

			return frame.getSkinContentPane().getTitleContainer().getSize().height;
		}
		else if (expression.equalsIgnoreCase("Content.Width")) {
			if (trackDependencies) {
				referencesParent = true;
			}

			return frame.getSkinContentPane().getContentContainer().getSize().width;
		}
		else if (expression.equalsIgnoreCase("Content.Height")) {
			if (trackDependencies) {
				referencesParent = true;
			}

			return frame.getSkinContentPane().getContentContainer().getSize().height;
		}
		else if (expression.equalsIgnoreCase("Parent.Border.Left")) {
			if (trackDependencies) {
				referencesParent = true;
			}
			// Parent.Border tokens use the target's border insets and give 0.0 when there is no
			// parent or no border, while Width and Height sum the opposite sides.
			if (parentBorder != null) {
				return parentBorder.getBorderInsets(target).left;
			}
			return 0.0;
		}
		else if (expression.equalsIgnoreCase("Parent.Border.Right")) {
			if (trackDependencies) {
				referencesParent = true;
			}
			if (parentBorder != null) {
				return parentBorder.getBorderInsets(target).right;
			}
			return 0.0;
		}
		else if (expression.equalsIgnoreCase("Parent.Border.Top")) {
			if (trackDependencies) {
				referencesParent = true;
			}
			if (parentBorder != null) {
				return parentBorder.getBorderInsets(target).top;
			}
			return 0.0;
		}
		else if (expression.equalsIgnoreCase("Parent.Border.Bottom")) {
			if (trackDependencies) {
				referencesParent = true;
			}
			if (parentBorder != null) {
				return parentBorder.getBorderInsets(target).bottom;
			}
			return 0.0;
		}
		else if (expression.equalsIgnoreCase("Parent.Border.Width")) {
			if (trackDependencies) {
				referencesParent = true;
			}
			if (parentBorder != null) {
				return parentBorder.getBorderInsets(target).left + parentBorder.getBorderInsets(target).right;
			}
			return 0.0;
		}
		else if (expression.equalsIgnoreCase("Parent.Border.Height")) {
			if (trackDependencies) {
				referencesParent = true;
			}
			if (parentBorder != null) {
				return parentBorder.getBorderInsets(target).top + parentBorder.getBorderInsets(target).bottom;
			}
			return 0.0;
		}

		// Only the lowercase "tag{" prefix is recognised, unlike the case-insensitive names above.
		if (expression.startsWith("tag{")) {
			return resolveTaggedAttribute(owner, expression);
		}

		throw new EvaluateException("Unrecognized token: " + expression);
	}

	/**
	 * Returns the cached result while STABLE and otherwise evaluates in the given context. With
	 * fromUpdate false it also tracks dependencies again and sets cacheState, parent winning over
	 * self: a plain 50 becomes STABLE, while Parent.Width on a 200-wide parent gives 200 and stays
	 * PARENT_DEPENDENT. With fromUpdate true, cacheState is left alone.
	 */
	protected int update(InstanceQuery owner, SkinFrame frame, Rectangle bounds, boolean fromUpdate) {
		try {
			if (cacheState == STATE_STABLE) {
				return(result);
			}

			trackDependencies = !fromUpdate;
			if (trackDependencies) {
				referencesParent = false;
				referencesSelf = false;
			}
			needsRelayout = false;

			this.frame = frame;
			this.query = fromUpdate ? owner : null;
			this.fallbackQuery = fromUpdate ? null : owner;
			// A null bounds becomes an empty rectangle, so tag{this} geometry reads 0 instead of
			// failing.
			if (bounds == null) {
				this.bounds = new Rectangle(0, 0, 0, 0);
			}
			else {
				this.bounds = bounds;
			}

			// The cast truncates toward zero, so 12.7 becomes 12 and -0.5 becomes 0.
			result = (int)ExpressionEvaluator.evaluate(expression, this);
			if (trackDependencies) {
				if (referencesParent) {
					cacheState = STATE_PARENT_DEPENDENT;
				}
				else if (referencesSelf) {
					cacheState = STATE_SELF_DEPENDENT;
				}
				else {
					cacheState = STATE_STABLE;
				}
			}
			// Not cacheable if any referenced attribute of another component is itself not cacheable.

			cacheable = !needsRelayout;
			return(result);
		}
		catch(Exception e) {
			// Any failure is printed and gives 0, leaving result, cacheState and cacheable as they
			// were; reference flags set before the failure stay set.
			e.printStackTrace();
			return(0);
		}
	}	
}
