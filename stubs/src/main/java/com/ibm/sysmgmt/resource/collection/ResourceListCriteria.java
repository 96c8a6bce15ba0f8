/*
 * Stand-in for the resource store's list criteria: resource filters of which any may select a
 * resource, and the type they were made for.
 */
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceListCriteria {

    private final List<ResourceFilter> filters = new ArrayList<ResourceFilter>();
    private String resourceType;

    public ResourceListCriteria() {
    }

    public ResourceListCriteria(String resourceType) {
        this.resourceType = resourceType;
        filters.add(new ResourceFilter(resourceType));
    }

    public ResourceListCriteria(String resourceType, String resourceName, String filterString) {
        this.resourceType = resourceType;
        filters.add(new ResourceFilter(resourceType, resourceName, filterString));
    }

    /** The type that the criteria were made for, or null. */
    public String getResourceType() {
        return resourceType;
    }

    public void addResourceFilter(ResourceFilter filter) {
        filters.add(filter);
    }

    public void setResourceFilters(ResourceFilter[] filters) {
        this.filters.clear();
        this.filters.addAll(Arrays.asList(filters));
    }

    public ResourceFilter[] getResourceFilters() {
        return filters.toArray(new ResourceFilter[filters.size()]);
    }

    @Override
    public String toString() {
        return "any of " + filters;
    }
}
