/*
 * Lets a crop treat a FertilizerPlotBlock state as valid ground by forcing the placement check to
 * true before the original logic runs.
 */
package ru.renvovia.mmorpg.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.renvovia.mmorpg.core.block.FertilizerPlotBlock;

/**
 * Разрешаем сажать культуры на {@link FertilizerPlotBlock} ({@code m_6266_}).
 */
@Mixin(CropBlock.class)
public abstract class CropBlockMixin {

    @Inject(method = "m_6266_", at = @At("HEAD"), cancellable = true, remap = false)
    private void mmorpg$allowPlot(BlockState state, BlockGetter level, BlockPos pos,
                                   CallbackInfoReturnable<Boolean> cir) {
        // Setting the return value at HEAD cancels the original check for plot states only. Any
        // other block falls through to the unchanged vanilla result.
        if (state.m_60734_() instanceof FertilizerPlotBlock) cir.setReturnValue(true);
    }
}
