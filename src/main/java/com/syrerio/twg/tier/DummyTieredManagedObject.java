package com.syrerio.twg.tier;

/**
 * The managed object class of the tier 1 and tier 2 factories, as which tier 1 and tier 2 systems
 * show themselves (impersonateMO): a tiered managed object.
 */
public class DummyTieredManagedObject extends TieredManagedObject
{
}
