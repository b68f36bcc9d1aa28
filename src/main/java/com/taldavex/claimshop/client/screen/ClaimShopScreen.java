/*
 * Offers chunk purchase, forceload, nation claim and rental actions, choosing which ones to show
 * and enable from one S2COpenClaimShopPacket snapshot. The constructor formats the display strings
 * once. m_7856_ stacks buttons downward from a starting y, adding rowGap for each row shown, and
 * stops early for protected or nation-owned chunks. m_88315_ draws the panel, chunk info, balance
 * and a status line whose wording depends on the same flags. Every action button goes through send
 * or sendRent, which send one packet and close the screen, so any updated state is shown only when
 * a new packet opens the screen again.
 */
package com.taldavex.claimshop.client.screen;

import com.taldavex.claimshop.RentManager;
import com.taldavex.claimshop.network.ClaimShopNetwork;
import com.taldavex.claimshop.network.packet.C2SBuyChunkPacket;
import com.taldavex.claimshop.network.packet.C2SRentActionPacket;
import com.taldavex.claimshop.network.packet.S2COpenClaimShopPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Full custom GUI for the Claim Shop.
 * Adapts its purchase options to the state of the chunk sent by the server.
 */
@OnlyIn(Dist.CLIENT)
public class ClaimShopScreen extends Screen {

    /**
     * Panel size; all widgets and drawn text are placed relative to the centred left and top.
     */
    private static final int W = 280;
    private static final int H = 250;

    private static final int COL_BG = 0xFF1A1A2E;
    private static final int COL_BORDER = 0xFF4A90D9;
    private static final int COL_TITLE = 0xFFFFD700;
    private static final int COL_TEXT = 0xFFE0E0E0;
    private static final int COL_MUTED = 0xFF888888;
    private static final int COL_GREEN = 0xFF55FF55;
    private static final int COL_RED = 0xFFFF5555;
    private static final int COL_YELLOW = 0xFFFFAA00;
    private static final int COL_PURPLE = 0xFFCC88FF;
    private static final int COL_DIVIDER = 0xFF2E4A6A;

    private final S2COpenClaimShopPacket data;
    private final String balanceStr;
    /**
     * Its null check also moves the status line, the divider, the "Purchase options:" label and
     * the first button row down by 10 or 11 units.
     */
    private final String breakdownStr; // null if there is no bank balance
    private final String chunkStr;
    private final String remainStr;
    private final String claimPriceStr;
    private final String flPriceStr;
    private final String claimFlPriceStr;
    private final String serverClaimPriceStr;

    private int left, top;

    /**
     * Created only when the listing row is shown; the List for Rent handler reads its text.
     */
    private EditBox rentBox;

    private ClaimShopScreen(S2COpenClaimShopPacket data) {
        super(Component.m_237113_("Claim Shop"));
        this.data = data;
        this.balanceStr = "Balance: " + C2SBuyChunkPacket.formatCoins(data.playerBalance) + " (" + data.playerBalance + " units)";
        this.breakdownStr = data.bankBalance > 0
            ? "  (Wallet: " + data.walletBalance + " + Bank: " + data.bankBalance + ")"
            : null;
        this.chunkStr = "Chunk: [" + data.chunkX + ", " + data.chunkZ + "]";
        this.remainStr = "Remaining claim slots: " + data.remainingClaims;
        this.claimPriceStr = C2SBuyChunkPacket.formatCoins(data.claimPrice);
        this.flPriceStr = C2SBuyChunkPacket.formatCoins(data.forceloadPrice);
        // The combined price is summed before formatting, so the label shows one total, for
        // example 100 + 50 as the formatted 150.
        this.claimFlPriceStr = C2SBuyChunkPacket.formatCoins(data.claimPrice + data.forceloadPrice);
        this.serverClaimPriceStr = C2SBuyChunkPacket.formatCoins(data.serverClaimPrice);
    }

