/*
 * Stand-in for the resource store's collection criteria: list criteria of which any may select a
 * resource.
 */
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.List;

public class ResourceCollectionCriteria {

    private List<ResourceListCriteria> lists = new ArrayList<ResourceListCriteria>();

    public void addResourceListCriteria(ResourceListCriteria list) {
        lists.add(list);
    }

    public ResourceListCriteria[] getResourceListCriteria() {
        return lists.toArray(new ResourceListCriteria[lists.size()]);
    }

    /** A copy with its own list of criteria. */
    public Object deepCopy() throws ResourceCollectionException {
        ResourceCollectionCriteria copy = new ResourceCollectionCriteria();
        copy.lists = new ArrayList<ResourceListCriteria>(lists);
        return copy;
    }

    @Override
    public String toString() {
        return lists.toString();
    }
}
