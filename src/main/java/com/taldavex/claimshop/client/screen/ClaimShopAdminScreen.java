/*
 * Builds a client-side admin panel from one S2COpenAdminScreenPacket snapshot: the current chunk,
 * its protection state and the full list of protected entries. m_7856_ centres the panel and
 * builds the toggle button, two scroll arrows, up to five entry rows (each a display-only label
 * plus a Remove button) and a Close button, all from scrollIndex. m_88315_ draws the frame, text
 * and row backgrounds underneath those widgets, using the same scrollIndex so backgrounds line up
 * with rows. The arrows change scrollIndex and call rebuildList to redo the layout. Action buttons
 * only send a C2SAdminActionPacket; the snapshot shown is never updated here.
 */
package com.taldavex.claimshop.client.screen;

import com.taldavex.claimshop.data.ProtectedChunksData;
import com.taldavex.claimshop.network.ClaimShopNetwork;
import com.taldavex.claimshop.network.packet.C2SAdminActionPacket;
import com.taldavex.claimshop.network.packet.S2COpenAdminScreenPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Admin "ClaimShop Admin" screen showing the current chunk's status and a
 * scrollable list of every protected chunk, with buttons to
 * protect/unprotect the current chunk and remove any listed one.
 */
@OnlyIn(Dist.CLIENT)
public class ClaimShopAdminScreen extends Screen {

    /**
     * Panel size, used both to centre the panel and to place every element relative to left and
     * top.
     */
    private static final int W = 300;
    private static final int H = 280;

    /**
     * Colours are ARGB with a full 0xFF alpha byte, so every fill is opaque.
     */
    private static final int COL_BG = 0xFF1A1A2E;
    private static final int COL_BORDER = 0xFFD94A4A;
    private static final int COL_TITLE = 0xFFFFD700;
    private static final int COL_TEXT = 0xFFE0E0E0;
    private static final int COL_MUTED = 0xFF888888;
    private static final int COL_GREEN = 0xFF55FF55;
    private static final int COL_RED = 0xFFFF5555;
    private static final int COL_DIVIDER = 0xFF4A2E2E;
    private static final int COL_ROW_BG = 0xFF24243A;

    /**
     * Five rows of 22 give a list area from top + 100 to top + 210; the row buttons are 20 tall,
     * leaving a 2-unit gap.
     */
    private static final int VISIBLE_ROWS = 5;
    private static final int ROW_HEIGHT = 22;

    /**
     * Fixed for the life of the screen, so any status, count or list change made by an action
     * shows up only when a new packet opens a new screen.
     */
    private final S2COpenAdminScreenPacket data;
    private final String chunkStr;

    private int left, top;
    /**
     * Index of the first entry shown, kept between 0 and maxScroll.
     */
    private int scrollIndex = 0;

    private ClaimShopAdminScreen(S2COpenAdminScreenPacket data) {
        super(Component.m_237113_("ClaimShop Admin"));
        this.data = data;
        this.chunkStr = "Current chunk: [" + data.currentX + ", " + data.currentZ + "] in " + shortDimensionName(data.currentDimension);
    }

    public static void open(S2COpenAdminScreenPacket pkt) {
        Minecraft.m_91087_().m_91152_(new ClaimShopAdminScreen(pkt));
    }

    /**
     * Keeps only the text after the first colon, so "minecraft:overworld" becomes "overworld" and
     * a name without a colon is returned as is.
     */
    private static String shortDimensionName(String dimension) {
        int colon = dimension.indexOf(':');
        return colon >= 0 ? dimension.substring(colon + 1) : dimension;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Integer centring; a window narrower than W gives a negative left and the panel is
        // clipped.
        this.left = (this.f_96543_ - W) / 2;
        this.top = (this.f_96544_ - H) / 2;

        int btnX = left + 16;
        int btnW = W - 32;

        // For example, 12 entries give maxScroll 7, so the last page shows entries 7 to 11; five
        // or fewer entries give 0 and no scrolling.
        int maxScroll = Math.max(0, data.allEntries.size() - VISIBLE_ROWS);
        if (scrollIndex > maxScroll) scrollIndex = maxScroll;

        // Protect/unprotect toggle for the current chunk
        Component toggleLabel = data.currentChunkProtected
            ? Component.m_237113_("Unprotect this chunk")
            : Component.m_237113_("Protect this chunk");
        // TOGGLE_CURRENT always carries the current chunk. The label comes from data received when
        // the screen opened and is not flipped locally after sending.
        m_142416_(Button.m_253074_(toggleLabel, b -> {
            ClaimShopNetwork.CHANNEL.sendToServer(new C2SAdminActionPacket(
                C2SAdminActionPacket.TOGGLE_CURRENT,
                data.currentDimension, data.currentX, data.currentZ));
        }).m_252987_(btnX, top + 58, btnW, 20).m_253136_());

        // Scroll up/down buttons
        int listTop = top + 100;
        // Each arrow is turned off at its end of the range instead of being hidden.
        boolean canScrollUp = scrollIndex > 0;
        boolean canScrollDown = scrollIndex < maxScroll;
        Button upBtn = Button.m_253074_(Component.m_237113_("^"), b -> {
            // The lambdas capture this build's maxScroll, which rebuildList recomputes on every
            // click.
            scrollIndex = Math.max(0, scrollIndex - 1);
            rebuildList();
        }).m_252987_(left + W - 46, top + 88, 16, 14).m_253136_();
        upBtn.f_93623_ = canScrollUp;
        m_142416_(upBtn);
        Button downBtn = Button.m_253074_(Component.m_237113_("v"), b -> {
            scrollIndex = Math.min(maxScroll, scrollIndex + 1);
            rebuildList();
        }).m_252987_(left + W - 28, top + 88, 16, 14).m_253136_();
        downBtn.f_93623_ = canScrollDown;
        m_142416_(downBtn);

        List<ProtectedChunksData.Entry> entries = data.allEntries;
        // Row i shows entry scrollIndex + i; the loop stops early when the list runs out, so a
        // short last page has fewer rows.
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int entryIndex = scrollIndex + i;
            if (entryIndex >= entries.size()) break;
            ProtectedChunksData.Entry entry = entries.get(entryIndex);
            int rowY = listTop + i * ROW_HEIGHT;

            String label = entry.shortDimensionName() + "  [" + entry.x() + ", " + entry.z() + "]";
            // An empty handler and f_93623_ set to false make this a label only.
            Button chunkBtn = Button.m_253074_(Component.m_237113_(label), b -> {})
                .m_252987_(btnX, rowY, btnW - 64, 20).m_253136_();
            chunkBtn.f_93623_ = false;
            m_142416_(chunkBtn);

            // REMOVE_ENTRY sends the row's own dimension and coordinates, captured when the row
            // was built.
            m_142416_(Button.m_253074_(Component.m_237113_("Remove"), b -> {
                ClaimShopNetwork.CHANNEL.sendToServer(new C2SAdminActionPacket(
                    C2SAdminActionPacket.REMOVE_ENTRY, entry.dimension(), entry.x(), entry.z()));
            }).m_252987_(btnX + btnW - 60, rowY, 60, 20).m_253136_());
        }

