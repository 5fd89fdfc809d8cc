/*
 * Stand-in for the Zendesk SDK's new-ticket screen (a help-desk service): its builder makes the
 * configuration that new tickets take, which reads as their tags and custom fields.
 */
package zendesk.support.request;

import java.util.Arrays;
import java.util.List;

import zendesk.configurations.Configuration;
import zendesk.support.CustomField;

public class RequestActivity {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String tags = "[]";
        private List<CustomField> fields;

        public Builder withTags(String... tags) {
            this.tags = Arrays.toString(tags);
            return this;
        }

        public Builder withCustomFields(List<CustomField> fields) {
            this.fields = fields;
            return this;
        }

        public Configuration config() {
            return new Configuration("RequestActivity tags=" + tags + " fields=" + fields);
        }
    }
}
