/*
 * Holds url, label and rel strings, set only through setters; the class exposes no getters.
 */
package app.model;

public class Link {
	
	private String url;
	private String label;
	private String rel;
	
	public void setUrl(String url) {
		this.url = url;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setRel(String rel) {
		this.rel = rel;
	}

}
