/*
 * Wraps one stored text; getid returns that text, not a numeric key.
 */
package com.talderex.ybchineculture.node;

/** A saved favourite: the entry's JSON text as the detail screen built it. */
public class DetailNode {
	private String id;

	public DetailNode(String id) {
		this.id = id;
	}

	public String getid() {
		return id;
	}
}
