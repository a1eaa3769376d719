package com.veltevio.sdk.crasheye;

/**
 * A log tag: a name of lowercase letters, as Crasheye.tagPattern reads it back.
 */
public final class Tag {
	public static final Tag invalid = new Tag("invalid");
	private final String name;

	private Tag(String name) {
		this.name = name;
	}

	public static Tag parse(String name) {
		// Null, empty, or anything beyond a-z (e.g. "Crash1") yields the shared invalid instance,
		// so callers can compare by identity.
		if (name == null || !name.matches("[a-z]+"))
			return invalid;
		return new Tag(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
