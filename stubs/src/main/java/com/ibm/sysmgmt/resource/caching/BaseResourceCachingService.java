/*
 * Stand-in for the management server's resource store: a store of resources and
 * relationships that answers queries over what it holds (by reference, by type, by filters with
 * property expressions and relationship clauses, related resources, relationships of a kind) and
 * applies collection updates that add, change and delete, filling in the ids of what it adds and
 * giving each added resource its object id, the number property "OID". Types compare without regard
 * to case; a query for a type also finds the resources of its subtypes, as the server's model
 * (supertypes.properties) relates them. A property kept without a display value shows its value.
 * Listeners registered with criteria are told, after each update, of the resources added, changed
 * and removed that meet them. What it holds (resources, relationships and the next id) is kept in
 * resourcestore.ser under the data directory (Java serialization), read when the store is made and
 * written after each update.
 */
package com.ibm.sysmgmt.resource.caching;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipFilter;
import com.ibm.sysmgmt.resource.collection.RelationshipFilterClause;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.syrerio.twg.libs.TWGEnvironment;

public class BaseResourceCachingService implements ResourceCachingService {

    private static final BaseResourceCachingService INSTANCE = new BaseResourceCachingService();

    /** Each type's supertype, by lower-case name. */
    private static final Map<String, String> SUPERTYPES = new LinkedHashMap<String, String>();

