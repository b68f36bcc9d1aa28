// Stand-in for Forge's mod loading, the one way the example and the tests load a mod. Forge
// constructs a mod once per game; so does this, once per JVM. Each server started here then does
// what a game start does: the mod list, the mod's config files, setup, commands, permission nodes.
package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.server.permission.events.PermissionGatherEvent;

public class ModLoader {
    private static final Map<Class<?>, FMLJavaModLoadingContext> LOADED = new HashMap<>();

    /** Starts a server in the run folder, with these mod ids on the mod list, and the mod loaded. */
    public static MinecraftServer start(Path runFolder, Set<String> modIds, Class<?> modClass) {
        ModList.set(modIds);
        FMLJavaModLoadingContext context = LOADED.computeIfAbsent(modClass, ModLoader::construct);
        MinecraftServer server = new MinecraftServer(runFolder);
        String modId = modClass.getAnnotation(Mod.class).value();
        ((ModLoadingContext) context).configs.forEach((type, spec) -> spec.load(runFolder.resolve("config")
                .resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml")));
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        context.getModEventBus().post(setup);
        setup.runQueuedWork();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        MinecraftForge.EVENT_BUS.post(new PermissionGatherEvent.Nodes(server.permissionNodes));
        return server;
    }

    private static FMLJavaModLoadingContext construct(Class<?> modClass) {
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
        ModLoadingContext.current = context;
        try {
            modClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct " + modClass.getName(), e);
        } finally {
            ModLoadingContext.current = null;
        }
        return context;
    }
}