    public static void open(S2COpenClaimShopPacket pkt) {
        Minecraft.m_91087_().m_91152_(new ClaimShopScreen(pkt));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.left = (this.f_96543_ - W) / 2;
        this.top = (this.f_96544_ - H) / 2;

        int btnX = left + 16;
        int btnW = W - 32;
        int btnH = 20;
        int rowGap = 26;
        // y after top-area rows; breakdown adds an extra line if present
        int y = top + (breakdownStr != null ? 102 : 92);

        boolean isMine    = data.alreadyClaimed;
        boolean isServer  = data.isServerClaimed;
        boolean isOther   = data.claimedByOther;
        // Free means none of the three ownership flags is set; protection and nation ownership are
        // handled by the early return below.
        boolean isFree    = !isMine && !isServer && !isOther;

        // All affordability checks compare against the total playerBalance, not the wallet or bank
        // part alone.
        boolean canAffordClaim        = data.playerBalance >= data.claimPrice;
        boolean canAffordFL           = data.playerBalance >= data.forceloadPrice;
        boolean canAffordBoth         = data.playerBalance >= data.claimPrice + data.forceloadPrice;
        boolean canAffordServerClaim  = data.playerBalance >= data.serverClaimPrice;
        boolean hasSlots              = data.remainingClaims > 0;

        // --- Admin-protected or nation-owned chunk: just show a message, nothing to buy ---
        if (data.isProtected || !data.nationOwner.isEmpty()) {
            String nMsg = data.isProtected
                ? "This chunk is protected by an admin"
                : "Belongs to nation " + data.nationOwner;
            Button nBtn = Button.m_253074_(Component.m_237113_(nMsg), b -> {})
                .m_252987_(btnX, y, btnW, btnH).m_253136_();
            nBtn.f_93623_ = false;
            m_142416_(nBtn);
            y += rowGap;

            m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_())
                .m_252987_(left + W - 70, top + H - 28, 58, 18).m_253136_());
            return;
        }

        // -------------------------------------------------------------------
        // Row 1: Claim / Claim + Forceload (only when chunk is unclaimed)
        // -------------------------------------------------------------------
        if (isFree) {
            // The reason text shows permission before slots, and affordability only disables the
            // button: with permission and slots but balance 80 against price 100, it is greyed out
            // with no reason.
            boolean active = data.canClaim && canAffordClaim && hasSlots;
            Button btn = Button.m_253074_(
                buildLabel("Claim Chunk", claimPriceStr,
                    !data.canClaim ? "No permission" : !hasSlots ? "No slots left" : null),
                b -> send(C2SBuyChunkPacket.CLAIM_ONLY))
                .m_252987_(btnX, y, btnW, btnH).m_253136_();
            btn.f_93623_ = active;
            m_142416_(btn);
            y += rowGap;

            if (data.forceloadEnabled) {
                // As for the Claim button, with the combined price.
                boolean flActive = data.canClaim && canAffordBoth && hasSlots;
                Button flBtn = Button.m_253074_(
                    buildLabel("Claim + Forceload", claimFlPriceStr,
                        !data.canClaim ? "No permission" : !hasSlots ? "No slots left" : null),
                    b -> send(C2SBuyChunkPacket.CLAIM_AND_FORCELOAD))
                    .m_252987_(btnX, y, btnW, btnH).m_253136_();
                flBtn.f_93623_ = flActive;
                m_142416_(flBtn);
                y += rowGap;
            }
        }

        // Nation buy (free chunk, nation slot count reported)
        if (isFree && data.nationSlots >= 0) {
            boolean nActive = data.nationClaimEnabled && data.playerBalance >= data.nationClaimPrice && data.nationSlots > 0;
            Button nBtn = Button.m_253074_(
                buildLabel("Claim for Nation", C2SBuyChunkPacket.formatCoins(data.nationClaimPrice),
                    data.nationSlots <= 0 ? "No nation slots" : !data.nationClaimEnabled ? "No permission" : null),
                b -> send(C2SBuyChunkPacket.CLAIM_FOR_NATION))
                .m_252987_(btnX, y, btnW, btnH).m_253136_();
            nBtn.f_93623_ = nActive;
            m_142416_(nBtn);
            y += rowGap;
        }

        // -------------------------------------------------------------------
        // Row 2: Buy from server (chunk owned by the server)
        // -------------------------------------------------------------------
        if (isServer) {
            // Shown only for server-owned chunks; being short of money disables it without a
            // reason in the label.
            boolean active = data.serverClaimsEnabled && canAffordServerClaim;
            Button btn = Button.m_253074_(
                buildLabel("Buy from Server", serverClaimPriceStr,
                    !data.serverClaimsEnabled ? "Disabled" : null),
                b -> send(C2SBuyChunkPacket.BUY_SERVER_CLAIM))
                .m_252987_(btnX, y, btnW, btnH).m_253136_();
            btn.f_93623_ = active;
            m_142416_(btn);
            y += rowGap;
        }

        // -------------------------------------------------------------------
        // Row 2b: Forceload-only (already claimed, not as tenant)
        // -------------------------------------------------------------------
        boolean isTenant = data.rentState == RentManager.RENTED_BY_ME;
        // A tenant also has alreadyClaimed set but is kept out of Forceload Only.
        // The Rental rows below offer leaving instead.
        if (isMine && !isTenant) {
            // "Disabled" is checked before "Already forceloaded"; the label gives no reason when
            // the only problem is the balance.
            boolean active = data.forceloadEnabled && !data.alreadyForceloaded && canAffordFL;
            Button btn = Button.m_253074_(
                buildLabel("Forceload Only", flPriceStr,
                    !data.forceloadEnabled ? "Disabled" : data.alreadyForceloaded ? "Already forceloaded" : null),
                b -> send(C2SBuyChunkPacket.FORCELOAD_ONLY))
                .m_252987_(btnX, y, btnW, btnH).m_253136_();
            btn.f_93623_ = active;
            m_142416_(btn);
            y += rowGap;
        }

        // -------------------------------------------------------------------
        // Row 3: Rental — which buttons show depends on the chunk's rental state
        // -------------------------------------------------------------------
        if (data.rentEnabled) {
            // Only one rental branch applies, chosen by rentState in the order written.
            int mins = data.rentPeriodMinutes;
            // The rent states here match the status texts in m_88315_.
            if (isMine && data.rentState == RentManager.NONE) {
                rentBox = new EditBox(f_96547_, btnX, y, btnW, btnH, Component.m_237113_("Rent"));
                // Accepts only up to 12 digits, so any non-empty text fits in a long.
                rentBox.m_94153_(t -> t.matches("\\d{0,12}"));
                rentBox.m_257771_(Component.m_237113_("Rent per " + mins + " min (coin units)"));
                m_142416_(rentBox);
                y += rowGap;
                m_142416_(Button.m_253074_(Component.m_237113_("List for Rent"), b -> {
                    long price;
                    // Empty text makes parseLong throw, and the handler returns without sending,
                    // so the screen stays open.
                    try { price = Long.parseLong(rentBox.m_94155_()); }
                    catch (NumberFormatException ex) { return; }
                    sendRent(C2SRentActionPacket.LIST, price);
                }).m_252987_(btnX, y, btnW, btnH).m_253136_());
                y += rowGap;
            } else if (isMine && data.rentState == RentManager.LISTED_MINE) {
                // Unlisting sends price 0, since only LIST carries a price.
                m_142416_(Button.m_253074_(
                    Component.m_237113_("Unlist (rent " + data.rentPrice + " / " + mins + " min)"),
                    b -> sendRent(C2SRentActionPacket.UNLIST, 0L))
                    .m_252987_(btnX, y, btnW, btnH).m_253136_());
                y += rowGap;
            } else if (isTenant) {
                m_142416_(Button.m_253074_(
                    Component.m_237113_("Leave rental (next rent in " + data.rentMinutesLeft + " min)"),
                    b -> sendRent(C2SRentActionPacket.END_OR_STOP, 0L))
                    .m_252987_(btnX, y, btnW, btnH).m_253136_());
                y += rowGap;
            } else if (data.rentState == RentManager.LISTED_OTHER) {
                Button rb = Button.m_253074_(
                    Component.m_237113_("Rent  -  " + data.rentPrice + " units / " + mins + " min"),
                    b -> sendRent(C2SRentActionPacket.RENT, 0L))
                    .m_252987_(btnX, y, btnW, btnH).m_253136_();
                // Renting needs both the rent price and a free claim slot; the label gives no
                // reason when disabled.
                rb.f_93623_ = data.playerBalance >= data.rentPrice && data.remainingClaims > 0;
                m_142416_(rb);
                y += rowGap;
            } else if (data.rentState == RentManager.RENTED_OUT_BY_ME) {
                m_142416_(Button.m_253074_(
                    Component.m_237113_("Stop renewing (ends in " + data.rentMinutesLeft + " min)"),
                    b -> sendRent(C2SRentActionPacket.END_OR_STOP, 0L))
                    .m_252987_(btnX, y, btnW, btnH).m_253136_());
                y += rowGap;
            }
        }

        // Owned-by-another (not for-rent) info row
        if (isOther && data.rentState != RentManager.LISTED_OTHER
                && data.rentState != RentManager.RENTED_OUT_BY_ME) {
            Button oBtn = Button.m_253074_(
                Component.m_237113_("This chunk belongs to another player"),
                b -> {})
                .m_252987_(btnX, y, btnW, btnH).m_253136_();
            oBtn.f_93623_ = false;
            m_142416_(oBtn);
            y += rowGap;
        }

        // Close button
        m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_())
            .m_252987_(left + W - 70, top + H - 28, 58, 18).m_253136_());
    }

    /**
     * Closing right after sending means no result is shown here; the player reopens the shop to
     * see the new state.
     */
    private void sendRent(int action, long price) {
        ClaimShopNetwork.CHANNEL.sendToServer(new C2SRentActionPacket(action, price));
        m_7379_();
    }

    /**
     * Sends only the purchase type; the server must work out the chunk itself.
     */
    private void send(int purchaseType) {
        ClaimShopNetwork.CHANNEL.sendToServer(new C2SBuyChunkPacket(purchaseType));
        m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // Panel graphics and text are drawn first, and the widgets are drawn over them by
        // super.m_88315_.
        m_280273_(gfx);

        // Panel border + fill
        gfx.m_280509_(left, top, left + W, top + H, COL_BG);
        gfx.m_280509_(left, top, left + W, top + 2, COL_BORDER);
        gfx.m_280509_(left, top + H - 2, left + W, top + H, COL_BORDER);
        gfx.m_280509_(left, top, left + 2, top + H, COL_BORDER);
        gfx.m_280509_(left + W - 2, top, left + W, top + H, COL_BORDER);

        // Title
        String title = "*  Claim Shop  *";
        int tw = f_96547_.m_92895_(title);
        gfx.m_280056_(f_96547_, title, left + (W - tw) / 2, top + 10, COL_TITLE, false);

        // Divider
        gfx.m_280509_(left + 10, top + 22, left + W - 10, top + 23, COL_DIVIDER);

        // Chunk info
        gfx.m_280056_(f_96547_, chunkStr, left + 14, top + 29, COL_TEXT, false);
        gfx.m_280056_(f_96547_, remainStr, left + 14, top + 41, COL_TEXT, false);

        // Balance (colour: green if can afford the cheaper of claim and server price, red otherwise)
        int balCol = data.playerBalance >= Math.min(data.claimPrice, data.serverClaimPrice) ? COL_GREEN : COL_RED;
        gfx.m_280056_(f_96547_, balanceStr, left + 14, top + 53, balCol, false);
        if (breakdownStr != null) {
            gfx.m_280056_(f_96547_, breakdownStr, left + 14, top + 64, COL_MUTED, false);
        }

        // Ownership status line (shifts down one row when breakdown is present)
        int statusY = breakdownStr != null ? top + 64 : top + 53;
        String statusText;
        int statusCol;
        // The first match wins: nation, then the four rent states, then protected, server, another
        // owner, forceloaded, claimed and unclaimed.
        if (!data.nationOwner.isEmpty()) {
            statusText = "[ Nation: " + data.nationOwner + " ]";
            statusCol = COL_PURPLE;
        } else if (data.rentState == RentManager.RENTED_BY_ME) {
            statusText = "[ Rented from " + data.rentOther + " ]";
            statusCol = COL_YELLOW;
        } else if (data.rentState == RentManager.RENTED_OUT_BY_ME) {
            statusText = "[ Rented out to " + data.rentOther + " ]";
            statusCol = COL_YELLOW;
        } else if (data.rentState == RentManager.LISTED_OTHER) {
            statusText = "[ For rent by " + data.rentOther + " ]";
            statusCol = COL_GREEN;
        } else if (data.rentState == RentManager.LISTED_MINE) {
            statusText = "[ Yours - listed for rent ]";
            statusCol = COL_GREEN;
        } else if (data.isProtected) {
            statusText = "[ Protected by admin ]"; statusCol = COL_RED;
        } else if (data.isServerClaimed) {
            statusText = "[ Owned by the server ]"; statusCol = COL_PURPLE;
        } else if (data.claimedByOther) {
            statusText = "[ Owned by another player ]"; statusCol = COL_RED;
        } else if (data.alreadyForceloaded) {
            statusText = "[ Claimed & Forceloaded ]"; statusCol = COL_YELLOW;
        } else if (data.alreadyClaimed) {
            statusText = "[ Claimed by you ]"; statusCol = COL_GREEN;
        } else {
            statusText = "[ Unclaimed ]"; statusCol = COL_MUTED;
        }
        gfx.m_280056_(f_96547_, statusText, left + 14, statusY + 12, statusCol, false);

        // Divider above buttons (shifts down with breakdownStr)
        int btnDivY = breakdownStr != null ? top + 89 : top + 78;
        gfx.m_280509_(left + 10, btnDivY, left + W - 10, btnDivY + 1, COL_DIVIDER);

        // "Purchase options:" label (shifts down with breakdownStr)
        int purY = breakdownStr != null ? top + 93 : top + 82;
        gfx.m_280056_(f_96547_, "Purchase options:", left + 14, purY, COL_MUTED, false);

        super.m_88315_(gfx, mouseX, mouseY, partialTick);

        // Divider above Close
        gfx.m_280509_(left + 10, top + H - 36, left + W - 10, top + H - 35, COL_DIVIDER);
    }

    /**
     * Returns false for this screen.
     */
    @Override
    public boolean m_7043_() { return false; }

    // -------------------------------------------------------------------------

    private static Component buildLabel(String action, String price, String unavailableReason) {
        String label = unavailableReason != null
            ? action + "  -  " + price + "  (" + unavailableReason + ")"
            : action + "  -  " + price;
        return Component.m_237113_(label);
    }
}
