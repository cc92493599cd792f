/*
 * Checked exception that carries only a message, with a fixed serial version.
 */
package com.zalmetor.mqttp;

public class PersistenceException extends Exception {

    private static final long serialVersionUID = 5326458803268855071L;

    public PersistenceException(String message) {
        super(message);
    }

	
}
