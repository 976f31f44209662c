/*
 * Declares an empty final class with no fields or methods.
 */
package rs.netlink.android;

public final class AppConfig {
}
