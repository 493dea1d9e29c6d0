/*
 * Reads the next chunk of the stream into the shared buffer, stores the byte count in the shared
 * IntRef and returns it, or -1 at end of stream.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import java.io.BufferedInputStream
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class NewPlanoTextoReadTask(
    private val count: Ref.IntRef,
    private val stream: BufferedInputStream,
    private val buffer: ByteArray
) : Lambda<Any>(0), Function0<Any> {
    fun read(): Int {
        count.element = this.stream.read(this.buffer)
        return this.count.element
    }

    override fun invoke(): Any {
        return read()
    }
}
