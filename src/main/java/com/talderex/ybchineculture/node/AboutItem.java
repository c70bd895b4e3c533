/*
 * Plain holder with public fields; info starts empty, the others null.
 */
package com.talderex.ybchineculture.node;

/** One app of the about page's catalog. */
public class AboutItem {
	public String url;
	public String icon;
	public String name;
	public String info = "";
}
