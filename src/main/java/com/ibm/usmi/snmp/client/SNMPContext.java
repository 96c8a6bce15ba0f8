/*
 * Holds the target of an SNMP request as either a context string or an SNMPv3 profile, depending
 * on which constructor was used, with the other left null; both getters simply hand back the
 * stored value.
 */
package com.ibm.usmi.snmp.client;

public class            SNMPContext                {
    private             String                      context;
    private             SNMPv3Profile               profile;

    public                                          SNMPContext                    (String context)                    {
        this.context = context ;
    }

    public SNMPContext                                    (SNMPv3Profile profile)             {
        this.profile = profile ;
    }

    /**
     * Capitalized alias that delegates to getContext, so both names return the same string.
     */
    public final String                             GetContext                     ()                                  {
        return getContext() ;
    }

    public final String                             getContext                     ()                                  {
        return context;
    }

    // interface for raw Profile for security services
    public final SNMPv3Profile                     getProfile                     ()    {
        return profile;
    }

}
