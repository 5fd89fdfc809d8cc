/* Stand-in for the Zendesk SDK's ErrorResponse (a help-desk service): why a call failed. */
package com.zendesk.service;

public class ErrorResponse {

    private final String reason;

    public ErrorResponse(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return reason;
    }
}
