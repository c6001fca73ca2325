package com.norsavia.utils;

/**
 * Thrown when an argument or setting has a value that cannot be used.
 */
public class InvalidArgumentException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidArgumentException(final String message) {
		super(message);
	}
}
