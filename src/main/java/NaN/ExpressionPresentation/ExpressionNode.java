/*
 * Node of an editable expression tree that can check where it stands and write itself back out as
 * a flat token list. Its siblings are its parent's children, or the shared root list when it has
 * no parent, and both validate and collectTokens find its position there with indexOf. validate
 * checks children first and takes the first failing child's message, then applies rules for its
 * own type. collectTokens writes opening tags, then children, then closing tags or merged digits,
 * depth first.
 */
package NaN.ExpressionPresentation;

import app.core.RelationText;
import app.core.expr.ExpressionTags;
import app.core.expr.MathUtils;
import app.i18n.Translator;

import java.util.ArrayList;

public class ExpressionNode {
	private ArrayList<ExpressionNode> children;
	private NodeType type;
	private String value;
	private String errorMessage;
	/**
	 * When set, empty counters, denominators, roots and fractions get no placeholder token in
	 * collectTokens.
	 */
	private boolean closed = false;
	private boolean marked = false;
	private ExpressionNode parent;
	/**
	 * Top-level node list, used as the sibling list for nodes without a parent.
	 */
	private ArrayList<ExpressionNode> rootList;
	/**
	 * Extra text that collectTokens writes out: a Pow's exponent, a Sqrt's index or a SubScript's
	 * text.
	 */
	private String text;

	public ExpressionNode(String value, NodeType type, ExpressionNode parent, String text, ArrayList<ExpressionNode> rootList) {
		this.value = value;
		this.type = type;
		this.children = new ArrayList<ExpressionNode>();
		this.parent = parent;
		this.text = text;
		this.rootList = rootList;
	}

