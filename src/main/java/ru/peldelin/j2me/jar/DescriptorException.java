/*
 * A checked IOException subtype, so handlers that catch IOException also catch it, with or without
 * a cause.
 */
package ru.peldelin.j2me.jar;

import java.io.IOException;

public class DescriptorException extends IOException {

    public DescriptorException(String message, Exception cause) {
        super(message, cause);
    }

    public DescriptorException(String message) {
        super(message);
    }
}
