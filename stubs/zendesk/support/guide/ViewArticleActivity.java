/*
 * Stand-in for the Zendesk SDK's article screen (a help-desk service). It is not drawn: its
 * configuration reads as its settings, and show logs under the tag "Zendesk" the article and the
 * configurations it got.
 */
package zendesk.support.guide;

import android.content.Context;
import android.util.Log;

import java.util.List;

import zendesk.configurations.Configuration;

public class ViewArticleActivity {

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(long articleId) {
        return new Builder(articleId);
    }

    public static class Builder {
        private final Long articleId;
        private boolean contactUs = true;

        Builder(Long articleId) {
            this.articleId = articleId;
        }

        public Builder withContactUsButtonVisible(boolean visible) {
            contactUs = visible;
            return this;
        }

        public Configuration config() {
            return new Configuration("ViewArticleActivity contactUs=" + contactUs);
        }

        public void show(Context context, List<Configuration> configurations) {
            Log.i("Zendesk", "show ViewArticleActivity " + articleId + " contactUs=" + contactUs
                    + " " + configurations);
        }
    }
}
