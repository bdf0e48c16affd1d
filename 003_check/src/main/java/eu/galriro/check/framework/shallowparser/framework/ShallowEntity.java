package eu.galriro.check.framework.shallowparser.framework;

import eu.galriro.check.framework.scanner.IToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * An entity found by a shallow parser: a range of the parsed tokens, with child entities.
 */
public class ShallowEntity {

	private final EShallowEntityType type;
	private final List<IToken> allTokens;
	private final int startTokenIndex;
	private int endTokenIndex;
	private final List<ShallowEntity> children = new ArrayList<>();

	/**
	 * Constructor.
	 * 
	 * @param allTokens All parsed tokens, of which this entity covers a range.
	 * @param startTokenIndex The index of the entity's first token.
	 */
	public ShallowEntity(EShallowEntityType type, List<IToken> allTokens, int startTokenIndex) {
		this.type = type;
		this.allTokens = allTokens;
		this.startTokenIndex = startTokenIndex;
		this.endTokenIndex = startTokenIndex;
	}

	public EShallowEntityType getType() {
		return type;
	}

	public List<ShallowEntity> getChildren() {
		return Collections.unmodifiableList(children);
	}

	public List<ShallowEntity> getChildrenOfType(EShallowEntityType type) {
		return children.stream().filter(child -> child.getType() == type).collect(Collectors.toList());
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public void addChild(ShallowEntity child) {
		children.add(child);
	}

	/** Returns the tokens of this entity. */
	public List<IToken> includedTokens() {
		return Collections.unmodifiableList(allTokens.subList(startTokenIndex, endTokenIndex));
	}

	/** Returns the index of the entity's first token in {@link #getAllTokens()}. */
	public int getStartTokenIndex() {
		return startTokenIndex;
	}

	/** Returns the index after the entity's last token in {@link #getAllTokens()}. */
	public int getEndTokenIndex() {
		return endTokenIndex;
	}

	public void setEndTokenIndex(int endTokenIndex) {
		this.endTokenIndex = endTokenIndex;
	}

	/** Returns a new modifiable list of all parsed tokens. */
	public List<IToken> getAllTokens() {
		return new ArrayList<>(allTokens);
	}
}
