/*
 * Builds string lock keys for whole items, categories within a section and item-to-category
 * memberships, then checks a set of such keys to decide whether an item is locked. Seasons and
 * episodes are checked under the SERIEN section and also through their series id.
 */
package com.cytetor.connect;

import java.util.List;
import java.util.Set;

/** Lock rules for manually locked items, category members and categories. */
final class ManualContentLocks {
    static String category(String section, String title) {
        return "category|" + section + "|" + title;
    }

    static String member(String itemId, String category) {
        return "member|" + itemId + "|" + category;
    }

    static String item(String itemId) { return "item|" + itemId; }

    static boolean locked(Set<String> locks, String type, String itemId,
            List<String> visibleCategories, String seriesId) {
        if (locks.contains(item(itemId))) return true;
        // Seasons and episodes inherit their series' locks, stored under an item key with a
        // SERIEN| prefix; series id 42 checks item|SERIEN|42.
        boolean episodic = "SEASON".equals(type) || "EPISODE".equals(type);
        if (episodic && !seriesId.isEmpty() && locks.contains(item("SERIEN|" + seriesId))) return true;
        String section = episodic ? "SERIEN" : type;
        for (String category : visibleCategories) {
            if (!category.isEmpty() && locks.contains(category(section, category))) return true;
        }

        // An item explicitly added to a locked category of this section is locked too.
        for (String lock : locks) {
            if (!lock.startsWith("category|" + section + "|")) continue;
            // The member key embeds the full category lock key, e.g. member|7|category|MOVIE|Kids.
            if (locks.contains(member(itemId, lock))) return true;
            if (episodic && !seriesId.isEmpty()
                    && locks.contains(member("SERIEN|" + seriesId, lock))) return true;
        }
        return false;
    }
}
