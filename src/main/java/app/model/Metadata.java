/*
 * Holds an Integer id and title, description, author and summary strings, filled only through
 * setters; id is boxed, so it stays null until set.
 */
package app.model;

public class Metadata {
	
	private Integer id;
	private String title;
	private String description;
	private String author;
	private String summary;
	
	
	public void setTitle(String title) {
		this.title = title;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public void setDescription(String description) {
		this.description = description;
	}



}
