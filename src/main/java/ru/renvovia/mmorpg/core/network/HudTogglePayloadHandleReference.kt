/*
 * Exposes HudTogglePayload.Companion.handle as a two-argument function object bound to the
 * companion receiver, recording arity, owner, name and signature for its base class.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraftforge.network.NetworkEvent

/**
 * Ссылка на функцию [HudTogglePayload.Companion.handle].
 */
internal class HudTogglePayloadHandleReference(receiver: Any?) : FunctionReferenceImpl(
	2,
	/* receiver = */
	receiver,
	/* owner = */
	HudTogglePayload.Companion::class.java,
	/* name = */
	"handle",
	/* signature = */
	"handle(Lru/renvovia/mmorpg/core/network/HudTogglePayload;Ljava/util/function/Supplier;)V",
	/* flags = */
	0
), Function2<HudTogglePayload, Supplier<NetworkEvent.Context>, Any?> {
	/**
	 * Passes the payload and the Forge context supplier straight to the companion's handler; the
	 * receiver must be that companion or the cast throws.
	 */
	override fun invoke(
		p1: HudTogglePayload,
		p2: Supplier<NetworkEvent.Context>
	) {
		(receiver as HudTogglePayload.Companion).handle(p1, p2)
	}
}
