/*
 * Creates three saved inventory filters, one at a time and only when missing, each picking native
 * MOs by their MO_TYPE column: "Agentless", "Core_Services" and "Rich_Agent". Each method looks up
 * its filter by a fixed ID string and builds a new one only when the lookup returns null, so
 * calling it again leaves an existing filter untouched. A new filter gets constraint "0" and
 * constraint "0.1", an equality test on TWG_NATIVE_MO.MO_TYPE under com.syrerio.twg.inventory. It
 * is made read-only and not console-deletable, hidden when the license reports it disabled, then
 * saved. The methods share no state and may run in any order, and every failure is logged, not
 * rethrown.
 */
package com.syrerio.twg.tier;

import com.syrerio.twg.engine.License;
import com.syrerio.twg.engine.TWGDbException;
import com.syrerio.twg.engine.TWGDbStringColumnFilter;
import com.syrerio.twg.engine.TWGFilter;
import com.syrerio.twg.engine.TWGFilterConstraint;
import com.syrerio.twg.engine.TWGFilterException;
import com.syrerio.twg.engine.TWGFilterInitException;
import com.syrerio.twg.engine.TWGFilterParms;
import com.syrerio.twg.engine.TWGPersistentObjectSaveException;
import com.syrerio.twg.log.TWGRas;

/**
 * For internal use only.
 * <p>
 * Provides methods for creating the agentless, core services and rich agent
 * inventory filters.
 */
public class TierFilterGenerator {


    /**
     * Generates the agentless systems inventory filter if it does not already exist.
     */
    static void makeTier0FilterIfNeeded() {
        // The same string is the lookup key here and the ID stamped on the new filter, so the two
        // must stay equal or the find-before-create check would stop matching what was saved.
        String idString = "com.syrerio.twg.tier.AgentlessSystems";

        try {

            // Any non-null result skips the whole build, so editing the constraints below never
            // changes a filter that already exists.
            if (TWGFilter.findByIDString(idString) == null) {

                // constraint 0
                TWGFilterConstraint cn0 = new TWGFilterConstraint("0", 2);

                // constraint 0.1
                TWGDbStringColumnFilter columnFilter2 = new TWGDbStringColumnFilter("TWG_NATIVE_MO.MO_TYPE", "=");
                // The match is exact equality, so only MOs whose MO_TYPE is exactly "Agentless"
                // fall into this filter; the other two methods differ only in this value, the ID
                // string and the name key.
                columnFilter2.addColumnValue("Agentless");
                TWGFilterConstraint cn1 = new TWGFilterConstraint("0.1", "com.syrerio.twg.inventory", columnFilter2);

                // add constraints to filter
                TWGFilterParms filterParms = new TWGFilterParms("tier0mof.name");
                filterParms.addConstraint(cn0);
                filterParms.addConstraint(cn1);
                TWGFilter componentFilter = new TWGFilter(filterParms);
                componentFilter.setIDString(idString);
                // The name key passed here is the same "tier0mof.name" key given to TWGFilterParms
                // above, so both must change together.
                componentFilter.setName("tier0mof.name", "com.syrerio.twg.tier.TieredResources");
                // Once saved, the filter cannot be deleted or edited from the console, and this
                // method never rebuilds one that the lookup finds.
                componentFilter.setConsoleDeletable(false);
                componentFilter.setReadOnly(true);

                // The license check runs only at creation, so a filter saved while enabled keeps
                // its visibility setting if the license changes later.
                if (License.isFilterDisabled(idString)){
                    componentFilter.setConsoleHidden(true);
                }

                // Nothing is stored until this save; if any step before it throws, no filter
                // exists and the next call builds it from scratch.
                componentFilter.save();
            }

        } catch(TWGDbException e) {
            // The caller gets no signal of failure, so it cannot tell afterwards whether the
            // filter exists; the save failure is the only one logged with a different message.
            TWGRas.error(72057594037927936L, "TierFilterGenerator: exception initializing inventory filters", e);
        } catch(TWGFilterInitException e) {
            TWGRas.error(72057594037927936L, "TierFilterGenerator: exception initializing inventory filters", e);
        } catch(TWGFilterException e) {
            TWGRas.error(72057594037927936L, "TierFilterGenerator: exception initializing inventory filters", e);
        } catch (TWGPersistentObjectSaveException e) {
                TWGRas.error(72057594037927936L, "TierFilterGenerator: exception saving inventory filters", e);
        }
    }//makeTier0FilterIfNeeded