	/**
	 * True only with exactly two children, both non-empty and holding only Default nodes; e.g.
	 * counter 1 over denominator 2 qualifies, a counter holding a Pow does not.
	 */
	private boolean isSimpleFraction() {
		if (children.size() != 2)
			return false;
		ExpressionNode counter = children.get(0);
		ExpressionNode denominator = children.get(1);
		if (counter.getChildren().size() == 0)
			return false;
		if (denominator.getChildren().size() == 0)
			return false;
		for (ExpressionNode en : counter.getChildren()) {
			if (en.getType() != NodeType.Default)
				return false;
		}
		for (ExpressionNode en : denominator.getChildren()) {
			if (en.getType() != NodeType.Default)
				return false;
		}
		return true;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public boolean getClosed() {
		return closed;
	}

	public String getText() {
		return text;
	}

	public String getValue() {
		return value;
	}

	public ArrayList<ExpressionNode> getChildren() {
		return children;
	}

	public NodeType getType() {
		return type;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public boolean getMarked() {
		return this.marked;
	}

	/**
	 * Returns false at the first broken rule and leaves the reason in errorMessage; some branches
	 * set the message before testing, so it can hold text even after success and should be read
	 * only after false.
	 */
	public boolean validate() {
		for (ExpressionNode node : this.children) {
			if (!node.validate()) {
				errorMessage = node.getErrorMessage();
				return false;
			}
		}
		// Several checks below treat index 1 as the first symbol at the root, while inside a
		// parent index 0 is first.
		ArrayList<ExpressionNode> sourceList = (this.parent != null ? this.parent.getChildren() : this.rootList);
		int currentIndex = sourceList.indexOf(this);
		switch (this.type) {
		// Roots, counters and denominators need at least one child; a fraction needs exactly two.
		case Sqrt:
			errorMessage = Translator.translate("Pierwiastek jest błędnie zdefiniowany. Musi mieć zawartość.");
			return (this.children.size() > 0);
		case Counter:
			errorMessage = Translator.translate("Licznik jest błędnie zdefiniowany. Musi mieć zawartość.");
			return (this.children.size() > 0);
		case Denominator:
			errorMessage = Translator.translate("Mianownik jest błędnie zdefiniowany. Musi mieć zawartość");
			return (this.children.size() > 0);
		case Fraction:
			errorMessage = Translator.translate("Ułamek jest błędnie zdefiniowany. Musi mieć licznik i mianownik.");
			return (this.children.size() == 2);
		case Operator:
			if ("<=>≤≥".contains(this.value) && !this.value.equals("")) { // relational operator: only once, at top level and not first
				// A relational operator fails when nested, at root index 1, or as the second one
				// in the root list; e.g. in a=b<c the scan records = and fails at <.
				if (this.parent != null) {
					errorMessage = String.format(Translator.translate("Operator %s nie może być w tym miejscu"), RelationText.formatRelation(value));
					return false;
				}
				if (currentIndex == 1) {
					errorMessage = String.format(Translator.translate("Operator %s nie może być pierwszym symbolem."), RelationText.formatRelation(value));
					return false;
				}
				if (this.parent == null && sourceList.size() > 1) {
					ExpressionNode lastNode = null;
					for (ExpressionNode node : sourceList) {
						if (node.getValue() != null && "<=>≤≥".contains(node.getValue()) && !node.getValue().equals("")) {
							if (lastNode == null) {
								lastNode = node;
								continue;
							} else {
								errorMessage = String.format(Translator.translate("Nie może być dwóch operatorów %s oraz %s"), RelationText.formatRelation(lastNode.getValue()),
										RelationText.formatRelation(node.getValue()));
								return false;
							}
						}
					}
				}

			}

			if ((this.parent == null && currentIndex == 1) || (this.parent != null && currentIndex == 0)) { // check if first char is an operator
				if (this.value == ExpressionTags.times) {
					errorMessage = Translator.translate("Operator mnożenia nie może być pierwszym symbolem.");
					return false;
				}
			}
			// Two operators in a row pass only when this one is - or = and the one before it is
			// relational; e.g. < then - passes, + then - fails.
			if (currentIndex > 0) {
				if (sourceList.get(currentIndex - 1).getType() == NodeType.Operator) {
					if (!"-=".contains(this.value)) { // check if operators are next to each other
						errorMessage = Translator.translate("Nie można umieszczać dwóch operatorów obok siebie.");
						return false;
					}
					if (!"<=>≤≥".contains(sourceList.get(currentIndex - 1).getValue())) {
						errorMessage = Translator.translate("Nie można umieszczać dwóch operatorów obok siebie.");
						return false;
					}
				}
			}
			if (currentIndex > 0) { // check if operator is first in the bracket
				// A multiplication straight after an opening bracket fails.
				if (sourceList.get(currentIndex - 1).getType() == NodeType.Bracket) {
					if (sourceList.get(currentIndex - 1).getValue() == "(" && this.value == ExpressionTags.times) {
						errorMessage = Translator.translate("Operator mnożenia nie może być pierwszym symbolem.");
						return false;
					}
				}
			}
			if (sourceList.size() == currentIndex + 1) { // check if operator is not the last expression element
				errorMessage = Translator.translate("Operator nie może być ostatnim znakiem.");
				return false;
			}
			break;
		case DecimalSeparator:
			if ((this.parent == null && currentIndex == 1) || (this.parent != null && currentIndex == 0)) { // check if first char is a separator
				errorMessage = Translator.translate("Niepoprawnie zdefiniowana liczba dziesiętna.");
				return false;
			}
			if (sourceList.size() == currentIndex + 1) { // check if separator is not the last expression element
				errorMessage = Translator.translate("Niepoprawnie zdefiniowana liczba dziesiętna.");
				return false;
			}
			if (sourceList.size() > currentIndex + 1) { // check if right char of separator is not a number
				if (sourceList.get(currentIndex + 1).getType() != NodeType.Default || sourceList.get(currentIndex + 1).getValue() == ExpressionTags.pi
						|| sourceList.get(currentIndex + 1).getValue() == ExpressionTags.constK || sourceList.get(currentIndex + 1).getValue() == "x"
						|| sourceList.get(currentIndex + 1).getValue() == "y" || sourceList.get(currentIndex + 1).getValue() == "z") {
					errorMessage = Translator.translate("Niepoprawnie zdefiniowana liczba dziesiętna.");
					return false;
				}
			}
			if (currentIndex > 0) { // check if left char of separator is not a number
				if (sourceList.get(currentIndex - 1).getType() != NodeType.Default || sourceList.get(currentIndex - 1).getValue() == ExpressionTags.pi
						|| sourceList.get(currentIndex - 1).getValue() == ExpressionTags.constK || sourceList.get(currentIndex - 1).getValue() == "x"
						|| sourceList.get(currentIndex - 1).getValue() == "y" || sourceList.get(currentIndex - 1).getValue() == "z") {
					errorMessage = Translator.translate("Niepoprawnie zdefiniowana liczba dziesiętna.");
					return false;
				}
			}
			// Scans left over the digit run this separator belongs to; meeting another separator
			// before any other kind means a second point, e.g. 1.2.3 fails at its second point.
			for (int i = currentIndex - 1; i >= 0; i--) {
				if (sourceList.get(i).getType() != NodeType.Default && sourceList.get(i).getType() != NodeType.DecimalSeparator) {
					break;
				}
				if (sourceList.get(i).getType() == NodeType.DecimalSeparator) {
					errorMessage = Translator.translate("Niepoprawnie zdefiniowana liczba dziesiętna.");
					return false;
				}
			}

			break;
		case Bracket:
			// Only opening brackets are checked here; an empty pair () fails at once.
			if (this.value.equals("(")) {
				if (currentIndex < sourceList.size() - 1 && sourceList.get(currentIndex + 1).getValue().equals(")")) {
					errorMessage = Translator.translate("Niepoprawnie zdefiniowane wyrażenie. Brak odpowiednich nawiasów!");
					return false;
				}
				int countBrackets = 0;
				// Counts depth from this bracket rightwards and stops when it returns to 0 at a
				// bracket; e.g. ((1) checked from the first ( ends at depth 1 and fails.
				for (int i = currentIndex; i < sourceList.size(); i++) {
					if (sourceList.get(i).getValue().equals("(")) {
						countBrackets++;
					} else if (sourceList.get(i).getValue().equals(")")) {
						countBrackets--;
					}
					if (sourceList.get(i).getType() == NodeType.Bracket && countBrackets == 0) {
						break;
					}
				}
				if (countBrackets != 0) {
					errorMessage = Translator.translate("Niepoprawnie zdefiniowane wyrażenie. Brak odpowiednich nawiasów!");
					return false;
				}
			}

			return true;
		case Pow:
			// A power needs a base: it fails at index 0, at index 1 after an empty-valued node,
			// right after ( or an operator, or when its own value is times.
			if ((currentIndex == 0 || (currentIndex == 1 && sourceList.get(currentIndex - 1).getValue().equals("")))) {
				errorMessage = Translator.translate("Niepoprawnie zdefiniowana potęga liczby");
				return false;
			}
			if ((currentIndex > 0) && ((sourceList.get(currentIndex - 1).getType() == NodeType.Bracket) && sourceList.get(currentIndex - 1).getValue() == "(" || this.value == ExpressionTags.times)) {
				errorMessage = Translator.translate("Niepoprawnie zdefiniowana potęga liczby");
				return false;
			}
			if (currentIndex > 0) {
				if (sourceList.get(currentIndex - 1).getType() == NodeType.Operator) {
					errorMessage = Translator.translate("Niepoprawnie zdefiniowana potęga liczby");
					return false;
				}
			}

		default:
			break;
		}
		return true;
	}

	public ExpressionNode getParent() {
		return this.parent;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	/**
	 * Appends this subtree to tokens in order; placeholder tokens keep empty, unclosed containers
	 * visible in the output.
	 */
	public void collectTokens(ArrayList<String> tokens) {
		switch (this.type) {
		case Operator:
		case Bracket:
			tokens.add(this.value);
			break;
		case Fraction:
			ArrayList<ExpressionNode> sourceList = (this.parent != null ? this.parent.getChildren() : this.rootList);
			int fractionIndex = sourceList.indexOf(this);
			// A fraction first among its siblings has nothing before it, so it gets the plain tag.
			if (fractionIndex == 0) {
				tokens.add(ExpressionTags.fractionTag);
				break;
			}
			// True when a run of plain digit nodes directly precedes the fraction and that run is not
			// preceded by a separator. For example "3" followed by a simple fraction gives
			// fractionNumTag, while "1.5" followed by one gives fractionTag.
			boolean prevDecimalNumbers = false;
			fractionIndex--;
			while (fractionIndex >= 0) {
				ExpressionNode prevNode = sourceList.get(fractionIndex);
				// Walks left across plain Default nodes; pi, constK and the letters x, y, z and e
				// end the run.
				if (prevNode.getType() == NodeType.Default && prevNode.getValue() != ExpressionTags.pi && prevNode.getValue() != ExpressionTags.constK
						&& prevNode.getValue() != "x" && prevNode.getValue() != "y" && prevNode.getValue() != "z" && prevNode.getValue() != "e") {
					fractionIndex--;
					prevDecimalNumbers = true;
					continue;
				}
				// A run that reaches the start or any other kind keeps the flag; only a separator
				// clears it.
				if (sourceList.get(fractionIndex).getType() == NodeType.DecimalSeparator)
					prevDecimalNumbers = false;
				break;
			}
			if (prevDecimalNumbers) {
				if (isSimpleFraction())
					tokens.add(ExpressionTags.fractionNumTag);
				else
					tokens.add(ExpressionTags.fractionTag);
			} else {
				tokens.add(ExpressionTags.fractionTag);
			}
			break;
		case Counter:
			tokens.add(ExpressionTags.counterTag);
			break;
		case Denominator:
			tokens.add(ExpressionTags.denominatorTag);
			break;
		case Pow:
			tokens.add(ExpressionTags.powTag);
			// The exponent text sits between its tags, before any child tokens.
			tokens.add(this.text);
			tokens.add(ExpressionTags.powEndTag);
			break;
		case Sqrt:
			tokens.add(ExpressionTags.sqrtTag);
			if (text != null) {
				tokens.add(ExpressionTags.sqrtPowTag);
				tokens.add(text);
				tokens.add(ExpressionTags.sqrtPowEndTag);
			}

			break;
		case SubScript:
			tokens.add(ExpressionTags.subTag);
			tokens.add(this.text);
			tokens.add(ExpressionTags.subEndTag);
			break;

		default:
			break;
		}
		// Children come between this node's opening tags and its closing tokens.
		for (ExpressionNode node : this.children) {
			node.collectTokens(tokens);
		}
		switch (this.type) {
		case Default:
		case DecimalSeparator:
			// Number pieces merge: if the last token parses as a number and this value is not one
			// of the symbols, the value is appended, e.g. last token 1 and value 2 give 12;
			// otherwise a new token starts.
			if (tokens.size() > 0 && this.value != ExpressionTags.pi && this.value != ExpressionTags.constK && this.value != "x" && this.value != "y" && this.value != "z" && this.value != "e"
					&& isNumber(tokens.get(tokens.size() - 1)))
				tokens.set(tokens.size() - 1, tokens.get(tokens.size() - 1) + this.value);
			else
				tokens.add(this.value);
			break;
		case Counter:
			if (!this.closed && this.children.size() == 0)
				tokens.add(" ");
			tokens.add(ExpressionTags.counterEndTag);
			// Needs a parent; when the counter is its only child, an empty denominator is written
			// so the fraction still has two parts.
			if (this.getParent().getChildren().size() == 1) {
				tokens.add(ExpressionTags.denominatorTag);
				tokens.add(" ");
				tokens.add(ExpressionTags.denominatorEndTag);
			}
			break;
		case Denominator:
			// A denominator's placeholder is _ rather than a space.
			if (!this.closed && this.children.size() == 0)
				tokens.add("_");
			tokens.add(ExpressionTags.denominatorEndTag);
			break;
		case Sqrt:
			if (!this.closed && this.children.size() == 0)
				tokens.add(" ");
			tokens.add(ExpressionTags.sqrtEndTag);
			break;
		case Fraction:
			// The fraction's placeholder follows its end tag, unlike the other containers.
			tokens.add(ExpressionTags.fractionEndTag);
			if (!this.closed && this.children.size() == 0)
				tokens.add(" ");
			break;

		default:
			break;
		}
	}

	/**
	 * True when MathUtils.parseNumber accepts the string; only NumberFormatException is caught, so
	 * other exceptions reach the caller.
	 */
	public static boolean isNumber(String number) {
		try {
			MathUtils.parseNumber(number);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

}
