/*
 * Serves as the mod entry point and wires the other classes into Forge. The constructor adds the
 * setup listener to the mod event bus, registers the config, and puts this object and a new
 * RentManager on the game event bus. Setup records which of three other mods are loaded and queues
 * network setup. Command and permission-gathering events go to the command and permission classes.
 */
package com.taldavex.claimshop;

import com.taldavex.claimshop.command.ClaimShopAdminCommand;
import com.taldavex.claimshop.command.ClaimShopCommand;
import com.taldavex.claimshop.config.ClaimShopConfig;
import com.taldavex.claimshop.network.ClaimShopNetwork;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.server.permission.events.PermissionGatherEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("claimshop")
public class ClaimShopMod {

    public static final String MODID = "claimshop";
    public static final Logger LOGGER = LogManager.getLogger(MODID);

    /**
     * Each flag stays false until setup runs. RentManager's tick and login handlers read them and
     * skip their work while a needed mod is absent.
     */
    public static boolean LIGHTMANS_LOADED = false;
    public static boolean OPAC_LOADED = false;
    public static boolean NATIONS_LOADED = false;

    public ClaimShopMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Setup runs from a mod-bus listener, so the loaded flags are filled in during mod setup,
        // not in this constructor.
        modBus.addListener(this::setup);

        ClaimShopConfig.register();

        MinecraftForge.EVENT_BUS.register(this);
        // RentManager keeps its tick counter in instance fields, so this one registered instance
        // drives the rent schedule.
        MinecraftForge.EVENT_BUS.register(new RentManager());
    }

    private void setup(final FMLCommonSetupEvent event) {
        LIGHTMANS_LOADED = ModList.get().isLoaded("lightmanscurrency");
        OPAC_LOADED = ModList.get().isLoaded("openpartiesandclaims");
        NATIONS_LOADED = ModList.get().isLoaded("nationsmod");
        LOGGER.info("[ClaimShop] Nations Mod loaded: {}", NATIONS_LOADED);
        LOGGER.info("[ClaimShop] Lightman's Currency loaded: {}", LIGHTMANS_LOADED);
        LOGGER.info("[ClaimShop] Open Parties and Claims loaded: {}", OPAC_LOADED);
        // enqueueWork defers network setup until after the parallel setup phase instead of running
        // it inside this listener.
        event.enqueueWork(ClaimShopNetwork::init);
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        ClaimShopCommand.register(event.getDispatcher());
        ClaimShopAdminCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onPermissionGather(PermissionGatherEvent.Nodes event) {
        ClaimShopPermissions.register(event);
    }
}
