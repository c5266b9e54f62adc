/*
 * Immutable value describing a channel by name, topic, category and two handlers, usable as a map
 * key or set member through its equals and hashCode.
 */
package app.channel;

import app.text.Strings;

public class ChannelConfig {
    public final String name;
    public final String topic;
    public final String category;

    public final ChannelHandler primaryHandler;
    public final ChannelHandler secondaryHandler;

    public ChannelConfig(String name, String topic, String category, ChannelHandler primaryHandler, ChannelHandler
            secondaryHandler) {
        this.name = name;
        this.topic = topic;
        this.category = category;
        this.primaryHandler = primaryHandler;
        this.secondaryHandler = secondaryHandler;
    }

    public ChannelHandler getPrimaryHandler() {
        return primaryHandler;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (getClass() != other.getClass()) return false;
        ChannelConfig otherConfig = (ChannelConfig) other;
        // Equal only when name, topic and both handlers match pairwise through Strings.areEqual;
        // category is not compared.
        return !(!Strings.areEqual(name, otherConfig.name)
                || !Strings.areEqual(topic, otherConfig.topic)
                || !Strings.areEqual(primaryHandler, otherConfig.primaryHandler)
                || !Strings.areEqual(secondaryHandler, otherConfig.secondaryHandler));
    }

    @Override
    public int hashCode() {
        // Hashes the toString text, so the hash follows the name and both handlers' string forms,
        // while topic and category do not change it.
        return toString().hashCode();
    }

    @Override
    public String toString() {
        // Built from the name and the handlers' own toString output, for example a name of news
        // gives "news [h1, h2]".
        return name + " [" + primaryHandler + ", " + secondaryHandler + "]";
    }
}