        m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_())
            .m_252987_(left + W - 70, top + H - 28, 58, 18).m_253136_());
    }

    /**
     * Runs m_169413_ and then m_7856_ again so the rows, their captured entries and both arrow
     * flags are recomputed for the new scrollIndex.
     */
    private void rebuildList() {
        m_169413_();
        m_7856_();
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // Backgrounds are drawn before super.m_88315_ so the widgets end up on top of them.
        m_280273_(gfx);

        // Panel border + fill
        gfx.m_280509_(left, top, left + W, top + H, COL_BG);
        // Four 2-unit strips over the fill form the border.
        gfx.m_280509_(left, top, left + W, top + 2, COL_BORDER);
        gfx.m_280509_(left, top + H - 2, left + W, top + H, COL_BORDER);
        gfx.m_280509_(left, top, left + 2, top + H, COL_BORDER);
        gfx.m_280509_(left + W - 2, top, left + W, top + H, COL_BORDER);

        // Title
        String title = "*  ClaimShop Admin  *";
        // Centred by measured text width; integer division can shift it left by one unit.
        int tw = f_96547_.m_92895_(title);
        gfx.m_280056_(f_96547_, title, left + (W - tw) / 2, top + 10, COL_TITLE, false);

        // Divider
        gfx.m_280509_(left + 10, top + 22, left + W - 10, top + 23, COL_DIVIDER);

        // Current chunk info
        gfx.m_280056_(f_96547_, chunkStr, left + 14, top + 29, COL_TEXT, false);
        String statusText = data.currentChunkProtected ? "[ PROTECTED - not buyable ]" : "[ Not protected ]";
        int statusCol = data.currentChunkProtected ? COL_RED : COL_GREEN;
        gfx.m_280056_(f_96547_, statusText, left + 14, top + 41, statusCol, false);

        // Divider before list
        gfx.m_280509_(left + 10, top + 89, left + W - 10, top + 90, COL_DIVIDER);

        // Protected chunks heading
        gfx.m_280056_(f_96547_, "Protected chunks (" + data.allEntries.size() + "):", left + 14, top + 80, COL_MUTED, false);

        // Row backgrounds
        int listTop = top + 100;
        // Same count as the row loop in m_7856_: with 8 entries and scrollIndex 3, min(5, 5) gives
        // 5 backgrounds.
        int visibleCount = Math.min(VISIBLE_ROWS, Math.max(0, data.allEntries.size() - scrollIndex));
        for (int i = 0; i < visibleCount; i++) {
            int rowY = listTop + i * ROW_HEIGHT;
            gfx.m_280509_(left + 16, rowY, left + W - 16, rowY + ROW_HEIGHT - 2, COL_ROW_BG);
        }

        super.m_88315_(gfx, mouseX, mouseY, partialTick);

        // Drawn after the widgets, inside the empty list area.
        if (data.allEntries.isEmpty()) {
            String empty = "No chunks are currently protected.";
            int ew = f_96547_.m_92895_(empty);
            gfx.m_280056_(f_96547_, empty, left + (W - ew) / 2, top + 140, COL_MUTED, false);
        } else {
            // One-based range; with 12 entries and scrollIndex 7 this reads "8-12 of 12".
            int firstShown = scrollIndex + 1;
            int lastShown = Math.min(scrollIndex + VISIBLE_ROWS, data.allEntries.size());
            String pageInfo = firstShown + "-" + lastShown + " of " + data.allEntries.size();
            int pw = f_96547_.m_92895_(pageInfo);
            gfx.m_280056_(f_96547_, pageInfo, left + W - 16 - pw, top + H - 50, COL_MUTED, false);
        }

        // Divider above Close
        gfx.m_280509_(left + 10, top + H - 36, left + W - 10, top + H - 35, COL_DIVIDER);
    }

    /**
     * Returns false for this screen.
     */
    @Override
    public boolean m_7043_() { return false; }
}
