// Stand-in for the Paper API (not the real project): a player's profile (UUID and name), e.g. a skull's owner.
package com.destroystokyo.paper.profile;

import java.util.UUID;

public interface PlayerProfile {
    UUID getId();

    String getName();
}
