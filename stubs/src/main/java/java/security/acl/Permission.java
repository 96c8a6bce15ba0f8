/*
 * Stand-in for the JDK's removed java.security.acl.Permission: javac takes it; nothing loads it.
 */
package java.security.acl;

public interface Permission {
}
