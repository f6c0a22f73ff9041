// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.resources.model.ModelManager, the baked-model store (holds nothing).
package net.minecraft.client.resources.model;

public class ModelManager {
    public ModelManager() {
    }
}
