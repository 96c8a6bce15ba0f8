/*
 * Stand-in for the resource store's relationship list criteria.
 */
package com.ibm.sysmgmt.resource.collection;

public class RelationshipListCriteria {
}