    /**
     * Generates the core services inventory filter if it does not already exist.
     */
    static void makeTier1FilterIfNeeded() {
        String idString = "com.syrerio.twg.tier.CoreServices";

        try {

            // Same find-before-create check as the agentless filter, keyed by the core-services
            // ID.
            if (TWGFilter.findByIDString(idString) == null) {

                // constraint 0
                TWGFilterConstraint cn0 = new TWGFilterConstraint("0", 2);

                // constraint 0.1
                TWGDbStringColumnFilter columnFilter2 = new TWGDbStringColumnFilter("TWG_NATIVE_MO.MO_TYPE", "=");
                // Matches MOs whose MO_TYPE equals exactly "Core_Services".
                columnFilter2.addColumnValue("Core_Services");
                TWGFilterConstraint cn1 = new TWGFilterConstraint("0.1", "com.syrerio.twg.inventory", columnFilter2);

                // add constraints to filter
                TWGFilterParms filterParms = new TWGFilterParms("tier1mof.name");
                filterParms.addConstraint(cn0);
                filterParms.addConstraint(cn1);
                TWGFilter componentFilter = new TWGFilter(filterParms);
                componentFilter.setIDString(idString);
                componentFilter.setName("tier1mof.name", "com.syrerio.twg.tier.TieredResources");
                componentFilter.setConsoleDeletable(false);
                componentFilter.setReadOnly(true);

                if (License.isFilterDisabled(idString)){
                    componentFilter.setConsoleHidden(true);
                }

                componentFilter.save();
            }

        } catch(TWGDbException e) {
            TWGRas.error(72057594037927936L, "TierFilterGenerator: exception initializing inventory filters", e);
        } catch(TWGFilterInitException e) {
            TWGRas.error(72057594037927936L, "TierFilterGenerator: exception initializing inventory filters", e);
        } catch(TWGFilterException e) {
            TWGRas.error(72057594037927936L, "TierFilterGenerator: exception initializing inventory filters", e);
        } catch (TWGPersistentObjectSaveException e) {
                TWGRas.error(72057594037927936L, "TierFilterGenerator: exception saving inventory filters", e);
        }

    }//makeTier1FilterIfNeeded


    /**
     * Generates the rich agent inventory filter if it does not already exist.
     */
    static void makeTier2FilterIfNeeded() {
        String idString = "com.syrerio.twg.tier.RichAgent";

        try {

            if (TWGFilter.findByIDString(idString) == null) {

                // constraint 0
                TWGFilterConstraint cn0 = new TWGFilterConstraint("0", 2);

                // constraint 0.1
                TWGDbStringColumnFilter columnFilter2 = new TWGDbStringColumnFilter("TWG_NATIVE_MO.MO_TYPE", "=");
                // Matches MOs whose MO_TYPE equals exactly "Rich_Agent".
                columnFilter2.addColumnValue("Rich_Agent");
                TWGFilterConstraint cn1 = new TWGFilterConstraint("0.1", "com.syrerio.twg.inventory", columnFilter2);

                // constraint 0.1.2
                columnFilter2 = new TWGDbStringColumnFilter("TWG_NATIVE_MO.MO_TYPE", "=");
                columnFilter2.addColumnValue("Rich_Agent");
                TWGFilterConstraint cn2 = new TWGFilterConstraint("0.1.2", "com.syrerio.twg.inventory", columnFilter2);

                // add constraints to filter
                TWGFilterParms filterParms = new TWGFilterParms("tier2mof.name");
                filterParms.addConstraint(cn0);
                filterParms.addConstraint(cn1);
                TWGFilter componentFilter = new TWGFilter(filterParms);
                componentFilter.setIDString(idString);
                componentFilter.setName("tier2mof.name", "com.syrerio.twg.tier.TieredResources");
                componentFilter.setConsoleDeletable(false);
                componentFilter.setReadOnly(true);

                if (License.isFilterDisabled(idString)){
                    componentFilter.setConsoleHidden(true);
                }

                componentFilter.save();
            }

        } catch(TWGDbException e) {
            TWGRas.error(72057594037927936L, "TierFilterGenerator: exception initializing inventory filters", e);
        } catch(TWGFilterInitException e) {
            TWGRas.error(72057594037927936L, "TierFilterGenerator: exception initializing inventory filters", e);
        } catch(TWGFilterException e) {
            TWGRas.error(72057594037927936L, "TierFilterGenerator: exception initializing inventory filters", e);
        } catch (TWGPersistentObjectSaveException e) {
                TWGRas.error(72057594037927936L, "TierFilterGenerator: exception saving inventory filters", e);
        }
    }//makeTier2FilterIfNeeded

}//TierFilterGenerator
