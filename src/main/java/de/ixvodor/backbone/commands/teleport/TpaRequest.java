package de.ixvodor.backbone.commands.teleport;

import java.util.UUID;

/**
 * One pending teleport request, held by TpaManager under the target's id.
 */
public class TpaRequest {

    /** A request left unanswered this long counts as gone. */
    private static final long EXPIRY_MILLIS = 60_000L;

    private final UUID requesterId;
    private final String requesterName;
    private final long createdAt = System.currentTimeMillis();

    public TpaRequest(UUID requesterId, String requesterName, UUID targetId, String targetName) {
        this.requesterId = requesterId;
        this.requesterName = requesterName;
    }

    public UUID getRequesterId() {
        return requesterId;
    }

    public String getRequesterName() {
        return requesterName;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - createdAt > EXPIRY_MILLIS;
    }
}
