/*
 * Stand-in for the Zendesk SDK's help center screen (a help-desk service). It is not drawn:
 * show logs under the tag "Zendesk" what the screen would show and the configurations it got.
 */
package zendesk.support.guide;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import zendesk.configurations.Configuration;

public class HelpCenterActivity {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String articles = "";
        private boolean contactUs = true;
        private boolean conversations = true;

        public Builder withArticlesForCategoryIds(Long... categoryIds) {
            articles = "categories " + Arrays.toString(categoryIds);
            return this;
        }

        public Builder withArticlesForSectionIds(Long... sectionIds) {
            articles = "sections " + Arrays.toString(sectionIds);
            return this;
        }

        public Builder withContactUsButtonVisible(boolean visible) {
            contactUs = visible;
            return this;
        }

        public Builder withShowConversationsMenuButton(boolean visible) {
            conversations = visible;
            return this;
        }

        public void show(Context context, List<Configuration> configurations) {
            Log.i("Zendesk", "show HelpCenterActivity " + articles + " contactUs=" + contactUs
                    + " conversations=" + conversations + " " + configurations);
        }
    }
}
