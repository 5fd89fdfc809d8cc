/*
 * Stand-in for the Zendesk SDK's ticket list screen (a help-desk service). It is not drawn: show
 * logs under the tag "Zendesk" its settings and the configurations it got.
 */
package zendesk.support.requestlist;

import android.content.Context;
import android.util.Log;

import java.util.List;

import zendesk.configurations.Configuration;

public class RequestListActivity {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean contactUs = true;

        public Builder withContactUsButtonVisible(boolean visible) {
            contactUs = visible;
            return this;
        }

        public void show(Context context, List<Configuration> configurations) {
            Log.i("Zendesk", "show RequestListActivity contactUs=" + contactUs + " " + configurations);
        }
    }
}
