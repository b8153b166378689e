package org.openapitools.client;

/**
 * One query parameter; ApiInvoker URL-encodes both parts when it builds the request URL.
 */
public class Pair {
    private String name = "";
    private String value = "";

    public Pair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }
}
