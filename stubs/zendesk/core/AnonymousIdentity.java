/* Stand-in for the Zendesk SDK's AnonymousIdentity (a help-desk service): a user without a name. */
package zendesk.core;

public class AnonymousIdentity {
}
