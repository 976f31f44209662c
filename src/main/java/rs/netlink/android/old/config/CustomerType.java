/*
 * Two customer kinds, held under the constants fizicko and pravno.
 */
package rs.netlink.android.old.config;

public enum CustomerType {
    fizicko, pravno
}
