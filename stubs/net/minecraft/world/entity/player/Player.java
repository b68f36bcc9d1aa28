// Stand-in for Minecraft's Player: the profile and what is read from it.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public abstract class Player {
    private final GameProfile profile;

    protected Player(GameProfile profile) {
        this.profile = profile;
    }

    /** Entity.getUUID. */
    public UUID m_20148_() {
        return profile.getId();
    }

    /** Player.getGameProfile. */
    public GameProfile m_36316_() {
        return profile;
    }

    /** Player.getName. */
    public Component m_7755_() {
        return Component.m_237113_(profile.getName());
    }
}
