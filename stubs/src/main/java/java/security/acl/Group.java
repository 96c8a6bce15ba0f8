/*
 * Stand-in for the JDK's removed java.security.acl.Group: javac takes it; nothing loads it.
 */
package java.security.acl;

import java.security.Principal;

/**
 * Unlike the JDK interface, this one declares no addMember, removeMember, isMember or members.
 */
public interface Group extends Principal {
}
