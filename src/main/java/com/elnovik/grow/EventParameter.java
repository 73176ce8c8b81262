package com.elnovik.grow;

/**
 * A name and value attached to an analytics event.
 */
public class EventParameter {

    public final String name;
    public final String value;

    private EventParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static EventParameter from(String name, Object value) {
        return new EventParameter(name, String.valueOf(value));
    }
}
