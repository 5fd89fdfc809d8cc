/* Stand-in for the Helpshift SDK's InstallException (a help-desk service): install was refused. */
package com.helpshift.exceptions;

public class InstallException extends Exception {

    public InstallException(String message) {
        super(message);
    }
}