    static {
        Properties model = new Properties();
        try (InputStream in = BaseResourceCachingService.class.getResourceAsStream("supertypes.properties")) {
            model.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        model.forEach((type, supertype) -> SUPERTYPES.put(type.toString().toLowerCase(), supertype.toString()));
    }

    private final File file = new File(TWGEnvironment.getDataDirectory(), "resourcestore.ser");
    private final Map<String, ResourceInstance> resources;
    private final Map<String, RelationshipInstance> relationships;
    private final AtomicLong nextId;
    private final Map<ResourceCachingListener, ResourceListCriteria> listeners = new ConcurrentHashMap<ResourceCachingListener, ResourceListCriteria>();

    @SuppressWarnings("unchecked")
    private BaseResourceCachingService() {
        if (!file.isFile()) {
            resources = new LinkedHashMap<String, ResourceInstance>();
            relationships = new LinkedHashMap<String, RelationshipInstance>();
            nextId = new AtomicLong(1);
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            resources = (Map<String, ResourceInstance>) in.readObject();
            relationships = (Map<String, RelationshipInstance>) in.readObject();
            nextId = new AtomicLong(in.readLong());
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private synchronized void save() throws ResourceCachingException {
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(resources);
            out.writeObject(relationships);
            out.writeLong(nextId.get());
        } catch (IOException e) {
            throw new ResourceCachingException("Cannot write " + file + ": " + e);
        }
    }

    public static BaseResourceCachingService getInstance() {
        return INSTANCE;
    }

    public synchronized ResourceInstance getResource(ResourceReference reference) {
        ResourceInstance resource = resources.get(reference.getResourceId());
        return resource == null ? null : copyOf(resource);
    }

    /** The reference of the held resource, or null. */
    public synchronized ResourceReference getResourceReference(ResourceReference reference) {
        ResourceInstance resource = resources.get(reference.getResourceId());
        return resource == null ? null : resource.getResourceReference();
    }

    public synchronized ResourceInstance[] getResources(ResourceReference[] references) {
        List<ResourceInstance> found = new ArrayList<ResourceInstance>();
        for (ResourceReference reference : references) {
            ResourceInstance resource = getResource(reference);
            if (resource != null) {
                found.add(resource);
            }
        }
        return found.toArray(new ResourceInstance[found.size()]);
    }

    public synchronized ResourceInstance[] getResources(String resourceType) throws ResourceCachingException {
        return getResources(new ResourceListCriteria(resourceType));
    }

    public synchronized ResourceInstance[] getResources(ResourceListCriteria criteria) throws ResourceCachingException {
        List<ResourceInstance> found = new ArrayList<ResourceInstance>();
        for (ResourceInstance resource : resources.values()) {
            for (ResourceFilter filter : criteria.getResourceFilters()) {
                if (matches(filter, resource)) {
                    found.add(copyOf(resource));
                    break;
                }
            }
        }
        return found.toArray(new ResourceInstance[found.size()]);
    }

    public synchronized ResourceReference[] getResourceReferences(ResourceListCriteria criteria) throws ResourceCachingException {
        ResourceInstance[] found = getResources(criteria);
        ResourceReference[] references = new ResourceReference[found.length];
        for (int i = 0; i < found.length; i++) {
            references[i] = found[i].getResourceReference();
        }
        return references;
    }

    /** The resources of relatedType at the other end of a relationType relationship with the reference. */
    public synchronized ResourceInstance[] getRelatedResources(ResourceReference reference, String relationshipType,
        String relatedType) throws ResourceCachingException {
        List<ResourceInstance> found = new ArrayList<ResourceInstance>();
        String id = reference.getResourceId();
        for (RelationshipInstance relationship : relationships.values()) {
            if (sameType(relationshipType, relationship.getRelationshipType())) {
                String other = id.equals(relationship.getSourceReference().getResourceId())
                    ? relationship.getTargetReference().getResourceId()
                    : id.equals(relationship.getTargetReference().getResourceId())
                        ? relationship.getSourceReference().getResourceId() : null;
                ResourceInstance resource = other == null ? null : resources.get(other);
                if (resource != null && sameType(relatedType, resource.getResourceType())) {
                    found.add(copyOf(resource));
                }
            }
        }
        return found.toArray(new ResourceInstance[found.size()]);
    }

    public synchronized RelationshipInstance[] getRelationships(String relationshipType, String sourceType,
        String targetType) {
        List<RelationshipInstance> found = new ArrayList<RelationshipInstance>();
        for (RelationshipInstance relationship : relationships.values()) {
            if (sameType(relationshipType, relationship.getRelationshipType())
                && sameType(sourceType, resources.get(relationship.getSourceReference().getResourceId()).getResourceType())
                && sameType(targetType, resources.get(relationship.getTargetReference().getResourceId()).getResourceType())) {
                found.add(copyOf(relationship));
            }
        }
        return found.toArray(new RelationshipInstance[found.size()]);
    }

    /** Gives the held resource of the same id the resource's properties. */
    public synchronized void changeResource(ResourceInstance resource) throws ResourceCachingException {
        ResourceInstance held = resources.get(resource.getResourceId());
        if (held == null) {
            throw new ResourceCachingException("No resource " + resource.getResourceId());
        }
        for (Property property : resource.getProperties()) {
            held.setProperty(copyOf(property));
        }
        save();
    }

    /** Tells the listener of the resources that meet the criteria (the kinds of notice asked for are all given). */
    public void registerListener(ResourceCachingListener listener, ResourceListCriteria criteria, int kinds)
        throws ResourceCachingException {
        listeners.put(listener, criteria);
    }

    public void deregisterListener(ResourceCachingListener listener) throws ResourceCachingException {
        listeners.remove(listener);
    }

    /**
     * Applies a collection: resources and relationships marked as not existing, and relationships
     * removed by id, are deleted (a resource with its relationships); those without an id are added
     * and get one; those with an id are added under it or, if held, have their properties changed.
     */
    public void updateResourceCollection(ResourceCollection collection) throws ResourceCachingException {
        List<ResourceInstance> added = new ArrayList<ResourceInstance>();
        List<ResourceInstance[]> changed = new ArrayList<ResourceInstance[]>();
        List<ResourceInstance> removed = new ArrayList<ResourceInstance>();
        try {
            apply(collection, added, changed, removed);
        } finally {
            save();
        }
        listeners.forEach((listener, criteria) -> {
            ResourceInstance[] meeting = meeting(criteria, added);
            if (meeting.length > 0) {
                listener.resourcesAdded(meeting);
            }
            List<ResourceInstance> before = new ArrayList<ResourceInstance>();
            List<ResourceInstance> after = new ArrayList<ResourceInstance>();
            for (ResourceInstance[] change : changed) {
                if (meeting(criteria, List.of(change[1])).length > 0) {
                    before.add(change[0]);
                    after.add(change[1]);
                }
            }
            if (!after.isEmpty()) {
                listener.resourcesChanged(before.toArray(new ResourceInstance[0]), after.toArray(new ResourceInstance[0]));
            }
            meeting = meeting(criteria, removed);
            if (meeting.length > 0) {
                listener.resourcesRemoved(meeting);
            }
        });
    }

    private synchronized ResourceInstance[] meeting(ResourceListCriteria criteria, List<ResourceInstance> candidates) {
        List<ResourceInstance> found = new ArrayList<ResourceInstance>();
        for (ResourceInstance resource : candidates) {
            for (ResourceFilter filter : criteria.getResourceFilters()) {
                if (matches(filter, resource)) {
                    found.add(copyOf(resource));
                    break;
                }
            }
        }
        return found.toArray(new ResourceInstance[found.size()]);
    }

    private synchronized void apply(ResourceCollection collection, List<ResourceInstance> newResources,
        List<ResourceInstance[]> changed, List<ResourceInstance> removed) throws ResourceCachingException {
        for (ResourceInstance resource : collection.getResourceInstances()) {
            String id = resource.getResourceId();
            if (!resource.getExistence()) {
                ResourceInstance gone = resources.get(id);
                if (gone != null) {
                    removed.add(gone);
                }
                if (resources.remove(id) != null) {
                    String deleted = id;
                    relationships.values().removeIf(r -> deleted.equals(r.getSourceReference().getResourceId())
                        || deleted.equals(r.getTargetReference().getResourceId()));
                }
            } else if (id != null && resources.containsKey(id)) {
                ResourceInstance held = resources.get(id);
                ResourceInstance before = copyOf(held);
                for (Property property : resource.getProperties()) {
                    held.setProperty(copyOf(property));
                }
                changed.add(new ResourceInstance[] {before, copyOf(held)});
            } else {
                long oid = nextId.getAndIncrement();
                if (id == null || id.length() == 0) {
                    id = Long.toString(oid);
                    resource.setResourceId(id);
                }
                ResourceInstance added = copyOf(resource);
                if (added.getProperty("OID") == null) {
                    added.setProperty(copyOf(newProperty("OID", Long.valueOf(oid))));
                }
                resources.put(id, added);
                newResources.add(added);
            }
        }
        for (String id : collection.getRemovedRelationshipIds()) {
            relationships.remove(id);
        }
        for (RelationshipInstance relationship : collection.getRelationshipInstances()) {
            String id = relationship.getRelationshipId();
            if (!relationship.getExistence()) {
                relationships.remove(id);
                continue;
            }
            for (ResourceReference end : new ResourceReference[] {relationship.getSourceReference(), relationship.getTargetReference()}) {
                if (end == null || !resources.containsKey(end.getResourceId())) {
                    throw new ResourceCachingException("No resource " + end + " for relationship " + relationship);
                }
            }
            if (id == null || id.length() == 0) {
                id = Long.toString(nextId.getAndIncrement());
                relationship.setRelationshipId(id);
            }
            relationships.put(id, copyOf(relationship));
        }
    }

    private boolean matches(ResourceFilter filter, ResourceInstance resource) {
        if (!sameType(filter.getResourceType(), resource.getResourceType())
            || (filter.getResourceId() != null && !filter.getResourceId().equals(resource.getResourceId()))
            || (filter.getResourceName() != null && filter.getResourceName().length() > 0
                && !filter.getResourceName().equals(resource.getResourceName()))
            || (filter.getFilterString() != null && !new Expression(filter.getFilterString(), resource).matches())) {
            return false;
        }
        for (RelationshipFilterClause clause : filter.getRelationshipFilterClauses()) {
            boolean all = clause.getOperator() == RelationshipFilterClause.INTERSECTION;
            boolean holds = all;
            for (RelationshipFilter relationshipFilter : clause.getRelationshipFilters()) {
                if (holds(relationshipFilter, resource) != all) {
                    holds = !all;
                    break;
                }
            }
            if (!holds) {
                return false;
            }
        }
        return true;
    }

    /** Whether the resource has a relationship of the filter's type whose other end meets the filter. */
    private boolean holds(RelationshipFilter filter, ResourceInstance resource) {
        String id = resource.getResourceId();
        for (RelationshipInstance relationship : relationships.values()) {
            if (!sameType(filter.getRelationshipType(), relationship.getRelationshipType())) {
                continue;
            }
            String source = relationship.getSourceReference().getResourceId();
            String target = relationship.getTargetReference().getResourceId();
            if (filter.getResourceFilter() != null) {
                if (id.equals(source) && matches(filter.getResourceFilter(), resources.get(target))
                    || id.equals(target) && matches(filter.getResourceFilter(), resources.get(source))) {
                    return true;
                }
                continue;
            }
            boolean asSource = filter.getSourceResourceFilter() == null && id.equals(source)
                && (filter.getTargetResourceFilter() == null || matches(filter.getTargetResourceFilter(), resources.get(target)));
            boolean asTarget = filter.getTargetResourceFilter() == null && id.equals(target)
                && (filter.getSourceResourceFilter() == null || matches(filter.getSourceResourceFilter(), resources.get(source)));
            if (asSource || asTarget) {
                return true;
            }
        }
        return false;
    }

    /** Whether the type is the wanted one or one of its subtypes; any type is when none is wanted. */
    private static boolean sameType(String wanted, String type) {
        for (String kind = type; kind != null; kind = SUPERTYPES.get(kind.toLowerCase())) {
            if (wanted == null || wanted.equalsIgnoreCase(kind)) {
                return true;
            }
        }
        return wanted == null;
    }

    private static ResourceInstance copyOf(ResourceInstance resource) {
        ResourceInstance copy = new ResourceInstance(resource.getResourceName(), resource.getResourceId(), resource.getResourceType());
        for (Property property : resource.getProperties()) {
            copy.setProperty(copyOf(property));
        }
        return copy;
    }

    private static Property copyOf(Property property) {
        try {
            Property copy = (Property) property.deepCopy();
            if (copy.getDisplayValue() == null) {
                copy.setDisplayValue(copy.getValue());
            }
            return copy;
        } catch (ResourceCollectionException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Property newProperty(String name, Object value) {
        try {
            return new Property(name, value, 11);
        } catch (ResourceCollectionException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RelationshipInstance copyOf(RelationshipInstance relationship) {
        RelationshipInstance copy = new RelationshipInstance(relationship.getRelationshipId(), relationship.getRelationshipType());
        copy.setSourceReference(relationship.getSourceReference().getResourceReference());
        copy.setTargetReference(relationship.getTargetReference().getResourceReference());
        for (Property property : relationship.getProperties()) {
            copy.setProperty(copyOf(property));
        }
        return copy;
    }


    /**
     * A filter string: comparisons "Name == 'value'", "Name = value", "Name != 'value'" or
     * "Name contains 'text'" (a name may
     * be qualified by the resource's type, "Type.Name") joined by
     * "&&"/"AND" and "||"/"OR", with parentheses. An array property meets "==" if any element does.
     */
    private static final class Expression {

        private final String text;
        private final ResourceInstance resource;
        private int at;

        Expression(String text, ResourceInstance resource) {
            this.text = text;
            this.resource = resource;
        }

        boolean matches() {
            boolean result = or();
            skipSpace();
            if (at < text.length()) {
                throw new IllegalArgumentException("Unexpected text at " + at + " in filter: " + text);
            }
            return result;
        }

        private boolean or() {
            boolean result = and();
            while (accept("||") || acceptWord("OR")) {
                result |= and();
            }
            return result;
        }

        private boolean and() {
            boolean result = comparison();
            while (accept("&&") || acceptWord("AND")) {
                result &= comparison();
            }
            return result;
        }

        private boolean comparison() {
            if (accept("(")) {
                boolean result = or();
                if (!accept(")")) {
                    throw new IllegalArgumentException("Missing ) in filter: " + text);
                }
                return result;
            }
            String name = token();
            boolean equal = accept("==") || accept("=");
            boolean contains = !equal && acceptWord("contains");
            if (!equal && !contains && !accept("!=")) {
                throw new IllegalArgumentException("Expected a comparison at " + at + " in filter: " + text);
            }
            String value = value();
            Property property = resource.getProperty(name);
            int dot = name.indexOf('.');
            if (property == null && dot > 0 && name.substring(0, dot).equalsIgnoreCase(resource.getResourceType())) {
                property = resource.getProperty(name.substring(dot + 1));
            }
            boolean found = false;
            Object held = property == null ? null : property.getValueObject();
            if (held != null && held.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(held) && !found; i++) {
                    found = meets(String.valueOf(Array.get(held, i)), value, contains);
                }
            } else {
                found = held != null && meets(String.valueOf(held), value, contains);
            }
            return found == (equal || contains);
        }

        private static boolean meets(String held, String value, boolean contains) {
            return contains ? held.contains(value) : value.equals(held);
        }

        private String value() {
            skipSpace();
            if (at < text.length() && text.charAt(at) == '\'') {
                int end = text.indexOf('\'', at + 1);
                if (end < 0) {
                    throw new IllegalArgumentException("Unterminated value in filter: " + text);
                }
                String value = text.substring(at + 1, end);
                at = end + 1;
                return value;
            }
            return token();
        }

        private String token() {
            skipSpace();
            int start = at;
            while (at < text.length() && " \t=!()&|'".indexOf(text.charAt(at)) < 0) {
                at++;
            }
            if (start == at) {
                throw new IllegalArgumentException("Expected a name or value at " + at + " in filter: " + text);
            }
            return text.substring(start, at);
        }

        private boolean accept(String symbol) {
            skipSpace();
            if (text.startsWith(symbol, at)) {
                at += symbol.length();
                return true;
            }
            return false;
        }

        private boolean acceptWord(String word) {
            skipSpace();
            int end = at + word.length();
            if (text.regionMatches(true, at, word, 0, word.length())
                && (end == text.length() || Character.isWhitespace(text.charAt(end)) || text.charAt(end) == '(')) {
                at = end;
                return true;
            }
            return false;
        }

        private void skipSpace() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }
    }
}
