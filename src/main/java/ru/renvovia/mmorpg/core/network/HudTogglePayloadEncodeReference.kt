/*
 * Exposes HudTogglePayload.Companion.encode as a two-argument function object bound to the
 * companion receiver, with arity, owner, name and signature details kept by its base class.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

/**
 * Ссылка на функцию [HudTogglePayload.Companion.encode].
 */
internal class HudTogglePayloadEncodeReference(receiver: Any?) : FunctionReferenceImpl(
	2,
	/* receiver = */
	receiver,
	/* owner = */
	HudTogglePayload.Companion::class.java,
	/* name = */
	"encode",
	/* signature = */
	"encode(Lru/renvovia/mmorpg/core/network/HudTogglePayload;Lnet/minecraft/network/FriendlyByteBuf;)V",
	/* flags = */
	0
), Function2<HudTogglePayload, FriendlyByteBuf, Any?> {
	/**
	 * Writes the toggle payload into the given buffer through the companion and returns Unit.
	 */
	override fun invoke(
		p1: HudTogglePayload,
		p2: FriendlyByteBuf
	) {
		(receiver as HudTogglePayload.Companion).encode(p1, p2)
	}
}
