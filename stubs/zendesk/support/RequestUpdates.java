/* Stand-in for the Zendesk SDK's RequestUpdates (a help-desk service): new replies per ticket. */
package zendesk.support;

import java.util.Map;

public class RequestUpdates {

    private final Map<String, Integer> updates;

    RequestUpdates(Map<String, Integer> updates) {
        this.updates = updates;
    }

    public boolean hasUpdatedRequests() {
        return !updates.isEmpty();
    }

    public Map<String, Integer> getRequestUpdates() {
        return updates;
    }
}
