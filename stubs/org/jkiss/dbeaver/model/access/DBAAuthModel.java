package org.jkiss.dbeaver.model.access;

/**
 * Stand-in for the host program's authentication model. The configurators receive it but call
 * none of its members.
 */
public interface DBAAuthModel<CREDENTIALS> {
}
