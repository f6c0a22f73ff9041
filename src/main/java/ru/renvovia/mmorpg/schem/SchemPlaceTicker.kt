/*
 * Places queued schematic jobs at the end of each server tick, sharing a 50,000-block budget
 * across jobs in queue order. Each job keeps its next cell index, so a large structure resumes on
 * the next tick; a finished job is dequeued, then its entities are placed and its callback runs.
 */
package ru.renvovia.mmorpg.schem

import kotlin.collections.ArrayDeque
import kotlin.jvm.JvmStatic

import net.minecraftforge.event.TickEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

import ru.renvovia.mmorpg.core.MorpgLog

/** Размещение шем по частям: не более [BUDGET] блоков за серверный тик. */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object SchemPlaceTicker {
    private val jobs = ArrayDeque<SchemBridge.PlaceJob>()

    /** Потокобезопасно: очередь под synchronized. */
    fun enqueue(job: SchemBridge.PlaceJob): Boolean = synchronized(jobs) { jobs.add(job) }

    private const val BUDGET = 50_000

    @SubscribeEvent
    @JvmStatic
    fun onServerTick(e: TickEvent.ServerTickEvent) {
        // Only the END phase counts, so the budget is spent once per tick.
        if (e.phase != TickEvent.Phase.END) return
        var budget = BUDGET
        while (budget > 0) {
            val job = synchronized(jobs) { jobs.firstOrNull() } ?: break
            val d = job.d
            val slice = d.width * d.length
            val start = job.idx
            val end = minOf(start + budget, job.total)
            while (job.idx < end) {
                val i = job.idx
                // Flat index back to coordinates; e.g. width 4, length 3: slice 12, i=17 gives
                // y=1, z=1, x=1.
                val y = i / slice
                val rem = i - y * slice
                val z = rem / d.width
                val x = rem - z * d.width
                val fid = d.ids[i]
                val pos = job.origin.m_7918_(x, y, z)
                // Air cells are counted as skipped unless keepAir is set, but still use up budget.
                if (fid == 0 && !job.keepAir) { job.skipped++ }
                else {
                    val js = d.stateOf(fid)
                    job.level.m_7731_(pos, SchemBridge.parseJavaState(js), 3)
                    job.placed++
                }
                job.idx++
            }
            // A job that finishes short of the budget leaves the rest to the next queued job.
            budget -= job.idx - start
            if (job.idx >= job.total) {
                synchronized(jobs) { jobs.remove(job) }
                MorpgLog.LOG.info("schem place '{}': placed={} skippedAir={}", job.d.name, job.placed, job.skipped)
                // Failures here are only logged; the job is already dequeued, so it is not
                // retried.
                runCatching { SchemBridge.placeEntities(job.level, job.origin, job.d) }
                    .onFailure { MorpgLog.LOG.warn("schem place '{}': сущности: {}", job.d.name, it.toString()) }
                runCatching { job.onDone?.invoke() }
                    .onFailure { MorpgLog.LOG.warn("schem place '{}': onDone упал: {}", job.d.name, it.toString()) }
            }
        }
    }
}
