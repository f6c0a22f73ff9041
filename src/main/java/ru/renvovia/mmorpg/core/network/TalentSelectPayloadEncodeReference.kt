/*
 * Exposes TalentSelectPayload.Companion.encode as a two-argument function object bound to the
 * companion receiver, with arity, owner, name and signature details kept by its base class.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

/**
 * Ссылка на функцию [TalentSelectPayload.Companion.encode].
 */
internal class TalentSelectPayloadEncodeReference(receiver: Any?) : FunctionReferenceImpl(
	2,
	/* receiver = */
	receiver,
	/* owner = */
	TalentSelectPayload.Companion::class.java,
	/* name = */
	"encode",
	/* signature = */
	"encode(Lru/renvovia/mmorpg/core/network/TalentSelectPayload;Lnet/minecraft/network/FriendlyByteBuf;)V",
	/* flags = */
	0
), Function2<TalentSelectPayload, FriendlyByteBuf, Any?> {
	/**
	 * Writes the talent selection into the given buffer through the companion and returns Unit.
	 */
	override fun invoke(
		p1: TalentSelectPayload,
		p2: FriendlyByteBuf
	) {
		(receiver as TalentSelectPayload.Companion).encode(p1, p2)
	}
}
