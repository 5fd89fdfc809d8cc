/*
 * Stand-in for the Zendesk SDK's Configuration (a help-desk service): the settings of one of its
 * screens, made by that screen's builder; it reads as those settings.
 */
package zendesk.configurations;

public class Configuration {

    private final String settings;

    public Configuration(String settings) {
        this.settings = settings;
    }

    @Override
    public String toString() {
        return settings;
    }
}
