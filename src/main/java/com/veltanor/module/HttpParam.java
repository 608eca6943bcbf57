package com.veltanor.module;

/**
 * One request parameter: the one named "url" is the address, every other one a form field.
 */
public class HttpParam {
	public String name;
	public String value;

	public HttpParam(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
