/*
 * Passes any runtime exception given to handle back to the caller, unchanged.
 */
package com.zenvotec.framework.debug;

public class ExceptionHandler {

    public ExceptionHandler() {
        super();
    }
    
    public static void handle(RuntimeException e) throws RuntimeException {
    	throw e;
    }
}
