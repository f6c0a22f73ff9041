/*
 * Exposes TalentSelectPayload.Companion.decode as a one-argument function object, holding the
 * companion receiver plus the arity, owner, name and signature details its base class compares for
 * equality.
 */
package ru.renvovia.mmorpg.core.network

import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.network.FriendlyByteBuf

/**
 * Ссылка на функцию [TalentSelectPayload.Companion.decode].
 */
internal class TalentSelectPayloadDecodeReference(receiver: Any?) : FunctionReferenceImpl(
	1,
	/* receiver = */
	receiver,
	/* owner = */
	TalentSelectPayload.Companion::class.java,
	/* name = */
	"decode",
	/* signature = */
	"decode(Lnet/minecraft/network/FriendlyByteBuf;)Lru/renvovia/mmorpg/core/network/TalentSelectPayload;",
	/* flags = */
	0
), Function1<FriendlyByteBuf, Any?> {
	override fun invoke(
		p1: FriendlyByteBuf
	): TalentSelectPayload {
		// A receiver other than the companion makes this cast throw ClassCastException before
		// decode is reached.
		return (receiver as TalentSelectPayload.Companion).decode(p1)
	}
}
