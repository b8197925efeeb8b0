// Stand-in for the Paper API (not the real project): the PlayerProfile Bukkit.createProfile(UUID, String) hands out.
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.util.UUID;

public record StandInProfile(UUID id, String name) implements PlayerProfile {
    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}
