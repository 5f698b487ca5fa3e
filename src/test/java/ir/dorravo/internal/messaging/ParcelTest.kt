/*
 * Checks the JSON that Parcel.Adapter writes with the shared Moshi setup, and that reading JSON is
 * not supported.
 */
package ir.dorravo.internal.messaging

import ir.dorravo.internal.MetrixMoshi
import org.junit.Assert.assertEquals
import org.junit.Test

class ParcelTest {
    private val adapter = Parcel.Adapter(MetrixMoshi().moshi)

    @Test
    fun toJsonWritesTheDocumentedFields() {
        val token = FCMToken("tok")
        // The first argument never appears in the output. customUserId is written even when null,
        // an empty automation id is left out, and in the second parcel a null metrixUserId is left
        // out.
        val parcel = Parcel("p1", "sdk", "android", null, "", "m1", listOf(token))
        assertEquals("""{"source":"sdk","platform":"android","customUserId":null,"metrixUserId":"m1",""" +
                """"messages":[{"type":"fcm_token","token":"tok","id":"${token.id}"}]}""", adapter.toJson(parcel))

        val ids = Parcel("p2", "sdk", "android", "c1", "a1", null, emptyList())
        assertEquals("""{"source":"sdk","platform":"android","customUserId":"c1","automationUserId":"a1","messages":[]}""",
                adapter.toJson(ids))
        // A null parcel is written as an empty object, not as JSON null.
        assertEquals("{}", adapter.toJson(null))
    }

    @Test(expected = NotImplementedError::class)
    fun fromJsonThrows() {
        adapter.fromJson("{}")
    }
}
