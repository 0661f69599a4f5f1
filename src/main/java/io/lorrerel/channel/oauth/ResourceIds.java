/*
 * A final class with no members. The private constructor blocks instances.
 */
package io.lorrerel.channel.oauth;

public final class ResourceIds {
    private ResourceIds() {}
}
