/*
 * Plain data for a module: its id, display name and forum address.
 */
package com.appyet.data;

public class Module {
	public long id;
	public String name;
	public String forumUrl;
}
