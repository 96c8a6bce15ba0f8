/*
 * Stand-in for the resource store's list status: the outcome of a query of one list.
 */
package com.ibm.sysmgmt.resource.collection;

public class ResourceListStatus {
}
