/* Stand-in for the Zendesk SDK's CustomField (a help-desk service): a ticket field's id and value. */
package zendesk.support;

public class CustomField {

    private final Long id;
    private final String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public String toString() {
        return id + "=" + value;
    }
}
