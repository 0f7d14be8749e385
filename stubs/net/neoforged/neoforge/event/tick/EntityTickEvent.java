// Stand-in for the loader's event of the same name: only the members this mod calls.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

public abstract class EntityTickEvent extends Event {
    private final Entity entity;

    protected EntityTickEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() { return entity; }

    /** Posted before an entity ticks. */
    public static class Pre extends EntityTickEvent {
        /**
         * Not cancellable here, unlike the loader's Pre.
         */
        public Pre(Entity entity) {
            super(entity);
        }
    }
}
