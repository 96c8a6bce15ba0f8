/*
 * Stand-in for the server's audit service: it keeps, in memory, the records of the enabled
 * categories it is given (category, action, target, group, arguments and details) and hands them
 * back newest first; categories and actions are made on first use by name, all enabled.
 */
package com.ibm.usmi.services.auditing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class BaseAuditService implements IAuditService {

    /** An audit category, known by its name. */
    public static final class Category implements IAuditCategory {
        private final String name;

        Category(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** An audit action of a category. */
    public static final class Action implements IAuditAction {
        private final String category;
        private final String name;

        Action(String category, String name) {
            this.category = category;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return category + "." + name;
        }
    }

    /** One kept record. */
    public static final class Record implements IAuditRecord {
        private final IAuditCategory category;
        private final IAuditAction action;
        private final String target;
        private final String group;
        private final List<String> arguments;
        private final List<String> details;

        Record(IAuditCategory category, IAuditAction action, String target, String group, String[] arguments, String[] details) {
            this.category = category;
            this.action = action;
            this.target = target;
            this.group = group;
            this.arguments = arguments == null ? Collections.<String>emptyList() : Arrays.asList(arguments.clone());
            this.details = details == null ? Collections.<String>emptyList() : Arrays.asList(details.clone());
        }

        public IAuditCategory getCategory() {
            return category;
        }

        public IAuditAction getAction() {
            return action;
        }

        public String getTarget() {
            return target;
        }

        public List<String> getDetails() {
            return details;
        }

        @Override
        public String toString() {
            return action + " " + target + " " + group + " " + arguments + " " + details;
        }
    }

    private final Map<String, Category> categories = new LinkedHashMap<String, Category>();
    private final Map<String, Action> actions = new LinkedHashMap<String, Action>();
    private final Set<IAuditCategory> disabled = new LinkedHashSet<IAuditCategory>();
    private final List<Record> records = new ArrayList<Record>();
    private boolean auditingEnabled = true;

    public synchronized List<IAuditCategory> getAllEnabledCategories() {
        List<IAuditCategory> enabled = getAllCategories();
        enabled.removeAll(disabled);
        return enabled;
    }

    public synchronized List<IAuditCategory> getAllCategories() {
        return new ArrayList<IAuditCategory>(categories.values());
    }

    public synchronized void enableCategories(IAuditCategory[] enable) {
        disabled.removeAll(Arrays.asList(enable));
    }

    public synchronized void disableCategories(IAuditCategory[] disable) {
        disabled.addAll(Arrays.asList(disable));
    }

    public synchronized boolean isAuditingEnabled() {
        return auditingEnabled;
    }

    public synchronized void setAuditingEnabled(boolean auditingEnabled) {
        this.auditingEnabled = auditingEnabled;
    }

    public synchronized boolean isAuditingEnabled(IAuditCategory category) {
        return auditingEnabled && !disabled.contains(category);
    }

    public void audit(IAuditCategory category, IAuditAction action, String targetWwn, long targetGroupId, String... details)
        throws AuditException {
        audit(category, action, targetWwn, Long.toString(targetGroupId), null, details);
    }

    public void audit(IAuditCategory category, IAuditAction action, String targetWwn, String targetGroupId, String... details)
        throws AuditException {
        audit(category, action, targetWwn, targetGroupId, null, details);
    }

    public void audit(IAuditCategory category, IAuditAction action, String... details) throws AuditException {
        audit(category, action, null, null, null, details);
    }

    public void audit(IAuditCategory category, IAuditAction action, String[] arguments, String... details)
        throws AuditException {
        audit(category, action, null, null, arguments, details);
    }

    public synchronized void audit(IAuditCategory category, IAuditAction action, String targetWwn, String targetGroupId,
        String[] arguments, String... details) throws AuditException {
        if (category == null || action == null) {
            throw new AuditException("An audit record needs a category and an action");
        }
        if (isAuditingEnabled(category)) {
            records.add(new Record(category, action, targetWwn, targetGroupId, arguments, details));
        }
    }

    public synchronized IAuditCategory getAuditCategory(String name) {
        Category category = categories.get(name);
        if (category == null) {
            category = new Category(name);
            categories.put(name, category);
        }
        return category;
    }

    /** The kept records of the categories, newest first, at most maxRecords of them (all if not positive). */
    public synchronized List<IAuditRecord> getAuditLogs(IAuditCategory[] categories, int maxRecords, Locale requestedLocale)
        throws AuditException {
        List<IAuditCategory> wanted = Arrays.asList(categories);
        List<IAuditRecord> found = new ArrayList<IAuditRecord>();
        for (int i = records.size() - 1; i >= 0 && (maxRecords <= 0 || found.size() < maxRecords); i--) {
            if (wanted.contains(records.get(i).getCategory())) {
                found.add(records.get(i));
            }
        }
        return found;
    }

    public synchronized void deleteAuditLogs(IAuditCategory[] categories) throws AuditException {
        List<IAuditCategory> wanted = Arrays.asList(categories);
        records.removeIf(record -> wanted.contains(record.getCategory()));
    }

    public synchronized IAuditAction getAuditAction(String categoryName, String actionName) {
        getAuditCategory(categoryName);
        String key = categoryName + "." + actionName;
        Action action = actions.get(key);
        if (action == null) {
            action = new Action(categoryName, actionName);
            actions.put(key, action);
        }
        return action;
    }

    public synchronized void restoreDefaultSettings() {
        auditingEnabled = true;
        disabled.clear();
    }
}
