// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.Minecraft, the client singleton holding player, level, screen, options and the render helpers.
package net.minecraft.client;

import java.io.File;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import org.joml.Matrix4f;

/**
 * One object (getInstance). Fields use their SRG names (the mod's spelling); readable getters and
 * setters give them to Kotlin property syntax (player, level, screen, options, font, ...). player,
 * level and cameraEntity stay null until the host sets them (setPlayer/setLevel or the fields).
 * setScreen keeps the screen, prints its name, calls the old screen's removed() and the new one's
 * init. The host runs the client's ticks (tick) and frames (renderFrame). Nothing is drawn.
 */
public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final File f_91069_;
    public final Options f_91066_;
    public final Font f_91062_;
    public final Gui f_91065_;
    public final GameRenderer f_91063_;
    public final MouseHandler f_91067_;
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public Entity f_91075_;

    private final Window window = new Window();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ResourceManager resourceManager = new ReloadableResourceManager();
    private final PackRepository resourcePackRepository = new PackRepository();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final ModelManager modelManager = new ModelManager();
    private final BlockEntityWithoutLevelRenderer blockEntityWithoutLevelRenderer;
    private boolean pause;
    private int renderTick;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.f_91069_ = gameDirectory;
        this.f_91066_ = new Options();
        this.f_91062_ = new Font();
        this.f_91065_ = new Gui(this);
        this.f_91063_ = new GameRenderer();
        this.f_91067_ = new MouseHandler();
        this.blockEntityWithoutLevelRenderer = new BlockEntityWithoutLevelRenderer(blockEntityRenderDispatcher, entityModels);
        this.entityRenderDispatcher.camera = f_91063_.getMainCamera();
        this.blockEntityRenderDispatcher.camera = f_91063_.getMainCamera();
        this.entityRenderDispatcher.setContext(createEntityRendererContext());
    }

    public Minecraft() {
        this(new File("."));
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public static Minecraft m_91087_() {
        return getInstance();
    }

    /** Host hook: replace the singleton (e.g. one with another game directory). */
    public static synchronized void setInstance(Minecraft minecraft) {
        instance = minecraft;
    }

    // ---- what the host sets ----

    public LocalPlayer getPlayer() {
        return f_91074_;
    }

    public void setPlayer(LocalPlayer player) {
        this.f_91074_ = player;
        if (player != null && f_91075_ == null) f_91075_ = player;
        f_91063_.getMainCamera().setEntity(f_91075_);
    }

    public ClientLevel getLevel() {
        return f_91073_;
    }

    public void setLevel(ClientLevel level) {
        this.f_91073_ = level;
    }

    public boolean isPaused() {
        return pause;
    }

    public boolean m_91104_() {
        return isPaused();
    }

    public void setPaused(boolean pause) {
        this.pause = pause;
    }

    // ---- the client's tick and frame ----

    /** One client tick: ClientTickEvent START, then END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * One frame, on a GuiGraphics that draws nothing: RenderLevelStageEvent at each stage of the
     * level, then the HUD: RenderGuiEvent.Pre, each vanilla overlay's RenderGuiOverlayEvent.Pre and
     * Post (a cancelled Pre skips that overlay, or the whole HUD), RenderGuiEvent.Post.
     */
    public void renderFrame(float partialTick) {
        renderTick++;
        if (f_91073_ != null) {
            for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.IN_ORDER) {
                MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), new Matrix4f(),
                        renderTick, partialTick, f_91063_.getMainCamera()));
            }
        }
        GuiGraphics gui = new GuiGraphics(this);
        if (MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(window, gui, partialTick))) return;
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, gui, partialTick, overlay.type()))) {
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, gui, partialTick, overlay.type()));
            }
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, gui, partialTick));
    }

    // ---- screens ----

    public Screen getScreen() {
        return f_91080_;
    }

    /**
     * Keeps the new screen and sets it up for the window's GUI size; the old screen gets removed().
     * A null screen closes the current one and grabs the mouse again.
     */
    public void setScreen(Screen screen) {
        Screen old = f_91080_;
        if (old != null && old != screen) old.m_7861_();
        f_91080_ = screen;
        if (screen != null) {
            System.out.println("[screen] " + screen.getClass().getSimpleName());
            f_91067_.releaseMouse();
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        } else {
            f_91067_.grabMouse();
        }
    }

    public void m_91152_(Screen screen) {
        setScreen(screen);
    }

    // ---- fixed parts ----

    public Options getOptions() {
        return f_91066_;
    }

    public Font getFont() {
        return f_91062_;
    }

    public Gui getGui() {
        return f_91065_;
    }

    public GameRenderer getGameRenderer() {
        return f_91063_;
    }

    public Window getWindow() {
        return window;
    }

    public Window m_91268_() {
        return getWindow();
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers();
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public ResourceManager m_91098_() {
        return getResourceManager();
    }

    public PackRepository getResourcePackRepository() {
        return resourcePackRepository;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public EntityModelSet m_167973_() {
        return getEntityModels();
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher m_167982_() {
        return getBlockEntityRenderDispatcher();
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public BlockRenderDispatcher m_91289_() {
        return getBlockRenderer();
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    /** The shared custom item renderer (what IClientItemExtensions hands out by default). */
    public BlockEntityWithoutLevelRenderer getBlockEntityWithoutLevelRenderer() {
        return blockEntityWithoutLevelRenderer;
    }

    /** The context entity renderers are built with. */
    public EntityRendererProvider.Context createEntityRendererContext() {
        return new EntityRendererProvider.Context(entityRenderDispatcher, itemRenderer, blockRenderer,
                itemInHandRenderer, resourceManager, entityModels, modelManager, f_91062_);
    }
}
