/*
 * Exposes HudConfigPayload.Companion.handle as a two-argument function object bound to the
 * companion receiver, recording arity, owner, name and signature for its base class.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraftforge.network.NetworkEvent

/**
 * Ссылка на функцию [HudConfigPayload.Companion.handle].
 */
internal class HudConfigPayloadHandleReference(receiver: Any?) : FunctionReferenceImpl(
	2,
	/* receiver = */
	receiver,
	/* owner = */
	HudConfigPayload.Companion::class.java,
	/* name = */
	"handle",
	/* signature = */
	"handle(Lru/renvovia/mmorpg/core/network/HudConfigPayload;Ljava/util/function/Supplier;)V",
	/* flags = */
	0
), Function2<HudConfigPayload, Supplier<NetworkEvent.Context>, Any?> {
	/**
	 * Passes the payload and the Forge context supplier straight to the companion's handler; the
	 * receiver must be that companion or the cast throws.
	 */
	override fun invoke(
		p1: HudConfigPayload,
		p2: Supplier<NetworkEvent.Context>
	) {
		(receiver as HudConfigPayload.Companion).handle(p1, p2)
	}
}
