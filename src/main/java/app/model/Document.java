/*
 * Collects a name, version, Link and Metadata through setters, then serializes itself by passing
 * this to the codec returned by JsonCodec.getInstance().
 */
package app.model;

import json.JsonCodec;

public class Document {
	
	private String name;
	private String version;
	private Link link;
	private Metadata metadata;
	
	public void setName(String name) {
		this.name = name;
	}
	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}
	public void setLink(Link link) {
		this.link = link;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String toJson() {
		return JsonCodec.getInstance().toJson(this);
	}

}
