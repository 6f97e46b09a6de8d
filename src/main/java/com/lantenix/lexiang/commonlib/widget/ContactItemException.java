/*
 * Checked exception with an optional message.
 */
package com.lantenix.lexiang.commonlib.widget;

public class ContactItemException extends Exception {
    public ContactItemException() {
    }

    public ContactItemException(String message) {
        super(message);
    }
}
