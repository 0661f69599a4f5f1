/*
 * Declares an empty abstract base type that has no members.
 */
package io.lorrerel.channel.oauth;

public abstract class OAuthBase {

}
