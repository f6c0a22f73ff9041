/*
 * On each server chunk load, walks the chunk's structure starts and keeps the valid ones whose
 * registry key is in the dispersion namespace. For each of these it records the box of the first
 * piece in StructureIndex. Starts named complex are also passed to ColosseumArenas.
 */
package ru.renvovia.mmorpg.core.world

import kotlin.jvm.JvmStatic

import net.minecraft.core.BlockPos
import net.minecraft.core.registries.Registries
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.chunk.LevelChunk
import net.minecraftforge.event.level.ChunkEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

/**
 * Сам наполняет [StructureIndex]: при загрузке чанка перебирает валидные старты структур мода
 * в этом чанке и берёт бокс их первой части.
 *
 * Якорь — центр по XZ и низ по Y (minY + 1). Дедуп — через [StructureIndex.structureAt].
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object StructureAutoIndex {

    @SubscribeEvent
    @JvmStatic
    fun onChunkLoad(event: ChunkEvent.Load) {
        val level = event.level as? ServerLevel ?: return
        val chunk = event.chunk as? LevelChunk ?: return   // старты структур берутся только из LevelChunk
        val registry = level.m_9598_().m_175515_(Registries.f_256944_)
        val index = StructureIndex.get(level)
        val arenas = ColosseumArenas.get(level)
        for ((structure, start) in chunk.m_6633_()) {
            if (!start.m_73603_()) continue
            val key = registry.m_7981_(structure) ?: continue
            if (key.m_135827_() != "dispersion") continue
            val piece = start.m_73602_().firstOrNull() ?: continue
            val box = piece.m_73547_()
            // Each size adds 1 to the difference of the two bounds, so both bounds count. For
            // example, X bounds of 100 and 110 give w=11 and a center x of 100 + 11/2 = 105.
            val w = box.m_162399_() - box.m_162395_() + 1
            val h = box.m_162400_() - box.m_162396_() + 1
            val l = box.m_162401_() - box.m_162398_() + 1
            val min = BlockPos(box.m_162395_(), box.m_162396_(), box.m_162398_())
            val center = BlockPos(box.m_162395_() + w / 2, box.m_162396_() + 1, box.m_162398_() + l / 2)
            val name = key.m_135815_()
            // The arena call runs on every load of the chunk, before and regardless of the index
            // check below.
            if (name == "complex") arenas.add(center)     // комплекс регистрируется как арена
            // Skipping any center that already falls inside a known box, of any name, keeps
            // reloaded chunks from re-adding entries or overwriting their stored box.
            if (index.structureAt(center) == null) index.add(name, center, min, w, h, l)
        }
    }
}
