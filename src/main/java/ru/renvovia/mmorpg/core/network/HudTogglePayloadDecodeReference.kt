/*
 * Exposes HudTogglePayload.Companion.decode as a one-argument function object, holding the
 * companion receiver plus the arity, owner, name and signature details its base class compares for
 * equality.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

/**
 * Ссылка на функцию [HudTogglePayload.Companion.decode].
 */
internal class HudTogglePayloadDecodeReference(receiver: Any?) : FunctionReferenceImpl(
	1,
	/* receiver = */
	receiver,
	/* owner = */
	HudTogglePayload.Companion::class.java,
	/* name = */
	"decode",
	/* signature = */
	"decode(Lnet/minecraft/network/FriendlyByteBuf;)Lru/renvovia/mmorpg/core/network/HudTogglePayload;",
	/* flags = */
	0
), Function1<FriendlyByteBuf, Any?> {
	override fun invoke(
		p1: FriendlyByteBuf
	): HudTogglePayload {
		// A receiver other than the companion makes this cast throw ClassCastException.
		return (receiver as HudTogglePayload.Companion).decode(p1)
	}
}
