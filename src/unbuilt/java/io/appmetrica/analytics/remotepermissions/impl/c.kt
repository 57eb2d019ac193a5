/*
 * Converts between a model holding a set of permission strings and a message whose a field is an
 * array of byte arrays, one per permission.
 */
package io.appmetrica.analytics.remotepermissions.impl

import io.appmetrica.analytics.coreapi.internal.data.ProtobufConverter

internal class c : ProtobufConverter<a_2, f> {

    override fun toModel(value: f): a_2 {
        return a_2(
            value.a?.map { permissionByte ->
                String(permissionByte)
            }?.toSet().orEmpty()
        )
    }

    override fun fromModel(value: a_2): f {
        return f().also {
            it.a = value.a()
                .map { permission ->
                    permission.toByteArray()
                }
                .toTypedArray()
        }
    }
}
