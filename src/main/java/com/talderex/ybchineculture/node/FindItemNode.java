/*
 * Immutable row of the content database: an id plus four text columns, set once in the constructor
 * and read through getters.
 */
package com.talderex.ybchineculture.node;

/** One entry of the content database. */
public class FindItemNode {
	private int id;
	private String title, formula, usage, application;

	public FindItemNode(int id, String title, String formula, String usage, String application) {
		this.id = id;
		this.title = title;
		this.formula = formula;
		this.usage = usage;
		this.application = application;
	}

	/**
	 * The tid argument is dropped, so an entry built this way keeps no category and equals one
	 * built with the five-argument form.
	 */
	public FindItemNode(int id, int tid, String title, String formula, String usage, String application) {
		this(id, title, formula, usage, application);
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getFormula() {
		return formula;
	}

	public String getUsage() {
		return usage;
	}

	public String getApplication() {
		return application;
	}
}
