/*
 * Exposes HudConfigPayload.Companion.encode as a two-argument function object bound to the
 * companion receiver, with arity, owner, name and signature details kept by its base class.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

/**
 * Ссылка на функцию [HudConfigPayload.Companion.encode].
 */
internal class HudConfigPayloadEncodeReference(receiver: Any?) : FunctionReferenceImpl(
	2,
	/* receiver = */
	receiver,
	/* owner = */
	HudConfigPayload.Companion::class.java,
	/* name = */
	"encode",
	/* signature = */
	"encode(Lru/renvovia/mmorpg/core/network/HudConfigPayload;Lnet/minecraft/network/FriendlyByteBuf;)V",
	/* flags = */
	0
), Function2<HudConfigPayload, FriendlyByteBuf, Any?> {
	/**
	 * Writes the payload into the given buffer through the companion and returns Unit.
	 */
	override fun invoke(
		p1: HudConfigPayload,
		p2: FriendlyByteBuf
	) {
		(receiver as HudConfigPayload.Companion).encode(p1, p2)
	}
}
