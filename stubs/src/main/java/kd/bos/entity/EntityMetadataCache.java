/* Stand-in for the platform's metadata cache: an entity's type, read from its form file. */
package kd.bos.entity;

import kd.bos.standin.FormMeta;

public final class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityId) {
        return FormMeta.get(entityId).entityType();
    }
}
