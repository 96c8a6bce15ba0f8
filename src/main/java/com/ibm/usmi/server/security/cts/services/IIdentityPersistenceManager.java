/*
 * Declares a contract for keeping IIdentity objects by string ID: one-at-a-time and whole-list
 * saving, lookup, update, removal and restoring the full list, plus an int type.
 */
package com.ibm.usmi.server.security.cts.services;

import java.util.List;

public interface IIdentityPersistenceManager
{
    public IIdentity getIdentityById(String identityId);

    public List<IIdentity>  restoreAllIdentities();

    public void saveAllIdentities(List<IIdentity> identities);

    public String saveIdentity(IIdentity identity);

    public void updateIdentity(String identityId, IIdentity identity);

    public void removeIdentity(String identityID);

    public int getType();
}
